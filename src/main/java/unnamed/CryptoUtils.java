/*
 * Static helpers. hash and getFileMd5 both produce 32-character lower-case hex MD5 strings, one
 * from text and one from file bytes. encode and encrypt both return the text as Base64 without
 * line breaks.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns device identifiers into the forms sent to the servers: an MD5 hash for ids, Base64 for
 * values the server reads back.
 */
public class CryptoUtils {

    /**
     * Lower-case hex MD5 of the text; an empty string for null or empty text.
     */
    public static String hash(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff makes negative bytes positive, and %02x pads each byte to two
                // digits. For example, byte -1 gives "ff" and byte 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Lower-case hex MD5 of the file's bytes; null when it can't be read.
     */
    public static String getFileMd5(java.io.File file) {
        java.io.InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new java.io.FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks so a large file is never held whole. An empty file yields the
            // MD5 of no bytes.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException e) {
                    // ignored
                }
            }
        }
    }

    public static String encode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // getBytes uses the platform's default charset, not the UTF-8 that hash uses. NO_WRAP
        // keeps the output on one line.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    public static String encrypt(String text) {
        // Gives the same output as encode, including "" for null or empty text. No key is used.
        return encode(text);
    }
}
