/*
 * blur copies the pixels out, then runs a horizontal and a vertical box average per channel
 * between two int arrays. It writes the result into a new ARGB_8888 bitmap. transform draws the
 * centred square through a shader as a circle. compressImageFile decodes with a power-of-two
 * sample size, steps JPEG quality down until the size fits, and writes a temp file. None of them
 * draw into the bitmap they are given.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Blurred and round copies of bitmaps, and image files shrunk for upload.
 */
public class BitmapBlurUtil {
    private static final int DEFAULT_RADIUS = 8;

    public static Bitmap blur(Bitmap bitmap) {
        // The default radius 8 gives each pixel a window of up to 17 pixels in each pass.
        return blur(null, bitmap, DEFAULT_RADIUS);
    }

    /**
     * A box-blurred copy (radius in pixels, horizontal then vertical pass); a null bitmap gives
     * null.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two arrays of w*h ints are used: a 1000x1000 bitmap needs two arrays of 4 MB each.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxPass(pixels, tmp, w, h, radius, true);
        // The second pass reads tmp and writes back into pixels, so pixels holds the finished
        // blur.
        boxPass(tmp, pixels, w, h, radius, false);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static void boxPass(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        // The horizontal pass walks h rows of w pixels, and the vertical pass walks w columns of h
        // pixels.
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clamped to the line. At i = 0 with radius 8, only k = 0..8 are
                // summed (n = 9), so edge pixels average fewer neighbours instead of reading past
                // the line.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha from sign-extending, and the other channels
                    // are masked to 8 bits.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Each channel is divided by n separately with integer division: reds of 10, 20
                // and 25 give 55 / 3 = 18.
                int value = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
                if (horizontal) {
                    out[line * w + i] = value;
                } else {
                    out[i * w + line] = value;
                }
            }
        }
    }

    /**
     * A round copy of the bitmap (the centred square, cut to a circle), as profile images show.
     */
    public static Bitmap transform(Bitmap bitmap) {
        // The side is the shorter edge, so a 300x200 bitmap gives a 200x200 result.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // The shader is shifted by half the excess: for 300x200 that is -50 in x and 0 in y, so
        // the middle 200 columns are drawn.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Only the circle is painted, so the corners of the new bitmap stay transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }

    public static String compressImage(String path, int maxSide, long maxBytes) {
        return compressImageFile(path, maxSide, maxBytes);
    }

    /**
     * Writes a JPEG copy whose longer side is at most maxSide and, lowering the quality as needed,
     * whose size is at most maxBytes; returns its path, or "" when the file cannot be read or
     * written.
     */
    public static String compressImageFile(String path, int maxSide, long maxBytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return "";
        }
        int sample = 1;
        // The sample doubles until the longer side fits. For a 4000px side with maxSide 1024,
        // 4000/1 and 4000/2 are too big, and sample 4 gives 1000.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        // Quality goes 90, 80 and so on down to 10. If 10 still exceeds maxBytes, those bytes are
        // written anyway.
        while (bytes.size() > maxBytes && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        FileOutputStream out = null;
        try {
            // Each call makes a new file in the default temp directory, and the caller owns it.
            File file = File.createTempFile("upload", ".jpg");
            out = new FileOutputStream(file);
            bytes.writeTo(out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
