package com.wellatro.news.favorite.perspectives.favoritesList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.wellatro.news.R;
import com.wellatro.news.favorite.perspectives.FavoritesTestBase;
import com.wellatro.news.tinker.HipuTinkerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The favourites screen lists what the user liked, as the news server stand-in keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class FavoritesListActivityTest extends FavoritesTestBase {

    @Test
    public void aLikedArticleIsListed() {
        waitForAccount();
        like("doc001");

        FavoritesListActivity screen = Robolectric.buildActivity(FavoritesListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.favorites_list);
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() == 0; i++) {
            awaitAnswers();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(screen.getTitle() != null);
    }
}
