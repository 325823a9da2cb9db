/*
 * Likes two articles, opens the favourites search through the shared helper and clicks the first
 * content type. It then checks that the started FavoritesByGroupActivity receives category 0 and
 * lists both saved articles.
 */
package com.wellatro.news.favorite.perspectives.favoritesByGroup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.wellatro.news.R;
import com.wellatro.news.favorite.perspectives.FavoritesTestBase;
import com.wellatro.news.favorite.perspectives.searchFavorites.SearchFavoritesActivity;
import com.wellatro.news.tinker.HipuTinkerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A content type picked on the favourites search opens the saved items of that type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class FavoritesByGroupActivityTest extends FavoritesTestBase {

    @Test
    public void theArticlesTabListsTheSavedArticles() {
        waitForAccount();
        like("doc001");
        like("doc002");

        SearchFavoritesActivity search = openSearch();
        awaitAnswers();
        ViewGroup tabs = (ViewGroup) search.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        // the first content type: articles
        tabs.getChildAt(2).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(FavoritesByGroupActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 applies only when the extra is missing, so a missing CATEGORY fails
        // this check instead of passing as 0.
        assertEquals(0, started.getIntExtra(FavoritesByGroupActivity.CATEGORY, -1));

        FavoritesByGroupActivity group = Robolectric.buildActivity(FavoritesByGroupActivity.class, started).setup().get();
        RecyclerView list = (RecyclerView) group.findViewById(R.id.favorites_list);
        // The list fills only after the server answers, so this waits up to 50 rounds while it is
        // empty. A count of 2 then means both liked documents were listed for category 0.
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() == 0; i++) {
            awaitAnswers();
        }
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
