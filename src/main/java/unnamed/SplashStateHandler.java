/*
 * Drives a splash-ad run as a state machine: each step is a posted message, and handleMessage and
 * its helpers push state codes onto stateStack. Late results and timeouts are accepted only while
 * the stack top shows the state that awaited them (a fetch result after 9001, an image after
 * 9008), so whichever arrives first wins. A fetch leads to a real-time or shuffled local config,
 * an optional image download, then the show step; failures and timeouts fall back to a local
 * splash. canGoNext, the collected fail reasons and the listener's onReady signal when the app may
 * leave the splash.
 */
package unnamed;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.wellatro.ad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * SplashStateHandler, main state stacker for splash screen launch helper
 *
 */
public class SplashStateHandler extends Handler {
    private static final String TAG = SplashStateHandler.class.getSimpleName();

    /**
     * Created in the constructor with this handler, so the two reference each other until release
     * clears the controller's back link.
     */
    private SplashAdController splashController;

    /**
     * Milliseconds from check start to fetch result and from image request to image arrival; -1
     * until measured, and imageTime is 0 when the chosen config already has a cached image. Both
     * are passed into the report of the shown splash.
     */
    private volatile long fetchTime = -1;
    private volatile long imageTime = -1;

    private long fetchTimeout;
    private long waitingTime;

    /**
     * Guards the download-timeout branch and the image-success branch, so each reads and updates
     * the stack under the same monitor.
     */
    private final Object lock = new Object();
    /**
     * Set false when a check starts and back to true when a run ends without a splash or when the
     * display ends, so callers polling canGoNext wait until then.
     */
    private volatile boolean canGoNext = false;
    /**
     * Wall-clock start of the current check; the download time limit and the shown splash's
     * prepare time are both measured from it.
     */
    private long startTime;
    private long imageRequestTime = -1;
    /**
     * When true, a 10002 message does not call onReady; setAdClicked sets it and
     * notifyMainActivityReady clears it.
     */
    private boolean mainStarted = false;
    /**
     * Record of the states entered in this run; the top decides whether a late result or timeout
     * still applies, and contains(10000) tells the local fallback that the fetch had timed out.
     * Cleared by startSplash and endSplash.
     */
    private Stack<Integer> stateStack = new Stack<>();

    /**
     * Kept for reports and getSplashStyle; setSessionType also copies it into the controller's
     * mode.
     */
    private int sessionType;

    /**
     * Chooses which fragment showSplash builds: true from startSplash gives a timed splash, false
     * from endSplash the slide variant.
     */
    private boolean splashShowing = false;

    /**
     * Appended by addFailReason and sent whole by reportSplashFail; entries may repeat.
     */
    private List<String> failReasons;

    /**
     * Starts with canGoNext true so nothing waits before a run begins; the fetch and waiting
     * limits are read once here and used by every run.
     */
    public SplashStateHandler(FragmentActivity activity) {
        splashController = new SplashAdController(activity, this);

        fetchTime = -1;
        imageTime = -1;
        startTime = -1;
        canGoNext = true;
        imageRequestTime = -1;
        mainStarted = false;

        // Init fail reason list
        failReasons = new ArrayList<>();

        fetchTimeout = AdConfigManager.getInstance().getFetchTime();
        waitingTime = AdConfigManager.getInstance().getWaitingTime();
        LogUtils.i("AdvertisementLog", "---Start---\nSetting: Fetch time = " + fetchTimeout +
                "ms, waitingTime = " + waitingTime + "ms");
    }

    public void setCanGoNext(boolean canGotNext) {
        LogUtils.v("AdvertisementLog", "setCanGoNextScreen:" + canGotNext);
        canGoNext = canGotNext;
    }

    public boolean canGoNext() {
        LogUtils.v("AdvertisementLog", "canGoNextScreen:" + canGoNext);
        return canGoNext;
    }

    /**
     * Drops every pending message, including armed timeouts, and cuts the controller's link back,
     * so later fetch or image callbacks post nothing.
     */
    public void release() {
        removeCallbacksAndMessages(null);
        splashController.handler = null;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
        splashController.setMode(sessionType);
    }

    public void setRealtimeMode(boolean realtime) {
        splashController.setRealtime(realtime);
    }

    public boolean isRealtimeMode() {
        return splashController.isRealtime();
    }

    public int getMode() {
        return splashController.getMode();
    }

    public void setListener(SplashAdController.SplashReadyListener listener) {
        splashController.setListener(listener);
    }

    /**
     * Begins a run from an empty stack; the 9001 step is queued rather than run inline.
     */
    public void startSplash() {
        stateStack.clear();
        splashShowing = true;
        sendStateMessage(9001);
    }

    /**
     * Queues the local fallback with splashShowing false, so a config found there is shown with
     * the slide fragment and no display timer.
     */
    public void endSplash() {
        stateStack.clear();
        splashShowing = false;
        sendStateMessage(9002);
    }

    public boolean isSplashShowing() {
        return splashShowing;
    }

    // Notify main thread to start Main Activity
    public void notifyMainActivityReady() {
        // Clearing mainStarted first lets the queued 10002 reach onReady even after an earlier ad
        // click.
        mainStarted = false;
        sendEmptyMessage(10002);
    }

    public void setMainStarted(boolean started) {
        mainStarted = started;
    }

    // Request removal of the local splash
    public void requestLocalDelete(String aid) {
        sendSplashMessage(9010, aid, 0);
    }

    /**
     * A delay of 0 still queues the message, so a step sent while another is handled runs only
     * after the current one returns, in send order.
     */
    protected void sendSplashMessage(int message, Object obj, long delay) {
        Message mes = this.obtainMessage();
        mes.what = message;
        if (obj != null) {
            mes.obj = obj;
        }
        this.sendMessageDelayed(mes, delay);
    }

    protected void sendSplashMessageDelayed(int message, long delay) {
        sendSplashMessage(message, null, delay);
    }

    protected void sendStateMessage(int message) {
        sendSplashMessage(message, null, 0);
    }

    // Dispatches splash state messages
    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            LogUtils.d2("AdvertisementLog", "need to handle message : " + msg.what + " at timestamp : " +
                    System.currentTimeMillis());
            switch (msg.what) {
                case 9001: {
                    // Start checking the splash API
                    stateStack.push(9001);
                    startSplashCheck(fetchTimeout);
                    break;
                }
                // Not pushed here; showLocalSplash pushes 9002 itself after its duplicate check.
                case 9002: {
                    // Fall back to a local splash
                    showLocalSplash();
                    break;
                }
                case 9004: {
                    // Fetched splash configs
                    stateStack.push(9004);
                    if (msg.obj instanceof SplashScreenConfig[]) {
                        SplashScreenConfig[] splashScreenConfigs = (SplashScreenConfig[]) msg.obj;
                        handleFetchedSplash(splashScreenConfigs);
                    } else {
                        handleFetchedSplash((SplashScreenConfig[]) null);
                    }
                    break;
                }
                // Uses the timings measured so far in this run; showSplashAd pushes 9006 itself
                // after its duplicate check.
                case 9006: {
                    // Show the splash ad
                    showSplashAd((SplashScreenConfig) msg.obj, startTime, fetchTimeout, waitingTime,
                            fetchTime, imageTime);
                    break;
                }
                case 9007: {
                    // Empty response
                    stateStack.push(9007);
                    onEmptyResponse();
                    break;
                }
                case 9008: {
                    // Download the splash image
                    stateStack.push(9008);
                    // The waiting time counts from the check's start, so fetch time shrinks the
                    // download budget: waitingTime 3000 with 1200 ms already used leaves 1800 ms.
                    // A negative result is treated as zero by sendMessageDelayed, so the 10001
                    // timeout is queued at once.
                    long timeLimit = waitingTime - System.currentTimeMillis() + startTime;
                    downloadSplashImage((SplashScreenConfig) msg.obj, timeLimit);
                    break;
                }
                case 9010: {
                    // Delete the local splash
                    stateStack.push(9010);
                    deleteLocalSplash((String) msg.obj);
                    break;
                }
                case 10000:
                case 10001:
                case 10002: {
                    // Timeout, load main activity
                    onTimeout(msg.what, 0);
                    break;
                }
                // The success flag travels in arg1 as 1 or 0; the stack only moves if
                // onFetchResult accepts the result.
                case 10004: {
                    onFetchResult((SplashScreenConfig[])msg.obj, msg.arg1 == 1);
                    break;
                }
                // A null or non-config obj is the failed-load signal.
                case 10005: {
                    if (msg.obj instanceof SplashScreenConfig) {
                        onImageDownloaded((SplashScreenConfig)msg.obj);
                    } else {
                        onImageDownloaded((SplashScreenConfig) null);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Order matters: canGoNext is closed and the time offset stored before startTime is taken, and
     * the controller arms the 10000 timeout against fetchTimeout right after dispatching the
     * request.
     */
    public void startSplashCheck(long timeLimit) {
        LogUtils.v("AdvertisementLog", "checkLaunchScreen. Time counter started");
        canGoNext = false;
        splashController.refreshServerTime();
        startTime = System.currentTimeMillis();
        splashController.startSplashCheck(timeLimit);
    }

    public SplashScreenConfig showLocalSplash() {
        // A top of 9002 or 9006 means the fallback already ran or a splash is being shown, so
        // repeated 9002 messages do not run the fallback twice or replace a splash on screen.
        if (stateStack.size() > 0 &&
                (stateStack.peek() == 9002
                        || stateStack.peek() == 9006)) {
            LogUtils.v("AdvertisementLog", "Already enter " + String.valueOf(stateStack.peek()));
        } else {
            LogUtils.v("AdvertisementLog", "showLocalSplashScreens");
            stateStack.push(9002);

            // A config found here goes through the normal show step; when none is found the run
            // ends here: canGoNext opens, the failure is reported and the listener is told to
            // proceed.
            SplashScreenConfig splashScreenConfig = splashController.getLocalSplash();

            if (splashScreenConfig != null) {
                LogUtils.v("AdvertisementLog", "Found local image path for aid " +
                        splashScreenConfig.getAid());
                sendSplashMessage(9006, splashScreenConfig, 0);
            } else {
                // Release `canGoNext` lock
                canGoNext = true;
                reportSplashFail();
                if (splashController != null && splashController.getListener() != null) {
                    splashController.getListener().onReady();
                }
            }
            SplashAdUtils.onLocalSplashChecked();
            // The stack holds 10000 only if the fetch timed out in this run, and then the
            // controller's cache is cleared.
            if (stateStack.contains(10000)) {
                splashController.clearCache();
            }
        }
        return null;
    }

    /**
     * drop all cache when server returns empty data
     */
    public void onEmptyResponse() {
        // Reached through 9007 when the fetched array is null or empty; the run ends without a
        // splash, with canGoNext open and the failure reported before the cache is cleared.
        LogUtils.v("AdvertisementLog", "No return data, drop all local data.");
        HashMap<String, String> params = new HashMap<>();
        params.put("reason", "empty_drop_all");
        ReportTracker.reportEventMap(null, "splashFailReason", params);

        // Add fail reason
        addFailReason("empty");

        canGoNext = true;
        reportSplashFail();

        splashController.clearCache();
    }

    /**
     * Reached through 9010; after removing the given aid from local storage it ends the run the
     * same way as an empty response.
     */
    public void deleteLocalSplash(String aid) {
        splashController.clearLocalSplash(aid);
        canGoNext = true;
        reportSplashFail();
    }

    public void downloadSplashImage(SplashScreenConfig splash, long timeLimit) {
        splashController.showDebugToast(R.string.debug_msg_splash_image_download_message, splash.getAid());

        LogUtils.v("AdvertisementLog", "Try to fetch image in " + timeLimit + "ms.");
        LogUtils.v("AdvertisementLog", "Image of splash does not existed. Download image immediately.");
        // Stamped right before the load starts so imageTime measures only the download, not the
        // fetch.
        imageRequestTime = System.currentTimeMillis();
        splashController.fetchSplashImage(splash, timeLimit);
    }

    public boolean showSplashAd(SplashScreenConfig splash,
                             long startTime, long fetchTimeoutSetting,
                             long waitingTimeSetting, long fetchTime, long imageTime) {
        // A top of 9006 means a splash is already being shown, so a duplicate show request returns
        // false without touching canGoNext or reports.
        if (stateStack.size() > 0 && stateStack.peek() == 9006) {
            LogUtils.v("AdvertisementLog", "Already enter " + String.valueOf(stateStack.peek()));
            return false;
        } else {
            // The level check avoids building the log string when verbose logging is off.
            if (LogUtils.getLevel() <= Log.VERBOSE) {
                LogUtils.v("AdvertisementLog", "Show splash aid:" + splash.getAid() + ", show time = " + splash.getRank() + "ms");
            }
            stateStack.push(9006);
            boolean result = splashController.showSplash(splash, startTime,
                    fetchTimeoutSetting, waitingTimeSetting, fetchTime, imageTime);
            // A failed show ends the run: canGoNext opens and the failure is reported.
            if (!result) {
                canGoNext = true;
                reportSplashFail();
            }
            return result;
        }
    }

    /**
     * Non-empty configs update the cache, then the first real-time candidate is used, else one
     * shuffled from local storage. A candidate without an avatar URL needs its image downloaded
     * (9008); one with it is shown directly (9006) with imageTime 0. No candidate falls back to
     * 9002, and a null or empty array goes to 9007.
     */
    public void handleFetchedSplash(SplashScreenConfig[] splashScreenConfigs) {
        boolean hasShownInvalidFail = false;
        if (splashScreenConfigs != null && splashScreenConfigs.length > 0) {
            // Update cache
            splashController.updateSplashState(splashScreenConfigs);
            SplashScreenConfig realTimeSplash = splashController.findRealtimeSplash(splashScreenConfigs);
            if (realTimeSplash != null) {
                LogUtils.v("AdvertisementLog", "Found real time splash = " + realTimeSplash.getAid());
                splashController.showDebugToast(R.string.debug_msg_splash_show_debug_message, realTimeSplash.getAid());
            } else {
                LogUtils.v("AdvertisementLog", "No real time splash found. Shuffle a local splash.");
                SplashScreenConfig[] local = SplashAdUtils.getLocalSplashes();
                if (local != null && local.length >= 1) {
                    realTimeSplash = SplashAdUtils.shuffleLocalSplash(local);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("reason", "invalid");
                    ReportTracker.reportEventMap(null, "splashFailReason", params);

                    // Add fail reason
                    addFailReason("invalid");
                    // Marks that invalid was already recorded, so the no-candidate branch below
                    // does not also add no_ad for the same run.
                    hasShownInvalidFail = true;
                }
            }
            if (realTimeSplash != null) {
                if (realTimeSplash.getAvatarUrl() == null) {
                    // Need to load new image
                    sendSplashMessage(9008, realTimeSplash, 0);
                } else {
                    // have the cached image
                    LogUtils.v("AdvertisementLog", "Found local image path for aid " + realTimeSplash.getAid());
                    imageTime = 0;
                    sendSplashMessage(9006, realTimeSplash, 0);
                }
            } else {
                // Add fail reason
                if (!hasShownInvalidFail) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("reason", "noAd");
                    ReportTracker.reportEventMap(null, "splashFailReason", params);

                    addFailReason("no_ad");
                }
                sendStateMessage(9002);
            }
        } else {
            sendStateMessage(9007);
        }
    }

    /**
     * When time is exceed, trigger this method
     *
     * @param mes message id
     * @param delay waiting time
     */
    public void onTimeout(int mes, long delay) {
        if (mes == 10000) {
            // The fetch timeout applies only if no result arrived after 9001. An empty stack
            // means the run was cleared, so the timeout is discarded.
            if (stateStack.isEmpty() || stateStack.peek() != 9001) {
                LogUtils.v("AdvertisementLog", "Disguard state " + mes);
            } else {
                stateStack.push(mes);
                splashController.showDebugToast(R.string.debug_msg_splash_fetch_time_exceed_message);
                HashMap<String, String> params = new HashMap<>();
                params.put("reason", "exceed_api_time");
                ReportTracker.reportEventMap(null, "splashFailReason", params);

                // Add fail reason
                addFailReason("timeout");

                sendStateMessage(9002);
            }
        } else if (mes == 10001) {
            // Once this pushes 10001, a late download can no longer be shown, because
            // onImageDownloaded requires the top to be 9008.
            synchronized (lock) {
                if (stateStack.isEmpty() || stateStack.peek() != 9008) {
                    LogUtils.v("AdvertisementLog", "Disguard state " + mes);
                } else {
                    splashController.showDebugToast(R.string.debug_msg_splash_waiting_time_exceed_message, waitingTime);
                    stateStack.push(mes);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("reason", "exceed_download_image_time");
                    ReportTracker.reportEventMap(null, "splashFailReason", params);

                    // Add fail reason
                    addFailReason("download_timeout");

                    sendStateMessage(9002);
                }
            }
        } else if (mes == 10002) {
            LogUtils.e2("AdvertisementLog", "Splash screen has shown. Start to load main activity.");
            // 10002 is not gated by the stack: it comes from the display timer of showSplash, from
            // notifyMainActivityReady or from dismiss, and only mainStarted stops it from calling
            // onReady.
            if (!mainStarted) {
                canGoNext = true;
                // Notify to open main activity
                if (splashController != null && splashController.getListener() != null) {
                    splashController.getListener().onReady();
                }
            }
        }
    }

    public void onFetchResult(SplashScreenConfig[] splashScreenConfigs, boolean success) {
        // Accepted only while the top is 9001; if the 10000 timeout ran first the top is 10000 or
        // later and the result is dropped, while the controller still runs its background task on
        // the request.
        if (!stateStack.isEmpty() && stateStack.peek() == 9001) {
            stateStack.push(10004);
            // For example, a check started at 1000 and answered at 1800 gives fetchTime 800.
            fetchTime = System.currentTimeMillis() - startTime;
            if (success) {
                LogUtils.i("AdvertisementLog", "Fetch API response time(success) = " + fetchTime + "ms");
                sendSplashMessage(9004, splashScreenConfigs, 0);
            } else {
                LogUtils.i("AdvertisementLog", "Fetch API response time(failed) = " + fetchTime + "ms");
                splashController.showDebugToast(R.string.debug_msg_splash_fetch_error_message);
                sendStateMessage(9002);
            }
        } else {
            LogUtils.i("AdvertisementLog", "Already exceed get api timeout, disguard this state : 10004");
        }
    }

    public void onImageDownloaded(SplashScreenConfig splash) {
        // Accepted only while the top is 9008; after the 10001 timeout pushes 10001, a late image
        // is ignored.
        if (!stateStack.isEmpty() && stateStack.peek() == 9008) {
            stateStack.push(10005);
            if (splash == null) {
                //Download failed
                addFailReason("download_fail");
                HashMap<String, String> params = new HashMap<>();
                params.put("reason", "downloadFail");
                ReportTracker.reportEventMap(null, "splashFailReason", params);
                sendStateMessage(9002);
            } else {
                synchronized (lock) {
                    imageTime = System.currentTimeMillis() - imageRequestTime;
                    LogUtils.i("AdvertisementLog", "Downloaded image time = " + imageTime + "ms");
                    LogUtils.v("AdvertisementLog", "Download image success, show it now");
                    sendSplashMessage(9006, splash, 0);
                    ContentValues cv = new ContentValues();
                    cv.put("duration", String.valueOf(imageTime));
                    UserActionReporter.reportValues(3022, cv);

                    ReportTracker.onEvent(null, "splashImageDownload");
                }
            }
        } else {
            LogUtils.i("AdvertisementLog", "Already exceed fetch image timeout, disguard this state : 10005");
        }
    }

    /**
     * Reasons accumulate in call order and duplicates are kept; nothing is sent until
     * reportSplashFail.
     */
    public void addFailReason(String reason) {
        LogUtils.e2("AdvertisementLog", "Add fail reason : " + reason);
        failReasons.add(reason);
        LogUtils.e2("AdvertisementLog", "After adding reason, the list now is : " + failReasons.toString());
    }

    /**
     * Sends the splashFail event with the session type, then the whole list of reasons collected
     * so far.
     */
    public void reportSplashFail() {
        // Report splash failure and the collected fail reasons
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionType", String.valueOf(sessionType));

        ReportTracker.reportEventMap(null, "splashFail", params);
        AdActionHelper.reportFailReasons(failReasons, String.valueOf(sessionType));
    }

    // ---- what the splash screen fragment tells ----

    /** The splash style of the ad shown: the session type (3 the slide splash of a hot start). */
    public int getSplashStyle() {
        return sessionType;
    }

    public int getSplashExtraStyle() {
        return 0;
    }

    /** Closes the splash now and opens the main screen. */
    public void dismiss() {
        // Removing the pending display timer first keeps two 10002 messages from both reaching
        // onReady, since notifyMainActivityReady clears mainStarted.
        removeMessages(10002);
        notifyMainActivityReady();
    }

    /** The splash ended; needLoadMainActivity opens the main screen, else the ad's page is open. */
    public void onFinish(boolean needLoadMainActivity) {
        if (needLoadMainActivity) {
            dismiss();
        }
    }

    /** A clicked ad opened its own page: the main screen is opened when the user comes back. */
    public void setAdClicked(boolean clicked) {
        // While mainStarted is true any 10002 skips onReady, and the pending display timer is
        // removed; passing false only clears the flag.
        mainStarted = clicked;
        if (clicked) {
            removeMessages(10002);
        }
    }

    /** The ad's image or video (path) could not be shown. */
    public void onMaterialError(String path) {
        // Only logged; the run's state and canGoNext are not changed here.
        LogUtils.e2("AdvertisementLog", "Splash material error : " + path);
    }

    public void reportFailReason(String reason) {
        addFailReason(reason);
    }

    public void onSplashFailed() {
        reportSplashFail();
    }
}
