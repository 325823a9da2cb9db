/*
 * Renders text as a QR code bitmap of the requested square size with ZXing, painting set modules
 * black and all others white.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QrCodeGenerator {

    public static Bitmap encodeQrCode(String qrCodeContent, int desiredSizePx) throws WriterException {
        BitMatrix bitMatrix = new QRCodeWriter().encode(qrCodeContent, BarcodeFormat.QR_CODE, desiredSizePx, desiredSizePx);

        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();
        // Pixels are laid out row by row, so module (x, y) lands at index y * w + x; in a 3x3
        // matrix, (1, 2) lands at 7.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        // RGB_565 has no alpha channel and uses two bytes per pixel, which is enough for pure
        // black and white.
        Bitmap bitmap = Bitmap.createBitmap(desiredSizePx, desiredSizePx, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, desiredSizePx, 0, 0, w, h);
        return bitmap;
    }
}
