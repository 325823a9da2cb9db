/*
 * Shared base for floating action button variants: it holds the button, the shadow delegate and an
 * animator factory, and leaves drawables, elevation, padding and show or hide animation to
 * subclasses through abstract methods and overridable hooks. Changes to elevation or pressed
 * translation reach onElevationsChanged only when a value actually changes. updatePadding asks the
 * subclass for padding, lets calculatePadding adjust it, then hands it to the shadow delegate. A
 * pre-draw listener that calls onViewPreDraw is added in onAttachedToWindow only when
 * requirePreDrawListener is true, and removed in onDetachedFromWindow. showState drives shouldShow
 * and shouldHide.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.R;
import android.support.design.widget.CircularBorderDrawable;
import android.support.design.widget.ShadowViewDelegate;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

public abstract class FabImpl {

    static final Interpolator interpolator = FabAnimations.interpolator;

    /**
     * These state sets are used to match ColorStateList entries; the empty set matches any state,
     * so it serves as the fallback.
     */
    static final int[] pressedEnabledState = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
    static final int[] focusedEnabledState = new int[]{android.R.attr.state_focused, android.R.attr.state_enabled};
    static final int[] enabledState = new int[]{android.R.attr.state_enabled};
    static final int[] emptyState = new int[]{};

    final ShadowViewDelegate shadowViewDelegate;

    final VisibilityAwareImageButton view;

    final ValueAnimatorCompat.AnimatorFactory callback;

    CircularBorderDrawable shadowDrawable;
    Drawable shapeDrawable;
    Drawable rippleDrawable;
    Drawable contentBackground;
    float elevation;
    float pressedTranslationZ;

    int showState = 0;//0代表无动画 1代表控件正在隐藏 2代表控件正在显示
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * Reused by every updatePadding call so no Rect is allocated each time.
     */
    private final Rect tmpRect = new Rect();

    /**
     * 构造函数入参
     * @param view fab控件
     * @param shadowViewDelegate 代理fab控件
     * @param animatorFactory 执行动画的实现类
     */
    FabImpl(VisibilityAwareImageButton view, ShadowViewDelegate shadowViewDelegate,
                             ValueAnimatorCompat.AnimatorFactory animatorFactory) {
        this.view = view;
        this.shadowViewDelegate = shadowViewDelegate;
        this.callback = animatorFactory;
    }

    /**
     * 设置海拔值。海拔值用于控制阴影
     * @param elevation
     */
    public final void setElevation(float elevation) {
        // Equal values return early, so subclasses are not notified for a repeated value.
        if (this.elevation != elevation) {
            this.elevation = elevation;
            onElevationsChanged(elevation, pressedTranslationZ);
        }
    }

    abstract float getElevation();

    /**
     * 设置按下fab悬浮按钮时的垂直偏移量
     * @param translationZ
     */
    public final void setPressedTranslationZ(float translationZ) {
        if (this.pressedTranslationZ != translationZ) {
            this.pressedTranslationZ = translationZ;
            onElevationsChanged(elevation, translationZ);
        }
    }

    /**
     * 设置背景色的颜色
     * @param tint
     */
    abstract void setBackgroundTintList(ColorStateList tint);

    /**
     * 更新背景drawable
     * @param tint
     * @param mode
     * @param rippleColor
     * @param borderWidth
     */
    abstract void updateBackgroundDrawable(ColorStateList tint, PorterDuff.Mode mode, int rippleColor, int borderWidth);

    /**
     * 设置背景色的混合模式
     * @param tintMode
     */
    abstract void setBackgroundTintMode(PorterDuff.Mode tintMode);

    abstract void setRippleColor(int rippleColor);

    abstract void onElevationsChanged(float elevation, float pressedTranslationZ);

    abstract void onDrawableStateChanged(int[] state);

    abstract void jumpDrawableToCurrentState();

    public final Drawable getContentBackground() {
        return contentBackground;
    }

    /**
     * 计算fab按钮控件的padding
     * @param contentPadding fab按钮控件的padding距离
     */
    abstract void onPaddingChanged(Rect contentPadding);

    abstract void onCompatShadowChanged();

    public final void updatePadding() {
        Rect rect = tmpRect;
        onPaddingChanged(rect);
        calculatePadding(rect);
        // The order matters: the subclass first writes its padding into the reused rect,
        // calculatePadding may then adjust it, and only the final values reach the shadow
        // delegate.
        shadowViewDelegate.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    void calculatePadding(Rect offsetRect) {
        // Empty impl
    }

    /**
     * 展示fab button
     * @param listener
     * @param fromUser
     */
    abstract void show(VisibilityListener listener, boolean fromUser);

    /**
     * 隐藏fab button
     * @param listener
     * @param fromUser
     */
    abstract void hide(VisibilityListener listener, boolean fromUser);

    public void onAttachedToWindow() {
        // The listener is needed only by subclasses that override requirePreDrawListener, since
        // the base returns false.
        if (requirePreDrawListener()) {
            ensurePreDrawListener();
            view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    public void onDetachedFromWindow() {
        if (preDrawListener != null) {
            view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            // Cleared so that a later attach creates and registers a fresh listener.
            preDrawListener = null;
        }
    }

    /**
     * 是否需要注册预绘制监听
     * @return
     */
    boolean requirePreDrawListener() {
        return false;
    }

    CircularBorderDrawable createBorderDrawable(int borderWidth, ColorStateList backgroundTint) {
        final Context context = view.getContext();
        CircularBorderDrawable borderDrawable = createShadowDrawable();
        // Four design library colors form the stroke's gradient, running from the top outer color
        // to the end outer color.
        borderDrawable.setGradientColors(
                ContextCompat.getColor(context, R.color.design_fab_stroke_top_outer_color),
                ContextCompat.getColor(context, R.color.design_fab_stroke_top_inner_color),
                ContextCompat.getColor(context, R.color.design_fab_stroke_end_inner_color),
                ContextCompat.getColor(context, R.color.design_fab_stroke_end_outer_color)
        );
        borderDrawable.setBorderWidth(borderWidth);
        borderDrawable.setBorderTint(backgroundTint);
        return borderDrawable;
    }

    /**
     * Factory hook so subclasses can supply their own drawable type.
     */
    CircularBorderDrawable createShadowDrawable() {
        return new CircularBorderDrawable();
    }

    void onViewPreDraw() {
        // Empty impl
    }

    private void ensurePreDrawListener() {
        if (preDrawListener == null) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    onViewPreDraw();
                    // Returning true lets the current frame draw.
                    return true;
                }
            };
        }
    }

    GradientDrawable createShapeDrawable() {
        GradientDrawable shapeDrawable = createGradientDrawable();
        shapeDrawable.setShape(GradientDrawable.OVAL);
        // A white oval serves as the button's base shape.
        shapeDrawable.setColor(Color.WHITE);
        return shapeDrawable;
    }

    GradientDrawable createGradientDrawable() {
        return new GradientDrawable();
    }

    /**
     * 是否显示图标
     * @return
     */
    boolean shouldShow() {
        // True when the button is shown or on its way there: hidden but animating in (showState
        // 2), or visible and not animating out (showState not 1). A visible button with showState
        // 1 gives false.
        return view.getVisibility() != View.VISIBLE
                ? (showState == 2) : (showState != 1);
    }

    /**
     * 是否正在或即将隐藏
     * @return
     */
    boolean shouldHide() {
        // Mirror of shouldShow: true when visible but animating out (1), or when not visible and
        // not animating in; a hidden button with showState 0 gives true.
        return view.getVisibility() == View.VISIBLE
                ? (showState == 1) : (showState != 2);
    }

    public interface VisibilityListener {
        void onShown();
        void onHidden();
    }
}
