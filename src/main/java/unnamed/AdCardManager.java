/*
 * Keeps the local advertisement card table for one ad type at a time. Every query built here
 * starts from addAdTypeFilter, which adds an AdType condition equal to the subclass's getAdType,
 * so subclasses share one table without touching each other's rows. Callers write cards with
 * insertCards or replaceCards, set a cached image path with updateCachePath or clear it with
 * clearImagePath, and read cards back through getDisplayableCards (image cached) or
 * getCardsToDownload (image not yet cached). Removal is soft, by setting ExpireTime to 0 through
 * expireCards, or hard, by deleting rows together with the local file named by AvatarUrl. Each
 * method fetches the DAO from AdDaoProvider and does nothing when it is null.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.wellatro.ad.data.AdvertisementCardDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract  class AdCardManager {



    /**
     * Every query built in this class passes through here; the AdType value comes from the
     * abstract getAdType, so each manager sees only its own rows.
     */
    protected QueryBuilder addAdTypeFilter(QueryBuilder builder) {
        return builder.where(AdvertisementCardDao.Properties.AdType.eq(getAdType()));
    }


    /**
     * Marks cards whose Aid is in the list as expired rather than deleting them; a null or empty
     * list expires nothing.
     */
    public void deleteCardsByValues(List<Object> tids) {
        if (tids == null || tids.size() == 0) {
            return;
        }
        // Returning early matters: applyConditions would skip an empty pair and expire every
        // card of this type.
        List<PropertyPair> list = new ArrayList<PropertyPair>();
        list.add(new PropertyPair(AdvertisementCardDao.Properties.Aid, tids));
        expireCards(list);
    }


    /**
     * Replaces stored cards that match the given ads with the ads themselves: a query is built
     * from an Aid condition on all ads' Aids and a Tid condition on their non-empty Tids, the
     * matching rows and their images are deleted, then the ads are inserted. If no ad has a Tid,
     * that pair is empty and applyConditions skips it, so matching is by Aid alone. Example: ads
     * with Aid 5 (Tid "a") and Aid 6 (no Tid) give Aid in [5, 6] and Tid in ["a"].
     */
    public void removeCards(List<AdView> ads) {
        // An empty list must return before any query: with both pairs empty, replaceCards would
        // match and delete every card of this type.
        if (ads.size() == 0) {
            return;
        }
        List<PropertyPair> properties = new ArrayList<PropertyPair>();
        List<Object> ids = new ArrayList<Object>();
        List<Object> tids = new ArrayList<Object>();
        for (AdView ad : ads) {
            ids.add(ad.getAid());
            // Empty Tids are left out so they never enter the Tid condition.
            if (!TextUtils.isEmpty(ad.getTid())) {
                tids.add(ad.getTid());
            }
        }
        properties.add(new PropertyPair(AdvertisementCardDao.Properties.Aid, ids));
        properties.add(new PropertyPair(AdvertisementCardDao.Properties.Tid, tids));

        replaceCards(ads, properties);
    }

    /**
     * Adds one in condition per pair that has values; a pair with null or empty values, or a null
     * or empty list, adds nothing and leaves only the conditions already on the builder.
     */
    protected QueryBuilder applyConditions(QueryBuilder builder, List<PropertyPair> data) {
        if (data != null && data.size() > 0) {
            for (PropertyPair pair : data) {
                if (pair.values != null && pair.values.size() > 0) {
                    builder.where(pair.property.in(pair.values));
                }
            }
        }

        return builder;
    }


    /**
     * 物理删除本地文件
     *
     * @param path
     */
    private void deleteLocalImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file != null && file.exists()) {
                LogUtils.d2("AdvertisementLog", "delete local image file at " + path);
                file.delete();
            }
        }
    }


    /**
     * Inserts all ads in one DAO transaction; null or empty input returns before the DAO is
     * fetched.
     */
    public void insertCards(List<AdView> ads) {
        if (ads == null || ads.size() == 0) {

            return;
        }

        AdvertisementCardDao dao = AdDaoProvider.getAdvertisementCardDao();
        if (dao != null) {
            dao.insertInTx(ads);
        }
    }

    /**
     * Finds old rows with the type filter plus properties, deletes each one's image file, deletes
     * the rows, then inserts ads if there are any. Files go first because their paths are read
     * from the rows being deleted. Null or empty properties match every card of this type.
     */
    protected void replaceCards(List<AdView> ads, List<PropertyPair> properties) {
        AdvertisementCardDao dao = AdDaoProvider.getAdvertisementCardDao();
        if (dao != null) {
            QueryBuilder queryAdData = addAdTypeFilter(dao.queryBuilder());
            queryAdData = applyConditions(queryAdData, properties);

            List<AdView> oldCards = queryAdData.list();

            if (oldCards != null && oldCards.size() > 0) {
                LogUtils.d2("AdvertisementLog", "******** delete old data begin ******* ");
                // remove local image
                for (AdView card : oldCards) {
                    deleteLocalImage(card.getAvatarUrl());
                }
                LogUtils.d2("AdvertisementLog", "delete old card : " + oldCards);
                dao.deleteInTx(oldCards);
                LogUtils.d2("AdvertisementLog", "******** delete old data end ******* ");
            }

            if (ads != null && ads.size() > 0) {
                insertCards(ads);
            }
        }
    }

    /**
     * 更新大图缓存位置
     *
     * @param image 图片remote url
     * @param path  缓存位置
     */
    public void updateCachePath(String image, String path) {
        // Runs only when both strings are non-empty and the file at path exists. Every card of
        // this type whose Image equals the given url gets the path as AvatarUrl, which moves it
        // from getCardsToDownload (AvatarUrl null) to getDisplayableCards (AvatarUrl not null).
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(image)) {
            File file = new File(path);
            if (file.exists()) {
                AdvertisementCardDao dao = AdDaoProvider.getAdvertisementCardDao();
                if (dao != null) {
                    Log.d("AdvertisementLog", "Update Image Cache Info , cache file path : " + path + "for url : " + image);

                    QueryBuilder queryBuilder = addAdTypeFilter(dao.queryBuilder().where(AdvertisementCardDao.Properties.Image.eq(image)));
                    List<AdView> l = queryBuilder.list();

                    if (l != null && l.size() > 0) {
                        for (AdView data : l) {
                            data.setAvatarUrl(path);
                        }

                        dao.updateInTx(l);
                    }
                }
            }
        }
    }


    /**
     * 删除广告表中过期的数据
     */
    public void deleteExpiredCards() {
        Log.d("AdvertisementLog", "Delete OutDated Ad data");
        AdvertisementCardDao dao = AdDaoProvider.getAdvertisementCardDao();
        if (dao != null) {
            // convert current time to expire time
            long currentTime = TimeFormatter.toExpireTime(System.currentTimeMillis());

            // lt keeps a card whose ExpireTime equals the converted time. Cards soft-expired by
            // expireCards carry ExpireTime 0, so they fall under this condition whenever the
            // converted time is positive and are deleted here with their images.
            List<AdView> expiredList = addAdTypeFilter(dao.queryBuilder().where(AdvertisementCardDao.Properties.ExpireTime.lt(currentTime))).list();

            // delete from db
            if (expiredList != null && expiredList.size() > 0) {
                LogUtils.d2("AdvertisementLog", "******** delete expired data begin ******* ");
                // remove local image
                for (AdView card : expiredList) {
                    deleteLocalImage(card.getAvatarUrl());
                }

                LogUtils.d2("AdvertisementLog", "delete expired card : " + expiredList);
                dao.deleteInTx(expiredList);
                LogUtils.d2("AdvertisementLog", "******** delete expired data end ******* ");
            }
        }
    }

    /***
     * 查询所有的广告
     */
    public List<AdView> getAllCards() {
        AdvertisementCardDao dao = AdDaoProvider.getAdvertisementCardDao();
        // Returns an empty list rather than null when the DAO is missing; no time or image
        // condition applies.
        return dao != null ? addAdTypeFilter(dao.queryBuilder()).list() : new ArrayList<AdView>();
    }

    /**
     * 查询当前可展示的广告
     */
    public List<AdView> getDisplayableCards() {
        Log.d("AdvertisementLog", "retrieve ad card chould show");

        AdvertisementCardDao dao = AdDaoProvider.getAdvertisementCardDao();
        if (dao != null) {

            long currentTime = TimeFormatter.toExpireTime(System.currentTimeMillis());

            // A card qualifies when StartTime <= now < ExpireTime and AvatarUrl is not null. For
            // example, with a converted now of 100, a card with StartTime 100 and ExpireTime 101
            // qualifies, one with ExpireTime 100 does not. The monitor url arrays are parsed from
            // their JSON columns here, so callers receive them filled.
            List<AdView> adVideoList = addAdTypeFilter(dao.queryBuilder()
                    .where(AdvertisementCardDao.Properties.StartTime.le(currentTime))
                    .where(AdvertisementCardDao.Properties.ExpireTime.gt(currentTime)))
                    .where(AdvertisementCardDao.Properties.AvatarUrl.isNotNull())
                    .list();

            if (adVideoList != null && adVideoList.size() > 0) {
                for (AdView card : adVideoList) {
                    card.clickMonitorUrls = AdView.parseStringArray(card.getClickMonitorUrlsJson());
                    card.viewMonitorUrls = AdView.parseStringArray(card.getViewMonitorUrlsJson());
                    Log.d("AdvertisementLog", "Find ad card " + card);
                }

                return adVideoList;
            }
        }

        // null covers both a missing DAO and no matching card; callers never get an empty list
        // from this method.
        return null;
    }


    /**
     * 查询当前生效的广告，用于预下载
     */
    public List<AdView> getCardsToDownload() {
        Log.d("AdvertisementLog", "retrieve ad card need download");

        AdvertisementCardDao dao = AdDaoProvider.getAdvertisementCardDao();
        if (dao != null) {

            // convert current time to expire time
            long currentTime = TimeFormatter.toExpireTime(System.currentTimeMillis());
            // Same time window as getDisplayableCards but with AvatarUrl null, listing live cards
            // whose image is not cached yet; once updateCachePath fills AvatarUrl, a card leaves
            // this set.
            List<AdView> adVideoList = addAdTypeFilter(dao.queryBuilder()
                    .where(AdvertisementCardDao.Properties.StartTime.le(currentTime))
                    .where(AdvertisementCardDao.Properties.ExpireTime.gt(currentTime)))
                    .where(AdvertisementCardDao.Properties.AvatarUrl.isNull())
                    .list();

            if (adVideoList != null && adVideoList.size() > 0) {
                Log.d("AdvertisementLog", "Find ad card " + adVideoList);
                for (AdView card : adVideoList) {
                    card.clickMonitorUrls = AdView.parseStringArray(card.getClickMonitorUrlsJson());
                    card.viewMonitorUrls = AdView.parseStringArray(card.getViewMonitorUrlsJson());

                }

                return adVideoList;
            }
        }

        return null;
    }


    /**
     * Soft removal: matching cards keep their rows and image files but get ExpireTime 0, which
     * fails the ExpireTime > now test of the display and download queries and lets
     * deleteExpiredCards remove them later. Null or empty properties expire every card of this
     * type.
     */
    public void expireCards(List<PropertyPair> properties) {
        Log.d("AdvertisementLog", "make specified cards expired");

        AdvertisementCardDao dao = AdDaoProvider.getAdvertisementCardDao();
        if (dao != null) {
            QueryBuilder builder = addAdTypeFilter(dao.queryBuilder());
            List<AdView> l = applyConditions(builder, properties).list();

            if (l != null && l.size() > 0) {
                Log.d("AdvertisementLog", "Find ad card " + l);
                for (AdView data : l) {
                    data.setExpireTime(0L);
                }

                dao.updateInTx(l);
            }
        }
    }

    /**
     * Deletes the file even when the DAO is missing, then resets AvatarUrl to null on cards of
     * this type that point at path, so those cards return to getCardsToDownload.
     */
    public void clearImagePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();

            AdvertisementCardDao dao = AdDaoProvider.getAdvertisementCardDao();
            if (dao != null) {
                QueryBuilder builder = addAdTypeFilter(dao.queryBuilder());
                builder.where(AdvertisementCardDao.Properties.AvatarUrl.eq(path));

                List<AdView> l = builder.list();

                if (l != null && l.size() > 0) {
                    for (AdView data : l) {
                        data.setAvatarUrl(null);
                    }

                    dao.updateInTx(l);
                }
            }
        }
    }

    /**
     * Value used in the AdType condition; each subclass returns its own constant, such as 17 or
     * 28, to keep its rows apart.
     */
    public abstract int getAdType();

    /**
     * Hard-deletes every card of this type, deleting each non-empty AvatarUrl file without
     * checking first that it exists.
     */
    public void deleteAllCards() {
        AdvertisementCardDao dao = AdDaoProvider.getAdvertisementCardDao();
        if (dao != null) {
            QueryBuilder builder = addAdTypeFilter(dao.queryBuilder());
            List<AdView> l = builder.list();

            if (l != null && l.size() > 0) {
                for (AdView card : l) {
                    String avatarPath = card.getAvatarUrl();
                    if (!TextUtils.isEmpty(avatarPath)) {
                        new File(avatarPath).delete();
                    }
                }

                dao.deleteInTx(l);
            }
        }
    }
}
