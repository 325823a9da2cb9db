/*
 * Shows a sync message with a rotating icon that starts spinning as soon as the dialog is created;
 * callers end it with showSuccess or showCanceled. Both end states use the views looked up in
 * onCreate, so call them only after the dialog has been shown.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;

import unnamed.ThemeManager;

/**
 * 同步收藏时的进度弹窗.
 */
public class SimpleSyncingDialog extends Dialog {
    private TextView message;
    private ImageView syncIcon;


    public SimpleSyncingDialog(Context context) {
        super(context, R.style.SimpleDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_syncing_dialog);
        // Only the night case is set, so in day mode the mask keeps the visibility the layout
        // gives it.
        if (ThemeManager.getInstance().isNightMode()) {
            findViewById(R.id.mask).setVisibility(View.VISIBLE);
        }

        // Full width, with height wrapping the content; set after setContentView so it applies to
        // the created window.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        message = (TextView) findViewById(R.id.txv_message);
        syncIcon = (ImageView) findViewById(R.id.imv_sync_icon);

        startSpinning();
    }

    public void showSuccess() {
        message.setText(R.string.sync_favorite_success);
        stopSpinning();

        // Success swaps in a new icon, while the canceled state keeps the original sync icon once
        // the spin is cleared.
        syncIcon.setImageResource(R.drawable.collection_sync_success);
    }

    public void showCanceled() {
        message.setText(R.string.sync_favorite_canceled);
        stopSpinning();
    }


    /**
     * Loads a fresh rotation each time and attaches it to the icon; clearAnimation in stopSpinning
     * removes it.
     */
    private void startSpinning() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.loading_rotate);

        syncIcon.startAnimation(animation);
    }

    private void stopSpinning() {
        syncIcon.clearAnimation();
    }
}
