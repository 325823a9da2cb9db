/*
 * Tests mobile sign-up in MobileRegisterActivity, opened from the intent the guide's mobile button
 * starts and held by a controller that tearDown destroys. Before each test, setUp empties
 * AccountHandler's SMS-code and captcha maps, locking each map because server threads write to
 * them. After that, captcha() can wait for exactly one captcha and read its code. The tests fill
 * the form, click register, and wait with NewsServerRule.await for a fragment switch, a toast, a
 * re-enabled button or a changed picture URL. Those are the signs that each asynchronous server
 * round trip has finished.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.guide.UserGuideActivity;
import com.wellatro.news.image.YdNetworkImageView;

import java.time.Duration;

import newsserver.AccountHandler;
import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.MobileBindFragment;
import unnamed.MobileRegisterFragment;

/**
 * Signing up with a mobile number: a wrong captcha is refused and a new picture shown (the sign-up
 * with its SMS code, and a wrong code, run from the guide in UserGuideActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MobileRegisterActivityTest {
    private static final String MOBILE = "8613900000000";
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    /**
     * Kept so tearDown can destroy the activity; it stays null when a test fails before open().
     */
    private ActivityController<MobileRegisterActivity> controller;

    @Before
    public void setUp() throws Exception {
        synchronized (AccountHandler.smsCodes) {
            AccountHandler.smsCodes.clear();
        }
        synchronized (AccountHandler.captchas) {
            AccountHandler.captchas.clear();
        }
    }

    /** The code drawn in the captcha picture the form shows (the stand-in keeps it by device). */
    public static String captcha() throws Exception {
        // Waits until the map holds exactly one entry, then returns that code. Because the map
        // keeps one entry per device, a later call after a new picture still finds one entry, now
        // holding the new code.
        assertTrue(NewsServerRule.await(() -> {
            synchronized (AccountHandler.captchas) {
                return AccountHandler.captchas.size() == 1;
            }
        }));
        // Locked while reading too, since a server thread may replace the entry.
        synchronized (AccountHandler.captchas) {
            return AccountHandler.captchas.values().iterator().next();
        }
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * One idle step: 50 ms of main-looper virtual time, then 10 ms of real sleep for background
     * work.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(10);
    }

    /** Opened from the guide's mobile sign-up choice. */
    private MobileRegisterActivity open() throws Exception {
        UserGuideActivity guide = news.guide();
        Views.click(guide.findViewById(R.id.btnMobileRegister));
        // setup() takes the activity through create, start and resume, so its form is laid out
        // before the test types.
        controller = Robolectric.buildActivity(MobileRegisterActivity.class, shadowOf(guide).getNextStartedActivity()).setup();
        return controller.get();
    }

    @Test
    public void aMobileGivenToTheFormIsFilledIn() throws Exception {
        MobileRegisterActivity activity = open();
        MobileRegisterFragment form = new MobileRegisterFragment();
        Bundle args = new Bundle();
        args.putString(MobileRegisterFragment.MOBILE_ARG_KEY, "13900000000");
        form.setArguments(args);
        // commitNow attaches the fragment at once, so its view exists for the checks after idle()
        // has let posted work run.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, form).commitNow();
        idle();
        assertEquals("13900000000", ((EditText) form.getView().findViewById(R.id.mobile)).getText().toString());
        // With the mobile already given, focus goes to the password field.
        assertTrue(form.getView().findViewById(R.id.password).isFocused());
    }

    @Test
    public void aWrongCaptchaIsRefusedAndANewPictureShown() throws Exception {
        MobileRegisterActivity activity = open();
        String first = captcha();
        YdNetworkImageView picture = activity.findViewById(R.id.captcha_image);
        assertTrue(NewsServerRule.await(() -> picture.getImageUrl() != null));
        String shown = picture.getImageUrl();
        ((EditText) activity.findViewById(R.id.mobile)).setText("13900000000");
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        EditText typed = activity.findViewById(R.id.edit_captcha);
        // Picks a code sure to differ from the real one: "4321" when the code is "1234", otherwise
        // "1234".
        typed.setText(first.equals("1234") ? "4321" : "1234");
        activity.findViewById(R.id.btnRegister).performClick();
        // The button is enabled again once the server's answer has been handled.
        assertTrue(NewsServerRule.await(() -> activity.findViewById(R.id.btnRegister).isEnabled()));
        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt);
        assertEquals(activity.getString(R.string.mobile_login_error_220), text.getText().toString());
        // no SMS went out, and a new picture is shown
        assertTrue(AccountHandler.smsCodes.isEmpty());
        // The URL changing shows a new captcha picture was requested.
        assertTrue(NewsServerRule.await(() -> !shown.equals(picture.getImageUrl())));
    }

    /**
     * Back from the code step, a second code asked within the minute is refused: the message says
     * so and the form is open again for the user's next try.
     */
    @Test
    public void aSecondCodeWithinTheMinuteIsRefusedAndTheFormReopens() throws Exception {
        MobileRegisterActivity activity = open();
        YdNetworkImageView picture = activity.findViewById(R.id.captcha_image);
        assertTrue(NewsServerRule.await(() -> picture.getImageUrl() != null));
        String shown = picture.getImageUrl();
        ((EditText) activity.findViewById(R.id.mobile)).setText("13900000000");
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        ((EditText) activity.findViewById(R.id.edit_captcha)).setText(captcha());
        activity.findViewById(R.id.btnRegister).performClick();
        // A correct captcha leads to the code step, which MobileBindFragment shows.
        assertTrue(NewsServerRule.await(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof MobileBindFragment));

        activity.onBackPressed();
        assertTrue(NewsServerRule.await(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof MobileRegisterFragment));
        // the form shows a new picture
        YdNetworkImageView again = activity.findViewById(R.id.captcha_image);
        // The form reopened by going back loads a fresh picture. Its code comes from the same
        // captcha map that captcha() reads.
        assertTrue(NewsServerRule.await(() -> again.getImageUrl() != null && !shown.equals(again.getImageUrl())));
        ((EditText) activity.findViewById(R.id.edit_captcha)).setText(captcha());
        activity.findViewById(R.id.btnRegister).performClick();
        // The toast is checked for null first, because the refusal arrives asynchronously.
        assertTrue(NewsServerRule.await(() -> ShadowToast.getLatestToast() != null && activity.getString(R.string.mobile_too_much_send)
                .equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt)).getText().toString())));
        assertTrue(activity.findViewById(R.id.btnRegister).isEnabled());
        // Both the button and the mobile field are enabled, so the user can correct the number or
        // try again.
        assertTrue(activity.findViewById(R.id.mobile).isEnabled());
    }
}
