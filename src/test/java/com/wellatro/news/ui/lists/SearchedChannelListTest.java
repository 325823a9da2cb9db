/*
 * Searches from the home's top bar and opens what the search finds, first a channel and then a
 * plain keyword. Both searches go through search(), which waits for a given number of channel
 * hints and then opens the ContentListActivity the search started. The test checks each list's
 * source type and title; for the keyword it also checks that every listed title contains the word.
 */
package com.wellatro.news.ui.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.NewsListView;
import com.wellatro.news.ui.search.SearchChannelActivity;

import java.util.List;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.NewsItem;

/**
 * From the home's search: a channel and a keyword found there open their list. A plain channel's
 * page has no header, so its toolbar shows no follow label (ContentListActivity's first-commit checks).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchedChannelListTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own rule object.
     */
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /**
     * Returns the pager's page titles from index 2 on.
     */
    private static List<String> tabs(NavibarHomeActivity home) {
        // past the home's own two tabs (the recommended and the hot news)
        return Views.titles((ViewPager) home.findViewById(R.id.navi_pager), 2);
    }

    /** Searches the word from the home's top bar, once its channels are hinted; the list the search opens. */
    private ContentListActivity search(NavibarHomeActivity home, String word, int hints) throws Exception {
        home.findViewById(R.id.txtSearch).performClick();
        SearchChannelActivity search = news.open(SearchChannelActivity.class, shadowOf(home).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.edtKeyword)).setText(word);
        RecyclerView hinted = search.findViewById(R.id.hintList);
        assertTrue(NewsServerRule.await(() -> hinted.getAdapter().getItemCount() == hints));
        search.findViewById(R.id.btnSearch).performClick();
        return news.open(ContentListActivity.class, shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void aSearchedChannelAndKeywordOpenTheirLists() throws Exception {
        NewsServerRule.bindAudioPlayer();
        NewsServerRule.guestSignIn();
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        // Five channel tabs past the first two show that the home's channels have loaded before
        // searching starts.
        assertTrue(NewsServerRule.await(() -> tabs(home).size() == 5));

        ContentListActivity clips = search(home, "Clips", 1);
        // A channel found by search opens with source type 1. Its toolbar shows the channel's name
        // and an empty follow label.
        assertEquals(1, clips.getSourceType());
        assertEquals("Clips", ((TextView) clips.findViewById(R.id.txv_title)).getText().toString());
        assertEquals("", ((TextView) clips.findViewById(R.id.txv_book_status)).getText().toString());

        // a keyword: its list holds the news with the word
        ContentListActivity robot = search(home, "robot", 0);
        // A bare keyword opens with source type 4 instead.
        assertEquals(4, robot.getSourceType());
        NewsListView items = Views.find(robot.getWindow().getDecorView(), NewsListView.class);
        // Waits for both a data source and at least one item, so the loop below can't pass on an
        // empty list.
        assertTrue(NewsServerRule.await(() -> items.getDataSource() != null && items.getDataSource().getItems().size() > 0));
        for (NewsItem item : items.getDataSource().getItems()) {
            // Titles are lowercased before the check, so "Robot" also matches. The failing title
            // is used as the assertion message.
            assertTrue(item.title, item.title.toLowerCase().contains("robot"));
        }
    }
}
