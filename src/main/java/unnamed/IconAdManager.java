/*
 * Singleton card manager for ad type 28 whose getAvailableCards lists its cards that are live at
 * the current time, whether or not their image is cached.
 */
package unnamed;

import com.wellatro.ad.data.AdvertisementCardDao;

import java.util.List;

public class IconAdManager extends AdCardManager {
    @Override
    public int getAdType() {
        return 28;
    }

    public static IconAdManager getInstance() {
        return InstanceHolder.instance;
    }

    private IconAdManager() {

    }

    static class InstanceHolder {
        public static IconAdManager instance = new IconAdManager();
    }

    /**
     * Unlike getDisplayableCards there is no AvatarUrl condition. Returns null only when the DAO
     * is missing; otherwise it returns the query's list, possibly empty, with monitor urls parsed
     * from JSON for each card.
     */
    public List<AdView> getAvailableCards() {
        AdvertisementCardDao dao = AdDaoProvider.getAdvertisementCardDao();
        List<AdView> l = null;
        if (dao != null) {
            LogUtils.d2("IconAdLog", "Get available Ad Card");

            long currentTime = TimeFormatter.toExpireTime(System.currentTimeMillis());
            l = addAdTypeFilter(dao.queryBuilder()).where(AdvertisementCardDao.Properties.StartTime.le(currentTime))
                    .where(AdvertisementCardDao.Properties.ExpireTime.gt(currentTime))
                    .list();
            if (l != null && l.size() > 0) {
                for (AdView card : l) {
                    card.clickMonitorUrls = AdView.parseStringArray(card.getClickMonitorUrlsJson());
                    card.viewMonitorUrls = AdView.parseStringArray(card.getViewMonitorUrlsJson());
                }

                return l;
            }

        }

        return l;
    }

}
