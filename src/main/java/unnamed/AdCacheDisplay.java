package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdCacheDisplay {

    private static final String TAG = AdCacheDisplay.class.getSimpleName();

    private static AdView pendingAd = null;

    private static AdClickHandler clickHandler = null;

    /**
     * Clears the pending ad, syncs the stored ads with advList, then picks the first ad whose time
     * window contains now. Returns false when none matches.
     */
    public static boolean showAdFromList(List<AdView> advList) {
        pendingAd = null;

        // This must run before removeCards, because collectStaleIds removes flagged ads from
        // advList and those must not be saved again.
        List<Object> idsToDelete = collectStaleIds(advList);
        if (idsToDelete != null && idsToDelete.size() > 0)
            IconAdManager.getInstance().deleteCardsByValues(idsToDelete);

        if (advList != null && advList.size() > 0)
            IconAdManager.getInstance().removeCards(advList);

        // advList is iterated here only when it is not null, like the checks above.
        if (advList != null)
        for (AdView ad : advList) {
            Long adStartTime = TimeFormatter.convertTime(System.currentTimeMillis());
            // show the first available ad.
            if (adStartTime > ad.getStartTime() && adStartTime < ad.getExpireTime()) {
                pendingAd = ad;
                CacheManager.getInstance().cacheItem(pendingAd, false);

                IconAdManager.getInstance().deleteExpiredCards();
                return true;
            }
        }

        IconAdManager.getInstance().deleteExpiredCards();
        return false;
    }

    /**
     * A cached ad is stale when its id is absent from the new list. It is also stale when the new
     * entry has noFlag set, and that entry is removed from the caller's list.
     */
    private static List<Object> collectStaleIds(List<AdView> advertisementList) {
        List<AdView> cachedAdList = IconAdManager.getInstance().getAllCards();
        List<Object> idsToDelete = new ArrayList<Object>();
        HashMap<Long, AdView> advMap = new HashMap<Long, AdView>();
        if (advertisementList != null && advertisementList.size() > 0) {
            for (AdView advertisement : advertisementList) {
                advMap.put(advertisement.getAid(), advertisement);
            }
        }
        // If the new list is empty, advMap is empty and every cached ad is marked for deletion.
        for (AdView cachedAd : cachedAdList) {
            // if this ad's id cannot be found in the ad list which is returned from server, this means it's expired
            if (advMap.size() > 0 && advMap.keySet().contains(cachedAd.getAid())) {
                AdView ad = advMap.get(cachedAd.getAid());
                if (ad.noFlag) {
                    idsToDelete.add(cachedAd.getAid());
                    advertisementList.remove(ad);
                }
            } else {
                idsToDelete.add(cachedAd.getAid());
            }
        }
        return idsToDelete;
    }

    /**
     * Uses the first available stored ad; the second cacheItem argument is true here and false in
     * showAdFromList.
     */
    public static void showCachedAd() {
        // show the first cached ad
        List<AdView> cards = IconAdManager.getInstance().getAvailableCards();
        if (cards != null && cards.size() > 0) {
            pendingAd = cards.get(0);
            CacheManager.getInstance().cacheItem(pendingAd, true);
        }
    }
}
