/*
 * Copies bytes between streams, files and zip entries. Every copy ends in copyStream, which moves
 * data in 8192-byte chunks and leaves closing the streams to the caller. The file and zip helpers
 * open their own streams and close them in nested finally blocks, output before input, even when
 * the copy throws.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stream and file copying for the plug-in framework.
 */
public class IoUtils {

    /** Copies the whole stream; neither stream is closed. */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        // read returns -1 at end of stream, and with a non-empty buffer it never returns 0, so the
        // loop ends only there; for example a 20000-byte stream is written as 8192 + 8192 + 3616.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return copyStream(in, out);
    }

    /** Copies a file, making the target's folder first. */
    public static void copy(String from, String to) throws IOException {
        copy(new File(from), new File(to));
    }

    public static void copy(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the folder still does not exist, the
            // FileOutputStream below throws.
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                copyStream(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Writes one zip entry out to a file. */
    public static void extractEntry(ZipFile zipFile, ZipEntry entry, File to) throws IOException {
        // Unlike copy(File, File), this does not create the target's folder, so the folder must
        // already exist.
        InputStream in = zipFile.getInputStream(entry);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                copyStream(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
