/*
 * Sets up a floating action button's background and shadow on API 21 and later, using platform
 * ripples and view elevation. updateBackgroundDrawable builds a tinted shape, optionally under a
 * border layer, and wraps it in a ripple that becomes the background. calculatePadding may later
 * replace that background with an inset copy of the same ripple. onElevationsChanged either sets
 * elevation directly on API 21 or installs a state list animator, and compat padding is recomputed
 * after elevation and shadow changes.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.design.widget.CircularBorderDrawable;
import android.support.design.widget.CircularBorderDrawableLollipop;
import android.support.design.widget.ShadowDrawableWrapper;
import android.support.design.widget.ShadowViewDelegate;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

/**
 * For 5.0+, using native ripple drawable and shading as well.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopFloatingActionButtonImpl extends FabShowHideImpl {
    /**
     * Holds the inset wrapper most recently built by calculatePadding, which builds a new one on
     * each call while compat padding is on.
     */
    private InsetDrawable insetDrawable;

    public LollipopFloatingActionButtonImpl(VisibilityAwareImageButton view, ShadowViewDelegate shadowViewDelegate,
                                            ValueAnimatorCompat.AnimatorFactory animatorFactory) {
        super(view, shadowViewDelegate, animatorFactory);
    }

    @Override
    void updateBackgroundDrawable(ColorStateList tint, PorterDuff.Mode tintMode, int rippleColor, int borderWidth) {
        // Wrap the shape so that it can be tinted
        shapeDrawable = DrawableCompat.wrap(createShapeDrawable());
        DrawableCompat.setTintList(shapeDrawable, tint);
        if (tintMode != null) {
            DrawableCompat.setTintMode(shapeDrawable, tintMode);
        }

        final Drawable contentDrawable;
        // A positive border width stacks the border below the shape in a LayerDrawable, so the
        // shape draws over it. Zero or a negative width leaves shadowDrawable null.
        if (borderWidth > 0) {
            shadowDrawable = createBorderDrawable(borderWidth, tint);
            contentDrawable = new LayerDrawable(new Drawable[]{shadowDrawable, shapeDrawable});
        } else {
            // If we don't have a border width, don't create a border at all
            shadowDrawable = null;
            contentDrawable = shapeDrawable;
        }

        // The ripple color list is built from the single rippleColor, and no separate mask
        // drawable is given.
        rippleDrawable = new RippleDrawable(ColorStateList.valueOf(rippleColor), contentDrawable, null);

        contentBackground = rippleDrawable;

        // Finally set the background drawable
        shadowViewDelegate.setBackgroundDrawable(rippleDrawable);
    }

    @Override
    void setRippleColor(int rippleColor) {
        // The color is updated in place only when the current background ripple is a platform
        // RippleDrawable; otherwise the superclass handles it.
        if (rippleDrawable instanceof RippleDrawable) {
            ((RippleDrawable) rippleDrawable).setColor(ColorStateList.valueOf(rippleColor));
        } else {
            super.setRippleColor(rippleColor);
        }
    }

    @Override
    void onElevationsChanged(float elevation, final float pressedElevation) {
        // Only API 21 gets fixed values, read from the view's state at call time. Enabled views
        // get the resting elevation, plus the pressed translationZ if focused or pressed; disabled
        // views get zero for both.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 the values are set directly
            if (view.isEnabled()) {
                view.setElevation(elevation);
                if (view.isFocused() || view.isPressed()) {
                    view.setTranslationZ(pressedElevation);
                } else {
                    view.setTranslationZ(0f);
                }
            } else {
                view.setElevation(0f);
                view.setTranslationZ(0f);
            }
        } else {
            // States are added in the order pressed, focused, enabled, then empty, and the first
            // matching state wins, so emptyState acts as the fallback for disabled views.
            StateListAnimator sla = new StateListAnimator();

            // Animate elevation and translationZ to our presses elevations
            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0))
                    .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, pressedElevation).setDuration(100));
            set.setInterpolator(interpolator);
            sla.addState(pressedEnabledState, set);

            set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0))
                    .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, pressedElevation).setDuration(100));
            set.setInterpolator(interpolator);
            sla.addState(focusedEnabledState, set);

            // The middle step targets the translationZ read while this set is built, and the last
            // step eases it to 0 over 100 ms, so leaving the pressed state takes about 200 ms.
            set = new AnimatorSet();
            set.playSequentially(
                    ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0),
                    ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, view.getTranslationZ())
                            .setDuration(100),
                    ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0f).setDuration(100)
            );
            set.setInterpolator(interpolator);
            sla.addState(enabledState, set);

            set = new AnimatorSet();
            set.play(ObjectAnimator
                    .ofFloat(view, "elevation", 0f)
                    .setDuration(0))
                    .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0f)
                            .setDuration(0));
            set.setInterpolator(interpolator);
            sla.addState(emptyState, set);

            view.setStateListAnimator(sla);
        }

        // onPaddingChanged sizes the padding from getElevation, so the padding is refreshed here
        // whenever elevations change with compat padding on.
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            updatePadding();
        }
    }

    /**
     * Reads the view's current elevation, so it reflects whatever onElevationsChanged or the
     * animator last applied.
     */
    @Override
    public float getElevation() {
        return view.getElevation();
    }

    @Override
    void onDrawableStateChanged(int[] state) {
        // no-op: ripple handles pressed state, shadow handles disabled state
    }

    @Override
    void onViewPreDraw() {
    }

    /**
     * Returning false pairs with the empty onViewPreDraw: this class does no work in its pre-draw
     * hook.
     */
    @Override
    boolean requirePreDrawListener() {
        return false;
    }

    @Override
    void onCompatShadowChanged() {
        updatePadding();
    }

    @Override
    CircularBorderDrawable createShadowDrawable() {
        return new CircularBorderDrawableLollipop();
    }

    @Override
    void onPaddingChanged(Rect rect) {
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            final float radius = shadowViewDelegate.getRadius();
            // The padding covers resting elevation plus pressed translationZ, for example 6 + 6 =
            // 12. Each side is rounded up with Math.ceil, so 4.2 becomes 5, and left equals right
            // and top equals bottom.
            final float maxShadowSize = getElevation() + pressedTranslationZ;
            final int hPadding = (int) Math.ceil(ShadowDrawableWrapper.calculateHorizontalPadding(maxShadowSize, radius, false));
            final int vPadding = (int) Math.ceil(ShadowDrawableWrapper.calculateVerticalPadding(maxShadowSize, radius, false));
            rect.set(hPadding, vPadding, hPadding, vPadding);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    @Override
    void calculatePadding(Rect rect) {
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            // Insets the same ripple by the rect's four values and replaces the background on each
            // call. Without compat padding, the bare ripple is set back.
            insetDrawable = new InsetDrawable(rippleDrawable, rect.left, rect.top, rect.right, rect.bottom);
            shadowViewDelegate.setBackgroundDrawable(insetDrawable);
        } else {
            shadowViewDelegate.setBackgroundDrawable(rippleDrawable);
        }
    }

    @Override
    GradientDrawable createGradientDrawable() {
        return new StatefulGradientDrawable();
    }

    /**
     * Reports itself stateful whatever its colors, so the view passes drawable state changes on to
     * it.
     */
    static class StatefulGradientDrawable extends GradientDrawable {
        @Override
        public boolean isStateful() {
            return true;
        }
    }

}
