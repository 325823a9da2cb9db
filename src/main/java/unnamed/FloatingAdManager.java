/*
 * Singleton card manager for ad type 17 that also keeps two expose-time tables outside the card
 * table. recordExposeTime and getExposeTime store and read the last time an ad identified by aid
 * was shown at tid, updating every matching record or inserting a new one. recordChannelExposeTime
 * and getChannelExposeTime do the same for a channel key eTag and tid. The getters return -1 when
 * nothing is found or the DAO is missing, a value below any stored currentTimeMillis timestamp.
 * None of these static methods use the AdType filter inherited from AdCardManager.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.wellatro.ad.data.ChannelFloatingAdExposeRecordDao;
import com.wellatro.ad.data.FloatingAdExposeRecordDao;

import java.util.List;

public class FloatingAdManager extends AdCardManager {
    @Override
    public int getAdType() {
        // Keeps this manager's cards apart from other types in the shared card table.
        return 17;
    }

    /**
     * InstanceHolder is initialized on its first use, so the instance is created lazily and once,
     * under the JVM's class-initialization guarantee.
     */
    public static FloatingAdManager getInstance() {
        return InstanceHolder.instance;
    }

    private FloatingAdManager() {

    }

    static class InstanceHolder {
        public static FloatingAdManager instance = new FloatingAdManager();
    }

    /**
     * 记录广告在当前帖子的最后一次展示时间
     *
     * @param aid
     * @param tid
     */
    public static boolean recordExposeTime(Long aid, String tid) {
        // true means the DAO was available and a write was issued; it does not tell whether a
        // record was created or updated.
        boolean result = false;
        FloatingAdExposeRecordDao dao = AdDaoProvider.getFloatingAdExposeRecordDao();
        if (dao != null) {
            Log.d("FloatingAdLog", "Update Ad expose floating ad time - Aid " + aid + ", Tid " + tid);
            List<FloatingAdExposeRecord> oldRecord = dao.queryBuilder().where(FloatingAdExposeRecordDao.Properties.AdId.eq(aid))
                    .where(FloatingAdExposeRecordDao.Properties.Position.eq(tid)).list();

            // One timestamp is taken before the update, so every matched record gets the same
            // value.
            long time = System.currentTimeMillis();
            if (oldRecord != null && oldRecord.size() > 0) {
                for (FloatingAdExposeRecord record : oldRecord) {
                    record.setExposeTime(time);
                }
                dao.updateInTx(oldRecord);
            } else {
                FloatingAdExposeRecord adExposeRecord = new FloatingAdExposeRecord();
                adExposeRecord.setAdId(aid);
                adExposeRecord.setPosition(tid);
                adExposeRecord.setExposeTime(time);
                dao.insert(adExposeRecord);
            }
            result = true;
        }

        return result;
    }

    /**
     * 获取广告在当前帖子的最后一次展示时间
     *
     * @param aid
     * @param tid
     */
    public static long getExposeTime(Long aid, String tid) {
        FloatingAdExposeRecordDao dao = AdDaoProvider.getFloatingAdExposeRecordDao();
        // -1 stands for no record or no DAO; when several records match, the first returned by the
        // query is used.
        long result = -1;
        if (dao != null) {
            Log.d("FloatingAdLog", "Get Ad expose floating ad time : Aid " + aid + ", Tid " + tid);
            List<FloatingAdExposeRecord> records = dao.queryBuilder()
                    .where(FloatingAdExposeRecordDao.Properties.AdId.eq(aid))
                    .where(FloatingAdExposeRecordDao.Properties.Position.eq(tid)).list();
            if (records != null && records.size() > 0) {
                result = records.get(0).getExposeTime();
            }
        }

        return result;
    }

    /**
     * 记录频道中浮层广告最后一次展示时间
     *
     * @param eTag
     * @param tid
     */
    public static boolean recordChannelExposeTime(String eTag, String tid) {
        boolean result = false;
        // Both keys must be non-empty; otherwise nothing is written and false is returned.
        if (!TextUtils.isEmpty(eTag) && !TextUtils.isEmpty(tid)) {
            ChannelFloatingAdExposeRecordDao dao = AdDaoProvider.getChannelFloatingAdExposeRecordDao();
            if (dao != null) {
                Log.d("FloatingAdLog", "Update channel expose floating ad time - channelId " + eTag + ", GroupId " + tid);
                List<ChannelFloatingAdExposeRecord> recordList = dao.queryBuilder().where(ChannelFloatingAdExposeRecordDao.Properties.ChannelId.eq(eTag))
                        .where(ChannelFloatingAdExposeRecordDao.Properties.GroupId.eq(tid)).list();
                long time = System.currentTimeMillis();
                if (recordList != null && recordList.size() > 0) {
                    for (ChannelFloatingAdExposeRecord channelRecord : recordList) {
                        channelRecord.setExposeTime(time);
                    }
                    dao.updateInTx(recordList);
                } else {
                    ChannelFloatingAdExposeRecord record = new ChannelFloatingAdExposeRecord();
                    record.setChannelId(eTag);
                    record.setAdId(tid);
                    record.setExposeTime(time);
                    dao.insert(record);
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * 获取频道中浮层广告最后一次展示时间
     *
     * @param eTag
     * @param tid
     */
    public static long getChannelExposeTime(String eTag, String tid) {
        // Returns -1 for an empty key, a missing DAO or no record.
        long result = -1;
        if (!TextUtils.isEmpty(eTag) && !TextUtils.isEmpty(tid)) {
            ChannelFloatingAdExposeRecordDao dao = AdDaoProvider.getChannelFloatingAdExposeRecordDao();
            if (dao != null) {
                Log.d("FloatingAdLog", "Get channel expose floating ad time : channelId " + eTag + ", groupId " + tid);
                List<ChannelFloatingAdExposeRecord> records = dao.queryBuilder().where(ChannelFloatingAdExposeRecordDao.Properties.ChannelId.eq(eTag))
                        .where(ChannelFloatingAdExposeRecordDao.Properties.GroupId.eq(tid)).list();
                if (records != null && records.size() > 0) {
                    result = records.get(0).getExposeTime();
                }
            }
        }

        return result;
    }
}
