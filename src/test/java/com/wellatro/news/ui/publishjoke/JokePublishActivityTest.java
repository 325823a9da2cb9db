/*
 * Drives the joke editor end to end against the news server rule. jokesHeader logs in as a guest
 * and finds the Sports tab's jokes header row. The test then signs a stored user in, taps the
 * header's write button and opens the editor from the intent that click started. It types a joke,
 * presses the right button and pumps the main looper until the editor finishes. Each idle call
 * waits in real time and then drains the main looper, so work posted back to the main thread gets
 * run.
 */
package com.wellatro.news.ui.publishjoke;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CardItem;

/**
 * A joke written in the editor (the Post button of the Sports tab's jokes header) is published to
 * the news server, and the editor closes.
 */
@RunWith(RobolectricTestRunner.class)
public class JokePublishActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /**
     * Sleeps 100 ms so background work can post its result, then runs everything queued on the
     * paused main looper. One call may not be enough, so callers repeat it.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** After the first start's guest login, the jokes header of the home's Sports tab, as a user scrolls to it. */
    public static View jokesHeader(NewsServerRule news) throws Exception {
        NavibarHomeActivity home = news.guestHome();
        return NewsServerRule.inTab(home, "Sports", "c_sport", rows -> {
            for (int i = 0; i < rows.getCount(); i++) {
                Object card = rows.getItemAtPosition(i);
                if (card instanceof CardItem && ((CardItem) card).type == CardItem.CardType.JOKE_TITLE_CARD) {
                    return Views.row(rows, i);
                }
            }
            return null;
        });
    }

    @Test
    public void aWrittenJokeIsPublished() throws Exception {
        View header = jokesHeader(news);
        // a guest is asked to sign in first
        news.signIn(news.server().getStore().addUser("teller", "secret1", "Teller", false));
        Views.click(header.findViewById(R.id.joke_write));

        // The header's context is the activity that handled the click, so its shadow holds the
        // intent the write button started.
        JokePublishActivity editor = news.open(JokePublishActivity.class, shadowOf((Activity) header.getContext()).getNextStartedActivity());
        // Five idle rounds (about half a second) let the editor's start-up work settle before the
        // test checks that it has not closed itself.
        for (int i = 0; i < 5; i++) {
            idle();
        }
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(R.id.edit_jokepublish_content)).setText("Why did the robot sort socks? It was paired up.");
        editor.findViewById(R.id.right_button).performClick();
        // Polls for at most 50 rounds, about five seconds, and stops as soon as the editor starts
        // finishing.
        for (int i = 0; i < 50 && !editor.isFinishing(); i++) {
            idle();
        }
        // the editor closes only on the server's success answer
        assertTrue(editor.isFinishing());
    }
}
