/*
 * The look comes from the caller's theme id and the simple_loading_dialog layout, set when the
 * dialog is first created.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.wellatro.news.R;

/**
 * A spinner shown while a request runs; the caller shows and dismisses it.
 */
public class SimpleLoadingDialog extends Dialog {

    public SimpleLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_loading_dialog);
        // The back key and outside taps can't close it; only the caller's dismiss does.
        setCancelable(false);
    }
}
