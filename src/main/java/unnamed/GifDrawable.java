/*
 * Adds only a file-path constructor over the library class; an unreadable file throws IOException.
 */
package unnamed;

import java.io.IOException;

/**
 * An animated gif read from its file on disk, for the gif player.
 */
public class GifDrawable extends pl.droidsonroids.gif.GifDrawable {
    public GifDrawable(String filePath) throws IOException {
        super(filePath);
    }
}
