/*
 * Shows a themed rename field for a favorite folder with a clear button and yes/no buttons. The
 * listener methods carry no text, so the caller reads the name from nameEdit, which classes in
 * this package can reach. Neither button dismisses, so closing the dialog is left to the listener.
 * The clear button is shown only while the field holds text.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.widgets.edittext.CusEditText;

import unnamed.ThemeManager;

public class FavoriteFolderRenameDialog extends Dialog {
    public interface RenameListener {
        void onConfirm();

        void onCancel();
    }

    RenameListener listener;
    /**
     * Assigned in onCreate, so it is null until the dialog is first shown and reading it earlier
     * yields null.
     */
    CusEditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThemeManager.getInstance().isNightMode()) {
            setContentView(R.layout.favourite_rename_dialog_nt);
        } else {
            setContentView(R.layout.favourite_rename_dialog);
        }
        final View clearButton = findViewById(R.id.imv_clear_input);

        nameEdit = (CusEditText) findViewById(R.id.edt_name);
        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Each click is bracketed by the trace engine's enter and exit calls; with no
                // listener the click does nothing else.
                if (listener != null) {
                    listener.onConfirm();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button for any non-empty text and hides it with GONE, freeing
                // its space, once the field is emptied by typing or by the clear button.
                if (s != null && s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (nameEdit != null) {
                    // Empties the field without notifying the listener; a rename is reported only
                    // through btnYes.
                    nameEdit.setText("");
                    clearButton.setVisibility(View.GONE);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCancel();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    protected FavoriteFolderRenameDialog(Context context) {
        super(context);
    }
}
