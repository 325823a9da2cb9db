/*
 * Lets an owner handle hardware key events before the input method sees them: the single listener
 * set through setCusKeyListener decides each pre-IME event, and with no listener every such event
 * is reported unhandled.
 */
package com.wellatro.news.ui.widgets.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.wellatro.nightmode.widget.YdEditText;

public class CusEditText extends YdEditText {

    private CusKeyListener keyListener;

    public CusEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusEditText(Context context) {
        super(context);
    }

    public void setCusKeyListener(CusKeyListener cusKeyListener) {
        keyListener = cusKeyListener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // The superclass handler is not called, so the listener's return value alone decides
        // whether the event is consumed.
        return keyListener != null && keyListener.onPreImeKey(event);
    }

    public interface CusKeyListener {
        boolean onPreImeKey(KeyEvent event);
    }
}
