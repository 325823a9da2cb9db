/*
 * A feed item holding app entries; the list starts empty and is handed out directly, so callers
 * fill it in place.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Recommended apps shown in a horizontal strip.
 */
public class AppsCardData extends NewsItem implements Serializable {
    private ArrayList<AppCard> apps = new ArrayList<AppCard>();

    public ArrayList<AppCard> getApps() {
        return apps;
    }
}
