/*
 * A NewsItem subtype with product fields. parameters starts as an empty list on a new object,
 * while the string fields start null.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A phone on sale: picture, price, its main parameters and the pages to open.
 */
public class PhoneOfferItem extends NewsItem implements Serializable {
    public String productImageUrl;
    public int imageCount;
    public String price;
    public ArrayList<String> parameters = new ArrayList<String>();
    public String summaryUrl;
    public String productPageUrl;
    public String moreParamsUrl;
}
