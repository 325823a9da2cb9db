package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Live matches (type 33), one card each.
 */
public class LiveSportsCard extends NewsItem implements Serializable {
    public ArrayList<LiveSportsItem> items;

    {
        type = 33;
    }
}
