package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;

import unnamed.FontScaleUtil;
import unnamed.ViewAnimHelper;

/**
 * Check card whose update indicator is a count text, hidden by sliding it out to the right when
 * the card is tapped.
 */
public class AppRecommendCheckCardView extends AppRecommendCheckBaseCardView {
    private TextView updateCountText;

    public AppRecommendCheckCardView(Context context) {
        super(context);
    }

    public AppRecommendCheckCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppRecommendCheckCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void inflateLayout() {
        inflater.inflate(R.layout.card_app_recommend_check, this);
    }

    @Override
    public void bindSubViews() {
        // The whole card is the click target, so any tap reaches the base onClick.
        updateCountText = (TextView) findViewById(R.id.app_update_count);
        setOnClickListener(this);
    }

    @Override
    public void bindCardContent() {
        // A card already marked updated shows no count; otherwise updateQuantity is shown at size
        // 12.
        if (appInfo.hasUpdate) {
            updateCountText.setVisibility(View.GONE);
        } else {
            updateCountText.setVisibility(View.VISIBLE);
            updateCountText.setTextSize(FontScaleUtil.unscaleFont(12.0F));
            updateCountText.setText(appInfo.updateQuantity);
        }
    }

    @Override
    public void updateActionButton() {
        if (updateCountText != null) {
            // Passes -1 as the duration argument; it runs on every tap, even when the count is
            // already hidden.
            ViewAnimHelper.slideOutRight(updateCountText, -1, null);
        }
    }
}
