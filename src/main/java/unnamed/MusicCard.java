package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A music card (type 38): its songs are shown one row each.
 */
public class MusicCard extends CountedNewsItem<NewsItem> implements Serializable {
    public ArrayList<MusicCardData> musicItems = new ArrayList<MusicCardData>();

    {
        type = 38;
    }
}
