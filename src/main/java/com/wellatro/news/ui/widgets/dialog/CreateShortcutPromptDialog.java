/*
 * Asks whether to create a shortcut, in one of two layouts chosen by mode, and reports the answer
 * to a ShortcutPromptListener. Each button reports and then dismisses, and pressing back also
 * reports a cancel.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

import unnamed.FontScaleUtil;
import unnamed.ThemeManager;

public class CreateShortcutPromptDialog extends Dialog {
    public static int MODE_DEFAULT = 0;
    public static int MODE_VISIT_APP = 1;
    /**
     * Read only in onCreate, so a caller in this package must set it before the first show; 0
     * matches MODE_DEFAULT, and any other value picks the visit-app layout.
     */
    int mode = 0;

    public interface ShortcutPromptListener {
        void onConfirm();

        void onCancel();
    }

    ShortcutPromptListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThemeManager.getInstance().isNightMode()) {
            setContentView(mode == MODE_DEFAULT ? R.layout.create_shortcut_hint : R.layout.create_shortcut_hint_when_visit_app);
        } else {
            setContentView(mode == MODE_DEFAULT ? R.layout.create_shortcut_hint : R.layout.create_shortcut_hint_when_visit_app);
        }
        ((TextView) findViewById(R.id.title1)).setTextSize(FontScaleUtil.unscaleFont(17.0f));
        ((TextView) findViewById(R.id.title2)).setTextSize(FontScaleUtil.unscaleFont(13.0f));
        ((TextView) findViewById(R.id.btnYes)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (listener != null) {
                    // The listener runs before dismiss, while the dialog is still showing; with a
                    // null listener the click only closes the dialog.
                    listener.onConfirm();
                }
                dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        ((TextView) findViewById(R.id.btnNo)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back counts as a cancel: the listener hears onCancel before the dialog closes.
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
        super.onBackPressed();
    }

    protected CreateShortcutPromptDialog(Context context) {
        super(context);
    }
}
