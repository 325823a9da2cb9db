package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Two live matches shown side by side.
 */
public class LiveSportsTwoData extends NewsItem implements Serializable {
    private ArrayList<NewsItem> matches = new ArrayList<NewsItem>();

    public ArrayList<NewsItem> getMatches() {
        return matches;
    }
}
