package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

public class QrCodeGenerator {

    /**
     * Pixel rows are w wide, but setPixels uses desiredSizePx as the stride and bitmap size, so
     * this relies on the matrix being desiredSizePx square.
     */
    public static Bitmap encodeQrCode(String qrCodeContent, int desiredSizePx) throws rj {
        rl bitMatrix = new rq().a(qrCodeContent, rh.QR_CODE, desiredSizePx, desiredSizePx);

        int w = bitMatrix.a();
        int h = bitMatrix.b();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = bitMatrix.a(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        // RGB_565 has no alpha channel, which is enough for pure black and white.
        Bitmap bitmap = Bitmap.createBitmap(desiredSizePx, desiredSizePx, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, desiredSizePx, 0, 0, w, h);
        return bitmap;
    }
}
