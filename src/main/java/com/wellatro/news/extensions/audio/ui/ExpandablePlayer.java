/*
 * A collapsible mini audio player bar. It keeps one small icon view at child index 1 of its
 * container: a loading spinner, a paused icon, a wave or a cover image. A tap animates the
 * container's width between a measured minimum and nearly the full screen width, which shows or
 * hides the title and control buttons. Callers drive the bar through showLoading, showPlaying,
 * showPaused and stop. Button taps go to a PlaybackControl set with setCallback and are reported
 * as analytics events. Expanding queues an auto-collapse that keeps rescheduling itself until five
 * seconds pass with no taps.
 */
package com.wellatro.news.extensions.audio.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.NewsActivity;

import unnamed.LogUtils;
import unnamed.NewsItem;
import unnamed.ReportTracker;
import unnamed.ScreenUtil;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;
import unnamed.WeakHandler;

public class ExpandablePlayer extends LinearLayout {
    private final String tag = ExpandablePlayer.class.getSimpleName();
    private final String eventTag = "clickOnMiniPlayer";
    /**
     * Created in initViews and used only to post the delayed collapse checks, so nothing is
     * scheduled before inflation finishes.
     */
    private WeakHandler<Context> handler;

    // 1: idle, 2: loading, 3: playing, 4: paused
    int state;
    /**
     * The single icon view at container index 1; each show method removes or replaces the previous
     * one before adding its own.
     */
    private View loadingView;
    private Context context;
    private TextView titleView;
    /**
     * The view found by the audio_player id; icon views are added to it and its width is animated,
     * rather than this view's.
     */
    private ExpandablePlayer container;
    private Animation expandAnimation;
    private Animation shrinkAnimation;

    /**
     * No-op default until setCallback supplies a real one; playNext returns true here, so the
     * "last item" toast cannot appear with this default.
     */
    PlaybackControl playbackControl = new PlaybackControl() {

        @Override
        public boolean playNext() {
            return true;
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void powerOff() {
        }
    };

    /**
     * Taken from the container's measured width on the first tap, while collapsed; ExpandAnimation
     * never sets the width below this value.
     */
    int minWidth = 0;

    /**
     * Keeps a second collapse runnable from being queued while one is still pending.
     */
    private boolean collapseScheduled = false;

    private final long collapseDelay = 5 * 1000;
    /**
     * In milliseconds: a tap within 100 ms after lastCheckTime does not count as a new
     * interaction.
     */
    private final long touchSlop = 100;

    /**
     * Wall-clock milliseconds, written on the UI thread by every tap and read by the delayed
     * collapse runnable.
     */
    private volatile long lastInteractionTime;
    private volatile long lastCheckTime;
    private ImageView playButton;
    private ImageView pauseButton;
    private ImageView nextButton;
    private ImageView powerOffButton;
    private View placeholder;

    /**
     * Width the bar grows to when expanding: screen width minus two margins of 15 scaled pixels,
     * e.g. 1080 − 2×45 = 990 at scaledDensity 3.
     */
    int collapsedWidth;
    private LinearLayout.LayoutParams params = null;

    /**
     * Swaps in the cover image and controls when the expand animation starts, so they are visible
     * while the width grows.
     */
    private Animation.AnimationListener expandListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            applyExpanded(true);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    private String imageUrl;
    private String titleText;

    /**
     * When shrinking while playing (state 3), the wave replaces the cover. Otherwise showPaused
     * re-adds the paused icon from the stored details; this works because shrink clears expanded
     * before the animation starts.
     */
    private Animation.AnimationListener shrinkListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (state == 3) {
                applyExpanded(false);
            } else {
                showPaused(docId, imageUrl, titleText, columnId);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Set by showPlaying and showPaused; read by the title click intent and by the shrink
     * listener.
     */
    private String docId;
    private String columnId;

    /**
     * Logical expanded state; shrink clears it before animating, expand sets it after starting,
     * and applyExpanded overwrites it.
     */
    private boolean expanded = false;

    public ExpandablePlayer(Context context) {
        super(context, null);
        this.context = context;
    }

    public ExpandablePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandablePlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Binds child views and their listeners; it needs the inflated layout, so it runs from
     * onFinishInflate.
     */
    private void initViews() {
        handler = new WeakHandler<Context>(context) {
            @Override
            protected void onMessage(Message msg, Context context) {
                super.handleMessage(msg);
            }
        };
        container = (ExpandablePlayer) findViewById(R.id.audio_player);
        titleView = (TextView) findViewById(R.id.title);
        playButton = (ImageView) findViewById(R.id.btnCtrlPlay);
        pauseButton = (ImageView) findViewById(R.id.btnCtrlPause);
        nextButton = (ImageView) findViewById(R.id.btnNext);
        powerOffButton = (ImageView) findViewById(R.id.btnPowerOff);
        placeholder = findViewById(R.id.placeholder);
        container.setOnClickListener(new ExpandClickListener());
        collapsedWidth = ScreenUtil.getScreenWidth();
        // Example: scaledDensity 3 gives 45 px per side.
        int sc = (int) (HipuApplication.getInstanceApplication().getResources().getDisplayMetrics().scaledDensity * 15);
        collapsedWidth -= (sc + sc);

        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                lastInteractionTime = now();
                // Pause acts only while playing; in any other state the tap just records the
                // interaction time.
                if (state == 3) {
                    playbackControl.pause();
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    UserActionReporter.reportActionWord(102, 41, 0, null);
                    ReportTracker.reportEvent(context, eventTag, "pause");
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                lastInteractionTime = now();
                // Resume acts only while paused (state 4).
                if (state == 4) {
                    playbackControl.resume();
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    UserActionReporter.reportActionWord(103, 41, 0, null);
                    ReportTracker.reportEvent(context, eventTag, "play");
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                lastInteractionTime = now();
                // The toast appears only when the callback reports no next item; the report that
                // follows is sent either way.
                if (!playbackControl.playNext()) {
                    ToastUtils.showToast(HipuApplication.getInstanceApplication().getString(R.string.play_tip_last), false);
                }
                UserActionReporter.reportActionWord(104, 41, 0, null);
                ReportTracker.reportEvent(context, eventTag, "next");
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        powerOffButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                lastInteractionTime = now();
                // The bar's own state is left unchanged here; it is hidden only when stop() is
                // called.
                playbackControl.powerOff();
                UserActionReporter.reportActionWord(106, 41, 0, null);
                ReportTracker.reportEvent(context, eventTag, "powerOff");
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                lastInteractionTime = now();
                // Opens the article for the current docId; the column extras are added only when a
                // columnId is set, with position −1.
                Intent intent = new Intent(getContext(), NewsActivity.class);
                intent.putExtra("docid", docId);
                intent.putExtra("pageType", NewsItem.ItemType.Audio);
                intent.putExtra("source_type", 23);
                if (!TextUtils.isEmpty(columnId)) {
                    intent.putExtra("paid_fm_column_id", columnId);
                    intent.putExtra("paid_fm_column_pos", -1);
                }
                getContext().startActivity(intent);
                ReportTracker.reportEvent(context, eventTag, "clickTitle");
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Called on every animation frame. Only the paused state shows the play button; every other
     * state shows pause.
     */
    private void setControlButtonStatus(boolean shown) {
        int status = shown ? View.VISIBLE : View.GONE;
        titleView.setVisibility(status);

        if (shown) {
            // Play button status should according to player state;
            if (state == 4) {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }
        } else {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }

        nextButton.setVisibility(status);
        powerOffButton.setVisibility(status);
        placeholder.setVisibility(status);
    }

    /**
     * Clears expanded before animating so that shrinkListener's showPaused path, which acts only
     * when collapsed, adds the icon. The 300 ms animation is built once and reused.
     */
    private void shrink() {
        expanded = false;
        if (shrinkAnimation == null) {
            shrinkAnimation = new ExpandAnimation(container, collapsedWidth, false);
            shrinkAnimation.setDuration(300);
            shrinkAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            shrinkAnimation.setAnimationListener(shrinkListener);
        }
        startAnimation(shrinkAnimation);
    }

    private void expand() {
        if (expandAnimation == null) {
            expandAnimation = new ExpandAnimation(container, collapsedWidth, true);
            expandAnimation.setDuration(300);
            expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            expandAnimation.setAnimationListener(expandListener);
        }
        startAnimation(expandAnimation);
        expanded = true;

        // The baseline is the current interaction time, so the tap that caused this expansion does
        // not count as later activity.
        if (!collapseScheduled) {
            lastCheckTime = lastInteractionTime;
            scheduleCollapse(collapseDelay);
        }

    }

    private long now() {
        return System.currentTimeMillis();
    }

    private boolean canCollapse() {
        return true;
    }

    private boolean hasUserInteracted() {
        // Example: lastCheckTime 1000, last tap 1050 gives false; a tap at 1200 gives true.
        return !(lastInteractionTime <= lastCheckTime + touchSlop);
    }

    /**
     * Each run either reschedules for the time left after the latest tap or collapses and clears
     * the pending flag.
     */
    private void scheduleCollapse(long sleepTime) {
        LogUtils.d2(tag, "sleepTime will be " + sleepTime / 1000);
        collapseScheduled = true;

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasUserInteracted()) {
                        LogUtils.d2(tag, "actionAfterExtend, " + (now() - lastInteractionTime) / 1000);
                        lastCheckTime = lastInteractionTime;
                        // Example: last tap 2 s ago gives a 3000 ms delay. A negative delay is
                        // treated by Handler as zero, so the check runs as soon as possible.
                        scheduleCollapse(collapseDelay - (now() - lastInteractionTime));
                        return;
                    }

                    if (canCollapse()) {
                        collapse();
                        collapseScheduled = false;
                    }

                }
            }, sleepTime);
        }
    }

    /**
     * A cached square of 40 scaled pixels (120 px at scaledDensity 3), centered with zero margins,
     * shared by every icon view.
     */
    private LinearLayout.LayoutParams getParams() {
        if (params != null) {
            return params;
        }

        android.app.Application app = HipuApplication.getInstanceApplication();
        Resources res = app.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        int side = (int) (40 * dm.scaledDensity);
        int margin = (int) (0 * dm.scaledDensity);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
        lp.gravity = Gravity.CENTER;
        lp.bottomMargin = lp.rightMargin = margin;
        params = lp;
        return params;
    }

    /**
     * Cancels the spinner animation and stops a wave's redraw loop before detaching, so a removed
     * WaveView stops re-posting frames.
     */
    private void removeLoadingView() {
        if (loadingView != null) {
            loadingView.setAnimation(null);
            if (loadingView instanceof WaveView) {
                ((WaveView) loadingView).stop();
            }
            container.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * The spinner makes one turn every 1.5 s around its center and repeats without end. When
     * expanded, the old view is only detached; when collapsed, it is fully removed and the bar is
     * shown.
     */
    public void showLoading() {
        state = 2;
        RotateAnimation loadingAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setDuration(1500);
        if (expanded) {
            container.removeView(loadingView);
        } else {
            removeLoadingView();
            container.setVisibility(View.VISIBLE);
        }

        loadingView = new ImageView(context);
        setBackgroundRes(loadingView, R.drawable.fm_loading);
        container.addView(loadingView, 1, getParams());
        loadingView.startAnimation(loadingAnimation);
    }

    /**
     * Stores the item details for later expand and shrink. The paused icon is swapped in only
     * while collapsed; when expanded, the cover image managed by applyExpanded stays.
     */
    public void showPaused(String docId, String images, String titleValue, String columnId) {
        this.imageUrl = images;
        this.titleText = titleValue;
        this.docId = docId;
        this.columnId = columnId;

        state = 4;
        if (!expanded) {
            removeLoadingView();
            container.setVisibility(View.VISIBLE);
            loadingView = new ImageView(context);
            setBackgroundRes(loadingView, R.drawable.fm_paused);
            container.addView(loadingView, 1, getParams());
        }
    }

    /**
     * With true and a non-empty URL, the cover is replaced only when its URL differs; if the image
     * is unchanged, the title and buttons are left as they are. With false, or with no URL, the
     * wave is shown instead.
     */
    private void applyExpanded(boolean expanded) {
        container.setVisibility(View.VISIBLE);
        this.expanded = expanded;
        if (expanded && !TextUtils.isEmpty(imageUrl)) {
            if (isImageChanged(loadingView, imageUrl)) {
                removeLoadingView();
                if (state == 4 || state == 3) {
                    loadingView = new YdNetworkImageView(context);
                    ((YdNetworkImageView) loadingView).setImageUrl(imageUrl, 4, imageUrl.startsWith("http"), true);
                    container.addView(loadingView, 1, getParams());

                    titleView.setText(titleText);

                    boolean isPlaying = state == 3;
                    if (!isPlaying) {
                        pauseButton.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                    } else {
                        pauseButton.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            removeLoadingView();
            showWave();
        }
    }

    /**
     * True when the current icon is not a network image or shows a different URL; TextUtils.equals
     * treats two nulls as equal.
     */
    private boolean isImageChanged(View loadingView, String imageUrl) {
        if (loadingView == null || !(loadingView instanceof YdNetworkImageView)) {
            return true;
        }
        String oldImgUrl = ((YdNetworkImageView) loadingView).getImageUrl();
        if (TextUtils.equals(oldImgUrl, imageUrl))
            return false;
        return true;
    }

    /**
     * While expanded, the cover is refreshed through applyExpanded; while collapsed, the wave
     * replaces the current icon.
     */
    public void showPlaying(String docId, String images, String titleValue, String columnId) {
        this.imageUrl = images;
        this.titleText = titleValue;
        this.docId = docId;
        this.columnId = columnId;
        state = 3;
        if (expanded) {
            applyExpanded(true);
        } else {
            removeLoadingView();
            showWave();
        }
    }

    /**
     * A new WaveView starts at level 0.3, not 0, so animateLevel sets 0.5 at once instead of
     * running its stepping thread.
     */
    private void showWave() {
        container.setVisibility(View.VISIBLE);
        loadingView = new WaveView(context);
        setBackgroundRes(loadingView, R.drawable.fm_quan);
        container.addView(loadingView, 1, getParams());
        ((WaveView) loadingView).start();
        ((WaveView) loadingView).animateLevel(0.5f, 1000);
    }

    /**
     * Returns to idle (state 1) and hides the bar; the next show call makes it visible again.
     */
    public void stop() {
        state = 1;
        removeLoadingView();
        container.setVisibility(View.GONE);
        expanded = false;
        titleText = null;
        docId = null;
        imageUrl = null;
    }

    /**
     * Before Lollipop the padding is saved and restored around setBackgroundResource, which can
     * replace it with the drawable's padding. The array is stored in top, left, right, bottom
     * order and restored in left, top, right, bottom order.
     */
    private static void setBackgroundRes(final View v, int resId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int[] padding = {v.getPaddingTop(), v.getPaddingLeft(), v.getPaddingRight(), v.getPaddingBottom()};
            v.setBackgroundResource(resId);
            v.setPadding(padding[1], padding[0], padding[2], padding[3]);
        } else {
            v.setBackgroundResource(resId);
        }
    }

    /**
     * A null callback is ignored, so the previous one stays.
     */
    public void setCallback(PlaybackControl cb) {
        if (cb != null)
            playbackControl = cb;
    }

    public interface PlaybackControl {
        // Returns false when there is no next item to play.
        boolean playNext();

        void resume();

        void powerOff();

        void pause();
    }

    /**
     * clearAnimation cancels a running width animation, so a tap during one reverses direction
     * based on the expanded flag.
     */
    class ExpandClickListener implements OnClickListener {
        @Override
        public final void onClick(View v) {
            lastInteractionTime = now();
            clearAnimation();

            if (minWidth == 0)
                minWidth = container.getMeasuredWidth();

            if (!expanded) {
                expand();
                ReportTracker.reportEvent(context, eventTag, "expand");
            } else {
                shrink();
                ReportTracker.reportEvent(context, eventTag, "shrink");
            }
        }
    }

    public void collapse() {
        if (expanded)
            shrink();
    }

    /**
     * Animates the target's layout width between 0 and targetWidth; values at or below minWidth
     * are clamped to it and hide the controls.
     */
    class ExpandAnimation extends Animation {
        private View target;
        private int targetWidth;
        private boolean expanding;

        public ExpandAnimation(View target, int width, boolean expand) {
            this.target = target;
            targetWidth = width;
            expanding = expand;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {

            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Example: targetWidth 990 at interpolatedTime 0.5 gives 495. With minWidth 150, a
            // value of 100 becomes 150 and the controls are hidden.
            int changedWidth;
            if (expanding) {
                changedWidth = (int) (targetWidth * interpolatedTime);
            } else {
                changedWidth = (int) (targetWidth * (1 - interpolatedTime));
            }

            if (changedWidth > minWidth) {
                target.getLayoutParams().width = changedWidth;
                setControlButtonStatus(true);
            } else {
                target.getLayoutParams().width = minWidth;
                setControlButtonStatus(false);
            }
            target.requestLayout();
            // Keeps the bar visible in case it was hidden by stop() while the animation ran.
            if (target.getVisibility() == View.GONE) {
                target.setVisibility(View.VISIBLE);
            }
        }

    }
}
