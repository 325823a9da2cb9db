/*
 * Shows a three-button tip dialog with an optional image loaded from a file path, and routes each
 * button click to the listener the builder injected. The builder will not produce a dialog without
 * a listener. onCreate fits the layout to the image: when no usable image is found, it shortens
 * the container and hides the image view. Taps outside do not cancel the dialog, so a listener
 * callback is expected to dismiss it.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

import unnamed.ScreenUtil;
import unnamed.ThemeManager;

public class PushCloseTipDialog extends Dialog {
    private PushCloseTipListener listener;
    private String imagePath;

    public PushCloseTipDialog(Context context, String imagePath) {
        // R.style.SimpleDialog sets the window theme; the image path is only read later, in
        // onCreate.
        super(context, R.style.SimpleDialog);
        this.imagePath = imagePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_close_tip_dialog);
        if (ThemeManager.getInstance().isNightMode()) {
            findViewById(R.id.mask).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.mask).setVisibility(View.GONE);
        }

        findViewById(R.id.btnOK).setOnClickListener(clickListener);
        findViewById(R.id.btnCancel).setOnClickListener(clickListener);
        findViewById(R.id.close).setOnClickListener(clickListener);

        // The decode runs before the emptiness check, so a null or empty path still reaches it;
        // the check below treats a null result the same as no path.
        Drawable drawable = Drawable.createFromPath(imagePath);
        if (TextUtils.isEmpty(imagePath) || drawable == null) {
            ViewGroup.LayoutParams lp = findViewById(R.id.dialog_container).getLayoutParams();

            // Shrinks the container by 184 dp converted to pixels; e.g. at density 3.0 a 600-pixel
            // height becomes 600 - 552 = 48.
            lp.height = (int) (lp.height - 184 * ScreenUtil.getDensity());

            findViewById(R.id.tip_bg).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tip_bg).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.tip_bg)).setImageDrawable(drawable);
        }

        // Only taps outside are blocked; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
    }

    public interface PushCloseTipListener {
        void onConfirm(Dialog dlg);

        void onCancel(Dialog dlg);

        void onClose(Dialog dlg);
    }

    /**
     * One handler serves all three buttons and dispatches by view id. The enter/exit trace calls
     * bracket each tap so it is recorded as a click event. The dialog passes itself so the
     * listener can dismiss it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (v.getId() == R.id.btnOK) {
                if (listener != null) {
                    listener.onConfirm(PushCloseTipDialog.this);
                }
            } else if (v.getId() == R.id.btnCancel) {
                if (listener != null) {
                    listener.onCancel(PushCloseTipDialog.this);
                }
            } else if (v.getId() == R.id.close) {
                if (listener != null) {
                    listener.onClose(PushCloseTipDialog.this);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    public static class PushCloseTipBuilder {
        private PushCloseTipListener listener;

        public PushCloseTipBuilder() {

        }

        public PushCloseTipBuilder setListener(PushCloseTipListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returns null when no listener was set, so callers must check the result; a null image
         * path is allowed and leads to the no-image layout.
         */
        public PushCloseTipDialog build(Context context, String imagePath) {
            if (listener == null) {
                return null;
            }

            PushCloseTipDialog dlg = new PushCloseTipDialog(context, imagePath);
            dlg.listener = this.listener;
            return dlg;
        }
    }
}
