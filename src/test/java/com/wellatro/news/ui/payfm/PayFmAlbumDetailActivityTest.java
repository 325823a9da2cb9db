/*
 * Opens PayFmAlbumDetailActivity through its launchActivity helper and waits for the server's
 * album to fill the header. The tests check the album's price, tabs and tracks, including which
 * tracks are enabled. A signed-in user's buy goes through the server's order to the cashier, where
 * WeChat is refused and Alipay answers unpaid. A guest's buy goes straight to the login screen.
 */
package com.wellatro.news.ui.payfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.news.R;
import com.wellatro.news.ui.guide.NormalLoginActivity;

import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A paid audio album: opened by album id and cp number, it shows the album from the news server
 * (title, price) with its three tabs; the programme tab lists the tracks, and only the free ones
 * are drawn enabled. Buy makes an order on the server and opens the cashier with it; the payment
 * stand-in answers unpaid, so the album stays to be bought. A guest is sent to sign in first.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFmAlbumDetailActivityTest {
    /**
     * An instance field, so each test gets its own rule, used for signing in a stored user.
     */
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /**
     * Goes through launchActivity so the intent carries the extras the screen reads. It returns
     * only once the header title has text, meaning the album detail has arrived.
     */
    private PayFmAlbumDetailActivity open() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PayFmAlbumDetailActivity.launchActivity(from, "ifeng_fm", "fm_history_1");
        Intent started = shadowOf(from).getNextStartedActivity();
        PayFmAlbumDetailActivity screen = Robolectric.buildActivity(PayFmAlbumDetailActivity.class, started).setup().get();
        TextView title = (TextView) screen.findViewById(R.id.txt_header_fm_album_title);
        assertTrue(NewsServerRule.await(() -> title.getText().length() > 0));
        return screen;
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastTxt)).getText().toString();
    }

    @Test
    public void anAlbumShowsItsDetailAndTracks() throws Exception {
        PayFmAlbumDetailActivity screen = open();
        assertEquals("A Short History of Tea", ((TextView) screen.findViewById(R.id.txt_header_fm_album_title)).getText().toString());
        // The album page prints the price with one decimal (19.9), while the cashier below prints
        // two (19.90).
        assertEquals("19.9元", ((TextView) screen.findViewById(R.id.txt_header_fm_album_price)).getText().toString());

        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager_fm_album_detail);
        PagerAdapter tabs = pager.getAdapter();
        assertEquals(3, tabs.getCount());
        // Tab 1 is the programme tab, and its title counts the three tracks.
        assertEquals("Programs (3)", tabs.getPageTitle(1).toString());

        // instantiateItem builds tab 1's page directly, returning the RecyclerView without the
        // pager having to show it.
        RecyclerView tracks = (RecyclerView) tabs.instantiateItem(pager, 1);
        assertEquals(3, tracks.getAdapter().getItemCount());
        tracks.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A layout is needed before the list has child views to read.
        tracks.layout(0, 0, 480, 800);
        View first = tracks.getChildAt(0);
        View second = tracks.getChildAt(1);
        assertNotNull(second);
        assertEquals("Episode 1: The first leaves",
                ((TextView) first.findViewById(R.id.payfm_track_title)).getText().toString());
        // The duration is shown as hours, minutes and seconds.
        assertEquals("1:02:05", ((TextView) second.findViewById(R.id.payfm_track_duration)).getText().toString());
        assertTrue(first.isEnabled());
        // Only free tracks are enabled: the first is free, the second is not.
        assertFalse(second.isEnabled());
    }

    @Test
    public void buyingOrdersTheAlbumAndTheCashierAnswersUnpaid() throws Exception {
        // A signed-in, non-guest user, since a guest would be sent to sign in instead of ordering.
        news.signIn(news.server().getStore().addUser("listener", "secret1", "Listener", false));
        PayFmAlbumDetailActivity screen = open();
        screen.findViewById(R.id.txt_fm_album_buy).performClick();
        Intent[] next = new Intent[1];
        // The cashier is started only after the server answers the order request, so
        // getNextStartedActivity is polled and the intent kept in the array.
        assertTrue(NewsServerRule.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(CashierActivity.class.getName(), next[0].getComponent().getClassName());

        // the server's order: its number and its cost in cents
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, next[0]).setup().get();
        assertEquals("A Short History of Tea", ((TextView) cashier.findViewById(R.id.txt_cashier_programme)).getText().toString());
        assertEquals("19.90元", ((TextView) cashier.findViewById(R.id.txt_cashier_price)).getText().toString());
        // fm1 is the order number the server created.
        assertEquals("fm1", next[0].getStringExtra(CashierActivity.KEY_STRING_ORDERNUM));

        // WeChat is not installed; Alipay takes the order's payment and answers unpaid
        cashier.findViewById(R.id.rl_cashier_wechat).performClick();
        cashier.findViewById(R.id.btn_cashier_pay).performClick();
        assertEquals(cashier.getString(R.string.payfee_prompt_wechat_not_available), toast());
        cashier.findViewById(R.id.rl_cashier_alipay).performClick();
        cashier.findViewById(R.id.btn_cashier_pay).performClick();
        // The Alipay answer arrives later, so the toast is awaited rather than read at once.
        assertTrue(NewsServerRule.await(() -> cashier.getString(R.string.payfee_prompt_pay_fail).equals(toast())));
        assertFalse(cashier.isFinishing());
        // The buy label is unchanged, so the album is still to be bought.
        assertEquals(screen.getString(R.string.payfm_albumdetail_buy),
                ((TextView) screen.findViewById(R.id.txt_fm_album_buy)).getText().toString());
    }

    @Test
    public void aGuestIsSentToSignInBeforeBuying() throws Exception {
        NewsServerRule.guestSignIn();
        PayFmAlbumDetailActivity screen = open();
        screen.findViewById(R.id.txt_fm_album_buy).performClick();
        // No waiting is needed: the login screen is started from the click itself, before any
        // order request.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NormalLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
