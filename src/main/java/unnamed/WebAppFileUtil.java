/*
 * Static helpers with no state: readStream drains a stream into UTF-8 text, readJson parses that
 * text, and deleteRecursively removes a path from the bottom up.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the web app: reading a config stream and removing an unpacked version folder.
 */
public class WebAppFileUtil {

    /** The whole stream as UTF-8 text. */
    public static String readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reading stops at end of stream, when read returns -1; the stream stays open for the
        // caller to close.
        while ((n = stream.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // Decoding happens once at the end, so a multibyte character split across two reads is
        // still decoded whole.
        return out.toString("UTF-8");
    }

    /** The stream parsed as a JSON object; text that isn't one gives null. */
    public static JSONObject readJson(InputStream stream) throws IOException {
        try {
            return new JSONObject(readStream(stream));
        } catch (JSONException e) {
            // Only parse errors become null; an IOException from reading still reaches the caller.
            return null;
        }
    }

    /** Deletes the file or folder with everything under it; a null or empty path does nothing. */
    public static void deleteRecursively(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        // listFiles gives null for a plain file, so a file skips the loop and goes straight to
        // delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children are removed first because a directory can only be deleted once it is empty.
        file.delete();
    }
}
