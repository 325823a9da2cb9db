package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.news.R;

import java.time.Duration;

import newsserver.NewsServerRule;
import newsserver.Store;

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
 * The profile introduction goes to the news server and into the account; text without four
 * letters or digits in a row is refused on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroductionEditActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        Store.User reader = news.server().getStore().addUser("reader", "secret1", "Reader", false);
        UserInfo account = news.signIn(reader);
        account.utk = "u" + reader.id;
        account.loginType = 0;
    }

    @Test
    public void introductionIsSaved() throws Exception {
        IntroductionEditActivity activity = Robolectric.buildActivity(IntroductionEditActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.nickname)).setText("Reads the morning news daily");
        activity.onSave(null);
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertEquals("Reads the morning news daily", GlobalDataCache.getInstance().getAccount().introduction);
    }

    @Test
    public void symbolsOnlyAreRefused() {
        IntroductionEditActivity activity = Robolectric.buildActivity(IntroductionEditActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.nickname)).setText("!! ?? ..");
        activity.onSave(null);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt);
        assertEquals(activity.getString(R.string.introduction_limitation), toast.getText().toString());
        assertFalse(activity.isFinishing());
    }
}
