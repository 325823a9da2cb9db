/*
 * Result service for Tinker patches. It reports an install-start event when it is created and,
 * once patching ends, stops the patch process and reports success or failure as analytics events
 * tagged with the joined patch version. On success it deletes the raw patch file, saves the patch
 * version to GlobalPreference and sets TinkerUtil.enabled when checkIfNeedKill allows it; on
 * failure it cleans the patch through Tinker.
 */
package com.wellatro.news.tinker;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.wellatro.news.HipuApplication;

import java.io.File;
import java.util.HashMap;

import unnamed.GlobalPreference;
import unnamed.ReportTracker;
import unnamed.TinkerUtil;
import unnamed.VersionJoiner;

public class TinkerService extends DefaultTinkerResultService {

    private static final String logTag = TinkerService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        // The start event carries the saved info and the patch version joined into one string,
        // read before saveInstallInfo() runs.
        HashMap<String, String> eventBundle = new HashMap<>();
        String patchVersion = VersionJoiner.joinVersions(TinkerUtil.getSavedInfo(), TinkerUtil.getPatchVersion());
        eventBundle.put("tinker_version", patchVersion);
        ReportTracker.reportEventMap(HipuApplication.getInstanceApplication(), "tinker_install_start", eventBundle);
        TinkerUtil.saveInstallInfo();
        TinkerLog.i(logTag, "Patch Service Start. cur pid = " + android.os.Process.myPid());
    }

    @Override
    public void onPatchResult(final PatchResult result) {
        // A null result is only logged: no event is reported and no cleanup runs.
        if (result == null) {
            TinkerLog.e(logTag, "SampleResultService received null result!!!!");
            return;
        }
        TinkerLog.i(logTag, "SampleResultService receive result: %s", result.toString());

        // stop the patch service process
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        if (result.isSuccess) {
            // After a successful install the raw patch file is no longer needed and is deleted if
            // it still exists.
            File rawFile = new File(result.rawPatchFilePath);
            if (rawFile.exists()) {
                TinkerLog.i(logTag, "save delete raw patch file");
                SharePatchFileUtil.safeDeleteFile(rawFile);
            }

            // checkIfNeedKill is inherited from the parent result service; only when it returns
            // true is TinkerUtil.enabled raised.
            if (checkIfNeedKill(result)) {
                TinkerUtil.enabled = true;
                TinkerLog.i(logTag, "Patch load finish, restart permits." + "  cur pid = " + android.os.Process.myPid());
            } else {
                TinkerLog.i(logTag, "I have already install the newly patch version!");
            }
            HashMap<String, String> eventBundle = new HashMap<>();
            String patchVersion = VersionJoiner.joinVersions(TinkerUtil.getSavedInfo(), TinkerUtil.getPatchVersion());
            eventBundle.put("tinker_version", patchVersion);
            ReportTracker.reportEventMap(HipuApplication.getInstanceApplication(), "tinker_install_success", eventBundle);
            // costTime is narrowed to int for the duration event.
            ReportTracker.onEventValue(HipuApplication.getInstanceApplication(), "tinker_install_duration", (int) result.costTime);
            GlobalPreference.getInstance().setPatchVersion(TinkerUtil.getPatchVersion());
        } else {
            HashMap<String, String> eventBundle = new HashMap<>();
            String patchVersion = VersionJoiner.joinVersions(TinkerUtil.getSavedInfo(), TinkerUtil.getPatchVersion());
            eventBundle.put("tinker_version", patchVersion);
            ReportTracker.reportEventMap(HipuApplication.getInstanceApplication(), "tinker_install_fail", eventBundle);
        }
        // Failure cleanup runs after the failure event has been reported.
        if (!result.isSuccess) {
            Tinker.with(getApplicationContext()).cleanPatch();
        }
    }
}
