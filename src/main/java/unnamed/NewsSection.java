package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The stock market card: the main indices, the ranked stocks and the latest market news titles.
 */
public class NewsSection extends ArticleItem2 implements Serializable {
    public NewsItem3[] items;
    public NewsItem3[] indices;
    public NewsItem3[] indexItems;
    public String[] rankStocks;
    public List<String> newsTitles = new ArrayList<String>();
    public String newsUrl;
    public String moreUrl;
    public String entranceUrl;
    public String updateDesc;
    public String reportMeta;
}
