/*
 * Shows a prompt dialog whose container background is loaded from an image file path, and whose
 * close and see buttons both report to one caller-supplied click listener. The dialog never
 * dismisses itself on these clicks; the listener receives the clicked view and must close it.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.wellatro.news.R;

import unnamed.ThemeManager;

public class BeautyChannelPromptDialog extends Dialog
{
    private View.OnClickListener clickListener;
    private String backgroundPath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (ThemeManager.getInstance().isNightMode())
            setContentView(R.layout.beauty_channel_prompt_dialog);
        else
            setContentView(R.layout.beauty_channel_prompt_dialog);
        // setBackground needs API 16; older releases use the earlier setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            findViewById(R.id.dlg_container).setBackground(Drawable.createFromPath(this.backgroundPath));
        else
            findViewById(R.id.dlg_container).setBackgroundDrawable(Drawable.createFromPath(this.backgroundPath));
        ((ImageView)findViewById(R.id.close)).setOnClickListener(this.clickListener);
        ((Button)findViewById(R.id.seeBeauty)).setOnClickListener(this.clickListener);
    }

    /**
     * Protected, so only this package or subclasses create it; the path and listener are not used
     * until onCreate.
     */
    protected BeautyChannelPromptDialog(Context context, String backgroundPath, View.OnClickListener clickListener)
    {
        super(context);
        this.backgroundPath = backgroundPath;
        this.clickListener = clickListener;
    }
}
