/*
 * Stores pull-to-refresh ads as PullRefreshAd rows and records of their cached image files.
 * savePtrData inserts one copy of an ad per entry in its fromId list, with the image key in Image
 * and a local cache path from buildCachePath in AvatarUrl, and records the image through
 * savePtrImageConfig. queryPtrConfigs reads ads by ExtraInfo within their time window if they were
 * not shown since today's start, and refreshPtrTimestamp marks them shown. deleteConfigs,
 * dropAllData and dropOutdatedImageData remove ad rows or image rows and files. All methods are
 * static and skip their database work when a DAO is missing.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.wellatro.ad.data.PTRConfigDao;
import com.wellatro.ad.data.PTRImageConfigDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PtrConfigManager {
    private static final String tag = PtrConfigManager.class.getSimpleName();

    /**
     * 删除全部数据
     */
    public static void dropAllData() {
        Log.i("AdvertisementLog" + tag, "dropAllData");
        // delete configs
        PTRConfigDao dao = AdDaoProvider.getPTRConfigDao();
        if (dao != null) {
            dao.deleteAll();
        }
    }

    /**
     * 批量删除ptr
     *
     * @param ads
     */
    public static void deleteConfigs(ArrayList<PullRefreshAd> ads) {
        // Deletes by Aid alone, so every per-fromId copy of each ad goes; null entries are skipped
        // and a null or empty list deletes nothing.
        List<Object> aids = new ArrayList<>();
        PTRConfigDao dao = AdDaoProvider.getPTRConfigDao();
        if (dao != null && ads != null && ads.size() != 0) {
            for (PullRefreshAd ad : ads) {
                if (ad != null) {
                    aids.add(ad.getAid());
                }
            }
            List<PullRefreshAd> l = dao.queryBuilder().where(PTRConfigDao.Properties.Aid.in(aids)).list();
            if (l != null && l.size() > 0) {
                dao.deleteInTx(l);
            }
        }
    }

    /**
     * 删除过期的ptr图片数据
     */
    public static void dropOutdatedImageData() {
        Log.i("AdvertisementLog" + tag, "dropAllOutDateData");
        // 根据当前时间点删除文件
        PTRImageConfigDao dao = AdDaoProvider.getPTRImageConfigDao();
        if (dao != null) {
            long currentTime = System.currentTimeMillis();
            // Uses plain milliseconds, without toExpireTime conversion. Each local file is deleted
            // before the rows; the try block keeps one bad entry, such as a null local path that
            // makes new File throw, from stopping the rest.
            QueryBuilder builder = dao.queryBuilder().where(PTRImageConfigDao.Properties.ExpireTime.lt(currentTime));
            // delete file from db
            List<DownloadFileInfo> ptrImageConfigList = builder.list();
            if (ptrImageConfigList != null && ptrImageConfigList.size() > 0) {
                for (DownloadFileInfo ptrImageConfig : ptrImageConfigList) {
                    // delete file from SD card
                    try {
                        File file = new File(ptrImageConfig.getLocalPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dao.deleteInTx(ptrImageConfigList);
            }
        }
    }

    /**
     * Returns null when the DAO is unavailable; the display-time condition limits each config to
     * one showing per day. The key is the channel's promotion key: savePtrData stores one copy of
     * each ad per fromId, in its extra info.
     */
    public static List<PullRefreshAd> queryPtrConfigs(String tid) {
        List<PullRefreshAd> ptrConfigList = null;
        PTRConfigDao dao = AdDaoProvider.getPTRConfigDao();

        if (dao != null) {
            QueryBuilder queryBuilder = dao.queryBuilder();
            // StartTime is compared with today's 00:00:01, not with now: an ad whose StartTime is
            // 09:00 today is left out all day and first returned on the next day's query. EndTime
            // is compared with the current time.
            queryBuilder.where(PTRConfigDao.Properties.ExtraInfo.eq(tid));
            queryBuilder.where(PTRConfigDao.Properties.StartTime.le(getTodayStartMillis()));
            queryBuilder.where(PTRConfigDao.Properties.EndTime.gt(System.currentTimeMillis()));
            queryBuilder.where(PTRConfigDao.Properties.DisplayTime.le(getTodayStartMillis()));
            ptrConfigList = queryBuilder.list();
            for (PullRefreshAd ad : ptrConfigList) {
                // Only view monitor urls are parsed here; click monitor urls stay unparsed.
                ad.viewMonitorUrls = AdView.parseStringArray(ad.getViewMonitorUrlsJson());
            }
        }
        return ptrConfigList;
    }

    /**
     * 更新ptr展示时间
     *
     * @param data
     */
    public static boolean savePtrConfig(PullRefreshAd data) {
        // Returns true for any non-null data, whether or not a row was updated.
        if (data == null) {
            return false;
        }

        refreshPtrTimestamp(data);
        return true;
    }

    public static void refreshPtrTimestamp(PullRefreshAd data) {
        if (data != null) {
            PTRConfigDao dao = AdDaoProvider.getPTRConfigDao();
            if (dao != null) {
                // Matching by Image and Aid stamps every per-fromId copy of the ad at once, since
                // savePtrData gives all copies the same Image and Aid.
                List<PullRefreshAd> l = dao.queryBuilder().where(PTRConfigDao.Properties.Image.eq(data.getImage())).where(PTRConfigDao.Properties.Aid.eq(data.getAid())).list();
                if (l != null && l.size() != 0)
                    for (PullRefreshAd ptrConfig : l) {
                        ptrConfig.setDisplayTime(System.currentTimeMillis());
                    }
                dao.updateInTx(l);
            }
        }
    }


    /**
     * 保存ptr广告
     *
     * @param tid
     * @param ptrConfig
     */
    public static void savePtrData(String tid, PullRefreshAd ptrConfig) {
        PTRConfigDao dao = AdDaoProvider.getPTRConfigDao();
        if (dao != null && ptrConfig != null && !TextUtils.isEmpty(tid)) {
            // Existing rows are found by Aid and by Image equal to tid, the value this method
            // writes into Image. Rows that isSameAs reports as different take ptrConfig's fields
            // through updateFrom, and Image is set back to tid so the row stays findable by this
            // lookup; this branch adds no new per-fromId copies.
            List<PullRefreshAd> l = dao.queryBuilder().where(PTRConfigDao.Properties.Aid.eq(ptrConfig.getAid())).where(PTRConfigDao.Properties.Image.eq(tid)).list();
            Log.d("AdvertisementLogptr", tid + "");
            if (l != null && l.size() > 0) {
                for (PullRefreshAd ptr : l) {
                    //保存多个相同IMG不同的frominfo
                    if (!ptr.isSameAs(ptrConfig)) {
                        ptr.updateFrom(ptrConfig);
                        ptr.setImage(tid);
                        dao.update(ptr);
                        Log.d("AdvertisementLogptr", "imgurl： " + ptr.getImage());
                        Log.d("AdvertisementLogptr", "updatePTRData");
                    }
                }
                savePtrImageConfig(ptrConfig, tid);

            } else {
                // 建立专属路径
                String filePath = buildCachePath(tid);
                if (!TextUtils.isEmpty(filePath)) {
                    ptrConfig.setImage(tid);
                    ptrConfig.setAvatarUrl(filePath);
                    // One row is inserted per fromId, each a copy carrying that fromId in
                    // ExtraInfo, the key queryPtrConfigs filters on; if no fromIds parse, no ad
                    // rows are inserted but the image is still recorded. Example: a fromIdString
                    // listing two ids yields two rows sharing Aid, Image and AvatarUrl.
                    String fromIds[] = AdView.parseStringArray(ptrConfig.fromIdString);
                    if (fromIds != null && fromIds.length != 0) {
                        for (String fromInfo : fromIds) {
                            PullRefreshAd instance = PullRefreshAd.copy(ptrConfig);
                            instance.setExtraInfo(fromInfo);
                            dao.insert(instance);
                        }
                    }

                    savePtrImageConfig(ptrConfig, tid);

                    Log.d("AdvertisementLogptr", "insertPTRData");
                }
            }
        }
    }

    /**
     * Image rows are keyed by Url. The ad's expire time is kept through setSize and only ever
     * raised: saving with 100 then 80 keeps 100, and a later 120 raises it to 120. A new row takes
     * its local path from the ad's AvatarUrl.
     */
    private static void savePtrImageConfig(PullRefreshAd config, String image) {
        PTRImageConfigDao dao = AdDaoProvider.getPTRImageConfigDao();
        if (dao != null) {
            QueryBuilder queryBuilder = dao.queryBuilder().where(PTRImageConfigDao.Properties.Url.eq(image));
            List<DownloadFileInfo> l = queryBuilder.list();
            // 找到,更新过期时间
            if (l != null && l.size() > 0) {
                for (DownloadFileInfo imgConfig : l) {
                    if (imgConfig.getSize() < config.getExpireTime()) {
                        imgConfig.setSize(config.getExpireTime());
                        dao.update(imgConfig);
                    }
                }
            } else {
                DownloadFileInfo imgConfig = new DownloadFileInfo();
                imgConfig.setSize(config.getExpireTime());
                imgConfig.setUrl(image);
                imgConfig.setLocalPath(config.getAvatarUrl());
                dao.insert(imgConfig);
            }
        }
    }

    /**
     * Same computation as in BlossomConfigManager: today at 00:00:01.000 in the default time zone.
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
     * Returns null only for an empty tid. The folder is the ptr subfolder of ImageCache's image
     * dir, created with mkdir, which makes only the last level; a failed creation is logged and
     * the path is still returned.
     */
    public static String buildCachePath(String tid) {
        if (TextUtils.isEmpty(tid)) {
            return null;
        }

        // 建立专属路径
        String fileName = ImageCache.buildFileName(tid, 0);
        String imagePath = ImageCache.getImageDir() + "/ptr";

        // if not exist,create folder
        File file = new File(imagePath);
        if (!file.exists()) {
            if (!file.mkdir()) {
                LogUtils.e2("AdvertisementLog", "Create splash image temp folder failed.");
            }
        }

        // build file path
        return imagePath + "/" + fileName;
    }
}
