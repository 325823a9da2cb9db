/*
 * Collects a name for a new channel group in a themed dialog and hands the result to a
 * ChannelGroupCallback. The static create method is the only way to build it. It sets context and
 * callback before show triggers onCreate, which picks a day or night layout, wires both buttons
 * and raises the keyboard on the name field. A text watcher trims the name while typing, and the
 * right button rejects empty names and names the callback reports as taken. Both buttons dismiss
 * before calling onGroupCreate, with null sent for the left button.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.widgets.edittext.CusEditText;

import unnamed.ThemeManager;
import unnamed.TextLengthUtil;
import unnamed.ToastUtils;

public class CreateChannelGroupDialog extends Dialog {

    public interface ChannelGroupCallback {
        void onGroupCreate(String name);

        boolean isNameTaken(String name);
    }

    /**
     * Hides the keyboard before the window goes away, while the name field still has a window
     * token to hand to the input manager; hideKeyboard skips this when nameEdit is still null
     * because onCreate has not run yet.
     */
    @Override
    public void dismiss() {
        hideKeyboard(nameEdit);
        super.dismiss();
    }

    ChannelGroupCallback callback;
    CusEditText nameEdit;

    private Context context;

    private CreateChannelGroupDialog(Context context) {
        super(context, R.style.SimpleDialog);
    }

    public static CreateChannelGroupDialog create(Context context, ChannelGroupCallback callback) {
        CreateChannelGroupDialog dialog = new CreateChannelGroupDialog(context);
        dialog.context = context;
        dialog.callback = callback;
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThemeManager.getInstance().isNightMode()) {
            setContentView(R.layout.choose_group_for_channel_create_dlg_nt);
        } else {
            setContentView(R.layout.choose_group_for_channel_create_dlg);
        }

        // callback
        ((TextView) findViewById(R.id.txv_left_btn)).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.txv_right_btn)).setOnClickListener(clickListener);

        // keyboard
        nameEdit = (CusEditText) findViewById(R.id.group_name);
        showKeyboard(nameEdit);

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes the last character once per pass, showing a toast each time, until
                // TextLengthUtil reports 8 or less. Editing s here calls the watcher again, which
                // runs the same loop, so the text ends at a length of 8 or less either way.
                while (TextLengthUtil.getLength(s) > 8) {
                    s.delete(s.length() - 1, s.length());
                    ToastUtils.showToast("字数有点长哦!", true);
                }
            }
        });
    }

    private void showKeyboard(View view) {
        if (context != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the keyboard open, then asks for it to target the given view; this runs only
            // when context is non-null, which create guarantees before onCreate.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard(View view) {
        if (view != null && context != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // The left button sends null instead of a name, and nothing happens when callback is
            // null. Each early return below calls onClickEventExit first, so every enter call is
            // paired with exactly one exit.
            if (view.getId() == R.id.txv_left_btn) {
                if (callback != null) {
                    dismiss();
                    callback.onGroupCreate(null);
                }
            } else if (callback != null) {
                final String name = nameEdit.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast("请输入兴趣夹名称", true);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (callback.isNameTaken(
                        name)) {
                    ToastUtils.showToast("这个名字已经用过了，换一个试试吧", true);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                dismiss();
                callback.onGroupCreate(name);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
}
