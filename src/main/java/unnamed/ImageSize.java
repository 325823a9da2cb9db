/*
 * Plain holder of an image's pixel size, with two checks that card layouts use to choose a shape.
 */
package unnamed;

import java.io.Serializable;

/**
 * Width and height of an image, as the joke cards lay it out.
 */
public class ImageSize implements Serializable {
    public int width;
    public int height;

    /** Taller than three widths: shown cut with a "long image" mark. */
    public boolean isLongImage() {
        // For example, 100x301 is long but 100x300 is not. A zero width is never long.
        return width > 0 && height > width * 3;
    }

    public boolean isLandscape() {
        // A square image counts as portrait, since equal sides are not wider.
        return width > height;
    }
}
