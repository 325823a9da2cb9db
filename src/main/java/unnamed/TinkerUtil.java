/*
 * Manages a hot-fix patch through the Tinker library. downloadPatch fetches the file described by
 * patchInfo, writing through a temp file, and reports the start, then either success (with size
 * and duration) or failure. On success it passes the file to TinkerInstaller. saveInstallInfo
 * stores in preferences how many install attempts were made for the current patch version, with
 * getInstallCount reading the previous count for that version. patchInfo and downloading are
 * static, so all callers share them.
 */
package unnamed;

import android.text.TextUtils;

import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.wellatro.news.HipuApplication;

import java.io.File;
import java.util.HashMap;

public class TinkerUtil {

    public static boolean enabled = false;

    /**
     * While this is null, getPatchVersion returns null and downloadPatch exits early.
     */
    private static TinkerInfo patchInfo;
    /**
     * Set when a download starts and cleared in both callbacks, so a failed download can be
     * retried.
     */
    private static boolean downloading = false;

    public static String getPatchVersion() {
        if(patchInfo != null && !TextUtils.isEmpty(patchInfo.version)){
            return patchInfo.version;
        }
        return null;
    }

    public static void saveInstallInfo(){

        String patchVersion = getPatchVersion();
        if(TextUtils.isEmpty(patchVersion)){
            // With no current version, the stored trial record is replaced by an empty string.
            GlobalPreference.getInstance().setInstallTrials("");
            return;
        }

        int installCount = getInstallCount(patchVersion);
        // Version "1.2" with 2 earlier trials stores "1.2TINKERSPLITTINKERSPLIT3".
        String info = patchVersion + "TINKERSPLITTINKERSPLIT" + (installCount + 1);
        GlobalPreference.getInstance().setInstallTrials(info);
    }

    public static String getSavedInfo(){
        return GlobalPreference.getInstance().getPatchVersion();
    }


    private static int getInstallCount(String patchVersion){

        // Stays 0 when nothing is stored, the record is malformed, the count is not a number or
        // the record belongs to another version; a version change therefore restarts counting at
        // 1.
        int res = 0;
        String installCountInfo = GlobalPreference.getInstance().getInstallTrials();
        if(!TextUtils.isEmpty(installCountInfo)){
            String[] info = installCountInfo.split("TINKERSPLITTINKERSPLIT");
            // Exactly two parts are expected, so a version that contains the separator is treated
            // as invalid.
            if(info.length == 2){
                if(patchVersion.equals(info[0])){
                    try{
                        res = Integer.parseInt(info[1]);
                    }catch(NumberFormatException e){
                        LogUtils.e2("TinkerUtil","we have Install info but its second part is not a number!");
                    }
                }else{
                    LogUtils.i("TinkerUtil","Install info has already out of date!");
                }
            }else{
                LogUtils.e2("TinkerUtil","we have Install info but it is invalid! Why???");
            }
        }
        return res;
    }

    private static void onReceivePatch(){
        TinkerInstaller.onReceiveUpgradePatch(HipuApplication.getInstanceApplication(), getPatchPath());
    }

    private static String getPatchPath() {
        // The same string serves as the download save path and as the path given to
        // TinkerInstaller, so the two always match.
        return getPatchDirectory() + File.pathSeparator + "patch.apk";
    }

    private static String getPatchDirectory(){
        return SharePatchFileUtil.getPatchDirectory(HipuApplication.getInstanceApplication()).getAbsolutePath();
    }

    private static String getTmpDirectory(){
        return ImageCache.getInternalDir() + File.separator + "tmp";
    }

    private static String getTmpPatchPath(){
        return getTmpDirectory() + File.pathSeparator + "p.tmp";
    }

    public static void downloadPatch() {

        // Both the version and the URL must be non-empty.
        if(patchInfo == null || TextUtils.isEmpty(patchInfo.version) || TextUtils.isEmpty(patchInfo.url)){
            TinkerLog.i("TinkerUtil","patch info invalid");
            return;
        }

        final String url = patchInfo.url;

        File patchDir = new File(getPatchDirectory());
        if(!patchDir.exists()){
            // A failed mkdirs aborts before downloading is set, so a later call can try again.
            if(!patchDir.mkdirs()){
                TinkerLog.e("TinkerUtil", "make directory " + patchDir + " failed!");
                return;
            }
        }

        File tmpDir = new File(getTmpDirectory());
        if(!tmpDir.exists()){
            if(!tmpDir.mkdirs()){
                TinkerLog.e("TinkerUtil", "make tmp_directory " + tmpDir + " failed!");
                return;
            }
        }

        final String patchPath = getPatchPath();
        // While a download is in flight, a further call does nothing after the directory checks.
        if(!downloading){
            TinkerLog.i("TinkerUtil", "PatchDownloadStart  url = " + url);
            final long startTime = System.currentTimeMillis();
            // report
            HashMap<String, String> map = new HashMap<String, String>();
            // The reported version joins the saved preference version with the patch version.
            map.put("tinker_version", VersionJoiner.joinVersions(getSavedInfo(), getPatchVersion()));
            ReportTracker.reportEventMap(HipuApplication.getInstanceApplication(), "tinker_download_start", map);

            downloading = true;
            FileDownloader.DownloadRequestBuilder builder = new FileDownloader.DownloadRequestBuilder();
            builder.url(url).savePath(patchPath).tempPath(getTmpPatchPath()).callback(new FileDownloader.DownloadCallback() {

                @Override
                public void onSuccess() {
                    TinkerLog.i("TinkerUtil", "Patch Start Loading! ^_^ ");
                    downloading = false;
                    // report
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("tinker_version", VersionJoiner.joinVersions(getSavedInfo(), getPatchVersion()));
                    // Size in bytes of the saved patch file, sent as a string.
                    map.put("tinker_patch_file_size", "" + new File(patchPath).length());
                    ReportTracker.reportEventMap(HipuApplication.getInstanceApplication(), "tinker_download_success", map);
                    // Elapsed milliseconds since the start, cast to int.
                    ReportTracker.onEventValue(HipuApplication.getInstanceApplication(), "tinker_download_duration", (int) (System.currentTimeMillis() - startTime));

                    // Runs after downloading is cleared, so another download can begin while the
                    // install proceeds.
                    onReceivePatch();
                }

                @Override
                public void onFailure() {
                    TinkerLog.e("TinkerUtil", "PatchDownloadError");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("tinker_version", VersionJoiner.joinVersions(getSavedInfo(), getPatchVersion()));
                    ReportTracker.reportEventMap(HipuApplication.getInstanceApplication(), "tinker_download_fail", map);
                    downloading = false;
                }

            }).build().start();

        }
    }

    public static void restartApp() {
        // Kills the current process by its own pid; nothing is saved first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
