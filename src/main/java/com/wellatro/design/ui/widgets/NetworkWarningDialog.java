/*
 * Shows a dialog with an agreement message and two buttons. The links in the message's HTML are
 * replaced with AgreementClickableSpan instances, so a tap on a link is handled by that span
 * instead of opening the URL. Both buttons share one NetworkWarningButtonListener. The constructor
 * is private, and the button labels are read only in onCreate, so they must be set before the
 * dialog is first shown.
 */
package com.wellatro.design.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.wellatro.design.R;

import unnamed.AgreementClickableSpan;
import unnamed.DialogButtonListener;
import unnamed.NetworkWarningButtonListener;

public class NetworkWarningDialog extends Dialog {
    private String leftButtonText;
    private String rightButtonText;
    private DialogButtonListener callback;

    private NetworkWarningDialog(Context context) {
        super(context, R.style.SimpleDialog);
    }

    private View.OnClickListener clickListener = new NetworkWarningButtonListener(this);

    /**
     * Copies the start, end and flags of the URLSpan so that the replacement covers exactly the
     * same text. The URLSpan is then removed, so only the custom span reacts to taps.
     */
    private void replaceUrlSpan(SpannableStringBuilder spannableStringBuilder, URLSpan span) {
        int start = spannableStringBuilder.getSpanStart(span);
        int end = spannableStringBuilder.getSpanEnd(span);
        int flags = spannableStringBuilder.getSpanFlags(span);
        AgreementClickableSpan customSpan = new AgreementClickableSpan(this, span);
        spannableStringBuilder.setSpan(customSpan, start, end, flags);
        spannableStringBuilder.removeSpan(span);
    }

    private void setAgreementText(TextView textView, Context context) {
        String source = context.getString(R.string.agreement);
        CharSequence charSequence = Html.fromHtml(source);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence);
        // Collects every URLSpan across the whole parsed text; text without links yields an empty
        // array and is shown as is.
        URLSpan[] spans = spannableStringBuilder.getSpans(0, charSequence.length(), URLSpan.class);

        for (URLSpan span : spans) {
            replaceUrlSpan(spannableStringBuilder, span);
        }

        textView.setText(spannableStringBuilder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_warning_dialog);
        TextView messageTextView = (TextView) findViewById(R.id.txv_message);
        setAgreementText(messageTextView, getContext());
        // Without LinkMovementMethod, taps on the clickable spans would not be delivered.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView leftButtonTextView = (TextView) findViewById(R.id.txv_left_btn);
        leftButtonTextView.setText(leftButtonText);
        leftButtonTextView.setOnClickListener(clickListener);
        TextView rightButtonTextView = (TextView) findViewById(R.id.txv_right_btn);
        rightButtonTextView.setText(rightButtonText);
        rightButtonTextView.setOnClickListener(clickListener);
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
    }
}
