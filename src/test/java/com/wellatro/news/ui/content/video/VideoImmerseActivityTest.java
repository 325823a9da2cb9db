package com.wellatro.news.ui.content.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;

import java.time.Duration;

import com.wellatro.news.R;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import unnamed.CardActionHelper;
import unnamed.DocumentParser;
import unnamed.NewsItem;
import unnamed.VideoItem;
import unnamed.VideoPlayerManager;

/**
 * A short video tapped in a feed opens the immersive video page (as CardActionHelper opens it):
 * the tapped video plays at once and the page asks the news server for the videos to play next,
 * which join the list under it; at the end of a video the page moves on to the next and plays it. (The player engine is the stand-in over Robolectric's MediaPlayer.)
 */
@RunWith(RobolectricTestRunner.class)
public class VideoImmerseActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private String base;

    @Before
    public void setUp() throws Exception {
        base = "http://" + news.server().getAddress();
        for (String id : new String[] {"v100", "v100-r1"}) {
            news.playable("/media/video/" + id + ".mp4", 60000);
        }
        // a video an earlier test left on the shared player is let go first
        VideoPlayerManager.getInstance().onRelease();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theTappedVideoPlaysAndTheServersNextVideosFollow() throws Exception {
        VideoItem video = (VideoItem) DocumentParser.parse(new JSONObject().put("ctype", "video").put("docid", "v100")
                .put("title", "A short video").put("image", base + "/image/v100.png")
                .put("video_url", base + "/media/video/v100.mp4").put("duration", 60));
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        CardActionHelper.openVideoImmerse(feed, video, NewsItem.ItemType.Video, null, false);
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(VideoImmerseActivity.class.getName(), intent.getComponent().getClassName());

        VideoImmerseActivity page = Robolectric.buildActivity(VideoImmerseActivity.class, intent).setup().get();
        idle();

        RecyclerView list = page.findViewById(R.id.videoListView);
        // the tapped video, the server's three, and the list's end
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(VideoPlayerManager.getInstance().isBusy());
        assertEquals(base + "/media/video/v100.mp4",
                ((AndroidMediaPlayer) VideoPlayerManager.getInstance().getPlayer()).getDataSource());

        // once the system hands the player view its surface, the video plays
        TextureView texture = Views.find(page.getWindow().getDecorView(), TextureView.class);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        idle();
        assertEquals(VideoPlayerManager.PlayState.PLAYING, VideoPlayerManager.getInstance().getPlayState());

        // at its end (a minute) the page moves on to the server's first next video and plays it
        for (int i = 0; i < 62; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // the player works on its own thread: the scroll and the next start take a few turns
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertEquals(base + "/media/video/v100-r1.mp4",
                ((AndroidMediaPlayer) VideoPlayerManager.getInstance().getPlayer()).getDataSource());
    }
}
