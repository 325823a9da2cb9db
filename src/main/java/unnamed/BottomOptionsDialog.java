/*
 * A builder whose setters return this. show builds a fresh Dialog each time: one centred TextView
 * row per option, plus an optional cancel row, placed at the bottom of the window. An option click
 * sets clicked, reports the index, then dismisses. Every dismissal, whether by an option, the
 * cancel row or the back key, reaches onDismiss with that flag.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list of options at the bottom of the screen with a cancel row. The listener hears the chosen
 * option, and the dismissal (isClicked true when an option was chosen).
 */
public class BottomOptionsDialog {

    public interface OnOptionListener {
        void onDismiss(BottomOptionsDialog dialog, boolean isClicked);

        void onOptionSelected(BottomOptionsDialog dialog, int which);
    }

    private final Context context;
    /**
     * With the empty default, show gives only the cancel row, or an empty dialog when no cancel
     * text is set.
     */
    private String[] options = new String[0];
    private String cancelText;
    private boolean cancelable = true;
    private OnOptionListener listener;
    /**
     * Set by an option row before it dismisses, so onDismiss receives true.
     */
    private boolean clicked;
    private Dialog dialog;

    private BottomOptionsDialog(Context context) {
        this.context = context;
    }

    public static BottomOptionsDialog create(Context context, FragmentManager fragmentManager) {
        return new BottomOptionsDialog(context);
    }

    public BottomOptionsDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public BottomOptionsDialog setOptions(String[] options) {
        // The array is stored as given and is read only when show runs.
        this.options = options;
        return this;
    }

    public BottomOptionsDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public BottomOptionsDialog setListener(OnOptionListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog = new Dialog(context);
        // With cancelable false, the back key and outside touches do not close the dialog, so only
        // the rows do.
        dialog.setCancelable(cancelable);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < options.length; i++) {
            // A final copy of the index, for the anonymous listener to capture.
            final int which = i;
            list.addView(row(options[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = true;
                    if (listener != null) {
                        // onOptionSelected runs before dismiss, so the listener hears the
                        // selection first and then onDismiss(true).
                        listener.onOptionSelected(BottomOptionsDialog.this, which);
                    }
                    dismiss();
                }
            }));
        }
        // Without a cancel text there is no cancel row.
        if (cancelText != null) {
            list.addView(row(cancelText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }));
        }
        dialog.setContentView(list);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        // Runs on every dismissal path, so onDismiss is heard once per dismissal.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onDismiss(BottomOptionsDialog.this, clicked);
                }
            }
        });
        dialog.show();
    }

    public void dismiss() {
        // Before show there is no dialog, and nothing happens.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private TextView row(String text, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not dp.
        view.setPadding(0, 32, 0, 32);
        view.setOnClickListener(onClick);
        return view;
    }
}
