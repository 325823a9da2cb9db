/*
 * A two-button dialog that picks a day or night layout from the current theme and passes clicks on
 * its left and right buttons to a ButtonClickListener. Both buttons share one click handler that
 * dispatches by view id. The dialog does not dismiss itself when a button is clicked.
 */
package com.wellatro.news.ui.yidianhao.tutorial;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

import unnamed.ThemeManager;

public class WellaTroHaoTutorialFinishDialog extends Dialog {
    private ButtonClickListener listener;
    /**
     * One handler serves both buttons and tells them apart by id. Clicks are dropped when no
     * listener was given.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            if (view.getId() == R.id.left_button) {
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            } else if (view.getId() == R.id.right_button){
                if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    public WellaTroHaoTutorialFinishDialog(Context context, ButtonClickListener listener) {
        super(context, R.style.SimpleDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is read in onCreate, which Dialog runs on the first show, so a later theme
        // change does not swap the layout.
        if (ThemeManager.getInstance().isNightMode()) {
            setContentView(R.layout.dialog_wellatro_hao_tutorial_finish_nt);
        } else {
            setContentView(R.layout.dialog_wellatro_hao_tutorial_finish);
        }
        ((TextView) findViewById(R.id.left_button)).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.right_button)).setOnClickListener(clickListener);
    }

    /**
     * onLeftButtonClick fires for the left_button view and onRightButtonClick for right_button.
     * The dialog stays open in both cases.
     */
    public interface ButtonClickListener {
        void onLeftButtonClick();
        void onRightButtonClick();
    }
}
