/*
 * Static helpers through which the screens report ad events and act on ad apps. Each report builds
 * an AdEventReport from AdReportFactory, fills it and dispatches it at once; a shown or clicked ad
 * also passes its monitor urls to AdTracker. App downloads are queued in the DownloadManager and
 * written to AdvertisementCardStore with their download id, and checkAdAppInstallation later turns
 * stored downloads into install reports. Each report method that takes an ad does nothing when the
 * ad is null.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * Ad reports and ad actions. Every report is one AdEventReport (AdReportFactory picks the upload
 * by the ad's source) sent to the app's server; the names the callers use for one report are kept
 * side by side below. Downloads of ad apps go through the system DownloadManager; HipuReceiver
 * finds the ad again by the download id when the download completes.
 */
public class AdActionHelper {
    private static final String TAG = "AdvertisementLog";

    /** The client ip the server told in its splash ad answer; sent back with each report. */
    public static String clientIp = null;
    /** Logs the body of each report. */
    public static boolean debugLogEnabled = false;
    /** True while an ad video plays in the feed. */
    public static boolean active = false;

    // ---- reports ----

    /** Sends one event of the ad. cacheable keeps the report for a later try when it fails. */
    public static void reportEvent(AdView ad, String event, boolean cacheable) {
        // The same-signature methods below only forward here, so changing send() changes them all.
        send(ad, event, null, cacheable);
    }

    public static void reportAction(AdView ad, String event, boolean cacheable) {
        reportEvent(ad, event, cacheable);
    }

    public static void reportAdEvent(AdView ad, String event, boolean cacheable) {
        reportEvent(ad, event, cacheable);
    }

    public static void report(AdView ad, String event, boolean cacheable) {
        reportEvent(ad, event, cacheable);
    }

    /** The ad was shown. */
    public static void reportExposure(AdView ad) {
        // Exposure reports are always cacheable, whatever the caller passes elsewhere.
        send(ad, "view", null, true);
    }

    public static void reportExpose(AdView ad) {
        reportExposure(ad);
    }

    public static void reportImpression(AdView ad) {
        reportExposure(ad);
    }

    public static void reportShow(AdView ad) {
        reportExposure(ad);
    }

    public static void onAdShown(AdView ad) {
        reportExposure(ad);
    }

    /** A doc opened from the feed: an ad doc (advertorial) counts as shown. */
    public static void reportDocView(Context context, NewsItem item) {
        // Only a NewsItem that is also an AdView counts; any other item, or null, sends nothing,
        // and the context is not used.
        if (item instanceof AdView) {
            reportExposure((AdView) item);
        }
    }

    public static void reportClose(AdView ad) {
        send(ad, "close", null, true);
    }

    /** The ad was clicked. */
    public static void reportClick(AdView ad, boolean cacheable, String logId) {
        // logId goes with the click into fillEventParams; send() also forwards the ad's click
        // monitor urls.
        send(ad, "click", logId, cacheable);
    }

    public static void report(AdView ad, boolean cacheable, String logId) {
        reportClick(ad, cacheable, logId);
    }

    public static void trackStatus(AdView ad, boolean cacheable, String logId) {
        reportClick(ad, cacheable, logId);
    }

    public static void handleAdClick(AdView ad, boolean cacheable, String logId, boolean fromSplash) {
        reportClick(ad, cacheable, logId);
    }

    public static void reportVrClick(AdView ad, String logId) {
        // Sends a normal click event that is always cacheable, with no cacheable argument to
        // choose.
        send(ad, "click", logId, true);
    }

    /**
     * The ad's own action button (call, reserve) was pressed, before its click. The two middle
     * arguments are not used by any caller.
     */
    public static void trackAction(AdView ad, Object unusedA, Object unusedB, String logId) {
        // Sent as the reserve event, always cacheable; because the event is neither view nor
        // click, AdTracker gets null for the urls.
        send(ad, "reserve", logId, true);
    }

    public static void report(AdView ad, Object unusedA, Object unusedB, String logId) {
        trackAction(ad, unusedA, unusedB, logId);
    }

    public static void performAction(AdView ad, Object unusedA, Object unusedB, String logId) {
        trackAction(ad, unusedA, unusedB, logId);
    }

    public static void reportCallAction(AdView ad, Object unusedA, Object unusedB, String logId) {
        trackAction(ad, unusedA, unusedB, logId);
    }

    public static void reportCallClick(AdView ad, Object unusedA, Object unusedB, String logId) {
        trackAction(ad, unusedA, unusedB, logId);
    }

    /** The ad's video started. */
    public static void reportVideoStart(AdView ad, String logId) {
        // video_start and video_click also reach AdTracker with null urls.
        send(ad, "video_start", logId, true);
    }

    public static void reportPlay(AdView ad, String logId) {
        reportVideoStart(ad, logId);
    }

    /** The ad's video was clicked open. */
    public static void reportVideoPlay(AdView ad, String logId) {
        send(ad, "video_click", logId, true);
    }

    /** The ad's landing page opened at cid (a time stamp) with url. */
    public static void onLandingPageLoaded(AdView ad, long cid, String url) {
        if (ad == null) {
            return;
        }
        AdEventReport report = AdReportFactory.create(null, ad);
        // A null url becomes an empty string before it reaches the report; the last argument is
        // always null here.
        report.reportLandingPage(ad, cid, url != null ? url : "", null);
        report.dispatch();
    }

    public static void reportLandingPageOpen(AdView ad, long cid, String url) {
        onLandingPageLoaded(ad, cid, url);
    }

    public static void report(AdView ad, long cid, String url) {
        onLandingPageLoaded(ad, cid, url);
    }

    public static void trackTime(AdView ad, long cid, String url) {
        onLandingPageLoaded(ad, cid, url);
    }

    public static void reportClickTime(AdView ad, long cid, String url) {
        onLandingPageLoaded(ad, cid, url);
    }

    /** How long the landing page opened at cid stayed open, in milliseconds. */
    public static void reportStayDuration(AdView ad, long cid, String url, Long duration) {
        if (ad == null) {
            return;
        }
        AdEventReport report = AdReportFactory.create(null, ad);
        // Unlike the other reports, this one adds its fields by hand after fillEventParams: cid
        // and duration go as decimal strings, and a null duration counts as 0, so null gives "0"
        // and 1500 gives "1500".
        report.fillEventParams(ad, "duration", null);
        report.putParam("cid", String.valueOf(cid));
        report.putParam("url", url);
        report.putParam("duration", String.valueOf(duration != null ? duration : 0L));
        report.dispatch();
    }

    public static void reportViewDuration(AdView ad, long cid, String url, Long duration) {
        reportStayDuration(ad, cid, url, duration);
    }

    public static void reportDuration(AdView ad, long cid, String url, long duration) {
        // The primitive duration is boxed into a Long here, so it can never take the null path.
        reportStayDuration(ad, cid, url, duration);
    }

    /** The ad was shared to shareSource (a share target number). */
    public static void reportShareAction(AdView ad, long cid, String url, int shareSource) {
        if (ad == null) {
            return;
        }
        AdEventReport report = AdReportFactory.create(null, ad);
        // shareSource is passed as given; as in the landing page report, a null url becomes "".
        report.reportShare(ad, cid, url != null ? url : "", null, shareSource);
        report.dispatch();
    }

    /** The user said the ad does not interest them. */
    public static void reportFeedback(AdView ad) {
        if (ad == null) {
            return;
        }
        AdEventReport report = AdReportFactory.create(null, ad);
        report.reportDislike(ad, null);
        report.dispatch();
    }

    /** Why no splash ad was shown, the reasons joined by commas. */
    public static void reportFailReasons(List<String> reasons, String splashType) {
        // A null or empty list sends nothing; for example, [timeout, no_cache] goes out as
        // "timeout,no_cache" together with the splash type.
        if (reasons == null || reasons.isEmpty()) {
            return;
        }
        // No ad is involved, so the factory gets null for both of its arguments.
        AdEventReport report = AdReportFactory.create(null, null);
        report.reportFail(TextUtils.join(",", reasons), splashType, null);
        report.dispatch();
    }

    private static void send(AdView ad, String event, String logId, boolean cacheable) {
        if (ad == null) {
            return;
        }
        // Logged at debug level on every send, whatever debugLogEnabled holds.
        Log.d(TAG, "report " + event + " of ad " + ad.getAid());
        AdEventReport report = AdReportFactory.create(null, ad);
        report.fillEventParams(ad, event, logId);
        // cacheable is stored on the report before dispatch(), the call that sends it.
        report.cacheEnabled = cacheable;
        report.dispatch();
        // a view or a click also calls the ad's monitor urls of that event
        AdTracker.track("view".equals(event) ? ad.viewMonitorUrls : "click".equals(event) ? ad.clickMonitorUrls : null,
                String.valueOf(ad.getAid()), true);
    }

    // ---- app downloads ----

    /** Whether the report of this ad carries its app store flag: only for app ads. */
    public static boolean needsAppStore(AdView ad) {
        // True only for ads with a non-empty package name; a null ad gives false.
        return ad != null && !TextUtils.isEmpty(ad.getPackageName());
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false; flags 0 asks for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The last path segment of the url without ".apk", or "download" when it has none. */
    public static String getDownloadFileName(String url) {
        String name = null;
        if (!TextUtils.isEmpty(url)) {
            // getLastPathSegment ignores the query and fragment, so a url ending in
            // /files/game.apk?x=1 gives game.apk, and then game.
            name = Uri.parse(url).getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            return "download";
        }
        // Cuts the four characters of .apk only when the name ends with them; any other name is
        // returned whole.
        return name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name;
    }

    /**
     * Downloads the ad's app (its actionUrl, else its url) with the system DownloadManager into
     * the public downloads folder, stores the ad with the download id and reports
     * app_start_download. autoDownload marks ads whose download counts as a success report.
     */
    public static long downloadApk(Context context, AdView ad, String title, String fileName, boolean autoDownload) {
        if (context == null || ad == null) {
            // -1 means nothing was queued: there was no context or ad, or, below, no url.
            return -1;
        }
        String url = !TextUtils.isEmpty(ad.actionUrl) ? ad.actionUrl : ad.getUrl();
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setMimeType("application/vnd.android.package-archive");
        // The notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Without a fileName, the file is named from the url plus .apk, for example game.apk; a
        // url with no path segment gives download.apk.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                TextUtils.isEmpty(fileName) ? getDownloadFileName(url) + ".apk" : fileName);
        // enqueue() returns the id that the DownloadManager later reports for this download.
        long downloadId = manager.enqueue(request);
        // The stored row pairs the ad with this download id, the app_start_download event and the
        // autoDownload flag.
        AdvertisementCardStore.insertCard(ad, "app_start_download", downloadId, autoDownload);
        reportEvent(ad, "app_start_download", true);
        return downloadId;
    }

    public static long startDownload(Context context, AdView ad, String title, String fileName, boolean autoDownload) {
        return downloadApk(context, ad, title, fileName, autoDownload);
    }

    public static long startDownload(Context context, AdView ad, String title, String fileName) {
        // Without the flag, the download is treated as automatic.
        return downloadApk(context, ad, title, fileName, true);
    }

    /** Opens the ad's download page (its actionUrl, else its url) in the browser. */
    public static void openDownload(Context context, AdView ad) {
        String url = ad == null ? null : !TextUtils.isEmpty(ad.actionUrl) ? ad.actionUrl : ad.getUrl();
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is required when the context is not an Activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "No app opens " + url);
        }
    }

    /**
     * The two boolean arguments are ignored.
     */
    public static void openDownload(Context context, AdView ad, boolean unusedA, boolean unusedB) {
        openDownload(context, ad);
    }

    /**
     * For each ad app downloaded earlier, reports app_install_success once the app is installed
     * and marks its row so.
     */
    public static void checkAdAppInstallation() {
        // Uses the app-wide context, so the check can run without any screen.
        Context context = AppContext.getContext();
        for (AdView card : AdvertisementCardStore.listDownloadSuccessCards()) {
            if (isAppInstalled(card.getPackageName(), context)) {
                reportEvent(card, "app_install_success", true);
                // The row is written again with the install event and the same download id; the
                // autoDownload flag is rebuilt from the ad's style, and is true only when the
                // style equals 1.
                AdvertisementCardStore.insertCard(card, "app_install_success", card.getDownloadId(), card.getAdsStyle() == 1);
            }
        }
    }
}
