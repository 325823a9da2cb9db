package com.wellatro.news.ui.publishjoke;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.NewsListView;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdDaoProvider;
import unnamed.CardItem;
import unnamed.GlobalDataCache;
import unnamed.GuestLoginHelper;

/**
 * A joke written in the editor (the Post button of the Sports tab's jokes header) is published to
 * the news server, and the editor closes.
 */
@RunWith(RobolectricTestRunner.class)
public class JokePublishActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** After the first start's guest login, the jokes header of the home's Sports tab, as a user scrolls to it. */
    public static View jokesHeader(NewsServerRule news) throws Exception {
        AdDaoProvider.openDatabase();
        new GuestLoginHelper(news.open(Activity.class, null)).startGuestLogin(false);
        assertTrue(NewsServerRule.await(() -> GlobalDataCache.getInstance().getUserData().findGroup("g90") != null));
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.navi_tabs)).getChildAt(0);
        assertTrue(NewsServerRule.await(() -> strip.getChildCount() > 3 && Views.hasText(strip.getChildAt(3), "Sports")));
        strip.getChildAt(3).performClick();
        View[] header = new View[1];
        assertTrue("the Sports tab shows no jokes header", NewsServerRule.await(() -> {
            NewsServerRule.idle();
            // drawn as a frame does: the pager's scroll to the clicked tab ends there
            View decor = home.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            for (NewsListView feed : Views.findAll(decor, NewsListView.class)) {
                ListView rows = feed.getRefreshableView();
                for (int i = 0; "c_sport".equals(feed.getChannelId()) && i < rows.getCount() && header[0] == null; i++) {
                    Object card = rows.getItemAtPosition(i);
                    header[0] = card instanceof CardItem && ((CardItem) card).type == CardItem.CardType.JOKE_TITLE_CARD ? Views.row(rows, i) : null;
                }
            }
            return header[0] != null;
        }));
        return header[0];
    }

    @Test
    public void aWrittenJokeIsPublished() throws Exception {
        View header = jokesHeader(news);
        // a guest is asked to sign in first
        news.signIn(news.server().getStore().addUser("teller", "secret1", "Teller", false));
        Views.click(header.findViewById(R.id.joke_write));

        JokePublishActivity editor = news.open(JokePublishActivity.class, shadowOf((Activity) header.getContext()).getNextStartedActivity());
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
