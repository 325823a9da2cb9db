/*
 * Shows an open/close tip dialog whose button label, two text lines and optional image come from
 * the builder and are applied in onCreate. The builder copies its fields onto a new dialog and
 * returns null when no listener was given. Null or empty strings leave the layout's own text in
 * place rather than blanking it. The image is a cached file path resolved from a drawable id; if
 * that path is empty or cannot be decoded, the container is shortened and the image hidden. Taps
 * outside do not cancel, so dismissal is left to the listener.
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
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

import unnamed.ScreenUtil;
import unnamed.StaticImageManager;
import unnamed.ThemeManager;

public class PushOpenTipDialog extends Dialog {
    private PushOpenTipListener listener;
    private String buttonText;
    /**
     * Null means the first tip line keeps the text the layout defines; text2 works the same way.
     */
    private String text1 = null;
    private String text2 = null;
    private String imagePath;

    public PushOpenTipDialog(Context context) {
        super(context, R.style.SimpleDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_open_tip_dialog);
        if (ThemeManager.getInstance().isNightMode()) {
            findViewById(R.id.mask).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.mask).setVisibility(View.GONE);
        }

        TextView tv = (TextView) findViewById(R.id.btnOpen);
        // Only a non-empty label replaces the layout's default button text.
        if (!TextUtils.isEmpty(buttonText)) {
            tv.setText(buttonText);
        }

        // Decoding happens before the emptiness check; a null path and an unreadable file both end
        // up in the no-image branch.
        Drawable drawable = Drawable.createFromPath(imagePath);
        if (TextUtils.isEmpty(imagePath) || drawable == null) {
            ViewGroup.LayoutParams lp = findViewById(R.id.dialog_container).getLayoutParams();

            // Subtracts 184 dp in pixels from the container height; e.g. at density 2.0 an
            // 800-pixel height becomes 800 - 368 = 432.
            lp.height = (int) (lp.height - 184 * ScreenUtil.getDensity());

            findViewById(R.id.tip_bg).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tip_bg).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.tip_bg)).setImageDrawable(drawable);
        }

        if (!TextUtils.isEmpty(text1)) {
            ((TextView) findViewById(R.id.tip_text1)).setText(text1);
        }

        if (!TextUtils.isEmpty(text2)) {
            ((TextView) findViewById(R.id.tip_text2)).setText(text2);
        }

        // The open button is the same TextView fetched earlier for the label; the dialog passes
        // itself so the listener can dismiss it.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOpen(PushOpenTipDialog.this);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onClose(PushOpenTipDialog.this);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        setCanceledOnTouchOutside(false);
    }

    public interface PushOpenTipListener {
        void onOpen(Dialog dlg);

        void onClose(Dialog dlg);
    }

    public static class PushOpenTipBuilder {
        private PushOpenTipListener listener;
        private String buttonText;
        private String text1;
        private String text2;
        private String imagePath;

        public PushOpenTipBuilder() {

        }

        public PushOpenTipBuilder setListener(PushOpenTipListener listener) {
            this.listener = listener;
            return this;
        }

        public PushOpenTipBuilder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        /**
         * Stores the path the static image manager reports for this drawable id, not the id
         * itself; whether that file decodes is only found out in onCreate.
         */
        public PushOpenTipBuilder setImageRes(int drawableId) {
            this.imagePath = StaticImageManager.getInstance().getCachedPath(drawableId);
            return this;
        }

        public PushOpenTipBuilder setText1(String text1) {
            this.text1 = text1;
            return this;
        }

        public PushOpenTipBuilder setText2(String text2) {
            this.text2 = text2;
            return this;
        }


        /**
         * Returns null with no listener; every other field may be left unset and falls back to the
         * layout defaults, and a null imagePath hides the image.
         */
        public PushOpenTipDialog build(Context context) {

            if (listener == null) {
                return null;
            }

            PushOpenTipDialog dlg = new PushOpenTipDialog(context);
            dlg.listener = this.listener;
            dlg.buttonText = this.buttonText;
            dlg.imagePath = this.imagePath;
            dlg.text1 = this.text1;
            dlg.text2 = this.text2;
            return dlg;
        }
    }
}
