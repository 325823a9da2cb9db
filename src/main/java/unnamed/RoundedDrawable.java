/*
 * Draws a bitmap through a BitmapShader, clipped to a rounded rectangle or an oval, with an
 * optional stroked border. The setters change the shape state. Any change of bounds, scale type or
 * border width reruns updateShaderMatrix, which computes the draw and border rectangles and the
 * matrix that maps bitmap pixels into them. draw only fills those rectangles with the shader and
 * the border paint.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

/**
 * A bitmap drawn with rounded corners (or as an oval) and a border, for YdRoundedImageView: the
 * RoundedImageView library's RoundedDrawable. fromDrawable/fromBitmap wrap a drawable or bitmap,
 * and the chained setters are setScaleType, setCornerRadius, setBorderWidth, setBorderColor
 * (border colours), setOval, setTileModeX and setTileModeY.
 */
public class RoundedDrawable extends Drawable {
    /**
     * Never null: the constructor reads its size straight away, and fromBitmap filters out null
     * before getting here.
     */
    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The bitmap's own pixel rectangle; it is the source side of every shader mapping.
     */
    private final RectF bitmapRect;
    /**
     * Both rectangles are recomputed in updateShaderMatrix and read only by draw.
     */
    private final RectF drawRect = new RectF();
    private final RectF borderRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();

    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float cornerRadius = 0f;
    private float borderWidth = 0f;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    private boolean oval = false;
    private Shader.TileMode tileModeX = Shader.TileMode.CLAMP;
    private Shader.TileMode tileModeY = Shader.TileMode.CLAMP;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        borderPaint.setStyle(Paint.Style.STROKE);
        // Bounds are still empty here, so the matrix is computed again once onBoundsChange gives a
        // real size.
        updateShader();
    }

    /**
     * A rounded drawable for the bitmap; null for a null bitmap.
     */
    public static RoundedDrawable fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    /**
     * Wraps a bitmap drawable (each layer of a LayerDrawable); other drawables are returned as
     * they are.
     */
    public static Drawable fromDrawable(Drawable drawable) {
        // An already rounded drawable is returned as it is, so wrapping twice never nests two
        // shaders.
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            for (int i = 0; i < layers.getNumberOfLayers(); i++) {
                // Each layer is wrapped recursively, so bitmap layers get rounded while other
                // layers stay unchanged.
                layers.setDrawableByLayerId(layers.getId(i), fromDrawable(layers.getDrawable(i)));
            }
            return layers;
        }
        // A BitmapDrawable without a bitmap falls through and is returned unwrapped.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return new RoundedDrawable(((BitmapDrawable) drawable).getBitmap());
        }
        return drawable;
    }

    public RoundedDrawable setScaleType(ImageView.ScaleType type) {
        // A null scale type falls back to FIT_CENTER, so the matrix always has a case to follow.
        scaleType = type == null ? ImageView.ScaleType.FIT_CENTER : type;
        updateShaderMatrix();
        return this;
    }

    public RoundedDrawable setCornerRadius(float radius) {
        // The radius is used only in draw, so the matrix is left as it is.
        cornerRadius = radius;
        return this;
    }

    public RoundedDrawable setBorderWidth(float width) {
        borderWidth = width;
        // The border width sets the inset of the draw area, so the matrix has to follow it.
        borderPaint.setStrokeWidth(width);
        updateShaderMatrix();
        return this;
    }

    public RoundedDrawable setBorderColor(ColorStateList colors) {
        // A null list gives a transparent border; the colour starts at the entry for the current
        // state, or the default colour.
        borderColors = colors == null ? ColorStateList.valueOf(Color.TRANSPARENT) : colors;
        borderPaint.setColor(borderColors.getColorForState(getState(), borderColors.getDefaultColor()));
        return this;
    }

    public RoundedDrawable setOval(boolean oval) {
        this.oval = oval;
        return this;
    }

    public RoundedDrawable setTileModeX(Shader.TileMode mode) {
        tileModeX = mode;
        updateShader();
        return this;
    }

    public RoundedDrawable setTileModeY(Shader.TileMode mode) {
        tileModeY = mode;
        updateShader();
        return this;
    }

    private void updateShader() {
        // Tile modes are fixed when a BitmapShader is built, so a new shader is made, and the
        // matrix is set on it again afterwards.
        BitmapShader shader = new BitmapShader(bitmap, tileModeX, tileModeY);
        bitmapPaint.setShader(shader);
        updateShaderMatrix();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix();
    }

    private void updateShaderMatrix() {
        Rect bounds = getBounds();
        // The stroke is centred on borderRect, so an inset of half the width keeps its outer edge
        // on the bounds: with bounds 0,0,100,100 and width 4, borderRect is 2,2,98,98 and the left
        // stroke covers 0 to 4.
        float inset = borderWidth / 2f;
        borderRect.set(bounds);
        borderRect.inset(inset, inset);
        drawRect.set(borderRect);
        shaderMatrix.reset();
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // Scales to fill both sides, then centres. A 200x100 bitmap in the 96x96 area at (2,2)
            // gets scale max(0.48, 0.96) = 0.96, size 192x96, and a shift to (2 + (96 - 192) / 2,
            // 2) = (-46, 2); the overflow is clipped by the shape.
            float scale = Math.max(drawRect.width() / bitmapRect.width(), drawRect.height() / bitmapRect.height());
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(drawRect.left + (drawRect.width() - bitmapRect.width() * scale) / 2f,
                    drawRect.top + (drawRect.height() - bitmapRect.height() * scale) / 2f);
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            // Stretches the bitmap to the area on both axes, ignoring its aspect ratio.
            shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.FILL);
        } else {
            // Every other scale type is drawn as fit-centre, and the drawn area shrinks to the
            // image itself so corners and border follow it. A 200x100 bitmap in 2,2,98,98 scales
            // by 0.48 to 96x48, giving drawRect 2,26,98,74.
            shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.CENTER);
            shaderMatrix.mapRect(drawRect, bitmapRect);
            borderRect.set(drawRect);
        }
        if (bitmapPaint.getShader() != null) {
            bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // An oval fills drawRect as an ellipse and ignores the corner radius.
        if (oval) {
            canvas.drawOval(drawRect, bitmapPaint);
            // A width of 0 or less draws no border, whatever its colour.
            if (borderWidth > 0) {
                canvas.drawOval(borderRect, borderPaint);
            }
        } else {
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, bitmapPaint);
            if (borderWidth > 0) {
                canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }

    @Override
    public boolean isStateful() {
        // Android calls onStateChange only when this returns true, so a single-colour border is
        // never updated by state.
        return borderColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // The border colour is picked again for the new state; returning true below asks for a
        // redraw only when it really changed.
        int color = borderColors.getColorForState(state, 0);
        if (borderPaint.getColor() != color) {
            borderPaint.setColor(color);
            return true;
        }
        return super.onStateChange(state);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's pixel size, whatever the scale type or border.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filters apply only to the bitmap paint; the border keeps its own
        // colour.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
