/*
 * Stores ad configurations as AdCard rows identified by Aid, Eid and Tid, and picks one to show
 * per request. saveConfig inserts a new row or only refreshes EndTime on existing ones, and
 * markShown stamps DisplayTime with the current time. findActiveConfig then returns only configs
 * whose DisplayTime is at or before today's 00:00:01, so a config marked shown later today is
 * skipped until the next day. dropOutdatedData and dropAllData delete rows; all methods are static
 * and return false or null when the DAO is missing.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.wellatro.ad.data.BlosoomConfigDao;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BlossomConfigManager {
    public static String tag = BlossomConfigManager.class.getSimpleName();

    /*
     * 删除数据
     *
    */
    public static boolean dropAllData() {
        Log.i("AdvertisementLog" + tag, "dropAllData");
        BlosoomConfigDao dao = AdDaoProvider.getBlosoomConfigDao();
        if (dao == null) {
            return false;
        }

        dao.deleteAll();

        return true;
    }

    /*
     * 保存配置
     *
     * @param data
     *
    */
    public static boolean saveConfig(AdCard data) {
        if (data == null) {
            return false;
        }

        BlosoomConfigDao dao = AdDaoProvider.getBlosoomConfigDao();
        if (dao == null) {
            return false;
        }

        // 查询历史数据
        QueryBuilder queryBuilder = dao
                .queryBuilder()
                .where(BlosoomConfigDao.Properties.Aid.eq(data.getAid()))
                .where(BlosoomConfigDao.Properties.Eid.eq(data.getEid()))
                .where(BlosoomConfigDao.Properties.Tid.eq(data.getTid()));
        List<AdCard> l = queryBuilder.list();
        // When rows with the same Aid, Eid and Tid exist, only their EndTime changes, so
        // DisplayTime and the other stored fields keep their values; otherwise data itself is
        // inserted.
        if (l != null && l.size() > 0) {
            for (AdCard spConfig : l) {
                spConfig.setEndTime(data.getEndTime());
            }

            dao.updateInTx(l);
        } else {
            dao.insert(data);
        }

        return true;
    }

    /**
     * 根据from id 查询有效广告配置
     *
     * @param fromId from id
     */
    public static AdCard findActiveConfig(String fromId) {

        BlosoomConfigDao dao = AdDaoProvider.getBlosoomConfigDao();
        if (dao == null) {
            return null;
        }

        // 查询历史数据
        long currentTime = System.currentTimeMillis();
        long todayStartTime = getTodayStartMillis();
        // A config qualifies when StartTime <= now < EndTime and DisplayTime <= today's start; the
        // one returned is the first in query order whose fromId string contains the given fromId.
        QueryBuilder queryBuilder = dao.queryBuilder()
                .where(BlosoomConfigDao.Properties.StartTime.le(currentTime))
                .where(BlosoomConfigDao.Properties.EndTime.gt(currentTime))
                .where(BlosoomConfigDao.Properties.DisplayTime.le(todayStartTime));

        List<AdCard> l = queryBuilder.list();

        // find active one
        if (l != null && l.size() > 0) {
            // find active one
            for (AdCard spConfig : l) {
                if (spConfig != null) {
                    try {
                        // contains is a substring test, so a fromId of "12" also matches a stored
                        // "123". A null fromId makes contains throw; the catch logs it and the
                        // loop goes on, ending in null.
                        if (!TextUtils.isEmpty(spConfig.getFromId())
                                && spConfig.getFromId().contains(fromId)) {

                            // Monitor url arrays are parsed only for the config that is returned.
                            spConfig.clickMonitorUrls = AdView.parseStringArray(spConfig.getClickMonitorUrlsJson());
                            spConfig.viewMonitorUrls = AdView.parseStringArray(spConfig.getViewMonitorUrlsJson());
                            return spConfig;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            return null;
        }


        return null;
    }

    /**
     * Returns today at 00:00:01.000 in the default time zone, since SECOND is set to 1; called at
     * 14:30:45.123 it gives that day's 00:00:01.000. A DisplayTime stamped later than that today
     * is greater and fails the le condition in findActiveConfig.
     */
    public static long getTodayStartMillis() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 删除广告表中过期的数据
     */
    public static boolean dropOutdatedData() {
        LogUtils.d2("AdvertisementLog", "dropOutdatedBlossomCacheData");

        boolean bDroped = false;
        BlosoomConfigDao dao = AdDaoProvider.getBlosoomConfigDao();
        if (dao != null) {

            // convert current time to expire time
            long currentTime = TimeFormatter.toExpireTime(System.currentTimeMillis());

            // Deletes rows whose EndTime is at or before the converted current time, and returns
            // true only if at least one row was deleted.
            QueryBuilder builder = dao.queryBuilder();
            builder.where(BlosoomConfigDao.Properties.EndTime.le(currentTime));
            List<AdCard> l = builder.list();

            // delete from db
            if (l != null && l.size() > 0) {
                dao.deleteInTx(l);
                bDroped = true;
            }

        }


        return bDroped;
    }

    /**
     * 标记广告展示
     *
     * @param card
     */
    public static void markShown(AdCard card) {
        if (card == null) {
            return;
        }

        BlosoomConfigDao dao = AdDaoProvider.getBlosoomConfigDao();
        if (dao == null) {
            return;
        }

        // 查询历史数据
        QueryBuilder queryBuilder = dao.queryBuilder()
                .where(BlosoomConfigDao.Properties.Aid.eq(card.getAid()))
                .where(BlosoomConfigDao.Properties.Eid.eq(card.getEid()))
                .where(BlosoomConfigDao.Properties.Tid.eq(card.getTid()));
        List<AdCard> l = queryBuilder.list();

        // find active one
        if (l != null && l.size() > 0) {
            // find active one
            for (AdCard adCard : l) {
                adCard.setDisplayTime(System.currentTimeMillis());

            }

            dao.updateInTx(l);

        } else {
            // 保存
            card.setDisplayTime(System.currentTimeMillis());
            dao.insert(card);
        }


    }
}
