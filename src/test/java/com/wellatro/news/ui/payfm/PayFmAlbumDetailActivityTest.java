package com.wellatro.news.ui.payfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;

import newsserver.NewsServerPerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A paid audio album: opened by album id and cp number, it shows the album from the news server
 * (title, price) with its three tabs; the programme tab lists the tracks, and only the free ones
 * are drawn enabled.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFmAlbumDetailActivityTest extends NewsServerPerClass {
    @Test
    public void anAlbumShowsItsDetailAndTracks() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PayFmAlbumDetailActivity.launchActivity(from, "ifeng_fm", "fm_history_1");
        Intent started = shadowOf(from).getNextStartedActivity();
        PayFmAlbumDetailActivity screen = Robolectric.buildActivity(PayFmAlbumDetailActivity.class, started).setup().get();

        TextView title = (TextView) screen.findViewById(R.id.txt_header_fm_album_title);
        for (int i = 0; i < 60 && title.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        assertEquals("A Short History of Tea", title.getText().toString());
        assertEquals("19.9元", ((TextView) screen.findViewById(R.id.txt_header_fm_album_price)).getText().toString());

        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager_fm_album_detail);
        PagerAdapter tabs = pager.getAdapter();
        assertEquals(3, tabs.getCount());
        assertEquals("Programs (3)", tabs.getPageTitle(1).toString());

        RecyclerView tracks = (RecyclerView) tabs.instantiateItem(pager, 1);
        assertEquals(3, tracks.getAdapter().getItemCount());
        tracks.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        tracks.layout(0, 0, 480, 800);
        View first = tracks.getChildAt(0);
        View second = tracks.getChildAt(1);
        assertNotNull(second);
        assertEquals("Episode 1: The first leaves",
                ((TextView) first.findViewById(R.id.payfm_track_title)).getText().toString());
        assertEquals("1:02:05", ((TextView) second.findViewById(R.id.payfm_track_duration)).getText().toString());
        assertTrue(first.isEnabled());
        assertFalse(second.isEnabled());
    }
}
