/*
 * Shows a full-screen upgrade popup over a dimming mask and starts an app download when confirm is
 * tapped. It polls the system DownloadManager once a second, switching the popup from its info
 * view to a spinning progress view and then to a success view, and installs the downloaded file
 * when install is tapped. The download is started by the DownloadStarter callback, which returns
 * the DownloadManager id that queryProgress and installDownloadedApk look up. progressHandler uses
 * three message codes: 2 starts the spinner and polling, 0 is a poll tick, and 1 stops polling.
 */
package unnamed;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

public class DownloadUpgradePopup {
    private static final Interpolator linearInterpolator = new LinearInterpolator();

    private Activity activity;
    private PopupWindow popupWindow;
    private View popupView;
    private View confirmButton;
    private ViewGroup decorView;
    private View infoView;
    private View goingView;
    private View progressView;
    private Animation rotateAnimation;
    private View successView;
    private View installButton;
    private View maskView;
    /**
     * Holds the id returned by the starter; it stays 0 until confirm is tapped.
     */
    private long downloadId;
    private DownloadStarter callback;

    private DownloadManager downloadManager;

    private WeakHandler<DownloadUpgradePopup> progressHandler = new WeakHandler<DownloadUpgradePopup>(this) {
        @Override
        protected void onMessage(Message message, DownloadUpgradePopup ref) {
            if (message.what == 0) {
                // Example: 5 MB of 20 MB downloaded gives 25, so another tick is scheduled one
                // second later. A successful download gives 101, which ends polling and shows the
                // success view.
                float progress = queryProgress(downloadId);
                // Values of 100 or more end polling, except a pending (108) or paused (102)
                // download, which keeps polling; only 101 and 104 are acted on.
                if (progress < 100f || progress == 102f || progress == 108f) {
                    sendEmptyMessageDelayed(0, 1000);
                } else {
                    // No new tick is scheduled on this path, and message 1 also clears any tick
                    // still queued.
                    sendEmptyMessage(1);
                    handleStatus((int) progress);
                }
            } else if (message.what == 1) {
                removeMessages(0);
            } else if (message.what == 2) {
                showDownloading();
                // The first poll comes one second after the spinner starts.
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    private void handleStatus(int progress) {
        // A running download with every byte counted yields exactly 100, which stops polling but
        // matches no case here, so the views stay as they are.
        switch (progress) {

            case 101:
                showSuccess();
                break;
            case 104:
                onDownloadFailed();
                break;
        }
    }

    private void showSuccess() {
        if (successView != null) {
            successView.setVisibility(View.VISIBLE);
        }
        if (goingView != null) {
            goingView.setVisibility(View.GONE);
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }


        UserActionReporter.reportActionPage(3152, 17);
    }

    private void onDownloadFailed() {

    }

    /**
     * Builds the popup view at once so the click handlers exist before show; the PopupWindow
     * itself is created lazily in show.
     */
    public DownloadUpgradePopup(Activity activity, DownloadStarter callback) {
        this.activity = activity;
        decorView = (ViewGroup) activity.getWindow().getDecorView();
        this.callback = callback;
        popupView = inflateView(activity);

        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private View inflateView(final Activity activity) {
        View v = LayoutInflater.from(activity).inflate(R.layout.popupwindow_upgrade, null, false);
        confirmButton = v.findViewById(R.id.upgrade_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (callback != null) {
                    // Each tick reads downloadId, so polling follows the id returned by the latest
                    // tap.
                    downloadId = callback.start(v);
                    if (progressHandler != null) {
                        progressHandler.sendEmptyMessage(2);
                        UserActionReporter.reportActionPage(3151, 17);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        infoView = v.findViewById(R.id.upgrade_info);
        // Initially only the info view is visible; the going and success views stay hidden until
        // polling switches them.
        infoView.setVisibility(View.VISIBLE);
        goingView = v.findViewById(R.id.upgrade_going);
        goingView.setVisibility(View.GONE);
        progressView = v.findViewById(R.id.update_progress);
        rotateAnimation = createRotateAnimation();
        successView = v.findViewById(R.id.upgrade_success);
        successView.setVisibility(View.GONE);
        installButton = v.findViewById(R.id.upgrade_install);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                installDownloadedApk(downloadId, activity);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return v;
    }

    private void installDownloadedApk(long downloadId, Context context) {
        // An id of -1 means no download and is skipped.
        if (downloadManager != null && downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager dm = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = null;
            try {
                c = dm.query(query);
                if (c != null && c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // A missing status column ends the method without installing; the finally
                    // block still closes the cursor.
                    if (columnIndex < 0) {
                        return;
                    }
                    int status = c.getInt(columnIndex);
                    // Only a completed download is installed, so a tap while the download is
                    // pending, running, paused or failed does nothing.
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        // An empty local file name also ends the method without installing.
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }
                        ApkInstaller.install(path, context);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }


    // Returns the progress in percent; values above 100 encode a non-running download status.
    private float queryProgress(long downloadId) {
        // The value stays 0 when the manager is absent, no row matches the id, or the query
        // throws. The poller treats 0 as still running and keeps polling.
        float progress = 0f;
        if (downloadManager != null) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);

            Cursor cursor = null;
            try {
                cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {

                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    Log.i("downloadupgrade status", String.valueOf(status));
                    switch (status) {
                        case DownloadManager.STATUS_PENDING:
                            progress = 108f;
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            float downloadSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            Log.i("downloadupgrade bytes", String.valueOf(downloadSoFar));
                            int total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            // Bytes so far is a float, so the division is fractional: 3,000,000 of
                            // 12,000,000 bytes gives 100 * 0.25 = 25.
                            progress = 100.0f * (downloadSoFar / total);
                            Log.i("downloadupgradeProgress", String.valueOf(progress));
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            progress = 101;
                            break;
                        case DownloadManager.STATUS_FAILED:
                            progress = 104;
                            break;

                        case DownloadManager.STATUS_PAUSED:
                            progress = 102;
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return progress;
    }

    public void show() {
        // Nothing is shown once the activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            if (popupWindow == null) {
                // Created once and reused, sized to the full screen.
                popupWindow = new PopupWindow(popupView, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
            }
            // The mask is added to the activity's decor view, so it dims the activity window
            // beneath the popup.
            maskView = new View(activity);
            maskView.setBackgroundColor(activity.getResources().getColor(R.color.mask));
            decorView.addView(maskView);
            // Avoids calling showAtLocation on a window that is already showing.
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
            }
        }
    }

    private void showDownloading() {
        if (infoView != null) {
            infoView.setVisibility(View.GONE);
            if (goingView != null) {
                goingView.setVisibility(View.VISIBLE);
            }
        }
        progressView.setAnimation(rotateAnimation);
        progressView.startAnimation(rotateAnimation);
    }

    private Animation createRotateAnimation() {
        // Makes two full turns every 2000 ms about the view's centre, linear and restarting
        // indefinitely, which is a steady 360 degrees per second.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 720f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        return rotateAnimation;
    }

    /**
     * The caller implements this to start the download. The returned id must be a DownloadManager
     * id for polling and install to find the download.
     */
    public interface DownloadStarter {
        long start(View confirmButton);
    }
}
