/*
 * Walks the APK's zip entries classes2.dex, classes3.dex and so on, stopping at the first missing
 * number, and copies each into the folder under a file name prefixed with the package. classes.dex
 * itself is never extracted.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a plug-in APK's secondary dex files (classes2.dex, classes3.dex, ...) into a folder.
 */
public class DexExtractor {

    /**
     * Returns the extracted files. Files already there with the entry's size are kept unless
     * forceReload is set.
     */
    public static List<File> extract(String packageName, File apk, File dir, boolean forceReload) throws IOException {
        List<File> files = new ArrayList<File>();
        ZipFile zip = new ZipFile(apk);
        try {
            // The numbering must be unbroken: with classes2 and classes4 but no classes3, only
            // classes2 is extracted.
            for (int i = 2; ; i++) {
                ZipEntry entry = zip.getEntry("classes" + i + ".dex");
                if (entry == null) {
                    break;
                }
                dir.mkdirs();
                File out = new File(dir, packageName + ".classes" + i + ".dex");
                // Compares with the entry's uncompressed size, which ZipEntry reports as -1 when
                // unknown, so such an entry is extracted every time.
                if (forceReload || !out.exists() || out.length() != entry.getSize()) {
                    IoUtils.extractEntry(zip, entry, out);
                }
                files.add(out);
            }
        } finally {
            // The zip is closed even when an extraction throws; files already written stay on
            // disk.
            zip.close();
        }
        return files;
    }
}
