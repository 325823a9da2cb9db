/*
 * Shows a two-button dialog whose body is either inflated from a layout id or taken from a
 * ready-made view, and places it in the content frame of a day or night layout. The constructor
 * takes only a context, so subclasses or same-package code must set the fields before show.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import unnamed.ThemeManager;

public class SimpleMessageDialog extends Dialog {
    private String leftText;
    private String rightText;

    protected int layoutResId;
    protected View contentView;
    private View.OnClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates with the application's base context, not the dialog's own context.
        LayoutInflater inflater =
            LayoutInflater.from(HipuApplication.getInstanceApplication().getBaseContext());

        if (ThemeManager.getInstance().isNightMode()) {
            setContentView(R.layout.simple_msg_dialog_night);
        } else {
            setContentView(R.layout.simple_msg_dialog);
        }

        View content = null;
        // Only the value -1 selects the supplied view; any other value is treated as a layout id
        // to inflate.
        if (layoutResId != -1) {
            content = inflater.inflate(layoutResId, null, false);
        } else {
            content = contentView;
        }
        ((ViewGroup) findViewById(R.id.contentFrame)).addView(content);

        TextView leftButton = (TextView) findViewById(R.id.txv_left_btn);
        leftButton.setText(leftText);
        // Both buttons share one listener that tells them apart by view id; their text is set
        // unconditionally, so neither button is hidden.
        leftButton.setOnClickListener(clickListener);

        TextView rightButton = (TextView) findViewById(R.id.txv_right_btn);
        rightButton.setText(rightText);
        rightButton.setOnClickListener(clickListener);
    }

    protected SimpleMessageDialog(Context context) {
        super(context);
    }
}
