/*
 * Builds the prompt dialog on a bare Robolectric activity and shows it. It checks that the input
 * field starts with the default text and that the right button passes the edited text to the
 * listener. A builder with no message yields null instead of a dialog.
 */
package com.wellatro.news.ui.widgets.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.wellatro.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The prompt dialog (naming a group, renaming a folder): the text as typed reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class SimplePromptDialogTest {

    @Test
    public void theTypedTextReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Collects what the listener receives, prefixed by which button fired, so one assertion
        // checks both the button and the text.
        final StringBuilder got = new StringBuilder();
        SimplePromptDialog.SimplePromptBuilder builder = new SimplePromptDialog.SimplePromptBuilder();
        builder.setDefaultText("Sports").setListener(new SimplePromptDialog.SimplePromptListener() {
            @Override
            public void onLeftClick(Dialog dlg, String text) {
                got.append("cancel:").append(text);
            }

            @Override
            public void onRightClick(Dialog dlg, String text) {
                got.append("ok:").append(text);
            }
        });
        builder.setMessage("Group name").setLeftText("Cancel").setRightText("OK");
        Dialog dialog = builder.build(activity);
        dialog.show();
        EditText input = (EditText) dialog.findViewById(R.id.edit_input);
        assertEquals("Sports", input.getText().toString());

        // Replacing the default text checks that the listener gets the field's current text, not
        // the text it started with.
        input.setText("Sports news");
        dialog.findViewById(R.id.txv_right_btn).performClick();

        assertEquals("ok:Sports news", got.toString());
    }

    @Test
    public void noMessageNoDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the right button text is set. A missing message therefore makes build return null
        // rather than a dialog with no text.
        assertNull(new SimplePromptDialog.SimplePromptBuilder().setRightText("OK").build(activity));
    }
}
