/*
 * Copies an image file into the external DCIM folder under a time-based name and asks the media
 * scanner to index it, returning the new path or null. copyFile does the byte copy, and
 * ensureDirectoryPath turns a path into an existing directory.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;

public class ImageFileUtil {
    /**
     * Returns null when external storage is not mounted, the source file is missing, or the copy
     * throws; a null oldPath passes the existence check but new File(null) in copyFile throws,
     * which the catch turns into null.
     */
    public static String saveImageToGallery(Context context, String oldPath){
        String newPath = null;
        if (ImageCache.isExternalMounted()) {
            if (oldPath == null || new File(oldPath).exists()) {
                Date date = new Date();
                // Date fields are zero-padded to a fixed width, so different times give different
                // names; a numeric suffix is added below when the name is already taken.
                String name = String.format("photo_%04d%02d%02d%02d%02d%02d",date.getYear() + 1900,date.getMonth() + 1,date.getDate(),date.getHours(),date.getMinutes(),date.getSeconds());
                File dcimFile = null;
                File saveFile = null;
                File dcim = null;
                dcimFile = Environment.getExternalStorageDirectory();
                newPath =     Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/" + name + ".jpg";
                String newDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM;
                // If the external storage directory does not exist, the same names are built under
                // /sdcard instead.
                if (!dcimFile.exists()) {
                    newPath = "/sdcard/" + Environment.DIRECTORY_DCIM + "/" + name + ".jpg";
                    newDir = "/sdcard/" + Environment.DIRECTORY_DCIM;
                }
                saveFile = new File(newPath);
                int suffix = 1;
                // Appends _1, _2 and so on until a free name is found, e.g. photo_..._1.jpg.
                while (saveFile.exists()) {
                    newPath = newDir + "/" + name + "_" + suffix++ + ".jpg";
                    saveFile = new File(newPath);
                }
                dcim = new File(newDir);
                // The folder is created before copying, since the output stream cannot create
                // missing parents.
                if (!dcim.exists()) {
                    dcim.mkdirs();
                }

                try {
                    copyFile(oldPath, newPath);
                    Uri fileUri = Uri.fromFile(new File(newPath));
                    // The broadcast asks the media scanner to index the new file so it appears in
                    // the gallery.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                } catch (FileNotFoundException e) {
                    newPath = null;
                    e.printStackTrace();
                } catch (Exception e) {
                    newPath = null;
                    e.printStackTrace();
                }
            }
        }

        return newPath;
    }

    public static void copyFile(String oldPath,String newPath) throws Exception {
        File oldFile = new File(oldPath);
        File file = new File(newPath);
        file.createNewFile();
        FileInputStream inStream = new FileInputStream(oldFile);
        FileOutputStream outStream = new FileOutputStream(file);
        byte[] buffer = new byte[2048];
        int length ;
        // Copies in 2048-byte chunks until read returns -1 at end of file.
        while ((length = inStream.read(buffer)) > 0){
            outStream.write(buffer, 0, length);
        }
        inStream.close();
        outStream.close();
    }

    /**
     * A regular file at the path is deleted so a directory can be made there; the path is returned
     * whether or not mkdirs succeeds, and null only for a null argument.
     */
    public static String ensureDirectoryPath(File dir) {
        if (dir != null) {
            if (dir.isFile()) {
                dir.delete();
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir.getPath();
        }
        return null;
    }
}
