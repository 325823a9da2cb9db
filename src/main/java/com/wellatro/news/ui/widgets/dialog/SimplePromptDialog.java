/*
 * Extends the two-button dialog with a text field: the base onCreate builds the message and
 * buttons, then this reveals the input and prefills it. The click hook is overridden so both
 * buttons pass the current input text to a prompt listener instead of the base listener. The
 * builder reuses the base build and swaps in a prompt dialog through the createDialog hook,
 * copying the default text and the prompt listener onto it.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

public class SimplePromptDialog extends SimpleDialog {
    private EditText input;
    private String defaultText;
    /**
     * A separate field from the base class's private listener, which stays null for dialogs made
     * by the prompt builder.
     */
    private SimplePromptListener listener;

    protected SimplePromptDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: the base onCreate sets the content view, which the input lookup below
        // depends on.
        super.onCreate(savedInstanceState);

        input = (EditText) findViewById(R.id.edit_input);
        if (!TextUtils.isEmpty(defaultText)) {
            input.setText(defaultText);
        }
        // The input belongs to the shared layout and is only made visible here.
        input.setVisibility(View.VISIBLE);
    }

    @Override
    protected View.OnClickListener getClickListener() {
        return clickListener2;
    }

    public interface SimplePromptListener {
        void onLeftClick(Dialog dlg, String text);

        void onRightClick(Dialog dlg, String text);
    }

    /**
     * Reads the input at click time, so the listener gets whatever the user typed, or the default
     * text if it was left untouched; nothing here dismisses the dialog.
     */
    private View.OnClickListener clickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (v.getId() == R.id.txv_left_btn) {
                if (listener != null) {
                    String text = input.getText().toString();
                    listener.onLeftClick(SimplePromptDialog.this, text);
                }
            } else if (v.getId() == R.id.txv_right_btn) {
                if (listener != null) {
                    String text = input.getText().toString();
                    listener.onRightClick(SimplePromptDialog.this, text);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    public static class SimplePromptBuilder extends SimpleDialog.SimpleDialogBuilder {
        private String defaultText;
        private SimplePromptListener listener;

        @Override
        protected SimpleDialog createDialog(Context context) {
            return createPromptDialog(context);
        }

        /**
         * Ignores base listeners so they never reach the dialog; the prompt-listener overload is
         * the one that takes effect.
         */
        @Override
        @Deprecated
        public SimpleDialog.SimpleDialogBuilder setListener(SimpleDialog.SimpleDialogListener listener) {
            return this;
        }

        public SimplePromptBuilder setDefaultText(String defaultText) {
            this.defaultText = defaultText;
            return this;
        }

        public SimplePromptBuilder setListener(SimplePromptListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Called from the base build through createDialog, which then copies message, button
         * texts, gravity and maxLines onto the returned dialog; build still returns null if no
         * message was set.
         */
        protected SimplePromptDialog createPromptDialog(Context context) {
            SimplePromptDialog dlg = new SimplePromptDialog(context);
            dlg.defaultText = this.defaultText;
            dlg.listener = this.listener;
            return dlg;
        }
    }
}
