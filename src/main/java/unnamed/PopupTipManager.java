/*
 * Decides whether popup tips may be shown by combining login state, the app run count, once-only
 * flags and a minimum gap between tips. Two in-memory timestamps, one for the home page and one
 * for the news screen, are set by the record and mark methods and checked by the due and should
 * methods. A caller therefore asks whether a tip is due, shows it, then records or marks it.
 * Once-only flags live in the "popupTips" preferences and survive restarts, while the timestamps
 * start at 0 on each run, so the first check of each kind is always due.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Decides when popup tips may be shown; state is kept in the "popupTips" preferences.
 */
public class PopupTipManager {
    private static PopupTipManager instance;
    /**
     * Tips of the same kind must be more than 5 seconds apart in debuggable builds and more than
     * 30 seconds apart otherwise.
     */
    private static final int tipIntervalMs = CommonBusinessModule.getInstance().isDebuggable() ? 5 * 1000 : 30 * 1000; // 30s for normal

    private final String prefsName = "popupTips";
    private boolean searchFlag = false;

    // time the last tip was shown, relative to current app run.
    private volatile long homeTipTime = 0;
    private volatile long newsTipTime = 0;

    static boolean feedbackHintLoaded = false; // load the value only once
    static boolean feedbackHintShown = false; // in memory

    private SharedPreferences prefs;

    private int clickCount = 0;
    private int tapCount = 0;
    private boolean visible = false;

    public volatile boolean enabled = false;

    private final String guestLoginKey = "guest_login_time";
    private final String experiencedUserKey = "experienced_user";

    enum TipType {
        HomePage,
        NewsActivity
    }

    public static PopupTipManager getInstance() {
        if (instance == null) {
            synchronized (PopupTipManager.class) {
                if (instance == null) {
                    instance = new PopupTipManager();
                }
            }
        }
        return instance;
    }

    private PopupTipManager() {
        prefs = CommonBusinessModule.getInstance().getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private boolean isLoggedIn() {
        return GlobalDataCache.getInstance().getAccount().isLoggedIn();
    }

    private int getUnreadCount() {
        return FtueManager.getInstance().getAppRunTimes();
    }

    /**
     * True for a user who is not logged in, or once getAppRunTimes exceeds 1, so a logged-in user
     * sees tips from the second counted run on.
     */
    public boolean shouldShowTip() {
        return !isLoggedIn() || getUnreadCount() > 1;
    }

    /**
     * The comparison is strict: exactly 30000 ms after the last tip is still too soon, while 30001
     * ms is due.
     */
    private boolean isIntervalElapsed(TipType type) {
        long current = System.currentTimeMillis();
        switch (type) {
            case HomePage:
                return (current - homeTipTime) > tipIntervalMs;
            case NewsActivity:
                return (current - newsTipTime) > tipIntervalMs;
            default:
                return false;
        }
    }

    private void recordTipTime(TipType type) {
        long current = System.currentTimeMillis();
        switch (type) {
            case HomePage:
                this.homeTipTime = current;
                break;
            case NewsActivity:
                this.newsTipTime = current;
                break;
            default:
                break;
        }
    }

    /**
     * Login tip when adding a favorite
     */
    public boolean shouldShowFavoriteTip() {
        // All three conditions must hold. Once markFavoriteTipShown stores 1, this stays false for
        // good.
        return !isLoggedIn()
                && isIntervalElapsed(TipType.NewsActivity)
                && prefs.getInt("tip_login_when_favorite", 0) == 0;
    }

    public void markFavoriteTipShown() {
        recordTipTime(TipType.NewsActivity);

        prefs.edit().putInt("tip_login_when_favorite", 1).commit();
    }

    /**
     * Bad feedback hint
     */
    public boolean isFeedbackHintShown() {
        // A true result means "suppress": while the home gap has not passed, it returns true even
        // if the hint was never shown.
        if (!isIntervalElapsed(TipType.HomePage)) {
            return true; // too soon after the last home page tip
        }

        // The preference is read once per process into static fields, which markFeedbackHintShown
        // also updates, so later calls answer from memory.
        if (!feedbackHintLoaded) {
            feedbackHintShown = prefs.getBoolean("tip_bad_feedback_hint_shown", false);
            feedbackHintLoaded = true;
        }
        return feedbackHintShown;
    }

    /**
     * doRecordTime lets a caller store the flag without starting a new home tip interval.
     */
    public void markFeedbackHintShown(boolean doRecordTime) {
        prefs.edit().putBoolean("tip_bad_feedback_hint_shown", true).commit();

        feedbackHintLoaded = true;
        feedbackHintShown = true;

        if (doRecordTime) {
            recordTipTime(TipType.HomePage);
        }
    }

    public boolean isHomeTipDue() {
        return isIntervalElapsed(TipType.HomePage);
    }

    public boolean isNewsTipDue() {
        return isIntervalElapsed(TipType.NewsActivity);
    }

    public void recordNewsTip() {
        recordTipTime(TipType.NewsActivity);
    }

    public void incrementClickCount() {
        clickCount ++;
    }

    public void incrementTapCount() {
        tapCount ++;
    }

    public boolean isDisabled() {
        return false;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void recordHomeTip() {
        recordTipTime(TipType.HomePage);
    }

    /**
     * App center long press tip
     */
    public void markAppCenterTipShown (boolean doRecordTime) {
        if (doRecordTime) {
            recordTipTime(TipType.HomePage);
        }

        prefs.edit().putInt("tip_app_center_long_press", 1).commit();
    }

    /**
     * Video app tip
     */

    public boolean shouldShowVideoTip() {
        // Checks run in this order: the enabled switch, the once-only flag, experience, the home
        // gap, then the second channel group. A user who is not yet experienced gets the tip
        // marked shown, so it is not offered later.
        if (!enabled) {
            return false;
        }
        if (isVideoAppTipShown()) {
            // Show only once
            return false;
        }

        // show tip only for experienced user
        if ( !isExperiencedUser() ) {
            // not experienced user, mark tip shown.
            markVideoAppTipShown(false);
            return false;
        }

        if (!isIntervalElapsed(TipType.HomePage)) {
            return false;
        }
        try {
            String tag = ChannelGroup.TAG;

            DataManager data = GlobalDataCache.getInstance().getUserData();
            CopyOnWriteArrayList<ChannelGroup> list = data.getGroups();
            // The tip is due only when the group at index 1 matches ChannelGroup.TAG by id or by
            // name, ignoring case. Fewer than two groups gives false.
            if (list != null
                    && list.size() >= 2
                    && list.get(1) != null) {
                ChannelGroup channelGroup = list.get(1);
                if (tag.equalsIgnoreCase(channelGroup.groupId) ||
                        tag.equalsIgnoreCase(channelGroup.name)) {
                    return true;
                }
            }
        } catch (NullPointerException npe) {
            // object reference may be null at any time. ignore
        }

        return false;
    }

    public void markVideoAppTipShown(boolean doRecordTime) {
        if (doRecordTime) {
            recordTipTime(TipType.HomePage);
        }

        prefs.edit().putInt("tip_video_app", 1).commit();
    }

    public boolean isVideoAppTipShown() {
        return prefs.getInt("tip_video_app", 0) == 1;
    }

    // Record guest login time
    public void setGuestLoginTime( long now ) {
        prefs.edit().putLong(guestLoginKey, now).commit();
    }

    // Returns false while the experienced-user flag is unset and the guest login was at most 3 days ago.
    public boolean isExperiencedUser() {
        // Zero means the flag is unset. An unset login time, or one more than 3 * 24 * 60 * 60 *
        // 1000 = 259200000 ms old (which fits in an int), calls markExperiencedUser and returns
        // true. A guest login one day ago returns false.
        if( prefs.getInt( experiencedUserKey, 0 ) == 0 ) {
            long now = System.currentTimeMillis();
            long guestLoginTime = prefs.getLong( guestLoginKey, 0 );
            if ( guestLoginTime == 0 ) {
                // cold start, guest login time not set yet.
                markExperiencedUser();
            } else if ( now - guestLoginTime > ( 3 * 24 * 60 * 60 * 1000 ) ) {
                // more than 3 days since guest login
                markExperiencedUser();
            } else {
                return false;
            }
        }
        return true;
    }

    private void markExperiencedUser() {
        prefs.edit().putLong(experiencedUserKey, 1);
    }

    /**
     * Search tip
     */

    public void setSearchFlag(boolean flag) {
        searchFlag = flag;
    }

    public boolean isSearchTipShown() {
        return prefs.getInt("tip_search", 0) >= 1;
    }

    public void recordSearchTip() {
        recordTipTime(TipType.HomePage);
    }

    public void recordTipR() {
        recordTipTime(TipType.HomePage);
    }

    public boolean isLoginTipDue() {
        return isIntervalElapsed(TipType.HomePage);
    }

    public boolean isDisabledTip() {
        return false;
    }

    /* Add group tip */
    public void markAddGroupTipShown() {
        prefs.edit().putInt("tip_add_group", 1).commit();
    }

    public boolean isAddGroupTipDue(){
        return isIntervalElapsed(TipType.HomePage);
    }

    public void recordAddGroupTip(){
        recordTipTime(TipType.HomePage);
    }

    /**
     * Favorites list tip
     */
    public void recordFavoritesTip() {
        recordTipTime(TipType.HomePage);
    }

    public boolean isFavoritesListEmpty() {
        // Reads 0 until markFavoritesListShown stores 1, so true means the favorites list tip has
        // not been marked yet.
        return prefs.getInt("favorites_list", 0) == 0;
    }

    public void markFavoritesListShown() {
        prefs.edit().putInt("favorites_list", 1).commit();
    }

}
