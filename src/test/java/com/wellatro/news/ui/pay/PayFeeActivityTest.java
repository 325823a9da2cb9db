/*
 * Drives PayFeeActivity from tip JSON passed through JsBridge.payFee. It checks the writer's name,
 * the amount grid, the payment-method choices and the success panel. The first test picks 5, gets
 * the WeChat refusal and the Alipay failure, then posts a PayResultEvent on the default EventBus
 * to show the paid state. The second covers a non-numeric mediaId closing the screen, a short fee
 * list replaced by defaults, and the custom amount's empty, upper-bound and fen checks.
 */
package com.wellatro.news.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.web.YdContentWebView;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.AlipayPayHelper;
import unnamed.JsBridge;
import unnamed.NewsWebContainer;
import unnamed.PayResultEvent;

/**
 * The tip screen, opened as an article page's script opens it (JsBridge.payFee with the tip data
 * as JSON): the writer and the six amounts show; WeChat is not installed, and the Alipay stand-in
 * answers unpaid, so nothing is paid until the test itself reports a paid result.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFeeActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    /**
     * Holds the latest screen only. open overwrites it, so the second test destroys the refused
     * screen itself before opening another.
     */
    private ActivityController<PayFeeActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Opens the screen as the page's payFee call does, from a local page (which may call it). */
    private PayFeeActivity open(String tipJson) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        YdContentWebView webView = new YdContentWebView(page);
        webView.loadUrl("file:///android_asset/www/tip.html");
        new JsBridge(new NewsWebContainer(webView, page, "container")).payFee(tipJson);
        Intent intent = shadowOf(page).getNextStartedActivity();
        controller = Robolectric.buildActivity(PayFeeActivity.class, intent).setup();
        return controller.get();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Gives null when no toast was shown, so a comparison fails cleanly instead of throwing.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastTxt)).getText().toString();
    }

    private static String tip(String mediaId, String fees) {
        // mediaId is quoted but fees is spliced in raw, so it must be valid JSON array text; all
        // other fields are fixed.
        return "{\"docid\":\"doc001\",\"mediaId\":\"" + mediaId + "\",\"target_avatar\":\"http://127.0.0.1/image/a.png\","
                + "\"target_nickname\":\"Ann\",\"target_avatar_plus_v\":1,\"doc_title\":\"Socks\","
                + "\"doc_publish_time\":\"2026-12-01\",\"def_fee\":" + fees + "}";
    }

    @Test
    public void aTipShowsTheAmountsAndStaysUnpaidUntilPaid() {
        PayFeeActivity screen = open(tip("12", "[1,2,5,10,20,50]"));
        // The nickname is shown after a fixed prefix.
        assertEquals("赞赏-Ann", ((TextView) screen.findViewById(R.id.txt_payfee_targetName)).getText().toString());
        GridView amounts = screen.findViewById(R.id.grid_payfee_money);
        assertEquals(6, amounts.getAdapter().getCount());
        // Position 2 of [1,2,5,10,20,50] is the 5 amount.
        View five = Views.row(amounts, 2);
        assertEquals("5", ((TextView) five.findViewById(R.id.txt_item_payfee_num)).getText().toString());
        five.performClick();

        // WeChat is chosen first, but it is not installed here
        screen.findViewById(R.id.img_btn_payfee_pay).performClick();
        assertEquals(screen.getString(R.string.payfee_prompt_wechat_not_available), toast());
        // Alipay answers unpaid
        screen.findViewById(R.id.txt_check_payfee_alipay).performClick();
        screen.findViewById(R.id.img_btn_payfee_pay).performClick();
        // Runs the posted payment result before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.payfee_prompt_pay_fail), toast());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_payfee_paysuccess).getVisibility());
        assertEquals(View.VISIBLE, amounts.getVisibility());

        // the test's own call: a paid result
        EventBus.getDefault().post(new PayResultEvent(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_payfee_paysuccess).getVisibility());
        // The paid amount shows with two decimals, so 5 becomes 5.00 before the currency sign.
        assertEquals("5.00元", ((TextView) screen.findViewById(R.id.txt_payfee_success_money)).getText().toString());
        assertEquals(View.GONE, amounts.getVisibility());
    }

    @Test
    public void badTipDataClosesTheScreenAndCustomAmountsAreBounded() {
        // the recipient must be a number
        PayFeeActivity refused = open(tip("m12", "[1,2,5,10,20,50]"));
        // A mediaId such as m12 does not parse as a number, so the screen toasts and finishes
        // during setup.
        assertTrue(refused.isFinishing());
        assertEquals(refused.getString(R.string.payfee_prompt_invalid_param), toast());
        controller.destroy();

        // not six amounts: the six defaults
        PayFeeActivity screen = open(tip("12", "[1,2]"));
        GridView amounts = screen.findViewById(R.id.grid_payfee_money);
        assertEquals(6, amounts.getAdapter().getCount());
        // The first default amount is 1.23, which shows the two-element list was not used.
        assertEquals(1.23, (Double) amounts.getAdapter().getItem(0), 0.001);

        screen.findViewById(R.id.txt_check_payfee_alipay).performClick();
        screen.findViewById(R.id.txt_payfee_custom).performClick();
        TextView custom = screen.findViewById(R.id.edit_payfee_custom);
        assertEquals(View.VISIBLE, custom.getVisibility());
        screen.findViewById(R.id.img_btn_payfee_pay).performClick();
        // Pay with an empty custom field only asks for an amount.
        assertEquals(screen.getString(R.string.payfee_prompt_input_money), toast());
        // above 200: set back to 200, nothing is sent
        custom.setText("250");
        screen.findViewById(R.id.img_btn_payfee_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.payfee_prompt_beyond_bound), toast());
        // 250 is over the bound, so the field is rewritten to 200, the upper limit.
        assertEquals("200", custom.getText().toString());
        // a typed 2.3 is ordered as 230 fen
        custom.setText("2.3");
        screen.findViewById(R.id.img_btn_payfee_pay).performClick();
        // Converts to fen as 2.3 × 100 = 230, read from the static lastFen.
        assertEquals(230, AlipayPayHelper.lastFen);
    }
}
