/*
 * Opens CommentLoginActivity with a plain intent and drives both of its exits. The mobile login
 * button starts MobileLoginAcivity, and a RESULT_OK fed back from it makes the sheet finish with
 * OK. The QQ button finishes the sheet as cancelled once the looper runs, and it shows the
 * operation_fail toast. setUp and tearDown create and destroy one controller for each test.
 */
package com.wellatro.news.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.settings.MobileLoginAcivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The login sheet the comment list opens for a reader without an account: the mobile login it
 * opens closes it with OK; the QQ sign-in (a refusing stand-in) closes it cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentLoginActivityTest {
    private ActivityController<CommentLoginActivity> controller;
    private CommentLoginActivity activity;

    /**
     * The sheet is built with a bare intent aimed at the class, because nothing in Robolectric's
     * web view can run the script that would open it.
     */
    @Before
    public void setUp() {
        // as JsBridge.commentDialog opens it for a guest (for result 113): a page's script calls that,
        // and Robolectric's web view runs no script
        controller = Robolectric.buildActivity(CommentLoginActivity.class,
                new Intent(appContext(), CommentLoginActivity.class)).setup();
        // Kept as a field because both tests click the sheet's buttons and read its result through
        // its shadow.
        activity = controller.get();
    }

    private static android.content.Context appContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void mobileLoginClosesItWithOk() {
        activity.findViewById(R.id.btnMobileLogin).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileLoginAcivity.class.getName(), opened.getComponent().getClassName());
        // Starting the mobile login must not close the sheet; only the returned result does.
        assertFalse(activity.isFinishing());

        // receiveResult hands RESULT_OK to the sheet as if the mobile login had returned it. The
        // sheet then finishes with RESULT_OK as its own result.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusedQqSignInClosesItCancelled() {
        activity.findViewById(R.id.txtQQ).performClick();
        // Idling runs the QQ sign-in's refusal on the main looper; without it the sheet would
        // still be open when checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The toast uses a custom layout, so the message is read from its toastTxt view rather
        // than from the toast's own text.
        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt);
        assertEquals(activity.getString(R.string.operation_fail), text.getText().toString());
    }
}
