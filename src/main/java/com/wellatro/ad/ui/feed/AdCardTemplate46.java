/*
 * Call ad card with a large image and a call button. initViews finds the button, its source label
 * and the image. bindData loads the image and labels the button. onClick routes the call button by
 * button type and sends any other view to the base click handling.
 */
package com.wellatro.ad.ui.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.news.image.YdRatioImageView;

import java.util.UUID;

import unnamed.AdActionHelper;
import unnamed.FontScaleUtil;

@NBSInstrumented
public class AdCardTemplate46 extends AdBaseCardView {

    private TextView callButton = null;
    private YdRatioImageView image;

    public AdCardTemplate46(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdCardTemplate46(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdCardTemplate46(Context context) {
        this(context, null);
    }

    @Override
    protected void initViews() {
        if (viewsInitialized) {
            return;
        }

        super.initViews();

        callButton = (TextView) findViewById(R.id.call);
        // Points the inherited source label at this layout's call_source view.
        sourceText = (TextView) findViewById(R.id.call_source);

        image = (YdRatioImageView) findViewById(R.id.large_image);
        callButton.setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        // adData is read without a null check, so binding requires a card to be set.
        image.setImageUrl(adData.getImage(), 1, true);
        // Uses the ad's button name, or the default call string when that name is empty.
        if (!TextUtils.isEmpty(adData.buttonName)) {
            callButton.setText(adData.buttonName);
        } else {
            callButton.setText(R.string.ad_call);
        }
    }

    /**
     * The tag on this card uses the white ad color.
     */
    @Override
    protected int applyTagStyle() {
        return getResources().getColor(R.color.ad_white);
    }

    @Override
    protected void showDefaultTag() {
        tagText.setText(R.string.content_ad_text);
        tagText.setTextSize(FontScaleUtil.unscaleFont(8));
    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v,this);
        if (v.getId() == R.id.call) {
            // Button type 3 starts a call through the ad's tracker. Type 0 reports a call click
            // with a random id and then opens the ad. Other types do nothing.
            if (adData.buttonType == 3) {
                getTracker(adData).handleCall(v.getContext());
            } else if (adData.buttonType == 0) {
                AdActionHelper.reportCallClick(adData, null, null, UUID.randomUUID().toString());
                handleClick();
            }
        } else {
            handleClick();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
