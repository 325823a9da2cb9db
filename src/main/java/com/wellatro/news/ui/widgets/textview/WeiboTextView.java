package com.wellatro.news.ui.widgets.textview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellatro.news.R;

/**
 * Text view that draws its own plain text wrapped around an optional bitmap pinned to the
 * top-right corner, and reports taps on that bitmap area to an OnImageClickedListener.
 */
public class WeiboTextView extends TextView {

    private final static String TAG = WeiboTextView.class.getSimpleName();
    Bitmap bitmap = null;
    int bitmapHeight = 0;
    int bitmapWidth = 0;
    /**
     * When true, setImage does not recycle the previous bitmap, because it belongs to a shared
     * resource drawable set by setImageUrl.
     */
    boolean ownsBitmap = true;
    private boolean hasImage = false;
    private String imageUrl = null;
    private final Paint paint;
    private float density = 1;
    private DisplayMetrics metrics = new DisplayMetrics();
    private OnImageClickedListener imageClickedListener = null;

    public WeiboTextView(Context context) {
        super(context);
        getDensity();
        paint = new Paint();
    }

    public WeiboTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getDensity();
        paint = new Paint();
    }

    public WeiboTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getDensity();
        paint = new Paint();
    }

    public void setOnImageClickedListener(OnImageClickedListener listener) {
        this.imageClickedListener = listener;
    }

    /**
     * Reads display metrics so padding values can be scaled by density in drawing, measuring and
     * hit-testing; with density 2, a padding of 8 becomes 16 pixels.
     */
    private void getDensity() {
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metrics);
        density = metrics.density;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    /**
     * A non-null url marks the view as having an image but never clears the flag for null. The
     * placeholder resource bitmap is shown until setImage supplies the real one.
     */
    public void setImageUrl(String url) {
        if (url != null)
            this.hasImage = true;
        this.imageUrl = url;
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.list_placeholder_small);
        if (drawable instanceof BitmapDrawable) {
            this.ownsBitmap = true;
            this.bitmap = ((BitmapDrawable) drawable).getBitmap();
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
        }

        invalidate();
    }

    /**
     * A null bitmap clears hasImage and zeroes the size, so text then wraps at the full width.
     */
    public void setImage(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
            this.hasImage = true;
        } else {
            this.hasImage = false;
            this.bitmapWidth = 0;
            this.bitmapHeight = 0;
        }

        // Recycling runs only when ownsBitmap is false, and the flag stays false afterwards.
        if (!ownsBitmap) {
            recycleBitmap();
            this.ownsBitmap = false;
        }
        this.bitmap = bitmap;

        invalidate();
    }

    private void recycleBitmap() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTypeface(Typeface.SANS_SERIF); // XXX Create a font style class

        /*
         * XXX Needs support for spans. The full text of the view is drawn
         * as plain text starting at the view's top-left padding.
         */
        ColorStateList c = this.getTextColors();
        paint.setColor(c.getDefaultColor());
        paint.setTextSize(this.getTextSize());
        int width = getWidth();
        Paint.FontMetrics fm = paint.getFontMetrics();
        String text = this.getText().toString();
        float widths[] = new float[text.length()];
        paint.getTextWidths(text, widths);
        int line = 0;
        // The baseline of the first line sits below the top padding by the font ascent, which is
        // negative, so subtracting it moves down.
        float consumedHeight = this.getPaddingTop() * density - fm.ascent;
        float consumed = 0;
        float maxWidth = width - (this.getPaddingLeft() + this.getPaddingRight()) * density;
        // While the image is present, lines stop short of it: the padding plus 3 units of gap, in
        // density-scaled units, plus the bitmap width.
        float widthLimit = hasImage ? (width - ((3 + this.getPaddingLeft() + this.getPaddingRight()) * density + bitmapWidth)) : maxWidth;
        // Greedy character-by-character wrapping with no word breaks; each character width comes
        // from getTextWidths.
        for (int i = 0; i < text.length(); i++) {
            consumed += widths[i];

            if (consumed > widthLimit && i > line)  // Wrap sentence
            {
                // Draw current line
                canvas.drawText(
                        text.substring(line, i),
                        this.getPaddingLeft() * density,
                        consumedHeight,
                        paint);

                // Line advance is 1.5 times the ascent magnitude; with ascent -20 the next
                // baseline is 30 pixels lower.
                consumedHeight -= fm.ascent * 1.5; // Ascent is negative
                consumed = 0;

                // Once the baseline passes the bottom of the image, later lines may use the full
                // padded width.
                if (hasImage && consumedHeight > (this.getTextSize() + this.getPaddingTop() + 3) * density + bitmapHeight)
                    widthLimit = this.getWidth() - (this.getPaddingLeft() + this.getPaddingRight()) * density;

                // Start again
                line = i--;
            }
        }

        // Draw the last line.
        if(consumed > 0){
        	canvas.drawText(text.substring(line), this.getPaddingLeft()
        			* density, consumedHeight, paint);
        }

        // The bitmap sits 2 pixels inside the right padding and 6 pixels below the top padding.
        // Wrapping uses a 3-unit gap instead, so these offsets are independent of it.
        float bitmapLeft = this.getWidth() - this.getPaddingRight() * density - bitmapWidth - 2;
        float bitmapTop = this.getPaddingTop() * density + 6;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, paint);
        }
    }

    /**
     * Measure the view and its content to determine the measured width and the measured height.
     * This method is invoked by measure(int, int) and should be overriden by subclasses to provide
     * accurate and efficient measurement of their contents.
     * When overriding this method, you must call setMeasuredDimension(int, int) to store the
     * measured width and height of this view. Failure to do so will trigger an IllegalStateException,
     * thrown by measure(int, int). Calling the superclass' onMeasure(int, int) is a valid use.
     * The base class implementation of measure defaults to the background size, unless a larger
     * size is allowed by the MeasureSpec. Subclasses should override onMeasure(int, int) to provide
     * better measurements of their content.
     * If this method is overridden, it is the subclass's responsibility to make sure the measured
     * height and width are at least the view's minimum height and width (getSuggestedMinimumHeight()
     * and getSuggestedMinimumWidth()).
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent
     * @param heightMeasureSpec vertical space requirements as imposed by the parent
     * @see #getMeasuredWidth()
     * @see #getMeasuredHeight()
     * @see #setMeasuredDimension(int, int)
     * @see #getSuggestedMinimumHeight()
     * @see #getSuggestedMinimumWidth()
     * @see android.view.View.MeasureSpec#getMode(int)
     * @see android.view.View.MeasureSpec#getSize(int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSizeDP = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSizeDP = MeasureSpec.getSize(heightMeasureSpec);

        int width, height;
        float textHeight;
        int widthSizePX;

        float consumed = 0;
        Paint p = this.getPaint();
        p.setTextSize(this.getTextSize());
        float textWidth = p.measureText(this.getText(), 0, this.getText().length());

        // AT_MOST asks for the single-line text width plus padding plus 71 density units for the
        // image column, capped at the parent size.
        if (widthMode == MeasureSpec.AT_MOST) {
            float newWidth = this.getPaddingLeft() + textWidth + this.getPaddingRight() + 71 * density;
            widthSizePX = (newWidth > widthSizeDP) ? widthSizeDP : (int) Math.ceil(newWidth);
        } else if (widthMode == MeasureSpec.EXACTLY) {
            widthSizePX = widthSizeDP;
        } else {
            widthSizePX = 20;
        }
        width = widthSizePX;

        Paint.FontMetrics fm = p.getFontMetrics();

        // A height spec of 0 is treated like AT_MOST so the height can be computed from content.
        if (heightMode == MeasureSpec.AT_MOST || heightSizeDP == 0) {
            // When the width was capped below the parent size, the text fits on one line, so a
            // fixed 68-unit body plus padding is used, capped at the offered height.
            if (width < widthSizeDP) {
                height = (int) ((this.getPaddingTop() + 68 + this.getPaddingBottom()) * density);
                height = (heightMode == MeasureSpec.AT_MOST && height > heightSizeDP) ? heightSizeDP : height;
            } else {
                textHeight = this.getPaddingTop() * density;
                CharSequence t = getText();
                float textWidths[] = new float[t.length()];
                p.getTextWidths(t.toString(), textWidths);

                float newWidth = width - (this.getPaddingLeft() + this.getPaddingRight()) * density;
                float widthLimit = (hasImage ? (newWidth - bitmapWidth - 3 * density) : newWidth);
                float imageY = bitmapHeight + (this.getPaddingTop() + 3) * density;
                for (int i = 0; i < t.length(); i++) {
                    consumed += textWidths[i];
                    if (consumed > widthLimit) {
                        textHeight += -fm.ascent * 1.5;
                        widthLimit = (textHeight > imageY ? newWidth : widthLimit);
                        consumed = 0;

                        // The overflowing character is retried on the next line only when the
                        // offered width exceeds the scaled text size. This keeps the loop from
                        // stalling when no character can ever fit.
                        if (widthSizeDP > this.getTextSize() * density) {
                            --i;
                        }
                    }
                }
                height = (int) Math.ceil(textHeight - fm.ascent + fm.descent + this.getPaddingBottom() * density);

                // The height is never less than the padding plus the bitmap, so the image is not
                // clipped when the text is short.
                float textAndImage = (this.getPaddingTop() + this.getPaddingBottom()) * density + bitmapHeight;
                height = (height < textAndImage) ? (int) textAndImage : height;
            }
        } else if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSizeDP;
        } else {
            height = 20;
        }

        setMeasuredDimension(width, height);
    }


    /**
     * Implement this method to handle touch screen motion events.
     *
     * @param event The motion event.
     * @return True if the event was handled, false otherwise.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                // The hit box covers the bitmap column at the right padding and its height below
                // the top padding plus 3 units. It is checked only on ACTION_UP, and the event is
                // consumed only if a listener is set.
                if (x > this.getWidth() - bitmapWidth - (3 + this.getPaddingRight() * density) &&
                        x < this.getWidth() - this.getPaddingRight() * density &&
                        y > (this.getPaddingTop() + 3) * density &&
                        y < (bitmapHeight + (this.getPaddingTop() + 3) * density)) {
                    Log.v(TAG, "image touch find!");
                    if (imageClickedListener != null) {
                        imageClickedListener.onImageClicked(imageUrl);
                        Log.v("*****", "mImageUrl = " + imageUrl);
                        return true;
                    }
                }
        }
        return super.onTouchEvent(event);
    }

    public static interface OnImageClickedListener {
        public void onImageClicked(String url);
    }
}
