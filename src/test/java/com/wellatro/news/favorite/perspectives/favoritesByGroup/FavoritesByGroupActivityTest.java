package com.wellatro.news.favorite.perspectives.favoritesByGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.wellatro.news.R;
import com.wellatro.news.favorite.perspectives.searchFavorites.SearchFavoritesActivity;
import com.wellatro.news.tinker.HipuTinkerApplication;

import newsserver.NewsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.FavoriteDbProvider;
import unnamed.GlobalDataCache;
import unnamed.GuestLoginHelper;
import unnamed.LikeNewsRequest;
import unnamed.RequestCallback;
import unnamed.RequestResult;

/**
 * A content type picked on the favourites search opens the saved items of that type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class FavoritesByGroupActivityTest {

    /** Robolectric closes the databases after each test while the app keeps its favourites session in a static. */
    @Before
    public void forgetTheLastTestsDatabase() throws Exception {
        java.lang.reflect.Field session = FavoriteDbProvider.class.getDeclaredField("daoSession");
        session.setAccessible(true);
        session.set(null, null);
    }

    private static NewsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = NewsServer.start(0);
        System.setProperty("news.server", server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("news.server");
    }

    private static void idle() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
    }

    /** The guest account the guide makes on a first launch (its session cookie). */
    private static void waitForAccount() {
        // no session of an earlier test's server: the user's data is a static
        GlobalDataCache.reset();
        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        new GuestLoginHelper(guide).startGuestLogin(false);
        for (int i = 0; i < 50 && GlobalDataCache.getInstance().getCookie() == null; i++) {
            idle();
        }
        assertNotNull("no session", GlobalDataCache.getInstance().getCookie());
    }

    private static void like(String docId) {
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
            idle();
        }
        assertNotNull("like did not finish", done[0]);
    }

    @Test
    public void theArticlesTabListsTheSavedArticles() {
        waitForAccount();
        like("doc001");
        like("doc002");

        SearchFavoritesActivity search = Robolectric.buildActivity(SearchFavoritesActivity.class).setup().get();
        idle();
        ViewGroup tabs = (ViewGroup) search.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        // the first content type: articles
        tabs.getChildAt(2).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(FavoritesByGroupActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra(FavoritesByGroupActivity.CATEGORY, -1));

        FavoritesByGroupActivity group = Robolectric.buildActivity(FavoritesByGroupActivity.class, started).setup().get();
        RecyclerView list = (RecyclerView) group.findViewById(R.id.favorites_list);
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() == 0; i++) {
            idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
