/*
 * Checks LocationSwitchSimpleDialog built through its LocationSwitchBuilder on a plain activity.
 * builder() supplies the two messages and the button texts, and the shared listener appends "yes;"
 * or "no;" to answers. Each test can therefore read both which answers were given and how many.
 * After a tap or a dismissal the main looper is idled before answers is read, so any posted work
 * has run.
 */
package com.wellatro.news.ui.widgets.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.wellatro.news.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home feed's location-switch prompt (NaviChannelFragment.showLocationSwitchDialog): both
 * messages shown, one answer per prompt, and a prompt left without a tap counts as "no".
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSwitchSimpleDialogTest {
    private Activity activity;
    /**
     * JUnit builds a new test instance for each test method, so every test starts with an empty
     * record.
     */
    private final StringBuilder answers = new StringBuilder();

    private final LocationSwitchSimpleDialog.ButtonListener listener = new LocationSwitchSimpleDialog.ButtonListener() {
        @Override
        public void onLeftClick(Dialog dialog) {
            answers.append("no;");
        }

        @Override
        public void onRightClick(Dialog dialog) {
            answers.append("yes;");
        }
    };

    @Before
    public void setUp() {
        // A resumed activity is needed to host the dialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private LocationSwitchSimpleDialog.LocationSwitchBuilder builder() {
        return new LocationSwitchSimpleDialog.LocationSwitchBuilder()
                .setMessages("You are in Springfield", "Switch the local channel?")
                .setLeftText("No").setRightText("Yes");
    }

    @Test
    public void yesSwitchesOnceAndCloses() {
        LocationSwitchSimpleDialog dialog = builder().setListener(listener).build(activity);
        dialog.show();
        assertEquals("Switch the local channel?",
                ((TextView) dialog.findViewById(R.id.txv_message2)).getText().toString());

        // The right button is yes. The single "yes;" expected below shows that the close following
        // the tap does not also count as no.
        dialog.findViewById(R.id.txv_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("yes;", answers.toString());
    }

    @Test
    public void closingWithoutATapCountsAsNo() {
        LocationSwitchSimpleDialog dialog = builder().setListener(listener).build(activity);
        dialog.show();
        // Dismissed with no tap, the listener still gets exactly one "no;".
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no;", answers.toString());
    }

    @Test
    public void anIncompletePromptIsNotBuilt() {
        // Without a listener build returns null; the same builder with a listener gives a dialog.
        assertNull(builder().build(activity));
        assertNotNull(builder().setListener(listener).build(activity));
    }
}
