package unnamed;

import java.io.Serializable;

/**
 * A local services card with four entries.
 */
public class Local58Item extends NewsItem implements Serializable {

    /** One entry: a picture and its title. */
    public static class Entry implements Serializable {
        public String title;
        public String imageUrl;
        public String url;
    }

    public Entry[] entries = new Entry[0];
}
