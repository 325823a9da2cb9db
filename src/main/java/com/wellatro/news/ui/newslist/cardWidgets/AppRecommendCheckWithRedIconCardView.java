package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.wellatro.news.R;

import unnamed.FontScaleUtil;

/**
 * Check card whose update indicator is a red number badge, hidden with a zoom-out animation when
 * the card is tapped.
 */
public class AppRecommendCheckWithRedIconCardView extends AppRecommendCheckBaseCardView {
    private TextView updateNumberText;

    public AppRecommendCheckWithRedIconCardView(Context context) {
        super(context);
    }

    public AppRecommendCheckWithRedIconCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppRecommendCheckWithRedIconCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void inflateLayout() {
        inflater.inflate(R.layout.card_app_recommend_check_with_red_icon, this);
    }

    @Override
    public void bindSubViews() {
        updateNumberText = (TextView) findViewById(R.id.update_number);
        setOnClickListener(this);
    }

    @Override
    public void bindCardContent() {
        // A card already marked updated shows no badge; otherwise updateNumber is shown at size
        // 12.
        if (appInfo.hasUpdate) {
            updateNumberText.setVisibility(View.GONE);
        } else {
            updateNumberText.setVisibility(View.VISIBLE);
            updateNumberText.setTextSize(FontScaleUtil.unscaleFont(12.0F));
            updateNumberText.setText(appInfo.updateNumber);
        }
    }

    @Override
    public void updateActionButton() {
        if (updateNumberText != null) {
            hideWithAnimation(updateNumberText,  -1);
        }
    }

    /**
     * Returns early if the view is already GONE, so repeated taps don't replay the animation; a
     * negative duration keeps the duration from the zoom_out resource.
     */
    private void hideWithAnimation(View view, int duration) {
        if (view.getVisibility() == GONE) {
            return;
        }
        view.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.zoom_out);
        if (duration >= 0) {
            animation.setDuration(duration);
        }
        view.startAnimation(animation);
    }

}
