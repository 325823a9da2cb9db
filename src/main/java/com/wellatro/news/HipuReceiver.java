/*
 * Routes app broadcasts by action. When a DownloadManager download finishes, the id is matched in
 * a fixed order: the pending self-update id in the "update_download" preferences, then
 * HipuApplication.mMonitorDownloadIdSet, then an ad card in AdvertisementCardStore. The first
 * match hands the id to installDownloadedPackage. That method reads the download row, checks its
 * status, turns the local URI into a file path and starts the install. Offline-log and TV-live
 * actions go to HipuService or the reporters. Every other action is treated as a network change,
 * and HipuService is started with a type chosen from the login and push state.
 */
package com.wellatro.news;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

import unnamed.AdActionHelper;
import unnamed.AdTracker;
import unnamed.ApkInstaller;
import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.PageCardInfo;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.PrefsStore;
import unnamed.AdView;
import unnamed.AdvertisementCardStore;
import unnamed.AdDownloadEvent;

public class HipuReceiver extends BroadcastReceiver {
    private static final String TAG = HipuReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "HipuReceiver, receive:" + intent.getAction());
        // Only the first branch that claims a download id acts on it, so an id that is both the
        // update and monitored is handled as the update.
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // check if it's the hipu update
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            SharedPreferences sharedPreferences = HipuApplication.getInstanceApplication().getSharedPreferences("update_download", Context.MODE_PRIVATE);
            // Reads 0 when nothing was ever stored, and -1 once a previous completion has consumed
            // the id.
            long hipuDownloadId = sharedPreferences.getLong("downloadId", 0);
            // The -1 guard stops a reset value from matching. For example, stored 42 and broadcast
            // 42 resets the value to -1 and installs; a second broadcast of 42 no longer matches
            // and falls through to the monitored-set check.
            if (downloadId == hipuDownloadId && hipuDownloadId != -1) {
                // reset downloadId
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("downloadId", -1);
                // The reset is committed synchronously before installing, so a repeated broadcast
                // cannot install the update twice.
                editor.commit();
                // Passing a null card takes the plain ApkInstaller path.
                installDownloadedPackage(context, downloadId, null);
            } else {
                // Static set shared with HipuApplication; null means no downloads are being
                // tracked. The id is removed after the install attempt, so each monitored id
                // installs at most once.
                HashSet<Long> monitorDownloadIdSet = HipuApplication.mMonitorDownloadIdSet;
                if (monitorDownloadIdSet != null && monitorDownloadIdSet.contains(downloadId)) {
                    // it's a package we are monitoring
                    // check and install
                    installDownloadedPackage(context, downloadId, null);
                    // remove
                    monitorDownloadIdSet.remove(downloadId);
                } else {
                    // check if it is an advertisement download
                    AdView card = AdvertisementCardStore.findCardById(downloadId);
                    // No matching card means the download belongs to none of the three sources,
                    // and the broadcast is ignored.
                    if (null != card) {
                        // Stays true only if the app was already present or an install was
                        // actually launched; it gates the success reporting below.
                        boolean installed = false;
                        String packageName = card.getPackageName();
                        // If the package is already installed, no install is started, and the
                        // posted event code differs from the not-installed branch.
                        if (AdActionHelper.isAppInstalled(packageName, context)) {
                            // already installed
                            installed = true;
                            // log
                            EventBus.getDefault().post(new AdDownloadEvent(card.getAid(), 102, 100));
                        } else {
                            // log
                            EventBus.getDefault().post(new AdDownloadEvent(card.getAid(), 8, 100));
                            // go on to install the package
                            installed = installDownloadedPackage(context, downloadId, card);
                        }

                        // for ads of style 1, log app_download_success
                        if (card.getAdsStyle() == 1 && installed) {
                            // Success is reported and the store updated only for style-1 ads that
                            // are installed or being installed.
                            AdActionHelper.reportAdEvent(card, "app_download_success", true);
                            AdTracker.reportMonitorUrls(card.fidMonitorUrls, String.valueOf(card.getAid()), false);
                            card.setEvent("app_download_success");
                            // update status to AdvertisementCardStore
                            AdvertisementCardStore.updateDownloadStatus(card, downloadId,
                                    DownloadManager.STATUS_SUCCESSFUL, 100);
                        }
                    }
                }
            }
        } else if (intent.getAction().equals("com.hipu.wellatro.sendOfflineLog")) {
            // The alarm-driven offline log upload is delegated to HipuService as service type 70.
            Log.v(TAG, "////// send offline log alarm triggled");
            Intent i = new Intent(context, HipuService.class);
            i.putExtra("service_type", 70);
            HipuService.launchService(context, i);
        } else if ("com.hipu.wellatro.TVLIVE_OPEN".equals(intent.getAction())) {
            // The card is rebuilt from the intent's extras and reported as an open with code 2101.
            PageCardInfo displayItem = new PageCardInfo();
            displayItem.readFromIntent(intent);
            UserActionReporter.reportCard(2101, displayItem);
            ReportTracker.reportTvLiveOpen(HipuApplication.getInstanceApplication().getBaseContext(), displayItem);
        } else if ("com.hipu.wellatro.TVLIVE_CLOSE".equals(intent.getAction())) {
            PageCardInfo displayItem = new PageCardInfo();
            displayItem.readFromIntent(intent);
            UserActionReporter.reportCard(2102, displayItem);
            // runTime is reduced by integer division before the int cast, so 125500 becomes 125.
            UserActionReporter.reportCountChannel(0, (int) (displayItem.runTime / 1000L));
            ReportTracker.reportTvLiveClose(HipuApplication.getInstanceApplication().getBaseContext(), displayItem);
        } else {
            // Catch-all branch: any action not matched above takes this path.
            Log.v(TAG, "///////// received network status change event");
            UserInfo user = GlobalDataCache.getInstance().getAccount();
            // A logged-in user (userId > 0) triggers a type-50 service start only while push is
            // not yet registered; otherwise nothing happens.
            if (user != null && user.userId > 0) {
                Log.v(TAG, "user id:" + user.userId);
                if (!HipuApplication.getInstance().mbPushRegisted) {
                    Intent i = new Intent(context, HipuService.class);
                    i.putExtra("service_type", 50);
                    HipuService.launchService(context, i);
                }
            } else {
                // With no account, or userId <= 0, the service is started as type 40 with
                // create_now false.
                Intent i = new Intent(context, HipuService.class);
                i.putExtra("service_type", 40);
                i.putExtra("create_now", false);

                HipuService.launchService(context, i);
            }
        }
    }

    /**
     * Returns true only when the download row exists, its status is successful, a non-empty file
     * path is found and an install call is made. Old SDKs, a null context, a missing row or
     * column, another status, or any exception give false. True means the install was handed off,
     * not that it finished.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private boolean installDownloadedPackage(Context context, long downloadId, AdView card) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        if (context == null) {
            return false;
        }

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = null;
        try {
            // Any exception from the query or the install calls is caught and printed, and the
            // method returns false.
            cursor = downloadManager.query(query);
            // An empty cursor skips the block and reaches the false return at the end.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // A negative index means the status column is absent, so the row cannot be judged.
                if (columnIndex < 0) {
                    return false;
                }
                if (DownloadManager.STATUS_SUCCESSFUL != cursor.getInt(columnIndex)) {
                    Log.v("AdvertisementLog", "SInstall: download failed or cancelled");
                    return false;
                }

                Log.d(TAG, "download update package success, going to update");
                Log.d("AdvertisementLog", "download update package success, going to update");

                // COLUMN_LOCAL_FILENAME is refused from Android 7.0 on; the file's path comes from its local URI.
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String cookiePath = localUri == null ? null : Uri.parse(localUri).getPath();
                if (TextUtils.isEmpty(cookiePath)) {
                    return false;
                }

                // A null card is an update or monitored install. For an ad, the package-to-file
                // mapping and the "ad_service_type" flag are saved first. A package check is then
                // scheduled with delay 2*60*1000 = 120000, and finally installAdApk is called.
                if (card == null) {
                    // install the apk
                    ApkInstaller.installApk(cookiePath, context);
                } else {
                    // save the mapping from pkg to download file
                    AdvertisementCardStore.saveDownloadFile(card.getPackageName(), cookiePath);
                    // schedule a future check
                    HipuApplication.getInstance().schedulePackageCheck(downloadId, 2 * 60 * 1000);
                    // save the ad_service_type flag
                    PrefsStore.putBoolean("ad_service_type", true);
                    // install the apk
                    ApkInstaller.installAdApk(context, cookiePath, card);
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early false returns inside the try, so the cursor
            // is never left open.
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }
}
