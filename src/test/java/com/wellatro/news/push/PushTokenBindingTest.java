package com.wellatro.news.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellatro.news.HipuApplication;

import java.util.Map;

import newsserver.ConfigHandler;
import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GlobalDataCache;

/**
 * The push token binding a sign-in sends (GuestLoginRequest binds the token at once): the server
 * keeps it for the user who signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenBindingTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void theGuestsTokenIsBoundToTheGuest() throws Exception {
        NewsServerRule.guestSignIn();
        long guest = GlobalDataCache.getInstance().getAccount().userId;
        Map<Long, Map<String, String>> bound = ConfigHandler.bindings(news.server());
        assertTrue(NewsServerRule.await(() -> bound.containsKey(guest)));
        assertEquals(1, bound.size());
        assertEquals(HipuApplication.getInstance().getPushToken(), bound.get(guest).get("new_token"));
    }
}
