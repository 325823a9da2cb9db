/*
 * Progress dialog for a sync. onCreate starts a rotating icon, and the caller then calls
 * showSyncSuccess or showSyncCanceled to stop the rotation and change the message. Both of those
 * methods use views looked up in onCreate, so they must be called only after the dialog has been
 * shown.
 */
package com.wellatro.design.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.design.HipuApplication;
import com.wellatro.design.R;

public class SimpleSyncingDialog extends Dialog {
    private TextView messageView;
    private ImageView iconView;

    public SimpleSyncingDialog(Context context) {
        super(context, R.style.SimpleDialog);
    }

    private void startIconAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
        iconView.startAnimation(animation);
    }

    private void stopIconAnimation() {
        iconView.clearAnimation();
    }

    /**
     * The animation is cleared before the image is swapped, so the success icon is shown at rest.
     */
    public void showSyncSuccess() {
        messageView.setText(R.string.sync_favorite_success);
        stopIconAnimation();
        iconView.setImageResource(R.drawable.collection_sync_success);
    }

    /**
     * The icon is left as it is; only the rotation stops.
     */
    public void showSyncCanceled() {
        messageView.setText(R.string.sync_favorite_canceled);
        stopIconAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (HipuApplication.getInstance().nightMode)
            setContentView(R.layout.simple_syncing_dialog_night);
        else
            setContentView(R.layout.simple_syncing_dialog);

        // setLayout runs after setContentView so that the window spans the full width and fits its
        // height to the content.
        getWindow()
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageView = (TextView) findViewById(R.id.txv_message);
        iconView = (ImageView) findViewById(R.id.imv_sync_icon);
        startIconAnimation();
    }
}
