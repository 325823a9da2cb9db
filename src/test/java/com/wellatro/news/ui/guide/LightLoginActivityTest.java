/*
 * Starts LightLoginActivity through its static launch method from a plain host activity and builds
 * it from the intent the host recorded. It then checks that the guest option is hidden and that
 * the mobile field shows the handed-over number.
 */
package com.wellatro.news.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.wellatro.news.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.LoginPosition;

/**
 * The login screen as the quick login hands over to it (code 220): the number typed there is
 * filled in and there is no guest option.
 */
@RunWith(RobolectricTestRunner.class)
public class LightLoginActivityTest {
    /**
     * A bare Activity that serves only as the caller that launch needs, so the started intent can
     * be read from its shadow.
     */
    private ActivityController<Activity> host;
    private ActivityController<LightLoginActivity> controller;

    @After
    public void tearDown() {
        // The login screen is destroyed before the host that started it.
        controller.destroy();
        host.destroy();
    }

    @Test
    public void opensWithTheNumberAndNoGuestOption() {
        host = Robolectric.buildActivity(Activity.class).setup();
        // The number passed here is the one the mobile field must show after setup.
        LightLoginActivity.launch(host.get(), LoginPosition.UNKNOW, 0, "13800000002");
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(LightLoginActivity.class, intent).setup();
        LightLoginActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.guest).getVisibility());
        String shown = ((EditText) activity.findViewById(R.id.login_mobile)).getText().toString();
        // Spaces are removed before comparing, so a field that shows the number grouped, such as
        // "138 0000 0002", still matches "13800000002".
        assertEquals("13800000002", shown.replace(" ", ""));
    }
}
