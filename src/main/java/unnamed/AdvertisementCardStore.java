/*
 * Static helpers that persist ad cards (AdView rows) and downloaded-file cache records through the
 * DAOs from AdDaoProvider. For lookups, cards are keyed by their download id: insertCard stamps
 * it, then findCardById, updateDownloadStatus, deleteCardById and deleteCard query that column,
 * while getDownloadId maps an ad's aid back to it. Read paths rebuild the in-memory monitor URL
 * arrays from the stored JSON strings. Each method first checks the DAO for null, so when the
 * database failed to open, callers get false, null, -1, an empty list or no action instead of an
 * exception.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.ad.data.AdDownloadFileDao;
import com.wellatro.ad.data.AdvertisementCardDao;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementCardStore {
    /**
     * Evaluated once when the class loads, so later changes to the log level are not picked up.
     */
    public static boolean logEnabled = LogUtils.isLoggable("AdvertisementLog", 2);

    /**
     * Mutates the passed card before saving: it stamps the download id, sets adsStyle to 1 when
     * autoDownload is true and 0 otherwise, and stores the expose type as the event.
     * insertOrReplace then overwrites any row with the same key.
     */
    public static boolean insertCard(AdView adCard, String cardExposeType, long downloadId, boolean autoDownload) {
        boolean result = false;
        AdvertisementCardDao cardDao = AdDaoProvider.getAdvertisementCardDao();
        if (cardDao != null) {
            adCard.setDownloadId(downloadId);
            adCard.setAdsStyle(autoDownload ? 1 : 0);
            adCard.setEvent(cardExposeType);
            cardDao.insertOrReplace(adCard);

            result = true;
        }

        return result;
    }

    /**
     * Matches on the DownloadId column, not the row's primary key; when several rows share that
     * id, only the first returned is used.
     */
    public static AdView findCardById(long id) {
        AdView adCard = null;
        AdvertisementCardDao cardDao = AdDaoProvider.getAdvertisementCardDao();
        if (cardDao != null) {
            List<AdView> adCards = cardDao.queryBuilder()
                    .where(AdvertisementCardDao.Properties.DownloadId.eq(id))
                    .list();

            if (adCards != null && adCards.size() > 0) {
                adCard = adCards.get(0);

                // The array fields are rebuilt from the stored JSON text so callers receive usable
                // URL arrays and not only the serialized strings.
                adCard.clickMonitorUrls = AdView.parseStringArray(adCard.getClickMonitorUrlsJson());
                adCard.viewMonitorUrls = AdView.parseStringArray(adCard.getViewMonitorUrlsJson());
            }
        }

        return adCard;
    }

    public static ArrayList<AdView> listDownloadSuccessCards() {
        ArrayList<AdView> downloadSuccessCards;

        AdvertisementCardDao cardDao = AdDaoProvider.getAdvertisementCardDao();
        if (cardDao == null) {
            downloadSuccessCards = new ArrayList<>();
        } else {
            // Only cards whose event was saved as "app_download_success", for example through
            // insertCard's cardExposeType, are returned.
            downloadSuccessCards = (ArrayList<AdView>) cardDao.queryBuilder()
                    .where(AdvertisementCardDao.Properties.Event.eq("app_download_success"))
                    .list();
            if (downloadSuccessCards != null) {
                for (AdView card : downloadSuccessCards) {
                    card.clickMonitorUrls = AdView.parseStringArray(card.getClickMonitorUrlsJson());
                    card.viewMonitorUrls = AdView.parseStringArray(card.getViewMonitorUrlsJson());
                }
            }
        }

        return downloadSuccessCards;
    }

    /**
     * The adCard argument is only checked for null; the rows actually changed are those whose
     * DownloadId equals downloadId. Each one is saved in its own transaction, and the result is
     * false when no row matched.
     */
    public static boolean updateDownloadStatus(AdView adCard, long downloadId, int slot, int sortIndex) {
        boolean result = false;

        AdvertisementCardDao cardDao = AdDaoProvider.getAdvertisementCardDao();
        if (cardDao != null && adCard != null) {
            List<AdView> adCards = cardDao.queryBuilder()
                    .where(AdvertisementCardDao.Properties.DownloadId.eq(downloadId))
                    .list();
            if (adCards != null && adCards.size() > 0) {
                for (AdView card : adCards) {
                    card.setSlot(slot);
                    card.setSortIndex(sortIndex);
                    cardDao.insertOrReplaceInTx(new AdView[]{card});
                }
                result = true;
            }
        }

        return result;
    }

    public static void deleteCardById(long id) {
        AdvertisementCardDao cardDao = AdDaoProvider.getAdvertisementCardDao();
        if (cardDao != null) {
            List<AdView> adCards = cardDao.queryBuilder()
                    .where(AdvertisementCardDao.Properties.DownloadId.eq(id))
                    .list();
            cardDao.deleteInTx(adCards);
        }
    }

    /**
     * Looks the card up by aid and returns the download id of the first match, or -1 when nothing
     * matches or the DAO is unavailable.
     */
    public static long getDownloadId(AdView adCard) {
        long downloadId = -1;

        AdvertisementCardDao cardDao = AdDaoProvider.getAdvertisementCardDao();
        if (cardDao != null && adCard != null) {
            List<AdView> adCards = cardDao.queryBuilder()
                    .where(AdvertisementCardDao.Properties.Aid.eq(adCard.getAid()))
                    .list();
            if (adCards != null && adCards.size() > 0) {
                downloadId = adCards.get(0).getDownloadId();
            }

            LogUtils.d2("AdvertisementLog", "Download id is : " + String.valueOf(downloadId) + " for AdvertisementCard : " + adCard);
        }

        return downloadId;
    }

    /**
     * Deletes by the same DownloadId column as deleteCardById, but reports true whenever the DAO
     * exists, even if no row matched.
     */
    public static boolean deleteCard(long groupId) {
        boolean result = false;
        AdvertisementCardDao cardDao = AdDaoProvider.getAdvertisementCardDao();
        if (cardDao != null) {
            List<AdView> adCards = cardDao.queryBuilder()
                    .where(AdvertisementCardDao.Properties.DownloadId.eq(groupId))
                    .list();
            cardDao.deleteInTx(adCards);

            result = true;
        }

        return result;
    }

    /**
     * Uses insert rather than insertOrReplace, so saving the same url again adds another record.
     * Empty url or path returns false without touching the database.
     */
    public static boolean saveDownloadFile(String url, String localPath) {
        boolean result = true;
        AdDownloadFileDao adDownloadFileDao = AdDaoProvider.getAdDownloadFileDao();
        if (adDownloadFileDao != null && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(localPath)) {
            CacheRecord downloadFileRecord = new CacheRecord();
            downloadFileRecord.setPath(localPath);
            downloadFileRecord.setUrl(url);
            adDownloadFileDao.insertInTx(new CacheRecord[]{downloadFileRecord});
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Returns one path per record stored for the url, possibly several; the list is empty for an
     * empty url or a missing DAO.
     */
    public static List<String> listDownloadFilePaths(String url) {
        List<String> paths = new ArrayList<>();

        AdDownloadFileDao adDownloadFileDao = AdDaoProvider.getAdDownloadFileDao();
        if (adDownloadFileDao != null && !TextUtils.isEmpty(url)) {
            List<CacheRecord> records = adDownloadFileDao.queryBuilder()
                    .where(AdDownloadFileDao.Properties.Url.eq(url))
                    .list();

            if (records != null && records.size() > 0) {
                for (CacheRecord entry : records) {
                    paths.add(entry.getPath());
                }
            }
        }

        return paths;
    }

    public static boolean deleteDownloadFile(String url, String localPath) {
        boolean result = false;

        AdDownloadFileDao adDownloadFileDao = AdDaoProvider.getAdDownloadFileDao();
        if (adDownloadFileDao != null && !TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(url)) {
            // The two where clauses are combined with AND, so only records matching both url and
            // path are deleted. The result is true even if none matched.
            List<CacheRecord> records = adDownloadFileDao.queryBuilder()
                    .where(AdDownloadFileDao.Properties.Url.eq(url))
                    .where(AdDownloadFileDao.Properties.Path.eq(localPath))
                    .list();

            adDownloadFileDao.deleteInTx(records);

            result = true;
        }

        return result;
    }
}
