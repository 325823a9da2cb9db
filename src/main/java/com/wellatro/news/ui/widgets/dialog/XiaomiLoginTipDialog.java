/*
 * Shows an account login tip with a sync option row and two buttons, all sharing one
 * caller-supplied listener that tells them apart by view id. onCreate puts the account name into a
 * formatted string resource, so the name and the listener must be set before show.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;

import unnamed.ThemeManager;

/**
 * 小米账号登录提示窗.
 */
public class XiaomiLoginTipDialog extends Dialog {
    View syncOption;
    /**
     * Package-level, so same-package code can reach these views once onCreate has assigned them.
     */
    ImageView checkbox;
    TextView message;

    String accountName;
    View.OnClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThemeManager.getInstance().isNightMode()) {
            setContentView(R.layout.xiaomi_login_tip_dialog_night);
        } else {
            setContentView(R.layout.xiaomi_login_tip_dialog);
        }

        syncOption = findViewById(R.id.sync_option);
        checkbox = (ImageView) findViewById(R.id.checkbox);
        syncOption.setOnClickListener(clickListener);

        message = (TextView) findViewById(R.id.txv_message);
        findViewById(R.id.txv_left_btn).setOnClickListener(clickListener);
        findViewById(R.id.txv_right_btn).setOnClickListener(clickListener);
        // accountName is substituted into the format string; a null name is formatted as the text
        // "null".
        message.setText(getContext().getString(R.string.using_xiaomi_account_tip, accountName));
    }

    /**
     * Protected and takes only a context; the fields above are filled in directly by subclasses or
     * same-package code.
     */
    protected XiaomiLoginTipDialog(Context context) {
        super(context);
    }
}
