/*
 * Reaches the search screen through openSearch with two liked articles, types words into its input
 * and counts the filtered results. The input and the result list are taken by their positions, 0
 * and 10, among the fragment view's children, so moving either one in the layout breaks the test.
 */
package com.wellatro.news.favorite.perspectives.searchFavorites;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.wellatro.news.R;
import com.wellatro.news.favorite.perspectives.FavoritesTestBase;
import com.wellatro.news.tinker.HipuTinkerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The favourites search finds the saved items whose title holds the typed word.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class SearchFavoritesActivityTest extends FavoritesTestBase {

    @Test
    public void aWordFindsTheFavouriteWithIt() {
        waitForAccount();
        like("doc001");
        like("doc002");

        SearchFavoritesActivity screen = openSearch();
        // Twenty rounds let the search screen's start-up requests finish before anything is typed.
        for (int i = 0; i < 20; i++) {
            awaitAnswers();
        }
        ViewGroup search = (ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        EditText input = (EditText) search.getChildAt(0);
        RecyclerView results = (RecyclerView) search.getChildAt(10);
        input.setText("robot");
        // the favourites load in the background; the filter shows them once they are in
        for (int i = 0; i < 50 && results.getAdapter().getItemCount() == 0; i++) {
            awaitAnswers();
        }
        assertEquals(1, results.getAdapter().getItemCount());
        input.setText("battery");
        // One round is enough here, because the items are already loaded from the first search.
        awaitAnswers();
        assertEquals(1, results.getAdapter().getItemCount());
    }
}
