/*
 * Shows an alert with cancel, OK and a toggleable checkbox, handling all three buttons in one
 * onClick. Cancel and OK both store the checkbox state under "dont_show_wifi_tip", report the
 * choice with a NoMoreAsk value and dismiss. OK also sets the application's loading-image value to
 * 3 and, when the box is ticked, stores that value too. Every dismissal ends with
 * WifiTipManager.reset.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import unnamed.PrefsStore;
import unnamed.UserActionReporter;
import unnamed.WifiTipManager;

@NBSInstrumented
public class NoWifiPromptDialog extends Dialog implements View.OnClickListener {

    View hintView;
    /**
     * Starts false for each new dialog, so the box opens unticked until the user toggles it.
     */
    boolean promptChecked = false;


    ImageView checkBox = null;


    View promptButton = null;
    View cancelButton = null;
    View okButton = null;

    public NoWifiPromptDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.no_wifi_alert_dlg);
        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);

        okButton = findViewById(R.id.btnOK);
        okButton.setOnClickListener(this);

        promptButton = findViewById(R.id.btnPrompt);
        promptButton.setOnClickListener(this);

        checkBox = (ImageView) findViewById(R.id.btnCheck);
        hintView = findViewById(R.id.btnPromptHint);
        updateCheckBox();
    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.btnCancel) {
            savePromptPreference();
            // The third argument tells the choices apart: 2 for cancel here, 1 for OK below, with
            // the ticked state sent as "1" or "0".
            UserActionReporter.reportPageCodes1904(0, 69, 2, this.buildPreferenceValues());
            this.dismiss();
        } else if (v.getId() == R.id.btnOK) {
            HipuApplication.getInstance().mLoadingImage = 3;
            // The loading-image value is persisted only when the box is ticked; otherwise the
            // change lives only in the application object.
            if (promptChecked) {
                PrefsStore.putInt("loading_image", 3);
            }
            savePromptPreference();
            UserActionReporter.reportPageCodes1904(0, 69, 1, this.buildPreferenceValues());
            this.dismiss();
        } else if (v.getId() == R.id.btnPrompt) {
            promptChecked = !promptChecked;
            updateCheckBox();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private ContentValues buildPreferenceValues() {
        ContentValues values = new ContentValues();
        if (this.promptChecked) {
            values.put("NoMoreAsk", "1");
        } else {
            values.put("NoMoreAsk", "0");
        }
        return values;
    }

    private void updateCheckBox() {
        int resId;
        if (promptChecked) {
            resId = R.drawable.checked;
            hintView.setVisibility(View.VISIBLE);

        } else {
            resId = R.drawable.check;
            // INVISIBLE rather than GONE keeps the hint's space, so ticking the box does not shift
            // the layout.
            hintView.setVisibility(View.INVISIBLE);
        }
        checkBox.setImageResource(resId);
    }

    private void savePromptPreference() {
        PrefsStore.putBoolean("dont_show_wifi_tip", promptChecked);
    }

    @Override
    public void dismiss() {
        // Reset runs after the window closes and on every path through dismiss, including a cancel
        // by the back key, which in Dialog ends in dismiss.
        super.dismiss();
        WifiTipManager.reset();
    }
}
