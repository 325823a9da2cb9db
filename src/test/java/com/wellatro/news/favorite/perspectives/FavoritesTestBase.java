package com.wellatro.news.favorite.perspectives;

import static org.junit.Assert.assertNotNull;


import newsserver.NewsServerPerClass;
import newsserver.NewsServerRule;

import org.junit.Before;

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
}
