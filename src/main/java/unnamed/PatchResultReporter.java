/*
 * Implements Tinker's PatchReporter, in which the only callback with a body logs that the patch
 * service started. The package-check, version, extraction, dex-optimization, result, exception and
 * corruption callbacks are all empty, so patch outcomes are not reported from this class.
 */
package unnamed;

import android.content.Intent;

import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;

public class PatchResultReporter implements PatchReporter {
    @Override
    public void onPatchServiceStart(Intent intent) {
        LogUtils.i("TinkerReporter", "onPatchServiceStart");
    }

    @Override
    public void onPatchPackageCheckFail(File patchFile, int errorCode) {
    }

    @Override
    public void onPatchVersionCheckFail(File patchFile, SharePatchInfo oldPatchInfo,
                                        String patchFileVersion) {
    }

    @Override
    public void onPatchTypeExtractFail(File patchFile, File extractTo, String filename, int fileType) {

    }

    @Override
    public void onPatchDexOptFail(File patchFile, File dexFiles, String optimizeDir,
                                  String dexName, Throwable t) {
    }

    /**
     * The patch's success flag and elapsed cost arrive here but are discarded.
     */
    @Override
    public void onPatchResult(File patchFile, boolean success, long cost) {
    }

    @Override
    public void onPatchException(File patchFile, Throwable e) {
    }

    @Override
    public void onPatchInfoCorrupted(File patchFile, String oldVersion, String newVersion) {
    }
}
