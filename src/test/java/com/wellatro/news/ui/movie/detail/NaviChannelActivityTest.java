/*
 * Tests the movie channel screen opened three ways. With a channel id and group id it must end
 * with the progress hidden and the page shown. With no extras it is still waiting right after
 * setup. When a page script opens a film channel, the screen must show the movie's header and
 * three tabs, the News tab listing that channel's stories. Server answers come asynchronously, so
 * visibility is polled between real sleeps and looper idles.
 */
package com.wellatro.news.ui.movie.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.web.YdContentWebView;

import newsserver.NewsServerPerClass;
import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.NewsJsInterface;
import unnamed.NewsWebContainer;

/**
 * A movie's page: it asks the news server for its channel (channelid, group_from_id) and, once
 * the answer is in, hides the progress and shows the page; without a channel id it keeps waiting.
 * A film channel opened by a page shows the movie's header and its channel tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviChannelActivityTest extends NewsServerPerClass {
    @Test
    public void theChannelIsLoadedAndThePageShown() throws Exception {
        // The two extras the screen sends its request with.
        Intent intent = new Intent().putExtra("channelid", "c_tech").putExtra("group_from_id", "g_movies");
        NaviChannelActivity screen = Robolectric.buildActivity(NaviChannelActivity.class, intent).setup().get();
        View progress = screen.findViewById(R.id.pgbar_navi_detail);
        View page = screen.findViewById(R.id.coordinator_navi_detail);
        // Polls for up to 60 rounds: 50 ms of real-time sleep, then 200 ms of looper time. It
        // stops as soon as the page becomes visible.
        for (int i = 0; i < 60 && page.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        // Once loaded, the progress is GONE and the empty view stays GONE too.
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_navi_detail).getVisibility());
    }

    @Test
    public void withoutAChannelItKeepsWaiting() {
        // Checked right after setup only: with no channel id the progress stays VISIBLE and the
        // page INVISIBLE.
        NaviChannelActivity screen = Robolectric.buildActivity(NaviChannelActivity.class, new Intent()).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pgbar_navi_detail).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.coordinator_navi_detail).getVisibility());
    }

    @Test
    public void aFilmChannelOpenedByAPageShowsTheMovieAndItsTabs() throws Exception {
        // as an article page's script opens a film channel (NewsJsInterface.channel, type "film")
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        YdContentWebView webView = new YdContentWebView(page);
        webView.loadUrl("file:///android_asset/www/tip.html");
        // Calls the script bridge's channel method directly with id, name and type "film"; the
        // intent it starts is read from the host.
        new NewsJsInterface(new NewsWebContainer(webView, page, "container")).channel("c_movie", "The Tea Road", "film");
        ActivityController<NaviChannelActivity> controller =
                Robolectric.buildActivity(NaviChannelActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        NaviChannelActivity screen = controller.get();
        TextView name = screen.findViewById(R.id.txt_movie_header_name);
        // The header name fills in only after the server answers, so it is polled before its text
        // is compared.
        assertTrue(NewsServerRule.await(() -> name.getText().length() > 0));
        assertEquals("The Tea Road", name.getText().toString());
        assertEquals("China", ((TextView) screen.findViewById(R.id.txt_movie_header_area)).getText().toString());

        // the movie's three channel tabs; the News tab lists its channel's news
        TabLayout tabs = screen.findViewById(R.id.tablayout_detail_tabs);
        assertEquals(3, tabs.getTabCount());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        ViewPager pager = screen.findViewById(R.id.viewpager_navi_detail);
        assertEquals("News", String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem())));
        assertTrue(NewsServerRule.await(() -> Views.hasText(pager, "Local team wins the rainy derby")));
        // The controller is destroyed at the end, which runs the screen's destroy step.
        controller.destroy();
    }
}
