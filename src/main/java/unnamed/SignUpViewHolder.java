/*
 * Adds a sign-up form (name, phone, button) to the activity ad and removes the parent's
 * tap-to-open-web behaviour. A tap on sign-up hides the keyboard, reads both inputs, and either
 * submits them through the click handler or shows validation errors. FormValidator watches focus
 * changes on both inputs and is reset by a broadcast. The owner must pair registerReceiver with
 * unregisterReceiver to receive that broadcast.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.ad.R;

public class SignUpViewHolder extends ActivityViewHolder {

    private EditText nameInput;
    private EditText phoneInput;
    private Button signUpButton;

    private FormValidator formValidator;

    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (formValidator != null) {
                formValidator.reset();
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (formValidator != null) {
                formValidator.onFocusChanged(v, hasFocus);
            }
        }
    };

    public SignUpViewHolder(View rootView) {
        super(rootView);

        float fontSize = FontScaleUtil.unscaleFont(12);
        // This replaces the size ActivityViewHolder set from 11 with the size from 12.
        nameText.setTextSize(fontSize);

        // Removing the parent's listener means taps on the activity area no longer open the
        // webview.
        rootView.findViewById(R.id.activity_container).setOnClickListener(null);

        nameInput = (EditText)rootView.findViewById(R.id.inputName);
        nameInput.setTextSize(fontSize);

        phoneInput = (EditText)rootView.findViewById(R.id.inputPhone);
        phoneInput.setTextSize(fontSize);

        // The validator is built on the same two inputs that the click handler reads.
        formValidator = new FormValidator(nameInput, phoneInput);

        signUpButton = (Button)rootView.findViewById(R.id.signUp);
        signUpButton.setTextSize(fontSize);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The keyboard is hidden only when the row's context is an Activity. Otherwise the
                // submit still goes ahead.
                if (rootView.getContext() != null && rootView.getContext() instanceof Activity) {
                    Activity activity = (Activity)rootView.getContext();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                    }
                }

                // The text is read before validation, and these strings are what gets submitted.
                String username = nameInput.getText().toString();
                String phone = phoneInput.getText().toString();

                nameInput.setSelected(false);
                phoneInput.setSelected(false);

                // An invalid form shows errors and submits nothing.
                if (formValidator.isValid()) {
                    getAdHelper(adCard).submit(username, phone, v.getContext());
                } else {
                    formValidator.showError();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        nameInput.setOnFocusChangeListener(focusListener);
        phoneInput.setOnFocusChangeListener(focusListener);
    }

    @Override
    protected void applyDefaultTag() {
        // 默认不显示Tag
    }

    @Override
    protected int applyTagColor() {
        return itemView.getResources().getColor(R.color.ad_white);
    }

    @Override
    public void bind(AdView card, String position) {
        super.bind(card, position);

        // The dimension sets equal left and right padding on the tag and keeps its top and bottom
        // padding. tagText must exist in this layout, because it is not null-checked.
        int padding = (int)itemView.getResources().getDimension(R.dimen.template_116_tag_padding);

        tagText.setPadding(padding, tagText.getPaddingTop(), padding, tagText.getPaddingBottom());

        // If buttonDesc is empty, the button keeps its current text.
        if (!TextUtils.isEmpty(card.buttonDesc)) {
            signUpButton.setText(card.buttonDesc);
        }
    }

    /**
     * Both calls use the row's context, so registering and unregistering act on the same receiver
     * in one place.
     */
    public void registerReceiver() {
        BroadcastHelper.register(itemView.getContext(), dismissReceiver);
    }

    public void unregisterReceiver() {
        BroadcastHelper.unregister(itemView.getContext(), dismissReceiver);
    }
}
