/*
 * Opens the APK as a zip and tries the device's ABIs in preference order. For each ABI it collects
 * regular .so entries lying directly under lib/ABI/; the first ABI with any such entry has them
 * extracted into libDir and the search stops. The zip is closed on every path.
 */
package unnamed;

import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies a plug-in APK's native libraries (lib/ABI/*.so) for the first ABI of the device the APK
 * has libraries for into the plug-in's library folder.
 */
public class NativeLibCopier {

    /**
     * Returns 1 when done (also when the APK has no libraries for this device), -1 when the APK
     * can't be read or a library can't be written.
     */
    public static int copy(File apk, File libDir, String packageName) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(apk);
            // SUPPORTED_ABIS lists the most preferred ABI first, so an APK with both arm64-v8a and
            // armeabi-v7a libraries on a 64-bit ARM device gets only the arm64-v8a ones.
            for (String abi : Build.SUPPORTED_ABIS) {
                String prefix = "lib/" + abi + "/";
                List<ZipEntry> libs = new ArrayList<ZipEntry>();
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (!entry.isDirectory() && name.startsWith(prefix) && name.endsWith(".so")
                            && name.indexOf('/', prefix.length()) < 0) {
                        libs.add(entry);
                    }
                }
                if (!libs.isEmpty()) {
                    // Created only when there is something to copy.
                    libDir.mkdirs();
                    for (ZipEntry lib : libs) {
                        // The file is named by the path after the prefix, so
                        // lib/armeabi-v7a/libfoo.so becomes libDir/libfoo.so.
                        IoUtils.extractEntry(zip, lib, new File(libDir, lib.getName().substring(prefix.length())));
                    }
                    // Stops after one ABI, so libraries of different ABIs never mix in libDir.
                    break;
                }
            }
            return 1;
        } catch (Exception e) {
            LogUtils.e2("NativeLibCopier", "copy libs of " + packageName + " failed: " + e);
            return -1;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
