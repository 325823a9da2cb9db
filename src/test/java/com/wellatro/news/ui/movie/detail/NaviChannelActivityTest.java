package com.wellatro.news.ui.movie.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.wellatro.news.R;

import newsserver.NewsServerPerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A movie's page: it asks the news server for its channel (channelid, group_from_id) and, once
 * the answer is in, hides the progress and shows the page; without a channel id it keeps waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviChannelActivityTest extends NewsServerPerClass {
    @Test
    public void theChannelIsLoadedAndThePageShown() throws Exception {
        Intent intent = new Intent().putExtra("channelid", "c_tech").putExtra("group_from_id", "g_movies");
        NaviChannelActivity screen = Robolectric.buildActivity(NaviChannelActivity.class, intent).setup().get();
        View progress = screen.findViewById(R.id.pgbar_navi_detail);
        View page = screen.findViewById(R.id.coordinator_navi_detail);
        for (int i = 0; i < 60 && page.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_navi_detail).getVisibility());
    }

    @Test
    public void withoutAChannelItKeepsWaiting() {
        NaviChannelActivity screen = Robolectric.buildActivity(NaviChannelActivity.class, new Intent()).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pgbar_navi_detail).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.coordinator_navi_detail).getVisibility());
    }

    @Test
    public void theMovieChannelShowsItsHeaderAndTabs() throws Exception {
        Intent intent = new Intent().putExtra("channelid", "c_movie").putExtra("group_from_id", "g_movies");
        org.robolectric.android.controller.ActivityController<NaviChannelActivity> controller =
                Robolectric.buildActivity(NaviChannelActivity.class, intent).setup();
        NaviChannelActivity screen = controller.get();
        android.widget.TextView name = screen.findViewById(R.id.txt_movie_header_name);
        for (int i = 0; i < 60 && name.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        assertEquals("The Tea Road", name.getText().toString());
        assertEquals("China", ((android.widget.TextView) screen.findViewById(R.id.txt_movie_header_area)).getText().toString());
        // the movie's three channel tabs
        android.support.v4.view.ViewPager pager = screen.findViewById(R.id.viewpager_navi_detail);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("News", String.valueOf(pager.getAdapter().getPageTitle(1)));
        controller.destroy();
    }
}
