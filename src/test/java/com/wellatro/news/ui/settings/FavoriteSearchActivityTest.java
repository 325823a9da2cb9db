/*
 * Tests the on-device favorites list opened from the home's me tab. setUp clears the local
 * favorites store, saves one article and opens the screen; tearDown clears the store again, so
 * saved items never carry into the next test. The login test stores a server user whose password
 * is hashed with AccountRequest.hashPassword, signs in through NormalLoginActivity and checks that
 * the login tip hides. The last test likes a home-feed article on its page, then reopens favorites
 * to find its title.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.guide.NormalLoginActivity;
import com.wellatro.news.ui.navibar.NaviProfileActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountRequest;
import unnamed.AdDaoProvider;
import unnamed.ArticleItem2;
import unnamed.LocalFavoriteDao;
import unnamed.GlobalDataCache;

/**
 * The favorites kept on the device (LocalDBListFragment), opened as the "me" tab's favorites row
 * opens them: a saved article is listed, and so is one the reader marks as a favourite on its page;
 * a search that matches nothing shows the no-result view;
 * a reader without an account is offered the login (without its guest option), after which the offer
 * goes away.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteSearchActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    /**
     * Opened fresh in setUp for every test, with the fav1 article already saved.
     */
    private FavoriteSearchActivity activity;

    @Before
    public void setUp() {
        LocalFavoriteDao.clearAll();
        ArticleItem2 item = new ArticleItem2();
        item.docId = "fav1";
        item.title = "Rain tomorrow";
        LocalFavoriteDao.save(item);
        activity = favorites(news.open(NavibarHomeActivity.class, null));
    }

    /** The "me" tab's favourites row, clicked. */
    private FavoriteSearchActivity favorites(NavibarHomeActivity home) {
        NaviProfileActivity me = news.meTab(home);
        Views.click(me.findViewById(R.id.line_favorite));
        return news.open(FavoriteSearchActivity.class, shadowOf(me).getNextStartedActivity());
    }

    @After
    public void tearDown() {
        LocalFavoriteDao.clearAll();
    }

    @Test
    public void savedArticleIsListedAndSearchFilters() {
        // empty_tip stays hidden because the saved article makes the list non-empty.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_tip).getVisibility());

        ((EditText) activity.findViewById(R.id.edt_search)).setText("nothing like it");
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_result_view).getVisibility());
    }

    @Test
    public void guestLogsInFromTheLoginTip() throws Exception {
        // The stored username is the typed mobile number with 86 in front, so sign-in matches only
        // if the login screen adds that prefix. The password is stored already hashed together
        // with that username.
        news.server().getStore().addUser("8613800000055", AccountRequest.hashPassword("8613800000055", "secret1"),
                "Mobile reader", false);
        View tip = activity.findViewById(R.id.tip_login_favorite_layout);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NormalLoginActivity.class.getName(), intent.getComponent().getClassName());
        NormalLoginActivity login = Robolectric.buildActivity(NormalLoginActivity.class, intent).setup().get();
        // When opened from the favourites tip, the login screen hides its guest option.
        assertEquals(View.GONE, login.findViewById(R.id.guest).getVisibility());

        // Switches the form to password login before the number and password are filled in.
        login.findViewById(R.id.choose_password_login).performClick();
        ((EditText) login.findViewById(R.id.login_mobile)).setText("13800000055");
        ((EditText) login.findViewById(R.id.password_or_captcha)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // Success shows as the login screen finishing; the cached account then carries the server
        // user's nickname.
        assertTrue(NewsServerRule.await(login::isFinishing));
        assertEquals("Mobile reader", GlobalDataCache.getInstance().getAccount().nickname);
        // tip still belongs to the open favourites screen, which must react to the new login by
        // hiding it.
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void anArticleMarkedAsFavouriteOnItsPageIsListed() throws Exception {
        // The AdDaoProvider database is opened and a guest signed in before the home opens, so the
        // feed and the article page can load.
        AdDaoProvider.openDatabase();
        NewsServerRule.guestSignIn();
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        // the article's card on the home feed, as the list lays it out on screen
        Views.click(NewsServerRule.homeCard(home, "doc001"));
        NewsActivity article = news.open(NewsActivity.class, shadowOf(home).getNextStartedActivity());
        // The like button is clicked only once the article card has content, so the saved
        // favourite carries its title.
        assertTrue(NewsServerRule.await(() -> article.mCard != null && article.mCard.hasContent()));
        Views.click(article.findViewById(R.id.button_like));

        FavoriteSearchActivity favorites = favorites(home);
        assertTrue(Views.hasText(favorites.getWindow().getDecorView(), "Tiny robot learns to sort socks"));
    }
}
