/*
 * Carries out the work steps of a splash-ad run for SplashStateHandler: it issues the config
 * request, starts image loads, picks a config to show and commits the splash fragment, while the
 * handler decides the order. Results never return directly. dispatchFetchResult and
 * dispatchDownloadResult post them as 10004 and 10005 messages, and startSplashCheck and
 * fetchSplashImage post delayed 10000 and 10001 timeouts, so the handler's stack decides whether a
 * result or its timeout wins. The shared handler field links the two; once it is null every
 * dispatch becomes a no-op. Mode picks hot or normal local storage.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.wellatro.ad.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

// Loads, validates and shows splash ads on behalf of SplashStateHandler
public class SplashAdController {
    private static final String TAG = SplashAdController.class.getSimpleName();

    /**
     * Overwritten in showSplash each time a timed splash is shown, where it also becomes the delay
     * of the 10002 message that ends the display; the initial 2000 only stands until then.
     */
    private int displayTime = 2000; // The time(in ms) showing launch screen

    /**
     * Receives onReady when the handler decides the app may move on; the handler reads it through
     * getListener and skips the call when it is null.
     */
    private SplashReadyListener listener;

    // Splash screen state handler
    public SplashStateHandler handler = null;

    /**
     * Hosts the splash fragment and supplies string resources for debug messages; showSplash
     * returns false when it is null or finishing.
     */
    private FragmentActivity activity;

    /**
     * Session mode set through the handler's setSessionType; 3 makes getLocalSplash use the hot
     * local store and picker, any other value the normal one.
     */
    private int mode = 1;

    private boolean realtime = false;

    private boolean started = false;

    /**
     * Constructed by SplashStateHandler, which passes itself so results can be posted back to it;
     * SplashAdUtils is initialized here, before any check or local lookup uses it.
     */
    public SplashAdController(FragmentActivity activity, SplashStateHandler splashStateHandler) {
        this.activity = activity;
        this.handler = splashStateHandler;

        SplashAdUtils.initialize();
    }

    /**
     * Only reports analytics and changes no state. A config counts as valid when the
     * server-adjusted current time lies in its start–end window, its display type is 1, its screen
     * type is 0 or 1, and its image is neither empty nor the text "null". Each config is also
     * checked alone for an empty image, a window not covering now, screen type 2 and a probability
     * above zero; the summary events follow the loop. A null array reports nothing, an empty one
     * only CatchEmptyResult.
     */
    final void validateSplashConfigs(SplashScreenConfig[] configs) {
        if (configs != null) {
            if (configs.length > 0) {
                // Window checks below compare against this server-adjusted time rather than the
                // raw device clock.
                long currentTime = TimeFormatter.toServerTime(System.currentTimeMillis());

                boolean hasValidSplash = false;
                boolean hasProbabilityNotZero = false;

                for (SplashScreenConfig ssc : configs) {
                    if (ssc == null) {
                        // Catch null config
                        ReportTracker.onEvent(
                                AdModuleContext.getInstance().getContext(), "CatchNullConfig");
                        // A null entry is counted and skipped, so it never sets either summary
                        // flag.
                        continue;
                    }
                    if (ssc.getStartTime() <= currentTime && ssc.getEndTime() >= currentTime) {
                        if (ssc.getDisplayType() == 1 && (ssc.getScreenType() == 0 || ssc.getScreenType() == 1)) {
                            if (!TextUtils.isEmpty(ssc.getImage())) {
                                if (!"null".equalsIgnoreCase(ssc.getImage())) {
                                    hasValidSplash = true;
                                }
                            }
                        }
                    }

                    if (ssc.getDisplayProbability() > 0) {
                        hasProbabilityNotZero = true;
                    }

                    if (TextUtils.isEmpty(ssc.getImage()) || "null".equalsIgnoreCase(ssc.getImage())) {
                        // Catch empty URL
                        ReportTracker.onEvent(
                                AdModuleContext.getInstance().getContext(), "CatchEmptyUrl");
                    }

                    if (ssc.getEndTime() < currentTime || ssc.getStartTime() > currentTime) {
                        // Catch has expired AD
                        HashMap<String, String> params = new HashMap<>();
                        // Both sides can fail only when start is after end: start 200, end 100,
                        // now 150 gives bothStartAndEndTime, while start 200, end 300, now 150
                        // gives startTime.
                        if (ssc.getEndTime() < currentTime && ssc.getStartTime() > currentTime) {
                            params.put("expiredType", "bothStartAndEndTime");
                        } else if (ssc.getStartTime() > currentTime) {
                            params.put("expiredType", "startTime");
                        } else if (ssc.getEndTime() < currentTime) {
                            params.put("expiredType", "endTime");
                        }
                        ReportTracker.reportEventMap(AdModuleContext.getInstance().getContext(),
                                "CatchExpiredAd", params);
                    }

                    if (ssc.getScreenType() == 2) {
                        // Catch invalid screen type
                        ReportTracker.onEvent(
                                AdModuleContext.getInstance().getContext(), "CatchInvalidScreenType");
                    }
                }

                // The probability event carries whether any valid splash was found, so the two
                // flags can be read together.
                if (hasProbabilityNotZero) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("splashValid", String.valueOf(hasValidSplash));
                    ReportTracker.reportEventMap(AdModuleContext.getInstance().getContext(),
                            "SplashProbabilityNotZero", params);
                } else {
                    ReportTracker.onEvent(
                            AdModuleContext.getInstance().getContext(), "SplashProbabilityAllZero");
                }
                if (hasValidSplash) {
                    ReportTracker.onEvent(AdModuleContext.getInstance().getContext(), "SplashGetValidResult");
                } else {
                    ReportTracker.onEvent(AdModuleContext.getInstance().getContext(), "SplashGetInvalidResult");
                }
            } else {
                ReportTracker.onEvent(
                        AdModuleContext.getInstance().getContext(), "CatchEmptyResult");
            }

        }
    }

    /**
     * Posts the fetch outcome as message 10004 with success in arg1 as 1 or 0; the handler drops
     * it in onFetchResult unless its stack top is still 9001, meaning the fetch timeout has not
     * fired yet.
     */
    public void dispatchFetchResult(SplashScreenConfig[] splashScreenConfigs, boolean success) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 10004;
            msg.obj = splashScreenConfigs;
            msg.arg1 = success ? 1 : 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts 10005 with the loaded config, or with null for a failed load, which onImageDownloaded
     * turns into a download_fail fallback.
     */
    public void dispatchDownloadResult(SplashScreenConfig splash) {
        if (handler != null) {
            handler.sendSplashMessage(10005, splash, 0);
        }
    }

    /**
     * No-op after release has cleared handler, so timeouts scheduled after that are never posted.
     */
    public void sendDelayedMessage(int mes, long timeLimit) {
        if (handler != null) {
            handler.sendSplashMessageDelayed(mes, timeLimit);
        }
    }

    // Entry point
    public void startSplashCheck(long timeLimit) {
        SplashAdUtils.prepareCheck();
        // Request network task
        SplashAdRequest request = new SplashAdRequest(apiCallback);
        request.addDeviceParams();
        request.dispatch();
        long sendTime = System.currentTimeMillis();
        LogUtils.e2("AdvertisementLog",
                "start check splash info at " + sendTime
                        + " exceed time limit at " + (sendTime + timeLimit));
        // The 10000 timeout is armed right after dispatch; whichever of it and the 10004 result
        // reaches the handler first while the stack top is 9001 decides the path, and the other is
        // discarded.
        sendDelayedMessage(10000, timeLimit);
        ReportTracker.onEvent(AdModuleContext.getInstance().getContext(), "SplashApi");
    }

    /**
     * Stores the current diff time as lastSaveTime; the handler calls this at the start of each
     * check, so showSplash later reports the offset taken at that moment as timeDiff.
     */
    public void refreshServerTime() {
        GlobalDataCache.getInstance().lastSaveTime =
                GlobalDataCache.getInstance().getDiffTime();
    }

    /**
     * Always logs the message but shows a toast only in debug mode. Only params[0] is used for
     * formatting; further parameters are ignored. Exceptions from the toast are logged instead of
     * thrown, so a debug aid cannot break the splash flow.
     */
    public void showDebugToast(int messageResId, Object ... params) {
        Context context = AdModuleContext.getInstance().getContext();
        String message = activity.getString(messageResId);
        if (params != null && params.length > 0) {
            message = activity.getString(messageResId, params[0]);
        }
        LogUtils.v("AdvertisementLog", message);
        if (isDebugMode()) {
            try {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                LogUtils.e2(TAG, String.valueOf(ex.getMessage()));
            }
        }
    }

    /**
     * Debug mode means either the test server or the test UI is enabled in CommonBusinessModule.
     */
    public static boolean isDebugMode() {
        return CommonBusinessModule.getInstance().isUsingTestServer() || CommonBusinessModule.getInstance().isTestUiEnabled();
    }

    /**
     * Bridges the image loader back to the controller through a weak reference, so a pending load
     * does not keep the controller reachable; if the controller has been collected, the result is
     * dropped.
     */
    static class WeakSplashCallback implements SplashAdUtils.SplashLoadCallback {
        private WeakReference<SplashAdController> owner;
        private SplashScreenConfig splash;

        private WeakSplashCallback(SplashScreenConfig splash, SplashAdController splashAdController) {
            this.splash = splash;
            this.owner = new WeakReference<>(splashAdController);
        }

        @Override
        public void onSuccess() {
            if (owner.get() != null) {
                owner.get().dispatchDownloadResult(splash);
            }
        }

        @Override
        public void onFailure() {
            if (owner.get() != null) {
                owner.get().dispatchDownloadResult((SplashScreenConfig) null);
            }
        }
    }

    /**
     * Handles the config request's reply. An API-level failure leaves request null and configs
     * empty and reports apiFail; an API success with a failing response status also yields an
     * empty array and result false, but without a report. In every case the result is dispatched
     * as 10004 before SplashAdTask runs with the request, which may be null.
     */
    public final RequestCallback apiCallback = new RequestCallback() {

        @Override
        public void onResponse(RequestResult requestResult) {
            boolean result = false;
            // Starts as an empty array rather than null so the 10004 message carries an array on
            // the failure paths too.
            SplashScreenConfig[] splashScreenConfigs = new SplashScreenConfig[]{};
            SplashAdRequest request = null;
            if (requestResult.getApiResult().isSuccess()) {
                request = (SplashAdRequest) requestResult;
                if (request.getResponseStatus().isSuccess()) {
                    result = true;
                    splashScreenConfigs = request.getSplashAds();
                }
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("reason", "apiFail");
                ReportTracker.reportEventMap(null, "splashFailReason", params);
            }
            // Dispatch splash config to the state handler
            dispatchFetchResult(splashScreenConfigs, result);
            // Continue processing the request on a background task
            new SplashAdTask(SplashAdController.this).execute(request);
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Returns the first config in array order that is non-null, has display type 1, screen type 0
     * or 1, and passes SplashAdUtils.isValidSplash, or null when none does. The array itself must
     * not be null; the handler calls this only with non-empty arrays.
     */
    public SplashScreenConfig findRealtimeSplash(SplashScreenConfig[] splashScreenConfigs) {
        SplashScreenConfig realtimeSplash = null;
        for (SplashScreenConfig splash : splashScreenConfigs) {
            if (splash != null
                    && splash.getDisplayType() == 1 && (splash.getScreenType() == 0 || splash.getScreenType() == 1)
                    && SplashAdUtils.isValidSplash(splash)) {
                realtimeSplash = splash;
                break;
            }
        }
        return realtimeSplash;
    }

    /**
     * Starts the image load and arms the 10001 timeout with the same limit; onImageDownloaded and
     * the 10001 branch of onTimeout both act only while the stack top is 9008, so only the first
     * of the two takes effect.
     */
    public void fetchSplashImage(SplashScreenConfig splash, long timeLimit) {
        long sendTime = System.currentTimeMillis();
        LogUtils.e2("AdvertisementLog",
                "start fetch splash image at " + sendTime
                        + " exceed time limit at " + (sendTime + timeLimit));
        new SplashAdUtils.SplashImageLoader(splash, new WeakSplashCallback(splash, this)).start();
        sendDelayedMessage(10001, timeLimit);
    }

    /**
     * Returns true once the fragment is committed, false when the activity is missing or finishing
     * or any step throws; the handler treats false as a failed show. When the handler reports a
     * splash showing, the fragment gets a display time and a 10002 message ends it; otherwise the
     * slide fragment is shown with no timer. Reporting after the commit has its own try, so a
     * reporting failure still returns true.
     */
    public boolean showSplash(SplashScreenConfig splash,
                           long startTime, long fetchTimeoutSetting, long waitingTimeSetting, long fetchTime, long imageTime) {
        try {
            if (activity == null) {
                return false;
            }
            if (activity instanceof Activity) {
                if (((Activity)activity).isFinishing()) {
                    return false;
                }
            }
            // Template 36 is limited to one display.
            if (splash.getTemplate() == 36) {
                splash.setDisplayLimit(1);
            }
            if (handler.isSplashShowing()) {
                long usedTime = System.currentTimeMillis() - startTime;

                if (splash.getTemplate() == 16) {
                    displayTime = splash.getSplashDuration();
                } else if (splash.getTemplate() == 36) {
                    displayTime = TextUtils.isEmpty(splash.getArticleUrl()) ?
                            splash.getRank() : splash.getSplashDuration();
                } else {
                    // Default branch example: rank 5000 with 1200 ms already used gives 5000 -
                    // 1200 - 300 = 3500 ms. Rank 2000 with 1900 ms used gives -200, which is
                    // clamped to 0 below.
                    displayTime = (int) (splash.getRank() - usedTime - 300L);
                }

                if (displayTime < 0) {
                    displayTime = 0;
                }
                LogUtils.v("AdvertisementLog", "Remaining showing time = " + displayTime + "ms.");
                // The floor is the smaller of 3000 and the rank, so a short remaining time is
                // raised: rank 2000 with 0 ms left becomes 2000 ms, while rank 5000 with 3500 ms
                // left keeps 3500 because it already exceeds 3000.
                int minimizeTime = Math.min(3000, splash.getRank());
                if (displayTime < minimizeTime) {
                    LogUtils.v("AdvertisementLog", "Adjusted to minimize shown time:" + minimizeTime + "ms.");
                    displayTime = minimizeTime;
                }
                SplashScreenFragment fragment = SplashScreenFragment.newInstance(splash, handler, displayTime);
                // Scheduled before the commit; its arrival runs onTimeout(10002), which opens the
                // main screen unless an ad click has set mainStarted.
                sendDelayedMessage(10002, displayTime);
                // commitNowAllowingStateLoss commits synchronously and does not throw when the
                // activity state has already been saved.
                activity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.splash_fade_in, R.anim.fade_out)
                        .replace(R.id.fragment_container1, fragment).commitNowAllowingStateLoss();
            } else {
                // Reached after endSplash, which clears splashShowing; the fragment is tagged
                // "slide" and gets no display time or 10002 timer here.
                SplashScreenFragment fragment = SplashScreenFragment.newInstance(splash, handler);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container1, fragment, "slide").commitNowAllowingStateLoss();
            }

            // Don't await download
            if (splash.getTemplate() == 36
                    && TextUtils.isEmpty(splash.getArticleUrl())) {
                new SplashAdUtils.SplashImageLoader(splash, null).start();
            }

            try {
                // prepareTime covers everything from the check's start to this commit; fetchTime
                // and imageTime come from the handler, where -1 means not measured and imageTime 0
                // means the image was already cached.
                long prepareTime = System.currentTimeMillis() - startTime;
                ContentValues cv = new ContentValues();

                cv.put("aid", String.valueOf(splash.getAid()));
                long stime = splash.getStartTime();
                long etime = splash.getEndTime();
                // ptime uses the device clock directly, so timeCond reflects device time against
                // the config window.
                long ptime = System.currentTimeMillis();
                boolean isTimeCondValid =
                        ptime >= stime && ptime <= etime;
                long timeDiff = GlobalDataCache.getInstance().lastSaveTime;

                cv.put("stime", String.valueOf(stime));
                cv.put("etime", String.valueOf(etime));
                cv.put("ptime", String.valueOf(ptime));
                cv.put("timeCond", String.valueOf(isTimeCondValid));
                cv.put("timeDiff", String.valueOf(timeDiff));
                cv.put("fetchTimeConfig", String.valueOf(fetchTimeoutSetting));
                cv.put("waitingTimeConfig", String.valueOf(waitingTimeSetting));
                cv.put("fetchTime", String.valueOf(fetchTime));
                cv.put("imageDownload", String.valueOf(imageTime));
                cv.put("prepareTime", prepareTime);

                // Report prepare time for new splash screen
                UserActionReporter.reportValues(3012, cv);

                ReportTracker.reportEvent(activity, "splashScreenEvent", "launchScreenHelper");
            } catch (Exception ex) {
                LogUtils.e2(TAG, String.valueOf(ex.getMessage()));
            }
            return true;
        } catch (Exception ex) {
            LogUtils.e2(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
        return false;
    }

    public interface SplashReadyListener {
        void onReady();
    }

    public SplashReadyListener getListener() {
        return listener;
    }

    /**
     * Returns a local config to show, or null after recording a fail reason: no_ad when the store
     * has entries but the picker chooses none, invalid when the store is null or empty. Mode 3
     * switches both the store and the picker to the hot variants.
     */
    public SplashScreenConfig getLocalSplash() {
        SplashScreenConfig[] local;
        if (getMode() == 3) {
            local = SplashAdUtils.getHotLocalSplashes();
        } else {
            local = SplashAdUtils.getLocalSplashes();
        }
        if (local != null && local.length >= 1) {
            SplashScreenConfig splashScreenConfig;
            if (getMode() == 3) {
                splashScreenConfig = SplashAdUtils.pickHotLocalSplash(local);
            } else {
                splashScreenConfig = SplashAdUtils.pickLocalSplash(local);
            }
            if (splashScreenConfig == null) {
                // Add fail reason
                handler.addFailReason("no_ad");

                HashMap<String, String> params = new HashMap<>();
                params.put("reason", "local_noAd");
                ReportTracker.reportEventMap(null, "splashFailReason", params);
            }
            return splashScreenConfig;
        } else {
            // Add fail reason
            handler.addFailReason("invalid");

            HashMap<String, String> params = new HashMap<>();
            params.put("reason", "local_invalid");
            ReportTracker.reportEventMap(null, "splashFailReason", params);
        }
        return null;
    }

    /**
     * Called by the handler on an empty server response and after a fetch timeout.
     */
    public void clearCache() {
        CacheManager.clear();
    }

    public void clearLocalSplash(String aid) {
        SplashAdUtils.removeLocalSplash(aid);
    }

    /**
     * Saving the configs comes before syncing the local splashes; both use the same array, which
     * the handler has already checked is non-empty.
     */
    public void updateSplashState(SplashScreenConfig[] splashScreenConfigs) {
        LogUtils.d2("AdvertisementLog", "processUpdateSplashState : " + splashScreenConfigs);
        SplashAdUtils.saveConfigs(splashScreenConfigs);
        SplashAdUtils.syncLocalSplashes(splashScreenConfigs);
    }

    public void setListener(SplashReadyListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    public boolean isRealtime() {
        return realtime;
    }
}
