/*
 * Stores one object per file path through Java serialization, as static helpers. save writes to
 * the path plus ".tmp", closes the stream and renames the file over the target; load reads the
 * first object back. The other methods are thin wrappers over save and load.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one Serializable object in a file. Saving writes a temporary file first and renames it
 * over the old one, so a reader never sees half a file; loading a missing or unreadable file gives
 * null. Nothing here throws.
 */
public class ObjectFileStore {

    public static boolean save(Object obj, String path) {
        if (obj == null || path == null) {
            return false;
        }
        // Missing parent folders are created. The result of mkdirs is not checked, so a failure
        // there shows up as a failing write below.
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Writing to a side file means a crash in mid-write leaves the old file at path untouched.
        File tmp = new File(path + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            out.writeObject(obj);
            // Closing before the rename flushes the buffered bytes into the temporary file.
            // Clearing out afterwards stops finally from closing the stream a second time.
            out.close();
            out = null;
            // The result of the rename is the result of save.
            return tmp.renameTo(file);
        } catch (Exception e) {
            // On any failure the partial temporary file is removed and the target is left as it
            // was.
            tmp.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    public static Object load(String path) {
        // A null path or a missing file returns null without opening a stream.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(path)));
            return in.readObject();
        } catch (Exception e) {
            // Any failure, including a corrupt file or a class that no longer deserializes, gives
            // null, the same as a missing file.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /** The list is copied into an ArrayList first, so any List can be stored. */
    public static boolean saveList(List<?> list, String path) {
        return list != null && save(new ArrayList<Object>(list), path);
    }

    public static boolean saveObject(Object obj, String path) {
        return save(obj, path);
    }

    public static boolean writeObject(Object obj, String path) {
        return save(obj, path);
    }

    public static Object readObject(String path) {
        return load(path);
    }
}
