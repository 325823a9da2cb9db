/*
 * Counts text width per UTF-16 unit, 1 below 0x80 and 2 otherwise, and truncates by the same
 * count; the other length methods all return getLength.
 */
package unnamed;

/**
 * Text lengths as the app's limits count them: a Chinese (non-ASCII) character counts 2, an ASCII
 * character 1.
 */
public class TextLengthUtil {

    public static int getLength(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Each UTF-16 unit counts on its own, so a character outside the BMP, stored as two
            // units, counts 4; "ab中" gives 1+1+2 = 4.
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    public static int getTextLength(CharSequence text) {
        return getLength(text);
    }

    public static int textLength(CharSequence text) {
        return getLength(text);
    }

    public static int getCharCount(CharSequence text) {
        return getLength(text);
    }

    /**
     * Cuts the text to at most maxLength counted units, adding "..." when it was cut and
     * withEllipsis is set.
     */
    public static String truncate(String text, int maxLength, boolean withEllipsis) {
        if (text == null || getLength(text) <= maxLength) {
            return text;
        }
        int length = 0;
        int end = 0;
        // Adds whole characters while they still fit: "中文abc" with maxLength 4 stops at end 2,
        // giving "中文" or "中文..."; the ellipsis is not counted against maxLength.
        while (end < text.length()) {
            int w = text.charAt(end) < 0x80 ? 1 : 2;
            if (length + w > maxLength) {
                break;
            }
            length += w;
            end++;
        }
        return withEllipsis ? text.substring(0, end) + "..." : text.substring(0, end);
    }
}
