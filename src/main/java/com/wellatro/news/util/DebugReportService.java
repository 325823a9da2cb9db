package com.wellatro.news.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.LogUploader;
import unnamed.LogUtils;
import unnamed.PrefsStore;

/**
 * Sends this device's log to the server when a "debug" push asks for it. The request is kept in
 * preferences until an upload succeeds, so checkAndLaunch retries it on a later start.
 */
public class DebugReportService extends IntentService {
    private static final String TAG = DebugReportService.class.getSimpleName();
    private static final String KEY_PENDING = "debug_report_pending";

    public DebugReportService() {
        super(DebugReportService.class.getSimpleName());
    }

    public static void launchFromPush(Context context) {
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
                context.startService(new Intent(context, DebugReportService.class));
            } catch (SecurityException | IllegalStateException e) {
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File logFile = new File(getCacheDir(), "debug_report.log");
        if (!dumpLog(logFile)) {
            return;
        }
        if (new LogUploader(logFile.getAbsolutePath()).upload()) {
            PrefsStore.putBoolean(KEY_PENDING, false);
        }
        logFile.delete();
    }

    /** Writes this process's logcat buffer to the file; false when it can't be read. */
    private boolean dumpLog(File file) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            InputStream in = process.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            LogUtils.e2(TAG, "log dump failed: " + e);
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
