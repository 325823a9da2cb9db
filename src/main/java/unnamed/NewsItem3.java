/*
 * Holds one stock's fields, all as strings, including rate and change. NewsSection.fromJson fills
 * it field by field from each entry of its "items" array.
 */
package unnamed;

import java.io.Serializable;

/**
 * One stock or market index as the stock cards show it.
 */
public class NewsItem3 implements Serializable {
    public String id;
    public String name;
    public String code;
    public String type;
    public String link;
    public String rate;
    public String change;
    public String channelId;
    public String logMeta;
}
