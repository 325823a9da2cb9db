/*
 * Shows a picture prompt with a caller-labelled button, built through Builder, which copies its
 * listener, picture and button text into a new dialog. onCreate binds the close, open and see
 * views to one click handler that maps open and see to onPositiveClick and close to onCloseClick.
 * Each callback gets the dialog so the listener can dismiss it. Without a listener clicks do
 * nothing, and the dialog never dismisses itself.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

import unnamed.ThemeManager;

public class BigPicPromptDialog extends Dialog
{
    private Listener listener;
    private Bitmap picture;
    private String buttonText;

    /**
     * Every path pairs the trace engine's enter call with one exit call, including the path with
     * no listener.
     */
    private View.OnClickListener clickHandler = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            if (BigPicPromptDialog.this.listener == null)
            {
                NBSEventTraceEngine.onClickEventExit();
            }
            else
            {
                if (view.getId() == R.id.seeBeauty)
                {
                    BigPicPromptDialog.this.listener.onPositiveClick(BigPicPromptDialog.this);
                }
                else if (view.getId() == R.id.close)
                {
                    BigPicPromptDialog.this.listener.onCloseClick(BigPicPromptDialog.this);
                }
                else if (view.getId() == R.id.open)
                {
                    BigPicPromptDialog.this.listener.onPositiveClick(BigPicPromptDialog.this);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        }
    };

    /**
     * Protected; outside code goes through the nested Builder, which can call it.
     */
    protected BigPicPromptDialog(Context context)
    {
        super(context, R.style.SimpleDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (ThemeManager.getInstance().isNightMode())
            setContentView(R.layout.big_pic_prompt_dlg);
        else
            setContentView(R.layout.big_pic_prompt_dlg);
        // The layout must contain all four views used here, since the findViewById results are
        // used without null checks.
        findViewById(R.id.close).setOnClickListener(this.clickHandler);
        findViewById(R.id.open).setOnClickListener(this.clickHandler);
        Button seeBeautyButton = (Button)findViewById(R.id.seeBeauty);
        seeBeautyButton.setOnClickListener(this.clickHandler);
        seeBeautyButton.setText(this.buttonText);
        ((ImageView)findViewById(R.id.background)).setImageBitmap(this.picture);
    }

    /**
     * Both callbacks receive the dialog so the implementer can dismiss it.
     */
    public static abstract interface Listener
    {
        public abstract void onCloseClick(Dialog dialog);

        public abstract void onPositiveClick(Dialog dialog);
    }

    public static class Builder
    {
        BigPicPromptDialog.Listener listener;
        Bitmap picture;
        String buttonText;

        /**
         * Values are copied at build time, so later Builder changes do not reach a dialog already
         * built; values never set stay null.
         */
        public BigPicPromptDialog build(Context context)
        {
            BigPicPromptDialog promptDialog = new BigPicPromptDialog(context);
            promptDialog.listener = this.listener;
            promptDialog.picture = this.picture;
            promptDialog.buttonText = this.buttonText;
            promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                }
            });
            return promptDialog;
        }

        public Builder setButtonText(String buttonText)
        {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setListener(BigPicPromptDialog.Listener listener)
        {
            this.listener = listener;
            return this;
        }

        public Builder setPicture(Bitmap picture)
        {
            this.picture = picture;
            return this;
        }
    }
}
