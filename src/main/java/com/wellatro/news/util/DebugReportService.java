/*
 * A push calls launchFromPush, which sets a pending flag before starting the service;
 * checkAndLaunch starts it again only while that flag is set. On its worker thread the service
 * writes a header and the logcat dump to one cache file, uploads it with LogUploader, clears the
 * flag only when the upload succeeds, and deletes the file in any case.
 */
package com.wellatro.news.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.DeviceIdentity;
import unnamed.GlobalDataCache;
import unnamed.LogUploader;
import unnamed.LogUtils;
import unnamed.PrefsStore;
import unnamed.UserInfo;

/**
 * Sends a report of this device (who it is, then its log) to the server when a "debug" push asks
 * for it. The request is kept in preferences until an upload succeeds, so checkAndLaunch retries it
 * on a later start.
 */
public class DebugReportService extends IntentService {
    private static final String TAG = DebugReportService.class.getSimpleName();
    private static final String KEY_PENDING = "debug_report_pending";

    public DebugReportService() {
        super(DebugReportService.class.getSimpleName());
    }

    public static void launchFromPush(Context context) {
        // The flag is set first, so a start the system refuses is still retried by a later
        // checkAndLaunch.
        PrefsStore.putBoolean(KEY_PENDING, true);
        launch(context);
    }

    public static void checkAndLaunch(Context context) {
        // Nothing is sent unless a debug push asked for it and it has not gone out yet.
        if (PrefsStore.getBoolean(KEY_PENDING, false)) {
            launch(context);
        }
    }

    private static void launch(Context context) {
        if (context != null) {
            try {
                // A refused start is swallowed; the pending flag stays set for the next try.
                context.startService(new Intent(context, DebugReportService.class));
            } catch (SecurityException | IllegalStateException e) {
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File logFile = new File(getCacheDir(), "debug_report.log");
        // A report that can't be written ends the run with the flag still set.
        if (!writeReport(logFile)) {
            return;
        }
        if (new LogUploader(logFile.getAbsolutePath()).upload()) {
            PrefsStore.putBoolean(KEY_PENDING, false);
        }
        // The file goes whether or not the upload worked; a retry writes a new one.
        logFile.delete();
    }

    /**
     * Writes the report: this device, app version and user, then this process's logcat buffer
     * where the system lets it be read; false when the file can't be written.
     */
    private boolean writeReport(File file) {
        try {
            // FileOutputStream truncates the file, so each run replaces the last report.
            OutputStream out = new FileOutputStream(file);
            try {
                UserInfo user = GlobalDataCache.getInstance().getAccount();
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                // The user field is -1 when no account is cached.
                out.write(("device: " + DeviceIdentity.getDeviceHash() + " " + Build.MODEL + " sdk " + Build.VERSION.SDK_INT
                        + "\nversion: " + version + "\nuser: " + (user == null ? -1 : user.userId) + "\n").getBytes("UTF-8"));
                dumpLog(out);
            } finally {
                out.close();
            }
            // True even if the log part failed, since dumpLog catches its own errors; the report
            // may then hold only the header.
            return true;
        } catch (Exception e) {
            LogUtils.e2(TAG, "report not written: " + e);
            return false;
        }
    }

    /** Appends this process's logcat buffer to the report, when it can be read. */
    private void dumpLog(OutputStream out) {
        Process process = null;
        try {
            // -d dumps the current buffer and exits, so the read loop below reaches the end of the
            // stream.
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            InputStream in = process.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtils.e2(TAG, "log dump failed: " + e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
