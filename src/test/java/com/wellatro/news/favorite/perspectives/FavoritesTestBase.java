package com.wellatro.news.favorite.perspectives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.favorite.perspectives.favoritesList.FavoritesListActivity;
import com.wellatro.news.favorite.perspectives.searchFavorites.SearchFavoritesActivity;
import com.wellatro.news.favorite.perspectives.tagsEdit.TagsEditActivity;

import newsserver.NewsServerPerClass;
import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.FavoriteDbProvider;
import unnamed.FavoriteManager;
import unnamed.LikeNewsRequest;
import unnamed.RequestCallback;
import unnamed.RequestResult;

/**
 * What the favourites screens' tests share: the news server stand-in for the class, a guest
 * account and liked articles (the favourites the stand-in keeps).
 */
public abstract class FavoritesTestBase extends NewsServerPerClass {
    /**
     * Robolectric closes the databases after each test while the app keeps its favourites session in a static;
     * the favourites manager, a singleton too, keeps an earlier test's lists for a guest of the same id.
     */
    @Before
    public void forgetTheLastTestsDatabase() throws Exception {
        java.lang.reflect.Field session = FavoriteDbProvider.class.getDeclaredField("daoSession");
        session.setAccessible(true);
        session.set(null, null);
        org.robolectric.util.ReflectionHelpers.setStaticField(FavoriteManager.class, "instance", null);
    }

    /** The guest account the guide makes on a first launch (its session cookie). */
    protected static void waitForAccount() {
        try {
            NewsServerRule.guestSignIn();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static void like(String docId) {
        final RequestResult[] done = new RequestResult[1];
        LikeNewsRequest request = new LikeNewsRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                done[0] = result;
            }
        });
        request.setLikeNewsParams(docId, null, 0, 0, true, null, null, null);
        request.dispatch();
        for (int i = 0; i < 50 && done[0] == null; i++) {
            awaitAnswers();
        }
        assertNotNull("like did not finish", done[0]);
    }

    /** The favourites screen (nothing opens it, see the README) with its title tapped: the search it opens. */
    protected static SearchFavoritesActivity openSearch() {
        FavoritesListActivity list = Robolectric.buildActivity(FavoritesListActivity.class).setup().get();
        // the screen syncs the liked articles in the background; a user sees them listed before going on
        RecyclerView shown = (RecyclerView) list.findViewById(R.id.favorites_list);
        for (int i = 0; i < 50 && (shown.getAdapter().getItemCount() == 0 || HipuApplication.sFavoriteChanged); i++) {
            awaitAnswers();
        }
        ViewGroup bound = (ViewGroup) ((ViewGroup) list.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView()).getChildAt(0);
        Views.click(bound.getChildAt(2));
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(SearchFavoritesActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SearchFavoritesActivity.class, started).setup().get();
    }

    /** The first favourite's menu on the favourites screen, "edit tags" tapped: the tag editor it started. */
    protected static ShadowActivity.IntentForResult editTags(FavoritesListActivity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.favorites_list);
        for (int i = 0; i < 50 && list.findViewHolderForAdapterPosition(0) == null; i++) {
            awaitAnswers();
        }
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        Views.tap(menu, 0);
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TagsEditActivity.class.getName(), opened.intent.getComponent().getClassName());
        return opened;
    }
}
