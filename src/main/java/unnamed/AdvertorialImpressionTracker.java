/*
 * Maps each doc id to the time it was first shown; a repeated trackShow keeps the first time.
 * trackDisappear removes the entry and logs the gap, e.g. shown at 1000 ms and gone at 4500 ms
 * logs 3500 ms.
 */
package unnamed;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Advertorials (sponsored docs shown as feed items): how long each stayed in the list, logged
 * when it leaves.
 */
public class AdvertorialImpressionTracker {
    private final Map<String, Long> shownAt = new HashMap<String, Long>();

    public void trackShow(NewsItem2 item) {
        if (item != null && !shownAt.containsKey(item.docid)) {
            shownAt.put(item.docid, System.currentTimeMillis());
        }
    }

    public void trackDisappear(NewsItem2 item) {
        if (item != null) {
            Long start = shownAt.remove(item.docid);
            if (start != null) {
                Log.d("AdvertisementLog", "Advertorial " + item.docid + " shown for " + (System.currentTimeMillis() - start) + " ms");
            }
        }
    }

    public void clear() {
        shownAt.clear();
    }
}
