package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.wellatro.news.ui.content.web.YdContentWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import unnamed.NewsItem;
import unnamed.NewsJsInterface;
import unnamed.NewsWebContainer;


@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Test
    public void anArticleLinkPlaysFullScreen() {
        // as an article page's script plays a video of the article (NewsJsInterface.playVideo)
        Activity article = Robolectric.buildActivity(Activity.class).setup().get();
        NewsWebContainer page = new NewsWebContainer(new YdContentWebView(article), article, "container");
        NewsItem doc = new NewsItem();
        doc.docId = "doc1";
        doc.channelId = "chn1";
        page.setItem(doc);
        new NewsJsInterface(page).playVideo("http://127.0.0.1/v/1.mp4");
        Intent started = shadowOf(article).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());

        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals("http://127.0.0.1/v/1.mp4", video.getVideoURIString());
        assertEquals("doc1", player.docId);

        // Prepared: the loading view goes.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.loadingView.getVisibility());
    }

    @Test
    public void aTouchShowsTheControlsForAWhileAndASecondHidesThem() {
        Intent intent = new Intent().putExtra(VideoPlayActivity.EXTRA_URL, "http://127.0.0.1/v/1.mp4");
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);

        player.videoView.dispatchTouchEvent(down);
        assertEquals(View.VISIBLE, player.controlsView.getVisibility());
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, player.controlsView.getVisibility());

        player.videoView.dispatchTouchEvent(down);
        player.videoView.dispatchTouchEvent(down);
        assertEquals(View.INVISIBLE, player.controlsView.getVisibility());
    }

    @Test
    public void withoutALinkItCloses() {
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, new Intent()).setup().get();
        assertTrue(player.isFinishing());
    }
}
