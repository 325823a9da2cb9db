/*
 * Image span that draws its drawable centred on the middle of the text, computed from the baseline
 * and the paint's font metrics, rather than using the span's default alignment.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticallyCenteredImageSpan extends ImageSpan {

    public VerticallyCenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        // The text centre is the baseline plus the mean of ascent and descent. Example: y=100,
        // ascent=-40 and descent=10 give 85, so a drawable with bounds bottom 30 is drawn from 85
        // - 15 = 70.
        int transY = ((y + fm.descent + y + fm.ascent) / 2) - b.getBounds().bottom / 2;

        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
