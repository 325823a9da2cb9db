/*
 * Network image view that draws its image, and optionally its background, with rounded corners, an
 * oval mask, a border and tile modes. Every image entry point wraps the incoming drawable through
 * RoundedDrawable, and applyToDrawable then pushes the view's current style onto it, descending
 * into layer drawables. Each style setter stores its value and reruns that styling on the display
 * drawable, and also on the background when mutateBackground is set. Attributes are read by the
 * two- and three-argument constructors; the context-only constructor reads none.
 */
package com.wellatro.news.image;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import unnamed.RoundedDrawable;

public class YdRoundedImageView extends YdNetworkImageView {

    public static final Shader.TileMode DEFAULT_TILE_MODE = Shader.TileMode.CLAMP;

    /**
     * Ordered to match the integer values of android:scaleType, so the attribute's value indexes
     * straight into this array.
     */
    private static final ScaleType[] SCALE_TYPES = {ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType
            .FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE};

    private float cornerRadius = 0.0f;
    private float borderWidth = 0.0f;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    private ScaleType scaleType;

    private Drawable backgroundDrawable;
    private Drawable displayDrawable;
    private int resourceId;
    private boolean oval = false;
    private boolean mutateBackground = false;

    private Shader.TileMode tileModeX = DEFAULT_TILE_MODE;
    private Shader.TileMode tileModeY = DEFAULT_TILE_MODE;

    private ColorFilter colorFilter = null;
    private boolean hasColorFilter = false;
    private boolean needsMutate = false;

    public YdRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YdRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.YdRoundedImageView, defStyle, 0);

        // -1 marks the attribute as absent.
        int index = a.getInt(R.styleable.YdRoundedImageView_android_scaleType, -1);
        if (index >= 0) {
            scaleType = SCALE_TYPES[index];
        } else {
            // default scaletype to FIT_CENTER
            scaleType = ScaleType.FIT_CENTER;
        }
        super.setScaleType(scaleType);

        // -1 marks an absent dimension; the checks below clamp it, and any other negative value,
        // to zero.
        cornerRadius = a.getDimensionPixelSize(R.styleable.YdRoundedImageView_riv_corner_radius, -1);
        borderWidth = a.getDimensionPixelSize(R.styleable.YdRoundedImageView_riv_border_width, -1);

        // don't allow negative values for radius and border
        if (cornerRadius < 0) {
            cornerRadius = 0.0f;
        }
        if (borderWidth < 0) {
            borderWidth = 0.0f;
        }

        borderColors = a.getColorStateList(R.styleable.YdRoundedImageView_riv_border_color);
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(Color.BLACK);
        }

        mutateBackground = a.getBoolean(R.styleable.YdRoundedImageView_riv_mutate_background, false);
        oval = a.getBoolean(R.styleable.YdRoundedImageView_riv_oval, false);

        // -2 marks an absent tile mode. The shared riv_tile_mode is applied first, so
        // riv_tile_mode_x and riv_tile_mode_y, which are read after it, each override one axis.
        final int tileMode = a.getInt(R.styleable.YdRoundedImageView_riv_tile_mode, -2);
        if (tileMode != -2) {
            setTileModeX(toTileMode(tileMode));
            setTileModeY(toTileMode(tileMode));
        }

        final int tileModeX = a.getInt(R.styleable.YdRoundedImageView_riv_tile_mode_x, -2);
        if (tileModeX != -2) {
            setTileModeX(toTileMode(tileModeX));
        }

        final int tileModeY = a.getInt(R.styleable.YdRoundedImageView_riv_tile_mode_y, -2);
        if (tileModeY != -2) {
            setTileModeY(toTileMode(tileModeY));
        }

        // Now that all attributes are read, this styles the current drawable. When
        // mutateBackground is set, it also wraps and styles the background (isInit is true) and
        // then hands the result back to the view.
        applyDrawable();
        applyBackground(true);
        super.setBackgroundDrawable(backgroundDrawable);
        a.recycle();
    }

    public YdRoundedImageView(Context context) {
        super(context);
    }

    /**
     * Maps the attribute values 0, 1 and 2 to CLAMP, REPEAT and MIRROR; any other value gives
     * null.
     */
    private static Shader.TileMode toTileMode(int index) {
        switch (index) {
            case 0:
                return Shader.TileMode.CLAMP;
            case 1:
                return Shader.TileMode.REPEAT;
            case 2:
                return Shader.TileMode.MIRROR;
        }
        return null;
    }

    @Override
    protected void drawableStateChanged() {
        // Redraws on each drawable state change, such as pressed or focused.
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        assert scaleType != null;

        // Only an actual change restyles the drawable and background.
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            super.setScaleType(scaleType);
            applyDrawable();
            applyBackground(false);
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Clearing resourceId lets a later setImageResource reload a resource even when its id
        // matches the last one shown.
        resourceId = 0;
        // Every displayed drawable is passed through RoundedDrawable.fromDrawable before styling, so
        // applyToDrawable can configure it.
        displayDrawable = RoundedDrawable.fromDrawable(drawable);
        applyDrawable();
        super.setImageDrawable(displayDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        resourceId = 0;
        displayDrawable = RoundedDrawable.fromBitmap(bitmap);
        applyDrawable();
        super.setImageDrawable(displayDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        setLocalResId(resId);
        // A repeated call with the resource already shown does nothing.
        if (resourceId != resId) {
            ScaleType scaleTypeNormal = null;
            // The parent's placeholder resource is drawn with the parent's placeholder scale type.
            if (resId == placeholderResId) {
                scaleTypeNormal = scaleType;
                this.scaleType = placeholderScaleType;
            }
            resourceId = resId;
            displayDrawable = loadResourceDrawable();
            applyDrawable();
            super.setImageDrawable(displayDrawable);
            // Restores the saved scale type so that later styling uses the normal one. The swap
            // changes only the field, so super.setScaleType never sees placeholderScaleType.
            if (resId == placeholderResId) {
                this.scaleType = scaleTypeNormal;
            }
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        // The parent loads the URI first; the resulting drawable is then rewrapped and styled
        // through setImageDrawable.
        super.setImageURI(uri);
        setImageDrawable(getDrawable());
    }

    /**
     * Loads resourceId through Resources.getDrawable. When getResources() returns null, it returns
     * null without wrapping.
     */
    private Drawable loadResourceDrawable() {
        Drawable d = null;

        Resources r = getResources();
        if (r != null) {
            if (resourceId != 0) {
                try {
                    d = r.getDrawable(resourceId);
                } catch (Exception e) {
                    Log.w("RoundedImageView", "Unable to find resource: " + resourceId, e);
                    // Don't try again.
                    resourceId = 0;
                }
            }
            // Runs even when d is null, so the result is always what RoundedDrawable.fromDrawable
            // returns.
            d = RoundedDrawable.fromDrawable(d);
        }
        return d;
    }

    @Override
    public void setBackground(Drawable background) {
        // Routes the newer API through setBackgroundDrawable, so both paths wrap the background.
        setBackgroundDrawable(background);
    }

    private void applyDrawable() {
        applyToDrawable(displayDrawable);
    }

    private void applyBackground(boolean isInit) {
        // With mutateBackground off, the background is left as given. isInit is true when a new
        // background arrives and must be wrapped; style setters pass false and only restyle the
        // existing wrapper.
        if (mutateBackground) {
            if (isInit) {
                backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable);
            }
            applyToDrawable(backgroundDrawable);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Compared by identity. The filter is set on the display drawable, not on the view.
        // Passing null after a filter clears it, because hasColorFilter stays true and the null
        // filter is then set.
        if (colorFilter != cf) {
            colorFilter = cf;
            hasColorFilter = true;
            needsMutate = true;
            mutateDrawable();
            invalidate();
        }
    }

    /**
     * Always acts on displayDrawable, even when applyToDrawable is styling the background.
     * mutate() gives the drawable its own state, so the filter does not reach other drawables
     * sharing that state.
     */
    private void mutateDrawable() {
        if (displayDrawable != null && needsMutate) {
            displayDrawable = displayDrawable.mutate();
            if (hasColorFilter) {
                displayDrawable.setColorFilter(colorFilter);
            }
        }
    }

    @SuppressWarnings("all")
    private void applyToDrawable(Drawable d) {
        // Drawables that are neither RoundedDrawable nor LayerDrawable are left unstyled. A
        // LayerDrawable is walked layer by layer, so nested rounded layers are styled too.
        if (d != null) {
            if (d instanceof RoundedDrawable) {
                ((RoundedDrawable) d).setScaleType(scaleType).setCornerRadius(cornerRadius)
                        .setBorderWidth(borderWidth).setBorderColor(borderColors).setOval(oval)
                        .setTileModeX(tileModeX).setTileModeY(tileModeY);
                // Reapplies any color filter after restyling, since displayDrawable may just have
                // been replaced.
                mutateDrawable();
            } else if (d instanceof LayerDrawable) {
                LayerDrawable ld = ((LayerDrawable) d);
                for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
                    applyToDrawable(ld.getDrawable(i));
                }
            }
        }
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        // Stores and wraps the new background before handing it to the view, so the view shows the
        // wrapper.
        this.backgroundDrawable = background;
        applyBackground(true);
        super.setBackgroundDrawable(this.backgroundDrawable);
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Resolves the dimension to pixels. Because of this int overload, a call such as
     * setCornerRadius(8) selects the resource version; pass a float such as 8f for a pixel radius.
     */
    public void setCornerRadius(int resId) {
        setCornerRadius(getResources().getDimension(resId));
    }

    public void setCornerRadius(float radius) {
        if (cornerRadius != radius) {
            cornerRadius = radius;
            applyDrawable();
            applyBackground(false);
        }
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    /**
     * As with setCornerRadius, an int argument is taken as a resource id, not as a pixel width.
     */
    public void setBorderWidth(int resId) {
        setBorderWidth(getResources().getDimension(resId));
    }

    public void setBorderWidth(float width) {
        if (this.borderWidth != width) {
            this.borderWidth = width;
            applyDrawable();
            applyBackground(false);
            invalidate();
        }
    }

    public int getBorderColor() {
        // Returns only the default color of the state list.
        return borderColors.getDefaultColor();
    }

    public void setBorderColor(int color) {
        setBorderColor(ColorStateList.valueOf(color));
    }

    public ColorStateList getBorderColors() {
        return borderColors;
    }

    public void setBorderColor(ColorStateList colors) {
        // A null argument always differs from the current list and is replaced with black. The
        // redraw is skipped while no border is drawn, since the color is then invisible.
        if (!this.borderColors.equals(colors)) {
            this.borderColors = (colors != null) ? colors : ColorStateList.valueOf(Color.BLACK);
            applyDrawable();
            applyBackground(false);
            if (borderWidth > 0) {
                invalidate();
            }
        }
    }

    /**
     * Restyles and redraws on every call, with no change check.
     */
    public void setOval(boolean oval) {
        this.oval = oval;
        applyDrawable();
        applyBackground(false);
        invalidate();
    }

    public Shader.TileMode getTileModeX() {
        return tileModeX;
    }

    public void setTileModeX(Shader.TileMode tileModeX) {
        // Also called by the constructor while reading attributes; a null mode from toTileMode is
        // stored as it is.
        if (this.tileModeX != tileModeX) {
            this.tileModeX = tileModeX;
            applyDrawable();
            applyBackground(false);
            invalidate();
        }
    }

    public Shader.TileMode getTileModeY() {
        return tileModeY;
    }

    public void setTileModeY(Shader.TileMode tileModeY) {
        if (this.tileModeY != tileModeY) {
            this.tileModeY = tileModeY;
            applyDrawable();
            applyBackground(false);
            invalidate();
        }
    }

}
