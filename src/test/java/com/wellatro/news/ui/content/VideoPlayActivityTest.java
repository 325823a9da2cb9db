/*
 * Plays videos through VideoPlayActivity the way an article page starts it. play() opens doc001,
 * calls playVideo on the "android" JavaScript bridge, checks that the started intent targets the
 * player, and opens it through the rule. The tests then drive the player's VideoView shadow. The
 * prepared callback hides the loading view, a touch shows controls that hide again after a delay,
 * and a second touch hides them. An intent without a url makes the player finish during setup.
 */
package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import unnamed.NewsJsInterface;


@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /** The player that the page of an article from the home feed opens as its script plays a video. */
    private VideoPlayActivity play(String url) throws Exception {
        NewsActivity article = news.article("doc001");
        // the page's script calls the bridge the article view gave it (NewsJsInterface.playVideo)
        ((NewsJsInterface) shadowOf(article.mContentView.getNewsContentView().getWebView()).getJavascriptInterface("android")).playVideo(url);
        Intent started = shadowOf(article).getNextStartedActivity();
        // Checking the component first gives a clear failure if playVideo started some other
        // screen.
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        return news.open(VideoPlayActivity.class, started);
    }

    @Test
    public void anArticleLinkPlaysFullScreen() throws Exception {
        VideoPlayActivity player = play("http://127.0.0.1/v/1.mp4");
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals("http://127.0.0.1/v/1.mp4", video.getVideoURIString());
        // The document id reaches the player from the article through the started intent.
        assertEquals("doc001", player.docId);

        // Prepared: the loading view goes.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.loadingView.getVisibility());
    }

    @Test
    public void aTouchShowsTheControlsForAWhileAndASecondHidesThem() throws Exception {
        VideoPlayActivity player = play("http://127.0.0.1/v/1.mp4");
        // A single ACTION_DOWN at (1,1) is reused for every touch below; the obtain arguments are
        // downTime, eventTime, action, x, y and metaState.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);

        player.videoView.dispatchTouchEvent(down);
        assertEquals(View.VISIBLE, player.controlsView.getVisibility());
        // Advances the main looper's clock by 3 seconds and runs whatever falls due, including the
        // delayed hide.
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, player.controlsView.getVisibility());

        player.videoView.dispatchTouchEvent(down);
        // The first of these two touches shows the controls and the second hides them, so they end
        // invisible without any wait.
        player.videoView.dispatchTouchEvent(down);
        assertEquals(View.INVISIBLE, player.controlsView.getVisibility());
    }

    @Test
    public void withoutALinkItCloses() {
        // An empty intent carries no url, so the player finishes during setup.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, new Intent()).setup().get();
        assertTrue(player.isFinishing());
    }
}
