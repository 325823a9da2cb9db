/*
 * Shows a prompt with close, open and a third button, all sharing one caller-supplied click
 * listener that tells them apart by view id.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wellatro.news.R;

import unnamed.ThemeManager;

/**
 * Views are wired to clickListener, which the constructor takes.
 */
public class RecommendedAppPromptDialog extends Dialog {
    private View.OnClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ThemeManager.getInstance().isNightMode()) {
            setContentView(R.layout.recommended_app_prompt_dlg);
        } else {
            setContentView(R.layout.recommended_app_prompt_dlg);
        }

        // The listener is read from the field at creation time, so it must come in through the
        // constructor before show; a null listener leaves the buttons without handlers.
        findViewById(R.id.close).setOnClickListener(clickListener);
        findViewById(R.id.open).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.seeBeauty)).setOnClickListener(clickListener);
    }

    /**
     * Protected, so only subclasses or same-package code create it; it uses the context's default
     * dialog theme rather than the SimpleDialog style.
     */
    protected RecommendedAppPromptDialog(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }
}
