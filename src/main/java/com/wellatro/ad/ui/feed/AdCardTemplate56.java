/*
 * Shows an ad card with up to three images and a call button, relying on AdBaseCardView to inflate
 * the views and supply adData and sourceText. initViews finds the views once. bindData fills the
 * images and the button label from adData. onClick sends taps on the call button down a path
 * chosen by adData.buttonType, and sends every other tap to the shared click handling.
 */
package com.wellatro.ad.ui.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.wellatro.ad.R;
import com.wellatro.news.image.YdRatioImageView;

import java.util.UUID;

import unnamed.AdActionHelper;
import unnamed.FontScaleUtil;

@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
public class AdCardTemplate56 extends AdBaseCardView {
    // Set in initViews; the card also registers itself as this view's click listener, so call taps
    // arrive in onClick.
    private TextView callButton = null;
    // Fixed at three slots, filled in layout order from news_img1 to news_img3.
    private YdRatioImageView[] imageViews = new YdRatioImageView[3];

    public AdCardTemplate56(Context context) {
        this(context, null);
    }

    public AdCardTemplate56(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdCardTemplate56(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        // The viewsInitialized guard makes repeated calls cheap and keeps listeners from being
        // attached twice.
        if (!viewsInitialized) {
            super.initViews();
            callButton = (TextView) findViewById(R.id.call);
            sourceText = (TextView) findViewById(R.id.call_source);
            imageViews[0] = (YdRatioImageView) findViewById(R.id.news_img1);
            imageViews[1] = (YdRatioImageView) findViewById(R.id.news_img2);
            imageViews[2] = (YdRatioImageView) findViewById(R.id.news_img3);
            callButton.setOnClickListener(this);
        }
    }

    @Override
    protected void bindData() {
        // Loads only slots that have a URL. With two URLs, slot 2 is never touched and keeps
        // whatever it showed before.
        for (int i = 0; i < 3; i++) {
            if (i < adData.imageUrls.length) {
                imageViews[i].setImageUrl(adData.imageUrls[i], 1, true);
            }
        }
        // An empty or null buttonName falls back to the ad_call string resource.
        if (!TextUtils.isEmpty(adData.buttonName)) {
            callButton.setText(adData.buttonName);
        } else {
            callButton.setText(R.string.ad_call);
        }
    }

    @Override
    protected int applyTagStyle() {
        return getResources().getColor(R.color.ad_white);
    }

    @Override
    protected void showDefaultTag() {
        tagText.setText(R.string.content_ad_text);
        // The size is passed through unscaleFont, so the tag is not meant to follow the user's
        // font scale the way normal text does.
        tagText.setTextSize(FontScaleUtil.unscaleFont(8.0F));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.call) {
            // On the call button, type 3 goes to the tracker's call handling, and type 0 reports a
            // call action with a fresh UUID and then opens the ad. Any other type does nothing.
            if (adData.buttonType == 3) {
                getTracker(adData).handleCall(view.getContext());
            } else if (adData.buttonType == 0) {
                AdActionHelper.reportCallAction(adData, null, null, UUID.randomUUID().toString());
                handleClick();
            }
        } else {
            handleClick();
        }
    }
}
