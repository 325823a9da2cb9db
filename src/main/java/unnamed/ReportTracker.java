/*
 * Forwards page lifecycle calls and named analytics events to MobclickAgent and to a
 * ManYunTracker, each behind a static switch set by setSwitches. Both switches start false, so
 * setSwitches must run before initManYun or before any report can take effect. Most methods swap a
 * null context for the module's context and build a string map through putIfValid, which drops
 * empty values and any key in ignoredKeys. They then hand that map to reportEventMap. Every
 * MobclickAgent call is skipped while CommonBusinessModule.canRun() returns true.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReportTracker {
    /**
     * Gates every MobclickAgent path; isEnabled returns it.
     */
    private static boolean umengEnabled;
    /**
     * Gates the ManYun paths; while it is false, initManYun does nothing.
     */
    private static boolean manYunEnabled;
    /**
     * Consulted only by putIfValid. reportEventPair puts its key directly, so a key listed here
     * still gets through that method.
     */
    private static Set<String> ignoredKeys = new HashSet<String>();
    public static int cacheMaxFiles;
    public static int cacheMaxDays; // 3天

    // this keys will not report.
    static {
        ignoredKeys.add("docId");
        ignoredKeys.add("itemid");
        ignoredKeys.add("impid");
        ignoredKeys.add("logmeta");
        ignoredKeys.add("groupId");
        ignoredKeys.add("groupFromId");
        ignoredKeys.add("from_id");
        ignoredKeys.add("interestId");
        ignoredKeys.add("circle_id");
        ignoredKeys.add("chnId");
        ignoredKeys.add("channel");
        ignoredKeys.add("url");
        ignoredKeys.add("PID");
        ignoredKeys.add("url");
        ignoredKeys.add("query");

        ignoredKeys.add("srcChnId");
        ignoredKeys.add("srcChnName");
        ignoredKeys.add("id");
        ignoredKeys.add("PT");
        ignoredKeys.add("rtype");
        ignoredKeys.add("rstype");

        // Assigned in the static block, so both values are in place when the class is first used;
        // both fields are public and can be overwritten from outside.
        cacheMaxFiles = 2;
        cacheMaxDays = 3;
    }

    /**
     * Replaces both switches at once, so a later call can turn either tracker off again.
     */
    public static void setSwitches(boolean umeng, boolean manyun) {
        umengEnabled = umeng;
        manYunEnabled = manyun;
    }

    public static void initManYun(Application application) {
        if (manYunEnabled) {
            final ManYunTracker manYunTracker = TrackerHolder.getTracker();
            // init receives both the Application and the module's application context. Its result
            // is only logged, and prepare, configure and activate follow in that order either way.
            boolean inited = manYunTracker.getAnalytics().init(application, CommonBusinessModule.getInstance().getContext().getApplicationContext());
            if (inited) {
                LogUtils.d2("ManYunOSDemo", "Man Init success.");
            } else {
                LogUtils.e2("ManYunOSDemo", "Man Init failed.");
            }
            manYunTracker.getAnalytics().prepare();
            manYunTracker.getAnalytics().configure();
            manYunTracker.getAnalytics().activate();
        }
    }

    /**
     * Unlike the one-argument overload, canRun() blocks only the Umeng call here. The ManYun page
     * resume still runs when canRun() is true.
     */
    public static void resumePage(Context c, int tagId) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            if (CommonBusinessModule.getInstance().canRun()) {
                return;
            }
            MobclickAgent.onResume(c);
        }
        if (manYunEnabled) {
            ManYunTracker manYunTracker = TrackerHolder.getTracker();
            // The page tracker accepts only an Activity. With any other context, including a
            // non-Activity context substituted for null, the ManYun step is skipped.
            if (c instanceof Activity) {
                manYunTracker.getPageTracker().onPageResume((Activity) c);
            }

        }
    }

    /**
     * canRun() is checked before anything else here, so neither tracker is called while it is
     * true.
     */
    public static void pausePage(Context c, int tagId) {
        if (CommonBusinessModule.getInstance().canRun()) {
            return;
        }
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            MobclickAgent.onPause(c);
        }
        if (manYunEnabled) {
            ManYunTracker manYunTracker = TrackerHolder.getTracker();
            if (c instanceof Activity) {
                manYunTracker.getPageTracker().onPagePause((Activity) c);
            }
        }
    }

    /**
     * canRun() is checked first and blocks both trackers, before the null-context substitution.
     */
    public static void resumePage(Context c) {
        if (CommonBusinessModule.getInstance().canRun()) {
            return;
        }
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            MobclickAgent.onResume(c);
        }
        if (manYunEnabled) {
            ManYunTracker manYunTracker = TrackerHolder.getTracker();
            if (c instanceof Activity) {
                manYunTracker.getPageTracker().onPageResume((Activity) c);
            }

        }
    }

    public static void pausePage(Context c) {
        if (CommonBusinessModule.getInstance().canRun()) {
            return;
        }
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            MobclickAgent.onPause(c);
        }
        if (manYunEnabled) {
            ManYunTracker manYunTracker = TrackerHolder.getTracker();
            if (c instanceof Activity) {
                manYunTracker.getPageTracker().onPagePause((Activity) c);
            }
        }
    }

    /**
     * Sends the bare event name with no attributes; ManYun is not notified.
     */
    public static void onEvent(Context ctx, String name) {
        if (CommonBusinessModule.getInstance().canRun()) {
            return;
        }
        if (ctx == null) {
            ctx = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            MobclickAgent.onEvent(ctx, name);
        }
    }

    public static void onEventValue(Context ctx, String name, int value) {
        if (CommonBusinessModule.getInstance().canRun()) {
            return;
        }
        if (ctx == null) {
            ctx = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            // The attribute map is null, so only the name and the numeric value reach
            // MobclickAgent.
            MobclickAgent.onEventValue(ctx, name, null, value);
        }
    }

    public static void reportListItemError(Context c, int type) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            // The card type is sent through reportEventPair as the string attribute cardType, so
            // type 16 becomes "16". That path skips putIfValid's filtering.
            reportEventPair(c, "newsListItemError", "cardType", String.valueOf(type));
        }
    }

    public static void reportContentListItemError(Context c) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            // umengEnabled is tested here and again inside onEvent, which also applies the
            // canRun() check.
            onEvent(c, "contentListItemError");
        }
    }

    public static void thumbUpArticle(Context c) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            // putIfValid turns the Boolean into "true"; the cancel variant sends "false".
            putIfValid(map, "up", true);
            reportEventMap(c, "thumb_up_article", map);
        }
    }

    public static void cancelThumbUpArticle(Context c) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            putIfValid(map, "up", false);
            reportEventMap(c, "thumb_up_article_cancel", map);
        }
    }

    public static void thumbDownArticle(Context c) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            putIfValid(map, "down", true);
            reportEventMap(c, "thumb_down_article", map);
        }
    }

    public static void cancelThumbDownArticle(Context c) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            putIfValid(map, "down", false);
            reportEventMap(c, "thumb_down_article_cancel", map);
        }
    }

    public static void enterSplashInterest(Context c, String type) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            putIfValid(map, "SplashUiType", type);
            reportEventMap(c, "enter_splash_interest", map);
        }
    }

    public static void deleteNews(Context c, String actionSrc) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            putIfValid(map, "actionSrc", actionSrc);
            reportEventMap(c, "deleteNews", map);
        }
    }

    public static void reportLogin(Context c, String type, String from) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            putIfValid(map, "from", from);
            putIfValid(map, "loginType", type);
            reportEventMap(c, "login", map);
        }
    }

    public static void likeNews(Context c, String actionSrc) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            putIfValid(map, "actionSrc", actionSrc);
            // likeNews and cancelLikeNews report the same event name. Only the like attribute,
            // "true" or "false", tells them apart.
            putIfValid(map, "like", true);
            reportEventMap(c, "likeNews", map);
        }
    }

    public static void cancelLikeNews(Context c, String actionSrc) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            putIfValid(map, "actionSrc", actionSrc);
            putIfValid(map, "like", false);
            reportEventMap(c, "likeNews", map);
        }
    }

    public static void shareTo(Context c, String dst) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            putIfValid(map, "destination", dst);
            reportEventMap(c, "share", map);
        }
    }

    public static void shareChannel(Context c, String dst) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        // Always passes webLogo as true.
        reportShareChannel(c, dst, true);
    }

    public static void reportShareChannel(Context c, String dst, boolean webLogo) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            putIfValid(map, "destination", dst);
            reportEventMap(c, "share_channel", map);
        }
    }

    public static void thumbUpCommentShare(Context c, String dst) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            putIfValid(map, "destination", dst);
            reportEventMap(c, "thumb_up_comment_share", map);
        }
    }

    public static void clickChannel(Context c, String actionSrc) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        // The map is built before either switch is tested, so the same actionSrc attribute goes to
        // both trackers.
        HashMap<String, String> map = new HashMap<String, String>();
        putIfValid(map, "actionSrc", actionSrc);
        if (umengEnabled) {
            reportEventMap(c, "clickChannel", map);
        }
        if (manYunEnabled) {
            // The ManYun path does not consult canRun(), so it still sends while the Umeng path is
            // skipped.
            EventBuilder.Builder builder = new EventBuilder.Builder("clickChannel");
            builder.setProperties(map);
            TrackerHolder.getTracker().getAnalytics().getEventSender()
                    .send(builder.build());
        }
    }

    public static void clickDoc(Context c, String actionSrc) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            reportEvent(c, "clickDoc", actionSrc);
        }
        if (manYunEnabled) {
            // Unlike clickChannel, this ManYun event carries no properties; actionSrc reaches only
            // Umeng.
            EventBuilder.Builder builder = new EventBuilder.Builder("clickDoc");
            TrackerHolder.getTracker().getAnalytics().getEventSender()
                    .send(builder.build());
        }
    }

    public static void reportEvent(Context c, String event, String actionSrc) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            putIfValid(map, "actionSrc", actionSrc);
            reportEventMap(c, event, map);
        }
    }

    public static void reportEventWithValues(Context c, String event, String actionSrc, ContentValues values) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            putIfValid(map, "actionSrc", actionSrc);
            if (values != null) {
                // Each ContentValues entry passes through putIfValid, so ignored keys and null,
                // empty or "null" values are dropped. An entry keyed actionSrc is put after the
                // argument and overwrites it. For example, actionSrc "feed" with values
                // actionSrc="push" reports "push".
                Set<Map.Entry<String, Object>> entrySet = values.valueSet();
                for (Map.Entry<String, Object> entry : entrySet) {
                    putIfValid(map, entry.getKey(), entry.getValue());
                }
            }
            reportEventMap(c, event, map);
        }
    }

    /**
     * Skips a null value, an empty key, a key in ignoredKeys, and any value whose text is empty or
     * equals "null" ignoring case. Other values are stored as String.valueOf, so true becomes
     * "true" and 5 becomes "5", while a value of "NULL" or a key of docId is dropped.
     */
    private static void putIfValid(HashMap<String, String> map, String key,
                                   Object value) {
        if (value == null || TextUtils.isEmpty(key))
            return;
        String v = String.valueOf(value);
        if (!TextUtils.isEmpty(v) && !"null".equalsIgnoreCase(v)
                && !ignoredKeys.contains(key)) {
            map.put(key, v);
        }
    }

    public static void reportEventMap(Context c, String event,
                                      HashMap<String, String> map) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        // An empty map is still sent; only the switch and canRun() decide whether the event goes
        // out.
        if (umengEnabled) {
            if (!CommonBusinessModule.getInstance().canRun()) {
                MobclickAgent.onEvent(c, event, map);
            }
        }
    }

    public static void reportEventValueMap(Context c, String event,
                                           HashMap<String, String> map, int value) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            if (!CommonBusinessModule.getInstance().canRun()) {
                // Uses the same gate as reportEventMap, with the numeric value passed alongside
                // the attributes.
                MobclickAgent.onEventValue(c, event, map, value);
            }
        }
    }

    public static void reportEventPair(Context c, String event, String key, String value) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        // The key and value go in unfiltered, nulls included, and the map is built even when
        // umengEnabled is false.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        if (umengEnabled) {
            if (!CommonBusinessModule.getInstance().canRun()) {
                MobclickAgent.onEvent(c, event, map);
            }
        }
    }

    public static void reportAutoVideoPlay(Context c, String from, String actionSrc) {
        // No null-context substitution happens here; reportEventMap supplies the module context if
        // c is null.
        if (umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            putIfValid(map, "from", from);
            putIfValid(map, "actionSrc", actionSrc);
            reportEventMap(c, "autoVideoPlay", map);
        }
    }

    public static void reportTvLiveOpen(Context c, PageCardInfo info) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        if (umengEnabled) {
            onEvent(c, "open_tv_live_plugin");
        }
    }

    public static void reportTvLiveClose(Context c,
                                         PageCardInfo info) {
        if (c == null) {
            c = CommonBusinessModule.getInstance().getContext();
        }
        // A null info sends nothing, even when umengEnabled is true.
        if (info != null && umengEnabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            // runTime is treated as milliseconds and sorted into half-open ranges. 59,999 gives
            // "0m ~ 1m", 60,000 and 90,000 both give "1m ~ 10m", and 3,600,000 or more gives "1h ~
            // oo".
            long duration = info.runTime;
            if (duration >= 0 && duration < 60 * 1000) {
                map.put("duration", "0m ~ 1m");
            } else if (duration >= 60 * 1000 && duration < 10 * 60 * 1000) {
                map.put("duration", "1m ~ 10m");
            } else if (duration >= 10 * 60 * 1000 && duration < 30 * 60 * 1000) {
                map.put("duration", "10m ~ 30m");
            } else if (duration >= 30 * 60 * 1000 && duration < 60 * 60 * 1000) {
                map.put("duration", "30m ~ 1h");
            } else {
                map.put("duration", "1h ~ oo");
            }
            reportEventMap(c, "close_tv_live_plugin", map);
        }
    }

    /**
     * Reflects only the Umeng switch; manYunEnabled is not reported.
     */
    public static boolean isEnabled() {
        return umengEnabled;
    }
}
