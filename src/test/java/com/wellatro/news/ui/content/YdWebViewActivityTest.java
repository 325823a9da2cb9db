/*
 * Checks that a signed-in account with a we-media id gets a working me-tab row. The test runs
 * under Robolectric against the news server that NewsServerRule provides. Clicking the lineWemedia
 * row on the me tab starts YdWebViewActivity. The page is titled with the we_media string, shows
 * its refresh button, and its web fragment loads the /mp page carrying the session id.
 */
package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.YdWebViewFragment;
import com.wellatro.news.ui.navibar.NaviProfileActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A titled web page (the "me" tab's we-media row of an account that has one) opens with its title
 * and loads its url with the session.
 */
@RunWith(RobolectricTestRunner.class)
public class YdWebViewActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void aTitledPageOpens() {
        // The wemediaId is set on the signed-in account before the home screen opens, so the me
        // tab built next sees an account that has one.
        news.signIn(news.server().getStore().addUser("writer", "secret1", "Writer", false)).wemediaId = "wm1";
        NaviProfileActivity me = news.meTab(news.open(NavibarHomeActivity.class, null));
        Views.click(me.findViewById(R.id.lineWemedia));

        YdWebViewActivity page = news.open(YdWebViewActivity.class, shadowOf(me).getNextStartedActivity());
        // Idling the main looper lets work posted during the page's setup run before the web
        // view's last url is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.we_media), ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnRefresh).getVisibility());
        YdWebViewFragment web = (YdWebViewFragment) page.getSupportFragmentManager().findFragmentById(R.id.webFragment);
        // The sid is the cookie's value after the "JSESSIONID=" prefix. A cookie "JSESSIONID=abc"
        // therefore expects a url ending in "/mp?sid=abc&f=android".
        String sid = unnamed.GlobalDataCache.getInstance().getCookie().substring("JSESSIONID=".length());
        assertTrue(shadowOf(web.getWebView()).getLastLoadedUrl().endsWith("/mp?sid=" + sid + "&f=android"));
    }
}
