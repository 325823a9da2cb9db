/*
 * Edits the nickname along the whole app path: a store user is signed in, the "me" tab opens the
 * profile page, and its nickname row starts the editor. The save test first waits for the home's
 * own requests, then types, taps Save and polls until the editor finishes. It then checks both the
 * store's user and the cached account. The other test checks the refusal toast and that nothing
 * changed on the server.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NaviProfileActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import java.time.Duration;

import newsserver.NewsServerRule;
import newsserver.Store;
import newsserver.Views;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;

/**
 * A new nickname, saved with the toolbar's Save, goes to the news server and, once it is taken
 * there, into the account; a name shorter than 4 is refused on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NicknameEditActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private Store.User reader;

    @Before
    public void setUp() throws Exception {
        // The store's user is kept so the tests can read the nickname the server holds.
        reader = news.server().getStore().addUser("reader", "secret1", "Reader", false);
        UserInfo account = news.signIn(reader);
        // Set before open() builds any screen.
        account.loginType = 0;
    }

    /** Opened from the profile page's nickname row, as the "me" tab opens the profile page. */
    private NicknameEditActivity open() {
        NaviProfileActivity me = news.meTab(news.open(NavibarHomeActivity.class, null));
        Views.click(me.findViewById(R.id.img_profile));
        ProfilePageActivity profile = news.open(ProfilePageActivity.class, shadowOf(me).getNextStartedActivity());
        Views.click(profile.findViewById(R.id.nickname));
        return Robolectric.buildActivity(NicknameEditActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    @Test
    public void newNicknameIsSavedOnTheServerAndTheAccount() throws Exception {
        NicknameEditActivity activity = open();
        // the home's start asks for the user's info: an answer parsed after the save would put the old nickname back
        assertTrue(NewsServerRule.awaitRequests());
        ((EditText) activity.findViewById(R.id.nickname)).setText("Night Reader");
        activity.findViewById(R.id.btnSave).performClick();
        // Polls up to 200 rounds of 50 ms looper time plus a 10 ms sleep, and stops once the
        // editor finishes after the save is answered.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertEquals("Night Reader", reader.nickname);
        assertEquals("Night Reader", GlobalDataCache.getInstance().getAccount().nickname);
    }

    @Test
    public void tooShortNameIsRefused() {
        NicknameEditActivity activity = open();
        ((EditText) activity.findViewById(R.id.nickname)).setText("Bo");
        // There is no idling here: "Bo" has 2 characters, fewer than 4, so the refusal toast is
        // shown during the click itself.
        activity.findViewById(R.id.btnSave).performClick();
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt);
        assertEquals(activity.getString(R.string.nickname_length_warning), toast.getText().toString());
        assertFalse(activity.isFinishing());
        // The store's nickname is still "Reader", so no change reached the server.
        assertEquals("Reader", reader.nickname);
    }
}
