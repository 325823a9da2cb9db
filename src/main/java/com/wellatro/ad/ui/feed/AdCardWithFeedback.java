/*
 * Base for ad cards with a feedback toggle that opens a dislike popup. initViews wires the
 * btnToggle view if the layout has one. onClick routes toggle taps to the popup, and other taps
 * either close an open popup or open the ad. A submitted or dismissed dislike marks the ad as
 * deleted in AdImpressionManager and tells cardHelper the ad changed. The popup is also closed
 * when the card leaves the window.
 */
package com.wellatro.ad.ui.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import com.wellatro.ad.R;

import unnamed.AdActionHelper;
import unnamed.CardItem;
import unnamed.AdDislikeHelper;
import unnamed.AdImpressionManager;
import unnamed.PlaybackController;
import unnamed.PopupWindowManager;

@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
public abstract class AdCardWithFeedback extends AdBaseCardView implements View.OnClickListener {
    protected View feedbackToggle = null;
    // Stores the caller's flag, which is not passed on to the parent (see setItemData).
    protected boolean feedbackEnabled = false;

    // Checked by dismissFeedbackPopup and by subclass click handling. The popup built in
    // showFeedbackPopup is a local AdDislikeHelper, not this field.
    PopupWindow feedbackPopup = null;

    public AdCardWithFeedback(Context context) {
        this(context, null);
    }

    public AdCardWithFeedback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected AdCardWithFeedback(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (feedbackPopup != null) {
            dismissFeedbackPopup();
        }
    }

    /**
     * 初始化公用的视图(子类方法中需添加具体实现)
     */
    @Override
    protected void initViews() {
        super.initViews();
        feedbackToggle = findViewById(R.id.btnToggle);

        if (feedbackToggle != null) {
            // 隐藏或显示反馈按钮
            feedbackToggle.setVisibility(cardHelper.isPlaying() ? View.VISIBLE : View.INVISIBLE);
        }

        if (feedbackToggle != null) {
            feedbackToggle.setOnClickListener(this);
        }
    }

    @Override
    public void setItemData(PlaybackController playbackController, int position, CardItem cardData, boolean isMarkedAsRead, boolean feedbackEnabled) {
        // The parent always receives false for feedbackEnabled. The real value is kept only in
        // this class's field.
        super.setItemData(playbackController, position, cardData, isMarkedAsRead, false);
        this.feedbackEnabled = feedbackEnabled;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnToggle) {
            showFeedbackPopup(feedbackToggle.getRootView(), findViewById(R.id.btnToggle));
        } else {
            if (feedbackPopup != null && feedbackPopup.isShowing()) {
                dismissFeedbackPopup();
            } else {
                handleClick();
            }
        }
    }

    protected void onDislikeSubmitted() {
        // Records the ad id as deleted before notifying cardHelper, so the change handling sees it
        // as removed.
        AdImpressionManager.getInstance().addDeletedAd(adData.getAid());
        cardHelper.onAdChanged(adData);
    }

    protected void showFeedbackPopup(View parentView, View anchorView) {
        AdDislikeHelper popup = new AdDislikeHelper(context, adData);
        popup.setDismissListener(new AdDislikeHelper.DismissListener() {
            @Override
            public void onDismiss(boolean isSubmitted) {
                // Runs on any dismiss, submitted or not, so closing the popup also marks the ad as
                // deleted and notifies the cardHelper.
                onDislikeSubmitted();
            }
        }).setReasonListener(new AdDislikeHelper.ReasonListener() {
            @Override
            public void onReason(String ok) {
                // An empty or null reason is ignored. A non-empty one is stored as
                // adData.sessionId before the feedback report.
                if (!TextUtils.isEmpty(ok)) {
                    adData.sessionId = ok;
                    AdActionHelper.reportFeedback(adData);
                }
            }
        });
        popup.show(parentView, anchorView);
    }

    protected void dismissFeedbackPopup() {
        if (feedbackPopup != null) {
            if (feedbackPopup.isShowing()) {
                feedbackPopup.dismiss();
            }
            // The field is cleared even when the popup was not showing, and the popup manager is
            // then told that no popup is showing.
            feedbackPopup = null;
            PopupWindowManager.show(null);
        }
    }
}
