/*
 * Loads an animated gif from a file path by handing the path to GifDrawable; a failed read
 * surfaces as IOException.
 */
package unnamed;

import java.io.IOException;

/**
 * The animated image of a gif splash ad, read from its file on disk.
 */
public class SplashGifDrawable extends pl.droidsonroids.gif.GifDrawable {
    public SplashGifDrawable(String filePath) throws IOException {
        super(filePath);
    }
}
