/*
 * Implements Tinker's LoadReporter with every callback body empty. Patch load results, file and
 * MD5 problems, version changes, corruption and exceptions are therefore received and ignored,
 * with nothing logged.
 */
package unnamed;

import com.tencent.tinker.lib.reporter.LoadReporter;

import java.io.File;

public class PatchLoadReporter implements LoadReporter {
    @Override
    public void onLoadPatchListenerReceiveFail(File file, int errorCode) {
    }

    @Override
    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File file,
                                          String currentPatchMd5) {
    }

    @Override
    public void onLoadResult(File patchDirectoryPath, int loadCode, long cost) {
    }

    /**
     * Exceptions raised while loading a patch end here with no logging or rethrow.
     */
    @Override
    public void onLoadException(Throwable e, int errorCode) {

    }

    @Override
    public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {

    }

    @Override
    public void onLoadFileMd5Mismatch(File file, int fileType) {

    }

    @Override
    public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile) {
    }

    @Override
    public void onLoadPackageCheckFail(File patchFile, int errorCode) {
    }
}
