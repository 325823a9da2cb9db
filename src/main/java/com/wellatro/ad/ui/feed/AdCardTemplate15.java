/*
 * Feed ad card with a sign-up form: a large image, a title, name and phone inputs, and a submit
 * button. A FormValidator over the two inputs checks them on submit and reacts to focus changes. A
 * broadcast clears it; the receiver is registered on attach and unregistered through release on
 * detach. A valid form is sent through the base class's click handler with the entered name and
 * phone, and an invalid one shows the validator's error.
 */
package com.wellatro.ad.ui.feed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.BroadcastHelper;
import unnamed.FontScaleUtil;
import unnamed.FormValidator;

public class AdCardTemplate15 extends AdBaseCardView {

    private static final String TAG = AdCardTemplate15.class.getSimpleName();

    private YdNetworkImageView largeImage;
    private EditText nameInput;
    private EditText phoneInput;
    private Button signUpButton;
    private FormValidator formHelper;

    /**
     * Kept from the constructor so register and unregister use the same context.
     */
    private Context receiverContext;

    /**
     * Any broadcast delivered to it clears the form; which broadcasts arrive is decided by
     * BroadcastHelper.register.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (formHelper != null) {
                formHelper.clear();
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (formHelper != null) {
                formHelper.onFocusChanged(v, hasFocus);
            }

            // Gaining focus reports the card's top to the card helper; losing focus only updates
            // the validator.
            if (hasFocus) {
                notifyCardTop();
            }
        }
    };

    public AdCardTemplate15(Context context) {
        super(context);
        receiverContext = context;
    }

    public AdCardTemplate15(Context context, AttributeSet attrs) {
        super(context, attrs);
        receiverContext = context;
    }

    public AdCardTemplate15(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        receiverContext = context;
    }

    @Override
    protected void initViews() {
        if (viewsInitialized) {
            return;
        }
        super.initViews();

        largeImage = (com.wellatro.news.image.YdNetworkImageView) findViewById(R.id.large_image);
        titleText.setTextSize(FontScaleUtil.unscaleFont(15f));

        float buttonTextSize = FontScaleUtil.unscaleFont(13.0f);
        nameInput = (EditText) findViewById(R.id.inputName);
        nameInput.setTextSize(buttonTextSize);
        phoneInput = (EditText) findViewById(R.id.inputPhone);
        phoneInput.setTextSize(buttonTextSize);
        formHelper = new FormValidator(nameInput, phoneInput);

        signUpButton = (Button) findViewById(R.id.signUp);
        signUpButton.setTextSize(buttonTextSize);
        signUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Hides the soft keyboard first, but only when the view's context is an Activity.
                if (getContext() != null && getContext() instanceof Activity) {
                    Activity activity = (Activity) AdCardTemplate15.this.getContext();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                    }
                }

                // Text is read before focus is cleared; clearing focus fires focusListener with
                // hasFocus false for the input that had focus.
                String name = nameInput.getText().toString();
                String phone = phoneInput.getText().toString();

                nameInput.clearFocus();
                phoneInput.clearFocus();
                if (formHelper.isValid()) {
                    // getTracker updates the shared handler to this card's ad before submitting.
                    getTracker(adData).submit(name, phone, v.getContext());
                } else {
                    formHelper.showError();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        nameInput.setOnFocusChangeListener(focusListener);
        phoneInput.setOnFocusChangeListener(focusListener);
    }

    // passes this card's top position to the card helper
    private void notifyCardTop() {
        cardHelper.onProgress(getTop(), 200L);
    }

    @Override
    protected void bindData() {
        // Bound only while the card helper reports stopped; otherwise the form and views keep
        // their previous state.
        if (cardHelper.isStopped()) {
            if (formHelper != null) {
                formHelper.reset();
            }

            if (TextUtils.isEmpty(adData.title)) {
                titleText.setVisibility(GONE);
            } else {
                titleText.setVisibility(VISIBLE);
                titleText.setText(adData.title);
            }
            // An empty buttonDesc keeps the button's current text.
            if (!TextUtils.isEmpty(adData.buttonDesc)) {
                signUpButton.setText(adData.buttonDesc);
            }
            if (!TextUtils.isEmpty(adData.getImage())) {
                loadImage(largeImage, adData.getImage(), 7);
            } else {
                largeImage.setVisibility(GONE);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // Paired with the register in onAttachedToWindow; release also runs from
        // onDetachedFromWindow in the base class.
        BroadcastHelper.unregister(receiverContext, receiver);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BroadcastHelper.register(receiverContext, receiver);
    }

    @Override
    protected int applyTagStyle() {
        // Returns white and sets no stroked background, unlike the base version.
        return getResources().getColor(R.color.ad_white);
    }

    /**
     * Left empty, so an ad without flag text gets no default tag background and no text change.
     */
    @Override
    protected void showDefaultTag() {
        //do nothing
    }
}
