/*
 * Two-button message dialog. The private constructor stores the message, the two button labels and
 * the callback, and onCreate shows them in the day or night layout. Both buttons share one click
 * listener that is built with a reference to this dialog.
 */
package com.wellatro.design.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatro.design.HipuApplication;
import com.wellatro.design.R;

import unnamed.DialogButtonListener;
import unnamed.SimpleDialogButtonListener;

public class SimpleDialog extends Dialog {
    private String messageText;
    private String leftButtonText;
    private String rightButtonText;
    private DialogButtonListener callback;

    private SimpleDialog(Context context, String messageText, String leftButtonText,
                         String rightButtonText, DialogButtonListener callback) {
        super(context, R.style.SimpleDialog);
        this.messageText = messageText;
        this.leftButtonText = leftButtonText;
        this.rightButtonText = rightButtonText;
        this.callback = callback;
    }

    /**
     * A field initializer runs before the constructor body, so the listener exists before any text
     * is stored.
     */
    private View.OnClickListener clickListener = new SimpleDialogButtonListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Night mode is read from the application singleton each time the dialog is created, not
        // when it is constructed.
        if (HipuApplication.getInstance().nightMode)
            setContentView(R.layout.simple_dialog_night);
        else
            setContentView(R.layout.simple_dialog);

        TextView messageTextView = (TextView) findViewById(R.id.txv_message);
        messageTextView.setText(messageText);
        TextView leftButtonTextView = (TextView) findViewById(R.id.txv_left_btn);
        leftButtonTextView.setText(leftButtonText);
        leftButtonTextView.setOnClickListener(clickListener);
        TextView rightButtonTextView = (TextView) findViewById(R.id.txv_right_btn);
        rightButtonTextView.setText(rightButtonText);
        rightButtonTextView.setOnClickListener(clickListener);
    }
}
