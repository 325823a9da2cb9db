/*
 * Keeps the ids of the ads now in the list. Set.add returns false for an id already there, so a
 * repeated trackShow reports nothing until trackDisappear removes the id. clear makes every ad
 * count afresh.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Feed ad impressions: an ad card counts as shown once when it comes into the list, and again only
 * after it has left it. Each impression is reported to the app's server (with its view monitor
 * urls, see AdEventReport).
 */
public class AdImpressionTracker {
    private final Set<Long> showing = new HashSet<Long>();

    public void trackShow(AdView ad) {
        if (ad != null && showing.add(ad.getAid())) {
            AdActionHelper.reportExposure(ad);
        }
    }

    public void trackDisappear(AdView ad) {
        if (ad != null) {
            showing.remove(ad.getAid());
        }
    }

    public void clear() {
        showing.clear();
    }
}
