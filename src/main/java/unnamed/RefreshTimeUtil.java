/*
 * Decides whether periodic tasks are due by storing each task's last-run time in milliseconds in
 * the "hipu" preferences and comparing the elapsed time with a per-task interval. Callers ask
 * isDue or isChannelDue before a task and call markRefreshed or markChannelRefreshed after it. The
 * first check of a key with no stored time records the current time and returns the caller's
 * default, which starts the interval. clearAll wipes the file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class RefreshTimeUtil {
    public enum RefreshType {
        /**
         * Each constant pairs a preference key with an interval in milliseconds. The long suffix
         * on the last factor matters for the largest values. For LOGIN, 30*24*60*60 = 2,592,000
         * stays an int, and multiplying by 1000L gives 2,592,000,000, which is above the int
         * maximum.
         */
        LOGIN("last_login", 30 * 24 * 60 * 60 * 1000l),
        GROUP_LIST("last_user_channel_list", 4 * 60 * 60 * 1000l),
        CHECK_UPDATE("last_check_update", 48 * 60 * 60 * 1000l),
        CACULATE_CACHE("caculate_cache_size", 15 * 60 * 1000l),
        POPULAR_NEWS("last_popular_news", 60 * 60 * 1000l),
        FAVORITE_LIST("last_favorite_list", 2 * 60 * 60 * 1000l),
        POPULAR_NEWS_CACHE("cache_popular_news", 48 * 60 * 60 * 1000l),
        HOT_NEWS("last_hot_news", 1 * 60 * 60 * 1000l),
        POPULAR_CHANNELS("last_popular_channels", 1 * 60 * 60 * 1000l),
        CLEAR_IMAGE_CACHE("clear_image_cache", 12 * 60 * 60 * 1000l),
        HTML_TEMPLATE_UPDATE("html_template_update", 48 * 60 * 60 * 1000l),
        REPORT_LOCATION("report_location", 7 * 24 * 60 * 60 * 1000L),
        BIND_XIAOMI_PUSH_TOKEN("bind_push_token", 6 * 60 * 1000l),
        EXECUTE_PENDING_OPERATION("execute_pending_op", 60 * 1000l),
        AD_APP_INSTALL_CHECK("app_install_check", 2 * 60 * 60 * 1000l),
        CHN_LIST_UPDATE("chn_list_update", 1 * 60 * 60 * 1000l),
        FETCH_MESSAGE_LIST("fetch_message_list", 20 * 60 * 1000l),
        BIND_UMENG_PUSH_TOKEN("bind_umeng_push_token", 6 * 60 * 1000l),
        EXPLORE_DATA_REFRESH("explore_data_updated", 1 * 60 * 60 * 1000l),
        RECV_PUSH("recv_push", 12 * 60 * 60 * 1000l),
        ABTEST_UPDATE("abtest", 24 * 60 * 60 * 1000l),
        PHONE_NUMBER("pInfo", 7 * 24 * 60 * 60 * 1000l),
        WEATHER_ADDR("weather_addr", 4 * 60 * 60 * 1000l),
        CLEAR_HYBRID_REQUEST_CACHE("hybrid_http_cache", 2 * 60 * 60 * 1000l),
        APPX_UPDATED_CONFIG("appx_updated_config", 3 * 60 * 60 * 1000L),
        SEND_APP_LIST("send_app_list", 24 * 60 * 60 * 1000l),
        REC_APP_LIST("recommend_app_list", 24 * 60 * 60 * 1000l),
        BIND_LOCATION_API("bind_location", 1 * 60 * 60 * 1000l),
        INDIVIDUAL_CHANNEL("last_channel_news", 1 * 60 * 60 * 1000l);

        public String key;
        public long   intervalMillis;

        RefreshType(String key, long intervalMs) {
            this.key = key;
            this.intervalMillis = intervalMs;
        }
    }

    public static boolean isDue(RefreshType type, boolean defaultIsDue) {

        // LOGIN ignores defaultIsDue and goes through the account and cookie checks. POPULAR_NEWS
        // always uses false as its default, so its first check only records the time and reports
        // not due.
        switch (type) {
            case LOGIN:
                if (isLoginDue()) {
                    return true;
                }
                return false;

            case POPULAR_NEWS:
                return checkDue(type, false);

            default:
                return checkDue(type, defaultIsDue);
        }

    }

    public static boolean isChannelDue(String channelId, boolean defaultIsDue) {
        // Each channel gets its own key built from its id, so "123" becomes
        // "123_last_channel_news". Every channel shares the one-hour INDIVIDUAL_CHANNEL interval.
        String key = channelId + "_" + RefreshType.INDIVIDUAL_CHANNEL.key;
        long refreshTime = loadTime(key);
        if (refreshTime == 0) {
            saveTime(key);
            return defaultIsDue;
        }

        long interval = System.currentTimeMillis() - refreshTime;
        return interval > RefreshType.INDIVIDUAL_CHANNEL.intervalMillis;
    }

    public static void markRefreshed(RefreshType type) {
        saveTime(type.key);
    }

    public static void markChannelRefreshed(String channelId) {
        saveTime(channelId + "_" + RefreshType.INDIVIDUAL_CHANNEL.key);
    }

    public static void clearAll() {
        SharedPreferences pref = CommonBusinessModule.getInstance().getApplication().getSharedPreferences("hipu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // After the whole file is cleared, four keys are set to 0, which loadTime reports the same
        // as an absent key. Their next check therefore records the time and returns the default.
        // commit writes synchronously, unlike the apply used elsewhere.
        editor.clear();

        editor.putLong("last_login", 0);
        editor.putLong("last_user_channel_list", 0);
        editor.putLong("last_popular_news", 0);
        editor.putLong("last_favorite_update", 0);
        editor.commit();
    }

    private static void saveTime(String key) {
        Context ctx = CommonBusinessModule.getInstance().getApplication();
        SharedPreferences pref = ctx.getSharedPreferences("hipu", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putLong(key, System.currentTimeMillis());
        e.apply();
    }

    private static boolean checkDue(RefreshType type, boolean defaultIsDue) {
        long refreshTime = loadTime(type.key);
        if (refreshTime == 0) {
            saveTime(type.key);
            return defaultIsDue;
        }

        long interval = System.currentTimeMillis() - refreshTime;
        // A task is due only when strictly more than its interval has passed. GROUP_LIST
        // (14,400,000 ms) last saved 5 hours ago is due, while exactly 4 hours is not.
        return interval > type.intervalMillis;
    }

    private static long loadTime(String key) {
        Context ctx = CommonBusinessModule.getInstance().getApplication();
        SharedPreferences pref = ctx.getSharedPreferences("hipu", Context.MODE_PRIVATE);
        return pref.getLong(key, 0l);
    }

    private static boolean isLoginDue() {
        UserInfo user = GlobalDataCache.getInstance().getAccount();
        // A missing account, a negative userId or a cookie shorter than three characters makes
        // login due at once. Otherwise the 30-day LOGIN interval applies, with false as the
        // default.
        if (user == null || user.userId < 0) {
            return true;
        }

        String cooke = GlobalDataCache.getInstance().getCookie();
        if (cooke == null || cooke.length() < 3) {
            return true;
        }

        return checkDue(RefreshType.LOGIN, false);
    }
}
