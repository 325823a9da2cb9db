/*
 * Shows a message with up to two buttons. The builder copies its settings into a fresh dialog, and
 * onCreate applies them to the day or night layout. Button clicks go through getClickListener, an
 * overridable hook that lets subclasses replace the handler while reusing this layout setup. The
 * builder's createDialog is the matching hook for choosing which dialog class to create. A button
 * with empty text is hidden, and the divider shows only when both buttons are present.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.common.R;

import unnamed.ThemeManager;

/**
 * 两个按钮的提示框.
 */
public class SimpleDialog extends Dialog {
    protected CharSequence message;
    private CharSequence leftText;
    private CharSequence rightText;
    private SimpleDialogListener listener;
    /**
     * Passed to TextView.setGravity; stays 0 unless the builder sets it.
     */
    private int gravity;
    /**
     * Caps the message lines; the default is 2 both here and in the builder.
     */
    private int maxLines = 2;

    protected SimpleDialog(Context context) {
        super(context, R.style.SimpleDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThemeManager.getInstance().isNightMode()) {
            setContentView(R.layout.simple_dialog_night);
        } else {
            setContentView(R.layout.simple_dialog);
        }

        TextView messageView = (TextView) findViewById(R.id.txv_message);
        // The builder fills these fields right after construction, and onCreate runs only when the
        // dialog is first shown, so they are set by now.
        messageView.setText(message);
        messageView.setGravity(gravity);
        messageView.setMaxLines(maxLines);

        TextView leftButton = (TextView) findViewById(R.id.txv_left_btn);
        leftButton.setText(leftText);
        leftButton.setOnClickListener(getClickListener());
        // Empty or null text hides the button; e.g. with only rightText set there is a single
        // right button and no divider.
        leftButton.setVisibility(TextUtils.isEmpty(leftText) ? View.GONE : View.VISIBLE);

        TextView rightButton = (TextView) findViewById(R.id.txv_right_btn);
        rightButton.setText(rightText);
        rightButton.setOnClickListener(getClickListener());
        rightButton.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);

        findViewById(R.id.middleDivider)
                .setVisibility(TextUtils.isEmpty(leftText) || TextUtils.isEmpty(rightText) ? View.GONE
                                       : View.VISIBLE);
    }

    /**
     * Subclasses override this to supply their own handler; it is called during onCreate, so the
     * override must return a ready listener by then.
     */
    protected View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Dispatches by view id to the left or right callback; with no listener the click does
     * nothing, and nothing here dismisses the dialog, so the listener must do it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (v.getId() == R.id.txv_left_btn) {
                if (listener != null) {
                    listener.onLeftClick(SimpleDialog.this);
                }
            } else if (v.getId() == R.id.txv_right_btn) {
                if (listener != null) {
                    listener.onRightClick(SimpleDialog.this);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    public interface SimpleDialogListener {
        void onLeftClick(Dialog dlg);

        void onRightClick(Dialog dlg);
    }

    public static class SimpleDialogBuilder {
        private CharSequence message;
        private CharSequence leftText;
        private CharSequence rightText;
        private SimpleDialogListener listener;
        private int gravity;
        private int maxLines = 2;

        public SimpleDialogBuilder() {

        }

        public SimpleDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public SimpleDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public SimpleDialogBuilder setLeftText(CharSequence leftText) {
            this.leftText = leftText;
            return this;
        }

        public SimpleDialogBuilder setRightText(CharSequence rightText) {
            this.rightText = rightText;
            return this;
        }

        public SimpleDialogBuilder setListener(SimpleDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public SimpleDialogBuilder setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        /**
         * Factory hook: a subclass builder overrides this to return its own dialog type, and build
         * then fills in the shared fields.
         */
        protected SimpleDialog createDialog(Context context) {
            return new SimpleDialog(context);
        }

        /**
         * Returns null when no message was set; button texts and the listener are optional, so a
         * dialog with neither text shows only the message.
         */
        public SimpleDialog build(Context context) {
            if (message == null) {
                return null;
            }

            SimpleDialog dlg = createDialog(context);
            dlg.message = this.message;
            dlg.leftText = this.leftText;
            dlg.rightText = this.rightText;
            dlg.listener = this.listener;
            dlg.gravity = this.gravity;
            dlg.maxLines = this.maxLines;

            return dlg;
        }
    }
}
