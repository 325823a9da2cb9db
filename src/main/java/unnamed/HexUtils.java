/*
 * Converts between hexadecimal strings and byte arrays, two hex digits per byte.
 */
package unnamed;

public class HexUtils {
    public static byte[] hexToBytes(String item) {
        int len = item.length();
        // Odd lengths are rejected; an empty string yields an empty array.
        if (len % 2 != 0) {
            throw new IllegalArgumentException("hexBinary needs to be even-length: " + item);
        }
        byte[] out = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            int h = hexToBin(item.charAt(i));
            int l = hexToBin(item.charAt(i + 1));
            // hexToBin returns -1 for anything outside 0-9, A-F and a-f, which rejects the whole
            // string.
            if (h == -1 || l == -1) {
                throw new IllegalArgumentException("contains illegal character for hexBinary: " + item);
            }
            // The high digit comes first: "3f" gives 3 * 16 + 15 = 63.
            out[i / 2] = (byte) (h * 16 + l);
        }
        return (out);
    }

    private static int hexToBin(char ch) {
        if ('0' <= ch && ch <= '9') {
            return ch - '0';
        }
        if ('A' <= ch && ch <= 'F') {
            return ch - 'A' + 10;
        }
        if ('a' <= ch && ch <= 'f') {
            return ch - 'a' + 10;
        }
        return -1;
    }

    public static String bytesToHex(byte[] buffer) {
        StringBuffer out = new StringBuffer(buffer.length);
        for (int i = 0; i < buffer.length; i++) {
            // Masking with 0xFF maps negative bytes to 0-255, so byte -1 becomes "FF". Single
            // digits get a leading zero, so 10 becomes "0A", and all output is uppercase.
            String s = Integer.toHexString(0xFF & (buffer[i]));
            if (s.length() < 2) {
                out.append(0);  //append a zero
            }
            out.append(s.toUpperCase());
        }
        return out.toString();
    }
}
