/*
 * Ties an audio card's player service to this layout's window attachment. If the view's tag holds
 * an AudioCardViewHolder, attaching starts the player service and detaching unbinds it. Each
 * constructor stores its context because both hooks cast it to Activity, so the layout must be
 * inflated with an Activity context.
 */
package com.wellatro.news.ui.comment.card;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.AudioCardViewHolder;

public class AudioPlayerContentCardLayout extends RelativeLayout {

    /**
     * Kept only for the Activity casts in the attach and detach hooks; a non-Activity context
     * would throw ClassCastException there.
     */
    Context context;

    public AudioPlayerContentCardLayout(Context context) {
        super(context);
        this.context = context;
    }

    public AudioPlayerContentCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AudioPlayerContentCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AudioPlayerContentCardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Object object = getTag();
        // Any other tag, or no tag, leaves the layout a plain RelativeLayout with no service work.
        if (object != null && object instanceof AudioCardViewHolder) {
            ((AudioCardViewHolder) object).startPlayerService((Activity) context);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The unbind runs before the superclass detach, while the view is still attached.
        Object object = getTag();
        if (object != null && object instanceof AudioCardViewHolder) {
            ((AudioCardViewHolder) object).unbindPlayerService((Activity) context);
        }
        super.onDetachedFromWindow();
    }
}
