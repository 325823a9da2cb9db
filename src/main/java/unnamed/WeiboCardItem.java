package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A weibo post: author, text and pictures.
 */
public class WeiboCardItem extends NewsItem implements Serializable {
    public String content;
    public String userName;
    public String profileImageUrl;
    public ArrayList<String> imageUrls = new ArrayList<String>();
}
