/*
 * Drives a floating action button's background, elevation shadow and show/hide animation. The
 * background is a layered drawable (an optional border, a tinted shape and a ripple) wrapped in a
 * ShadowDrawableWrapper. A state list selector maps the pressed, focused, enabled and empty
 * drawable states to animators that ease the shadow size toward a target elevation. show and hide
 * play view animations and track the transition in showState, setting it back to 0 when the
 * animation ends. onPaddingChanged and the elevation animators use shadowDrawableWrapper, so
 * updateBackgroundDrawable must run before them.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.R;
import android.support.design.widget.ShadowDrawableWrapper;
import android.support.design.widget.ShadowViewDelegate;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class FabShowHideImpl extends FabImpl {
  /**
   * Holds one animator per state; onDrawableStateChanged passes the current drawable state to it,
   * and jumpDrawableToCurrentState asks it to jump to the end.
   */
  private final StateListSelector stateListAnimator;
  ShadowDrawableWrapper shadowDrawableWrapper;

  class RestingElevation extends ElevationAnimator {
    RestingElevation() { super(); }
    
    @Override
    protected float getTargetElevation() { return elevation; }
  }

  /**
   * The pressed and focused states share this target, the base elevation plus pressedTranslationZ;
   * for example, 6 and 6 give a shadow of 12.
   */
  class PressedElevation extends ElevationAnimator {
    PressedElevation() { super(); }

    @Override
    protected float getTargetElevation() { return elevation + pressedTranslationZ; }
  }

  /**
   * Used for the empty state, shrinking the shadow to zero.
   */
  class HiddenElevation extends ElevationAnimator {
    HiddenElevation() { super(); }

    @Override
    protected float getTargetElevation() { return 0; }
  }

  /**
   * Interpolates the shadow size linearly from its value at the first tick to the subclass's
   * target; for example, going from 6 to 12, progress 0.5 gives 9.
   */
  abstract class ElevationAnimator extends ValueAnimatorCompat.AnimatorListenerAdapter2 implements ValueAnimatorCompat.EndCallback {
    private float startValue;
    private float endValue;
    private boolean started;
    protected abstract float getTargetElevation();

    private ElevationAnimator() {}

    @Override
    public void onComplete(ValueAnimatorCompat animator) {
      // Captured on the first tick only; reset in onAnimationEnd so the next run re-reads the
      // current shadow size.
      if (!started) {
        startValue = shadowDrawableWrapper.getShadowSize();
        endValue = getTargetElevation();
        started = true;
      }
      shadowDrawableWrapper.setShadowSize(startValue + ((endValue - startValue) *
          animator.getProgress()));
    }

    @Override
    public void onAnimationEnd(ValueAnimatorCompat animator) {
      // Snapping to endValue makes the final size exact whatever progress the last tick reported.
      shadowDrawableWrapper.setShadowSize(endValue);
      started = false;
    }
  }

  public FabShowHideImpl(VisibilityAwareImageButton view, final ShadowViewDelegate shadowViewDelegate,
      ValueAnimatorCompat.AnimatorFactory animatorCallback) {
    super(view, shadowViewDelegate, animatorCallback);
    stateListAnimator = new StateListSelector();
    stateListAnimator.addState(pressedEnabledState, createElevationAnimator(new PressedElevation()));
    stateListAnimator.addState(focusedEnabledState, createElevationAnimator(new PressedElevation()));
    stateListAnimator.addState(enabledState, createElevationAnimator(new RestingElevation()));
    stateListAnimator.addState(emptyState, createElevationAnimator(new HiddenElevation()));
  }

  @Override
  void updateBackgroundDrawable(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode,
      int rippleColor, int borderWidth) {
    // A fresh shape drawable is created and wrapped on every call, then tinted; the tint mode is
    // left unchanged when it is null.
    shapeDrawable = DrawableCompat.wrap(createShapeDrawable());
    DrawableCompat.setTintList(shapeDrawable, backgroundTint);
    if (backgroundTintMode != null) {
      DrawableCompat.setTintMode(shapeDrawable, backgroundTintMode);
    }

    // The ripple layer is a second shape tinted through createColorStateList, so it shows only in
    // the focused or pressed states and is transparent otherwise.
    rippleDrawable = DrawableCompat.wrap(createShapeDrawable());
    DrawableCompat.setTintList(rippleDrawable, createColorStateList(rippleColor));

    // A positive border width adds the border as the bottom layer; otherwise shadowDrawable is
    // cleared, so setBackgroundTintList skips it.
    if (borderWidth > 0) {
      shadowDrawable = createBorderDrawable(borderWidth, backgroundTint);
      contentBackground = new LayerDrawable(new Drawable[]{
          shadowDrawable, shapeDrawable, rippleDrawable});
    } else {
      shadowDrawable = null;
      contentBackground = new LayerDrawable(new Drawable[]{shapeDrawable, rippleDrawable});
    }

    // The wrapper takes the resting elevation as its shadow size and the resting elevation plus
    // the pressed translation as its maximum.
    shadowDrawableWrapper = new ShadowDrawableWrapper(view.getContext(),
        contentBackground, shadowViewDelegate.getRadius(), elevation,
        elevation + pressedTranslationZ);
    shadowDrawableWrapper.setAddPaddingForCorners(false);
    shadowViewDelegate.setBackgroundDrawable(shadowDrawableWrapper);
  }

  @Override
  void setBackgroundTintList(ColorStateList tint) {
    if (shapeDrawable != null) {
      DrawableCompat.setTintList(shapeDrawable, tint);
    }
    if (shadowDrawable != null) {
      shadowDrawable.setBorderTint(tint);
    }
  }

  @Override
  void setBackgroundTintMode(PorterDuff.Mode tintMode) {
    if (shapeDrawable != null) {
      DrawableCompat.setTintMode(shapeDrawable, tintMode);
    }
  }

  @Override
  void setRippleColor(int rippleColor) {
    if (rippleDrawable != null) {
      DrawableCompat.setTintList(rippleDrawable, createColorStateList(rippleColor));
    }
  }

  @Override
  float getElevation() {
    return elevation;
  }

  @Override
  void onElevationsChanged(final float elevation, final float hoveredFocusedTranslationZ) {
    if (shadowDrawableWrapper != null) {
      shadowDrawableWrapper.setShadowSize(elevation, elevation + pressedTranslationZ);
      updatePadding();
    }
  }

  @Override
  void onDrawableStateChanged(int[] state) {
    stateListAnimator.updateState(state);
  }

  @Override
  void jumpDrawableToCurrentState() {
    stateListAnimator.jumpToEnd();
  }

  @Override
  void onCompatShadowChanged() {
    // no-op
  }

  @Override
  void onPaddingChanged(Rect rect) {
    shadowDrawableWrapper.getPadding(rect);
  }

  @Override
  void hide(final VisibilityListener listener, final boolean fromUser) {
    if (shouldHide()) {
      return;
    }
    showState = 1; // hiding

    Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.design_fab_out);
    anim.setInterpolator(FabAnimations.fastOutLinearInInterpolator);
    anim.setDuration(200l);
    anim.setAnimationListener(new FabAnimations.AnimationEndAdapter() {
      @Override
      public void onAnimationEnd(Animation animation) {
        showState = 0;
        // A user-initiated hide leaves the button GONE, freeing its layout space; otherwise it
        // stays INVISIBLE.
        view.internalSetVisibility(fromUser ? View.GONE : View.INVISIBLE, fromUser);
        if (listener != null) {
          listener.onHidden();
        }
      }
    });
    view.startAnimation(anim);
  }

  @Override
  void show(final VisibilityListener listener, final boolean fromUser) {
    if (shouldShow()) {
      return;
    }
    showState = 2; // showing
    // The view is made visible before the animation starts, so the entrance is drawn.
    view.internalSetVisibility(View.VISIBLE, fromUser);

    Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.design_fab_in);
    anim.setDuration(200l);
    anim.setInterpolator(FabAnimations.linearOutSlowInInterpolator);
    anim.setAnimationListener(new FabAnimations.AnimationEndAdapter() {
      @Override
      public void onAnimationEnd(Animation animation) {
        showState = 0;
        if (listener != null) {
          listener.onShown();
        }
      }
    });
    view.startAnimation(anim);
  }

  private ValueAnimatorCompat createElevationAnimator(ElevationAnimator listener) {
    // Each animator runs from 0 to 1 over 100 ms; the same listener updates the shadow on each
    // tick and handles the end, reading getProgress rather than the animated value.
    ValueAnimatorCompat animator = callback.createAnimator();
    animator.setInterpolator(interpolator);
    animator.setDuration(100l);
    animator.setListener(listener);
    animator.setOnEnd(listener);
    animator.setFloatValues(0, 1);
    return animator;
  }

  /**
   * Builds three entries that are checked in order: focused and pressed map to the ripple color,
   * and the empty state set matches everything else with transparent, so a color shows only while
   * the button is focused or pressed.
   */
  private static ColorStateList createColorStateList(int selectedColor) {
    final int[][] states = new int[3][];
    final int[] colors = new int[3];
    int i = 0;
    states[i] = focusedEnabledState;
    colors[i] = selectedColor;
    i++;

    states[i] = pressedEnabledState;
    colors[i] = selectedColor;
    i++;

    // Default state
    states[i] = new int[0];
    colors[i] = Color.TRANSPARENT;

    return new ColorStateList(states, colors);
  }
}
