package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Web search results for a keyword.
 */
public class QihuSearchItem extends PlainCard implements Serializable {

    /** One web result. */
    public static class SearchResult implements Serializable {
        public String title;
        public String content;
        public String source;
        public String url;
    }

    public String keyword;
    public String moreUrl;
    public ArrayList<SearchResult> results = new ArrayList<SearchResult>();
}
