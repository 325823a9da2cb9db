/*
 * Opens the channel content screen in four ways and checks what it shows. The first test goes to
 * the home screen, searches "Food" and follows the intent the search screen starts. The next two
 * start the screen with its launch and launchStockActivity helpers from a bare Activity, then open
 * the intent that results. The last builds the screen through an ActivityController so it can be
 * recreated. News is read through the NewsListFragment in R.id.fragment_container. Waits use
 * NewsServerRule.await or loops that idle the looper, because content arrives from the server
 * asynchronously.
 */
package com.wellatro.news.ui.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.NewsListView;
import com.wellatro.news.ui.search.SearchChannelActivity;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.NewsListFragment;

/**
 * A followed channel opens in BookedChannelContentActivity with the channel's news: the guest's
 * Food channel, searched from the home's top bar.
 */
@RunWith(RobolectricTestRunner.class)
public class BookedChannelContentActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void aFollowedChannelShowsItsNews() throws Exception {
        NewsServerRule.bindAudioPlayer();
        NewsServerRule.guestSignIn();
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        Views.click(home.findViewById(R.id.txtSearch));
        // getNextStartedActivity takes the intent the search bar's click started, so that click
        // must come first.
        SearchChannelActivity search = news.open(SearchChannelActivity.class, shadowOf(home).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.edtKeyword)).setText("Food");
        RecyclerView hinted = search.findViewById(R.id.hintList);
        // Typing the keyword fills the hint list asynchronously. Search is tapped only after
        // exactly one hint has arrived.
        assertTrue(NewsServerRule.await(() -> hinted.getAdapter().getItemCount() == 1));
        Views.click(search.findViewById(R.id.btnSearch));
        Intent started = shadowOf(search).getNextStartedActivity();
        // The started intent is checked to name the channel screen before that screen is opened
        // from it.
        assertEquals(BookedChannelContentActivity.class.getName(), started.getComponent().getClassName());

        BookedChannelContentActivity screen = news.open(BookedChannelContentActivity.class, started);
        NewsListFragment fragment = (NewsListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        NewsListView list = (NewsListView) fragment.getListView();
        // Waits up to 50 rounds, each a 100 ms sleep plus 300 ms of looper time, and stops as soon
        // as the list's adapter has rows. If none ever arrive, the count assertion below fails.
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
        assertEquals("Food", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(list.getAdapter().getCount() > 0);
    }

    /**
     * A joke's tag opens the keyword's news under the name the server gives the keyword's channel
     * (the stand-in names it in lower case).
     */
    @Test
    public void aKeywordPageIsTitledAsTheServerNamesIt() throws Exception {
        NewsServerRule.guestSignIn();
        Activity from = Robolectric.setupActivity(Activity.class);
        ChannelInfo2 tag = new ChannelInfo2();
        tag.name = "Robot";
        // as JokeCardView opens a tapped tag
        BookedChannelContentActivity.launch(from, tag, "Robot", 4, true, "joke", false, false);
        BookedChannelContentActivity page = news.open(BookedChannelContentActivity.class, shadowOf(from).getNextStartedActivity());
        NewsListView list = (NewsListView) ((NewsListFragment) page.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).getListView();
        // The rows and the title are awaited separately, because the title changes only when the
        // server's channel name arrives.
        assertTrue(NewsServerRule.await(() -> list.getAdapter().getCount() > 0));
        assertTrue(NewsServerRule.await(() -> "robot".equals(((TextView) page.findViewById(R.id.txtTitle)).getText().toString())));
    }

    /**
     * A stock opened as the stock input card opens it offers to add it; when the server refuses
     * the add (no session), the user is not told the stock was added, and may try again.
     */
    @Test
    public void aRefusedStockAddIsNotToldAsAdded() throws Exception {
        NewsServerRule.guestSignIn();
        Activity from = Robolectric.setupActivity(Activity.class);
        ChannelInfo2 stock = new ChannelInfo2();
        stock.channelId = "s_sh600000";
        stock.fromId = "600000";
        stock.name = "Pufa Bank";
        stock.type = "kstock";
        // The final true opens the stock as bookable, and the add button is expected to be
        // visible. The last test passes false and expects the button hidden.
        BookedChannelContentActivity.launchStockActivity(from, stock, 29, true);
        BookedChannelContentActivity page = news.open(BookedChannelContentActivity.class, shadowOf(from).getNextStartedActivity());
        View add = page.findViewById(R.id.subscribe_stock);
        assertEquals(View.VISIBLE, add.getVisibility());
        // Clearing the cookie sends the add without a session, so the server refuses it.
        GlobalDataCache.getInstance().setCookie(null);
        add.performClick();
        // The progress bar disappearing marks the end of the add request, whatever its outcome.
        assertTrue(NewsServerRule.await(() -> page.findViewById(R.id.subscribe_progress_bar).getVisibility() == View.GONE));
        // The add button stays visible after the refusal, so the user can try again.
        assertEquals(View.VISIBLE, add.getVisibility());
        // Every toast shown so far is checked, so none may carry the "added" message.
        for (Toast toast : shadowOf(page.getApplication()).getShownToasts()) {
            assertNotEquals(page.getString(R.string.has_optional_stock_added),
                    ((TextView) toast.getView().findViewById(R.id.toastTxt)).getText().toString());
        }
    }

    /**
     * Rebuilt after a configuration change, a vertical page keeps its vertical and title, and a stock
     * opened as not bookable keeps its subscribe button hidden.
     */
    @Test
    public void aRecreatedPageKeepsWhatItWasOpenedWith() {
        Activity from = Robolectric.setupActivity(Activity.class);
        // Opens a vertical page with the id "v_cars" and the title "Cars"; both are checked after
        // recreation.
        BookedChannelContentActivity.launchVertical(from, "v_cars", "Cars");
        ActivityController<BookedChannelContentActivity> vertical =
                Robolectric.buildActivity(BookedChannelContentActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // recreate builds a new activity instance, so get is called after it to read the rebuilt
        // screen.
        vertical.recreate();
        BookedChannelContentActivity screen = vertical.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cars", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
        NewsListFragment fragment = (NewsListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The vertical id reaches the rebuilt fragment as its "verticalId" argument.
        assertEquals("v_cars", fragment.getArguments().getString("verticalId"));

        // as the stock index card opens a stock
        ChannelInfo2 stock = new ChannelInfo2();
        stock.channelId = "c_stock";
        stock.name = "Acme";
        stock.type = "kstock";
        // Launched from the rebuilt screen with false, which the subscribe button's GONE state
        // reflects.
        BookedChannelContentActivity.launchStockActivity(screen, stock, 29, false);
        ActivityController<BookedChannelContentActivity> page =
                Robolectric.buildActivity(BookedChannelContentActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        assertEquals(View.GONE, page.get().findViewById(R.id.subscribe_stock).getVisibility());
        // The hidden button is checked again after recreation, so that state must survive the
        // rebuild.
        page.recreate();
        assertEquals(View.GONE, page.get().findViewById(R.id.subscribe_stock).getVisibility());
        // The test built both activities itself, so it drives both controllers down to destroy
        // before ending.
        page.pause().stop().destroy();
        vertical.pause().stop().destroy();
    }
}
