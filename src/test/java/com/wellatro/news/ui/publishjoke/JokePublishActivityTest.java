package com.wellatro.news.ui.publishjoke;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.wellatro.news.R;
import com.wellatro.news.tinker.HipuTinkerApplication;

import newsserver.NewsServerPerClass;
import newsserver.NewsServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * A joke written in the editor is published to the news server, and the editor closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class JokePublishActivityTest extends NewsServerPerClass {
    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWrittenJokeIsPublished() throws Exception {
        NewsServerRule.guestSignIn();

        JokePublishActivity editor = Robolectric.buildActivity(JokePublishActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            idle();
        }
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(R.id.edit_jokepublish_content)).setText("Why did the robot sort socks? It was paired up.");
        editor.findViewById(R.id.right_button).performClick();
        for (int i = 0; i < 50 && !editor.isFinishing(); i++) {
            idle();
        }
        // the editor closes only on the server's success answer
        assertTrue(editor.isFinishing());
    }
}
