/*
 * Decides whether a floating ad, blossom or buoy may be shown, combining in-memory session flags
 * with timestamps and counters kept in the private "adImpression" preferences. It also tracks ads
 * the user deleted. Callers ask a canShow method before showing and then call the matching record
 * or set method, so later checks see the new time or flag. Per-ad and per-channel exposure times
 * come from FloatingAdManager and are compared with the next local midnight. Deleted ads live in a
 * time-ordered map saved to a file under the internal image directory; loadDeletedAdList is what
 * reads that file back.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class AdImpressionManager {
    private final String prefsName = "adImpression";
    private SharedPreferences prefs;

    /**
     * Floating shows counted for the current day; canShowFloating reloads it from preferences and
     * recordFloatingShown increments it.
     */
    private int floatingCountToday = 0;
    /**
     * p2rThisTime is consumed by the next canShowFloating call. blossomThisTime stays set until
     * setHideBlossomThisTime runs, or until a check within 45 seconds of a splash clears it.
     */
    private boolean p2rThisTime = false;
    private boolean blossomThisTime = false;

    /**
     * Maps the deletion time in milliseconds to the deleted aid; entries are sorted by key, so
     * firstKey is the oldest deletion.
     */
    public TreeMap<Long, Long> deletedAdList = new TreeMap<>();

    private AdImpressionManager() {
        prefs = AdModuleContext.getInstance().getApplication().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
    }

    /**
     * Lazy holder idiom: the instance is created when getInstance first touches this class, and
     * class initialisation runs only once.
     */
    static class Holder {
        public static AdImpressionManager INSTANCE = new AdImpressionManager();
    }

    public static AdImpressionManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The checks run in a fixed order, and the first one that fails returns false.
     */
    public boolean canShowFloating() {
        if (blossomThisTime) {
            LogUtils.d2("FloatingAdLog", "Show BLOSSOMS this time! CANNOT show floating");
            return false;
        }

        long now = System.currentTimeMillis();
        long lastSplashTime = prefs.getLong("ad_splash",
                0);
        long lastFloatingTime = prefs.getLong(
                "ad_floating", 0);

        // 45 * 1000 = 45 seconds. A splash shown that recently blocks the floating ad and also
        // clears both session flags, so neither carries past this check.
        if (now - lastSplashTime < 45 * 1000) {
            LogUtils.d2("FloatingAdLog", "Show splash within 5 MINS! CANNOT show floating");
            p2rThisTime = false;
            blossomThisTime = false;
            return false;
        }

        // A P2R flag blocks only one check: it is cleared as it refuses, so the following call can
        // pass.
        if (p2rThisTime) {
            p2rThisTime = false;
            LogUtils.d2("FloatingAdLog", "Show P2R this time! CANNOT show floating");
            return false;
        }

        if (blossomThisTime) {
            LogUtils.d2("FloatingAdLog", "Show Blossom this time! CANNOT show floating");
            return false;
        }

        // 4 hours
        if (now - lastFloatingTime < 4 * 60 * 60 * 1000) {
            // The gap is 4 * 60 * 60 * 1000 = 14,400,000 ms. With no stored time the default 0
            // makes the gap huge, so a first show passes.
            LogUtils.d2("FloatingAdLog", "Show floating within 4 HOURS! CANNOT show floating");
            return false;
        }

        floatingCountToday = prefs.getInt(
                "ad_show_floating_count_per_day", 0);

        // Builds midnight at the start of the day after the last floating show. For example, a
        // show at 22:30 on the 5th gives 00:00 on the 6th, and any time after that counts as a new
        // day with the count back at 0.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastFloatingTime);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        Date nextBoundOfDay = cal.getTime();

        Date curTime = new Date(now);
        if (curTime.after(nextBoundOfDay)) {
            floatingCountToday = 0;
            prefs.edit()
                    .putInt("ad_show_floating_count_per_day", 0);
        }

        // Allows at most 3 floating shows per day; a count of 3 or more refuses.
        if (floatingCountToday >= 3) {
            LogUtils.d2("FloatingAdLog", "Show floating 3 TIMES! CANNOT show floating");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the session blossom flag decides the result; adGroupId plays no part.
     */
    public boolean canShowBlossom(String adGroupId){
        if (!blossomThisTime) {
            LogUtils.d2("BlossomAdLog", "Show BLOSSOMS this time! CANNOT show floating");
            return true;
        }
        return false;
    }


    /**
     * Writes the incremented count and the current time as two separate commits. The time stored
     * here is what the 4-hour gap and the day rollover in canShowFloating are measured from.
     */
    public void recordFloatingShown() {
        floatingCountToday++;
        prefs.edit()
                .putInt("ad_show_floating_count_per_day",
                        floatingCountToday).commit();
        prefs.edit()
                .putLong("ad_floating",
                        System.currentTimeMillis()).commit();
    }

    public void setP2RThisTime() {
        LogUtils.d2("FloatingAdLog", "setShowP2RThisTime");
        p2rThisTime = true;
    }

    public void setBlossomThisTime() {
        LogUtils.d2("FloatingAdLog", "setShowBlossomThisTime");
        blossomThisTime = true;
    }

    public void setHideBlossomThisTime() {
        LogUtils.d2("FloatingAdLog", "setHideBlossomThisTime");
        blossomThisTime = false;
    }

    /**
     * The splash time feeds the 45-second block in canShowFloating.
     */
    public void recordSplashShown() {
        prefs.edit()
                .putLong("ad_splash",
                        System.currentTimeMillis()).commit();
    }

    /**
     * A stored time of -1 means no exposure is recorded for the channel. Otherwise the channel
     * counts as shown until the midnight after its exposure time.
     */
    public boolean isChannelShownToday(String channelId, String groupId) {
        FloatingAdManager.getInstance();
        long time = FloatingAdManager.getChannelExposeTime(channelId, groupId);
        if (time == -1) {
            return false;
        } else {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeInMillis(time);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            Date nextBoundOfDay = cal.getTime();

            Date curTime = new Date(System.currentTimeMillis());
            if (curTime.after(nextBoundOfDay)) {
                LogUtils.d2("FloatingAdLog",
                        "Channel has not shown floating ad today [ channelId : " + channelId
                                + ", groupId : " + groupId + " ]");
                return false;
            } else {

                LogUtils.d2("FloatingAdLog",
                        "Channel already shown floating ad today [ channelId : " + channelId
                                + ", groupId : " + groupId + " ]");
                return true;
            }
        }
    }

    /**
     * Uses the same midnight rule as isChannelShownToday, keyed by the ad's aid and tid instead of
     * channel and group.
     */
    public boolean isAdShownToday(AdView ad) {
        FloatingAdManager.getInstance();
        long time = FloatingAdManager.getExposeTime(ad.getAid(), ad.getTid());
        if (time == -1) {
            return false;
        } else {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeInMillis(time);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            Date nextBoundOfDay = cal.getTime();

            Date curTime = new Date(System.currentTimeMillis());
            if (curTime.after(nextBoundOfDay)) {
                LogUtils.d2("FloatingAdLog",
                        "This floating ad has not been shown today [ aid : " + ad.getAid()
                                + ", tid : " + ad.getTid() + " ]");
                return false;
            } else {
                LogUtils.d2("FloatingAdLog",
                        "This floating ad has already been shown today [ aid : " + ad.getAid()
                                + ", tid : " + ad.getTid() + " ]");
                return true;
            }
        }
    }

    /**
     * A null ad is never shown, and with no recorded close (stored 0) the buoy always is.
     * Debuggable builds wait 20 seconds after a close; other builds wait until
     * DateFormatter.isSameDay reports a different day.
     */
    public boolean canShowBuoy(AdView ad) {
        if (null == ad) {
            return false;

        } else {
            long now = System.currentTimeMillis();
            long lastCloseTs = prefs.getLong(
                    "buoy_close_ts", 0);
            if (lastCloseTs == 0) {
                return true;
            }

            if (CommonBusinessModule.getInstance().isDebuggable()) {
                return (now - lastCloseTs >= 20 * 1000);
            } else {
                return !DateFormatter.isSameDay(now, lastCloseTs);
            }
        }
    }

    /**
     * Stores the close time that canShowBuoy compares against; apply writes it to disk in the
     * background.
     */
    public void recordBuoyClosed(AdView ad) {
        prefs.edit()
                .putLong("buoy_close_ts",
                        System.currentTimeMillis()).apply();
    }

    /**
     * Writes the whole map to the same path that loadDeletedAdList reads.
     */
    private void saveDeletedAdList() {
        if (null != deletedAdList) {
            String adListPath = ImageCache.getInternalDir() + "/deletedAdList";
            ObjectFileStore.writeObject(deletedAdList, adListPath);
        }
    }

    /**
     * If the file is missing or holds an object that is not a TreeMap, the list already in memory
     * is kept.
     */
    public void loadDeletedAdList() {
        String adListPath = ImageCache.getInternalDir() + "/deletedAdList";
        Object adListObj = ObjectFileStore.readObject(adListPath);
        if (null != adListObj) {
            try {
                deletedAdList = (TreeMap<Long, Long>) adListObj;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        // Ensures addDeletedAd and isAdNotDeleted always find a non-null map.
        if (null == deletedAdList) {
            deletedAdList = new TreeMap<Long, Long>();
        }
    }

    /**
     * Evicts the earliest deletion once the list reaches the configured length (default 200); at
     * 200 entries the oldest is dropped before the new one is added. Two deletions in the same
     * millisecond share a key, so the later one replaces the earlier.
     */
    public void addDeletedAd(Long aid) {
        int deleteLength = getDeleteListLength();
        if (deletedAdList.size() >= deleteLength) {
            // delete oldest item
            Long oldestTime = deletedAdList.firstKey();
            deletedAdList.remove(oldestTime);
        }

        deletedAdList.put(System.currentTimeMillis(), aid);
        saveDeletedAdList();
    }

    /**
     * Scans from the oldest deletion and answers for the first entry with this aid. If it was
     * deleted within 30 days, the result is false. If it is older, the entry is removed, the list
     * saved and true returned. An aid not in the list counts as not deleted.
     */
    public boolean isAdNotDeleted(long aid) {
        long curTime = System.currentTimeMillis();
        if (deletedAdList.size() != 0) {
            Iterator<Map.Entry<Long, Long>> it = deletedAdList.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<Long, Long> pairs = it.next();
                long time = pairs.getKey();
                long adId = pairs.getValue();

                long deltaTime = curTime - time;
                // 1 month
                if (adId == aid) {
                    // 30 * 24 * 3600 * 1000L = 2,592,000,000 ms, or 30 days. The trailing L makes
                    // the last multiplication long, since that product is beyond int range.
                    if (deltaTime > 1 * 30 * 24 * 3600 * 1000L) {
                        it.remove();
                        saveDeletedAdList();
                        return true;
                    }
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Applies from the next addDeletedAd. A list already longer than the new length is not
     * trimmed, since each add removes only one entry before inserting one.
     */
    public void setDeleteListLength(int len) {
        prefs.edit()
                .putInt("ad_delete_list_length", len).commit();
    }

    public int getDeleteListLength() {
        return prefs.getInt("ad_delete_list_length", 200);
    }

}
