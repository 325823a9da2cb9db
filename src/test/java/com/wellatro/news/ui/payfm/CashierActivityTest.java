/*
 * Builds CashierActivity straight from an intent. With programme, period, a 1990 price and an
 * order number it stays open and shows the programme and the price from cents. A pay tap with no
 * sign-in done here starts NormalLoginActivity. With only an order number it finishes at once.
 */
package com.wellatro.news.ui.payfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.guide.NormalLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Checkout: it shows the order it was opened with (the album page sends programme, period, price in
 * cents and order number); a guest who taps pay is sent to sign in first; without a price it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierActivityTest {

    @Test
    public void aGuestIsAskedToSignInBeforePaying() {
        Intent intent = new Intent()
                .putExtra(CashierActivity.KEY_STRING_PROGRAMME, "A Short History of Tea")
                .putExtra(CashierActivity.KEY_STRING_PERIOD, "3 episodes in all")
                .putExtra(CashierActivity.KEY_STRING_PRICE, 1990)
                .putExtra(CashierActivity.KEY_STRING_ORDERNUM, "o1");
        CashierActivity screen = Robolectric.buildActivity(CashierActivity.class, intent).setup().get();
        assertFalse(screen.isFinishing());
        assertEquals("A Short History of Tea", ((TextView) screen.findViewById(R.id.txt_cashier_programme)).getText().toString());
        // 1990 cents divided by 100, with two decimals, gives 19.90 before the currency sign.
        assertEquals("19.90元", ((TextView) screen.findViewById(R.id.txt_cashier_price)).getText().toString());

        screen.findViewById(R.id.btn_cashier_pay).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NormalLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutAPriceItCloses() {
        Intent intent = new Intent().putExtra(CashierActivity.KEY_STRING_ORDERNUM, "o1");
        CashierActivity screen = Robolectric.buildActivity(CashierActivity.class, intent).setup().get();
        // With no price extra the screen finishes during setup, so isFinishing is already true.
        assertTrue(screen.isFinishing());
    }
}
