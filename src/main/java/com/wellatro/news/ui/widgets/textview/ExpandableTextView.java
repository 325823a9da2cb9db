package com.wellatro.news.ui.widgets.textview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;

@NBSInstrumented
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = ExpandableTextView.class.getSimpleName();

    /**
     * The maximum number of lines to show in the collapsed state.
     */
    private int maxLines;

    /**
     * The duration of the expand animation.
     */
    private int animationDuration;


    /**
     * The initial text read from the layout attributes.
     */
    private String rawText;

    /**
     * Whether a click toggles the expanded/collapsed state.
     */
    private boolean clickEnabled = true;

    /**
     * Boolean for storing the collapsed state.
     */
    private boolean collapsed = true;

    /**
     * The height of the content when in the collapsed state.
     */
    private int collapsedHeight;

    /**
     * The height of the content when in the expanded state.
     */
    private int fullHeight;

    /**
     * Boolean for storing if an animation is already in progress.
     */
    private boolean animating;

    /**
     * The start alpha of the expand/collapse animation.
     */
    private float alphaValue;

    /**
     * The drawable shown when in the collapsed state, offering to expand.
     */
    private Drawable expandDrawable;

    /**
     * The drawable shown when in the expanded state, offering to collapse.
     */
    private Drawable collapseDrawable;

    /**
     * Listener for callbacks on state change.
     */
    private OnExpandStateChangeListener expandStateListener;

    /**
     * SparseBooleanArray for storing the state of the collapsed/expanded state of list items
     * in getView().
     */
    private SparseBooleanArray collapseStates;

    /**
     * Whether the toggle button is shown.
     */
    private boolean toggleEnabled;

    private int textColor;
    private float textSize;

    /**
     * Set when the text changed and the view has to be measured again.
     */
    private boolean needsMeasure;

    /**
     * Stores the layout position of the expanded/collapsed view for use with collapseStates
     */
    private int position;

    /**
     * The height offset (margin + padding) between this view and the TextView, used to calculate
     * the TextView's max height while an animation runs.
     */
    private int heightOffset;

    protected ImageButton toggleButton;
    protected TextView contentText;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    /**
     * Starts an expand or collapse animation from the current height. The collapsed flag flips
     * only when the animation ends.
     */
    @Override
    public void onClick(final View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (!clickEnabled || fullHeight == 0) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }

        // Ends a running animation first, so its end callback updates the state before the
        // direction is chosen.
        clearAnimation();

        // While this is true, onInterceptTouchEvent takes all touches away from the children.
        animating = true;

        // Expand/collapse animation
        Animation animation;
        if (!collapsed) {
            animation = new ExpandAnimation(this, getHeight(), collapsedHeight);
        } else {
            // Grows by the hidden part of the text. For example, a view of 200 with text of 150
            // and a full text height of 400 targets 450.
            animation = new ExpandAnimation(this, getHeight(), getHeight() + fullHeight - contentText.getHeight());
        }
        // Keeps the final frame applied after the animation ends.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                applyAlphaAnimation(contentText, alphaValue);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                animating = false;
                collapsed = !collapsed;
                if (collapseStates != null) {
                    // Records the new state under this list position, so recycled rows can restore
                    // it in setText.
                    collapseStates.put(position, collapsed);
                }
                toggleButton.setImageDrawable(collapsed ? expandDrawable : collapseDrawable);
                if (expandStateListener != null) {
                    expandStateListener.onExpandStateChanged(contentText, !collapsed);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Cancels any running animation before starting the new one.
        clearAnimation();
        startAnimation(animation);
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return animating;
    }

    @Override
    protected void onFinishInflate() {
        findViews();
    }

    /**
     * The full measurement runs only after setText has set needsMeasure. Otherwise the last
     * maxLines and button visibility are kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only re-evaluate the layout after the text changed; otherwise measure normally.
        if (!needsMeasure || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Setup with optimistic case
        // i.e. Everything fits. No button needed
        needsMeasure = false;
        fullHeight = 0;
        toggleButton.setVisibility(View.GONE);
        // Measures first without a line limit to get the real line count. If it fits in maxLines,
        // the toggle button stays hidden.
        contentText.setMaxLines(Integer.MAX_VALUE);


        // Measure
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentText.getLineCount() <= maxLines) {
            return;
        }
        // Taken after the unlimited measure, when the layout holds every line. getTextHeight needs
        // that layout.
        fullHeight = getTextHeight(contentText);

        if (collapsed) {
            contentText.setMaxLines(maxLines);
        }
        if (toggleEnabled) {
            toggleButton.setVisibility(View.VISIBLE);
        }

        // Re-measure with new setup
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (collapsed) {
            // Gets the margin and padding values around the TextView
            contentText.post(new Runnable() {
                @Override
                public void run() {
                    heightOffset = getHeight() - contentText.getHeight();
                }
            });

            // The measured height with the maxLines limit applied. This is the target when
            // collapsing.
            collapsedHeight = getMeasuredHeight();
        }
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        expandStateListener = listener;
    }

    /**
     * Sets the text to be displayed and prepares the text to be expanded and collapsed.
     * The view is hidden when the text is empty.
     *
     * @param text The text to display in the TextView
     */
    public void setText(CharSequence text) {
        // Forces onMeasure to re-check whether the text overflows maxLines.
        needsMeasure = true;
        contentText.setText(text);
        if (TextUtils.isEmpty(text)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the text to be displayed and prepares the text to be expanded and collapsed. The given
     * {@code SparseBooleanArray} keeps the expand/collapse state of recycled list items.
     *
     * @param text             The text to display in the TextView
     * @param collapseStateMap The SparseBooleanArray that stores the expand/collapse state
     * @param position         The current position in the list
     */
    public void setText(CharSequence text, SparseBooleanArray collapseStateMap, int position) {
        collapseStates = collapseStateMap;
        this.position = position;
        // Positions with no stored state default to collapsed.
        boolean isCollapsed = collapseStateMap.get(position, true);
        // Stops any animation left over on a recycled view before its state is replaced.
        clearAnimation();
        collapsed = isCollapsed;
        toggleButton.setImageDrawable(collapsed ? expandDrawable : collapseDrawable);
        setText(text);
        // ExpandAnimation writes a fixed height into the layout params. Resetting to WRAP_CONTENT
        // lets the new text size the view.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    /**
     * Returns the text displayed in the TextView
     */
    public CharSequence getText() {
        return contentText == null ? "" : contentText.getText();
    }


    /**
     * Inflates the layout and reads the attributes.
     */
    private void initAttributes(AttributeSet attrs) {
        // Attaches the inflated children to this layout. The child views are looked up later, in
        // onFinishInflate.
        LayoutInflater.from(getContext()).inflate(R.layout.expandable_textview, this, true);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // The defaults are 8 lines, 300 ms, 0.7 alpha, a 30px text size, and the toggle enabled.
        maxLines = typedArray.getInt(R.styleable.ExpandableTextView_etv_lines, 8);
        animationDuration = typedArray.getInt(R.styleable.ExpandableTextView_etv_ms_duration, 300);
        alphaValue = typedArray.getFloat(R.styleable.ExpandableTextView_etv_opacity, 0.7f);
        expandDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_etv_open_drawable);
        collapseDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_etv_shut_drawable);
        rawText = typedArray.getString(R.styleable.ExpandableTextView_etv_text);
        textColor = typedArray.getColor(R.styleable.ExpandableTextView_etv_text_color,
                Color.BLACK);
        textSize = typedArray.getDimensionPixelSize(R.styleable.ExpandableTextView_etv_text_size, 30);
        toggleEnabled = typedArray.getBoolean(R.styleable.ExpandableTextView_etv_toggle, true);
        setOnClickListener(this);
        if (expandDrawable == null) {
            expandDrawable = getDrawableCompat(getContext(), R.drawable.video_introduce_down);
        }

        if (collapseDrawable == null) {
            collapseDrawable = getDrawableCompat(getContext(), R.drawable.video_introduce_up);
        }

        typedArray.recycle();

        setOrientation(LinearLayout.VERTICAL);
        // Stays hidden until setText supplies text that is not empty.
        setVisibility(GONE);
    }

    /**
     * Finds all of the required sub views.
     */
    private void findViews() {
        contentText = (TextView) findViewById(R.id.expandable_text);
        contentText.setText(rawText);
        contentText.setTextColor(textColor);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        toggleButton = (ImageButton) findViewById(R.id.expand_collapse);
        toggleButton.setImageDrawable(collapsed ? expandDrawable : collapseDrawable);
        toggleButton.setVisibility(toggleEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Simple accessor to determine if the TextView is collapsed.
     *
     * @return True if the text is collapsed
     */
    public boolean getCollapsed() {
        return collapsed;
    }

    public interface OnExpandStateChangeListener {
        /**
         * Called when the expand/collapse animation has been finished
         *
         * @param textView   - TextView being expanded/collapsed
         * @param isExpanded - true if the TextView has been expanded
         */
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    private static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void applyAlphaAnimation(View view, float alpha) {
        if (isHoneycomb()) {
            view.setAlpha(alpha);
        } else {
            // Before API 11, a zero-length AlphaAnimation with fillAfter holds the view at this
            // alpha.
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableCompat(Context context, int resourceId) {
        Resources resources = context.getResources();
        return isLollipop() ? resources.getDrawable(resourceId, context.getTheme()) : resources.getDrawable(resourceId);
    }

    /**
     * Returns the height of the full text including the compound paddings.
     *
     * @param textView - The TextView to be sized
     * @return The height in pixels of the text view
     */
    private static int getTextHeight(TextView textView) {
        // The top of the line after the last one is the total text height. The layout must already
        // exist, so this can only be used after a measure.
        return textView.getLayout().getLineTop(textView.getLineCount())
                + (textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom());
    }

    /**
     * An Animation that either expands or collapses the TextView by the desired amount.
     */
    class ExpandAnimation extends Animation {
        private final int startHeight;
        private final int endHeight;
        private final View view;

        public ExpandAnimation(View view, int startHeight, int endHeight) {
            this.view = view;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animationDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear interpolation. For example, going from 200 to 450 at time 0.5 gives 325.
            int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            // Limits the text to the view height minus its margins and padding, so the text cuts
            // off as the view shrinks.
            contentText.setMaxHeight(newHeight - heightOffset);
            // The alpha ramps from alphaValue up to 1. Nothing is applied when it is already 1.
            if (Float.compare(alphaValue, 1f) != 0) {
                applyAlphaAnimation(contentText, alphaValue + (1f - alphaValue) * interpolatedTime);
            }
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

}
