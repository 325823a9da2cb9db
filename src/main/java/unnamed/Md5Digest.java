/*
 * Wraps one MessageDigest: update feeds bytes in as many pieces as needed, and hexDigest finishes
 * the hash.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An MD5 over data fed in pieces; hexDigest() gives the lower-case hex of everything fed.
 */
public class Md5Digest {
    private final MessageDigest digest;

    public Md5Digest() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] data, int length) {
        // Only the first length bytes of data are hashed.
        digest.update(data, 0, length);
    }

    public String hexDigest() {
        StringBuilder sb = new StringBuilder();
        // digest() also resets the MessageDigest, so a second call hashes empty input; %02x pads
        // each byte, so the result is always 32 hex characters.
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public String digest() {
        return hexDigest();
    }
}
