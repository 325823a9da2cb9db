/*
 * Checks the server for a newer client build and offers to download it. checkUpdate clears the
 * download folder and dispatches a ClientVersionRequest. requestCallback stores the returned
 * UpdateInfo and compares it with the installed package. It then shows a guide popup or an upgrade
 * dialog, or, when showToast is set, a "no new version" or failure toast. Accepting calls
 * startDownload, which enqueues the APK with DownloadManager and stores the download id in
 * preferences. The listener's onStart fires on every version response, and onFinish ends the
 * dialog and no-update paths.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.io.File;

public class UpdateChecker {
    private static final String TAG = UpdateChecker.class.getSimpleName();

    /**
     * Callbacks around one check: onStart when a version response arrives, onFinish when the
     * dialog or toast path is done.
     */
    public interface UpdateListener {
        void onStart();
        void onFinish();
    }

    /**
     * Used for package lookups, dialogs, the download service and starting activities; the guide
     * popup needs it to be an Activity.
     */
    Context context;
    UpdateListener listener;
    DownloadUpgradePopup guideView;


    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    startDownload();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    break;
            }
            if (listener != null) {
                listener.onFinish();
            }
        }
    };



    /**
     * Set by the latest successful response and read later by the dialog and by startDownload.
     */
    UpdateInfo updateInfo = null;
    boolean showToast = true;
    RequestCallback requestCallback = new RequestCallback() {
        public void onResponse(RequestResult result) {
            // Only ClientVersionRequest results are handled; any other result is ignored without
            // calling the listener.
            if (result instanceof ClientVersionRequest) {
                if (listener != null) {
                    listener.onStart();
                }
                ClientVersionRequest request = (ClientVersionRequest) result;
                // Both the HTTP layer and the API result must succeed; otherwise the
                // operation_fail toast is shown.
                if (result.getHttpResult().isSuccessful() && request.getApiResult().isSuccessful()) {
                    updateInfo = request.getUpdateInfo();
                    // A response missing version or url is treated the same as having no newer
                    // version.
                    if (updateInfo != null && !TextUtils.isEmpty(updateInfo.version) && !TextUtils.isEmpty(updateInfo.url)) {
                        boolean shouldUpdate = isVersionNewer(updateInfo);
                        if(shouldUpdate){
                            // With guideEnabled the popup from showGuide is used; without it the
                            // in-app dialog.
                            if(updateInfo.guideEnabled){
                                if(shouldUpdate(updateInfo)){
                                    showGuide(context);
                                }else{
                                    showUpgradeDialog();
                                }
                            }else{
                                showUpgradeDialog();
                            }
                        }else{
                            if (showToast) {
                                ToastUtils.showToastRes(R.string.no_new_version, true);
                            }
                            if (listener != null) {
                                listener.onFinish();
                            }
                        }
                    }else {
                        if (showToast) {
                            ToastUtils.showToastRes(R.string.no_new_version, true);
                        }
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                }else{
                    if (showToast) {
                        ToastUtils.showToastRes(R.string.operation_fail, false);
                    }
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            }
        }

        public void onCancel() {

        }
    };

    /**
     * A showToast of false suppresses every toast from the check, while listener callbacks still
     * run.
     */
    public UpdateChecker(Context ctx, UpdateListener listener, boolean showToast) {
        context = ctx;
        this.listener = listener;
        this.showToast = showToast;
    }

    public void checkUpdate(){
        clearDownloadCache();
        new ClientVersionRequest(requestCallback).dispatch();
    }

    /**
     * The server build is newer if its versionCode exceeds the installed one; otherwise the
     * versionName strings are compared part by part.
     */
    private boolean isVersionNewer(UpdateInfo info){
        boolean isNewVer = false;
        String newVer = info.version;
        int newVerCode = info.versionCode;
        String strOldVer;
        try {
            strOldVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (newVerCode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode){
                isNewVer = true;
            } else if (strOldVer != null) {
                int i=0;
                // Text from the first "(" on is dropped when it is not at index 0: "3.2.1(beta)"
                // becomes "3.2.1".
                i = strOldVer.indexOf("(");
                if (i>0)
                    strOldVer = strOldVer.substring(0, i);
                i = newVer.indexOf("(");
                if (i>0)
                    newVer = newVer.substring(0, i);

                int j=0;
                String[] oldVerArray = {null, null, null, null};
                for (String l:strOldVer.split("\\.")) {
                    oldVerArray[j] = l;
                    j++;
                    // At most four dot-separated parts are kept; extra parts are ignored and
                    // missing ones stay null.
                    if (j>3)
                        break;
                }
                j=0;
                String[] newVerArray = {null, null, null, null};

                for (String l:newVer.split("\\.")) {
                    newVerArray[j] = l;
                    j++;
                    if (j>3)
                        break;
                }

                // Parts compare numerically from the left: installed "3.2.1" against "3.2.10" is
                // newer because 1 < 10, while two equal "3.2.1" strings give false because the
                // fourth part is null. A non-numeric first or second part throws
                // NumberFormatException out of this method. The third and fourth comparisons catch
                // it and yield false.
                if (oldVerArray[0]!=null && newVerArray[0]!=null) {
                    if (Integer.valueOf(oldVerArray[0]) <  Integer.valueOf(newVerArray[0]))
                        isNewVer = true;
                    else if (Integer.valueOf(oldVerArray[0]).equals(Integer.valueOf(newVerArray[0]))) {
                        if (oldVerArray[1]!=null && newVerArray[1]!=null) {
                            if (Integer.valueOf(oldVerArray[1]) <  Integer.valueOf(newVerArray[1]))
                                isNewVer = true;
                            else if (Integer.valueOf(oldVerArray[1]).equals((Integer.valueOf(newVerArray[1])))){
                                if (oldVerArray[2]!=null && newVerArray[2]!=null) {
                                    try {
                                        if (Integer.valueOf(oldVerArray[2]) <  Integer.valueOf(newVerArray[2]))
                                            isNewVer = true;
                                        else if (Integer.valueOf(oldVerArray[2]).equals((Integer.valueOf(newVerArray[2]))))
                                            isNewVer = (oldVerArray[3]!=null && newVerArray[3]!=null) && (Integer.valueOf(oldVerArray[3]) <  Integer.valueOf(newVerArray[3]));
                                    } catch (Exception e) { /*will return false*/ }
                                }
                            }
                        }
                    }

                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A package lookup that throws NameNotFoundException also returns false.
        return isNewVer;
    }

    private boolean shouldUpdate(UpdateInfo info){
        return isVersionNewer(info);
    }

    private void showUpgradeDialog() {
        // When the application does not allow a dialog, the check ends right away with onFinish.
        if (!HipuApplication.getInstance().canShowDialog()) {
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }

        try {
            // The title is the new_version_title string formatted with the server version.
            String title = context.getString(R.string.new_version_title, updateInfo.version);

            upgradeDialog = new Dialog(context);
            upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            upgradeDialog.setContentView(R.layout.upgrade_tip_dlg);
            ((TextView) upgradeDialog.findViewById(R.id.title)).setText(title);
            ((TextView) upgradeDialog.findViewById(R.id.title)).setTextSize(FontScaleUtil.unscaleFont(18.0f));

            ((TextView) upgradeDialog.findViewById(R.id.desc)).setText(updateInfo.description);
            ((TextView) upgradeDialog.findViewById(R.id.desc)).setTextSize(FontScaleUtil.unscaleFont(16.0f));

            ((TextView) upgradeDialog.findViewById(R.id.btnOK)).setTextSize(FontScaleUtil.unscaleFont(17.0f));
            ((TextView) upgradeDialog.findViewById(R.id.btnCancel)).setTextSize(FontScaleUtil.unscaleFont(17.0f));

            // OK dismisses and clears the dialog before startDownload runs, then ends the check.
            upgradeDialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    upgradeDialog.dismiss();
                    upgradeDialog = null;
                    startDownload();
                    if (listener != null) {
                        listener.onFinish();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Cancel only dismisses the dialog and ends the check.
            upgradeDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    upgradeDialog.dismiss();
                    upgradeDialog = null;
                    if (listener != null) {
                        listener.onFinish();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            upgradeDialog.show();

            // Recorded only after the dialog is shown; an exception while building it skips this
            // and shows nothing.
            HipuApplication.getInstance().saveLastShowDialogTime();
        } catch (Exception e) {
        }
    }

    private Dialog upgradeDialog = null;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private long startDownload() {
        // Stays -1 when there is no url or when the download goes through a browser intent instead
        // of DownloadManager.
        long downloadId = -1;
        if(updateInfo != null && updateInfo.url != null) {
            final String apkurl = updateInfo.url.replace("http://", "https://");
            // Below API 9 there is no DownloadManager, so the URL goes to whatever activity
            // handles ACTION_VIEW.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                Intent lintent = new Intent(Intent.ACTION_VIEW);
                lintent.setData(Uri.parse(apkurl));
                context.startActivity(lintent);
            } else {
                DownloadManager dm;
                dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkurl));

                request.setTitle(context.getString(com.jpush.lib.R.string.app_name));
                request.setDescription(context.getString(R.string.download_hipu_client, updateInfo.version));
                request.setVisibleInDownloadsUi(true);

                // The completion notification setting is applied only above API 10.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                try {
                    // The file is saved in the app's external files dir under ".update" and named
                    // from the version: "3.2.1" gives "design3.2.1.apk".
                    request.setDestinationInExternalFilesDir(context, ".update", "design" + updateInfo.version + ".apk");
                    downloadId = dm.enqueue(request);


                    LogUtils.v(TAG, "download id =" + downloadId);
                    SharedPreferences sp = HipuApplication.getInstanceApplication().getSharedPreferences("update_download", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    // commit writes synchronously, so the id is stored before the toast appears.
                    ed.putLong("downloadId", downloadId);
                    ed.commit();

                    ToastUtils.showToastRes(R.string.begin_download_new_version, false);
                } catch (Exception e) {
                    // Any failure while enqueueing or saving falls back to opening the URL;
                    // downloadId stays -1 unless enqueue returned before the failure.
                    Intent lintent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkurl));
                    context.startActivity(lintent);
                }
            }
        }
        return downloadId;
    }

    private void showGuide(Context context) {
        // The popup is created once and reused. It is created only for an Activity that is not
        // finishing; otherwise nothing is shown.
        if(guideView == null) {
            if(context instanceof Activity){
                if(!((Activity)context).isFinishing()){
                    guideView = new DownloadUpgradePopup((Activity)context, new DownloadUpgradePopup.DownloadStarter() {
                        @Override
                        public long start(View view) {
                            return startDownload();
                        }
                    });
                }
            }
            if(guideView == null){
                return;
            }
        }

        guideView.show();

        // The page action is reported each time the popup is shown.
        UserActionReporter.reportActionPage(3150, 17);
    }

    public void clearDownloadCache(){
        try {
            File cachedfiles = new File("/download/");
            // listFiles returns null when the path is missing or not a directory, and the null
            // check skips that case.
            File[] files = cachedfiles.listFiles();
            if (files != null) {
                for (int i =0; i <files.length;i++)
                {
                    System.out.println(files[i].getAbsolutePath());
                    // Each path and its delete result are printed to standard output; exceptions
                    // are printed and otherwise ignored.
                    boolean result = files[i].delete();
                    System.out.println(result);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
