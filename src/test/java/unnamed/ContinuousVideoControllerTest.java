/*
 * Opens NewsActivity with a video document the way a feed does and checks VideoPlayerManager's
 * state. The video plays once the surface arrives and is paused after its 60 seconds run out.
 * Leaving the page ends the system MediaPlayer, and a page-URL source plays only after ParseUrl2
 * turns it into a stream. Each test builds a one-item DataSource and launches the page from a
 * throwaway Activity, then hands the TextureView a surface by hand. The singleton manager is
 * released before and after each test because its state outlives any page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.ui.content.NewsActivity;

import com.miteto.zhongduomei.videoparsesdk.parseurl.ParseUrl2;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;

/**
 * Continuous play in an article: a video doc opened from a feed starts at the top of its page in
 * the continuous player and plays on once started online, and stays paused on its page when it
 * ends; a miaopai page URL plays after the video-parse SDK has turned it into a stream, which
 * needs client keys the app does not have.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuousVideoControllerTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private String base;
    private ActivityController<NewsActivity> page;

    @Before
    public void setUp() throws Exception {
        // Base URL from the server's bound address; every media, image and parsed-stream URL in
        // these tests is built on it.
        base = "http://" + news.server().getAddress();
        // Registers a playable 60000 ms clip at this path, which is why idling 61 seconds reaches
        // its end.
        news.playable("/media/video/v300.mp4", 60000);
        // Releases whatever the singleton still holds from an earlier test before this one opens a
        // page.
        VideoPlayerManager.getInstance().onRelease();
    }

    @After
    public void tearDown() throws InterruptedException {
        // page is null when a test has already destroyed its activity, so the page is never torn
        // down twice.
        if (page != null) {
            VideoPlayerManager.getInstance().onRelease();
            // Waits up to 100 × 20 ms = 2 s for the release to finish before the activity is
            // destroyed; if the manager is still busy, teardown goes ahead anyway.
            for (int i = 0; i < 100 && VideoPlayerManager.getInstance().isBusy(); i++) {
                Thread.sleep(20);
            }
            page.pause().stop().destroy();
        }
    }

    private static void settle() throws InterruptedException {
        // Ten rounds of a 30 ms real sleep plus 100 ms of looper time: about 300 ms real and 1 s
        // of main-thread time, so work on other threads and callbacks they post both get to run.
        for (int t = 0; t < 10; t++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The system hands the player's view its surface. */
    private void surface() throws InterruptedException {
        // Finds the TextureView in the page's view tree and calls its listener directly with a 320
        // × 180 surface; the player can attach only after this.
        Views.find(page.get().getWindow().getDecorView(), TextureView.class).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        settle();
    }

    /** Opens the video doc from a feed as NewsBaseCardView does. */
    private NewsActivity openDoc(JSONObject doc) throws Exception {
        // The doc is parsed like a feed entry, with ctype video and sub_type 21, so the cast to
        // VideoItem holds; the caller supplies video_url or video_source.
        VideoItem video = (VideoItem) DocumentParser.parse(doc.put("ctype", "video").put("sub_type", 21)
                .put("docid", "v300").put("title", "A video doc").put("image", base + "/image/v300.png"));
        // fetchData does nothing, so the list holds only the one item added below and starts no
        // load.
        unnamed.DataSource feedList = new unnamed.DataSource("c_tech", "Technology", null, null) {
            @Override
            protected void fetchData(int firstRowKey, int end, boolean refresh) {
            }
        };
        feedList.getItems().add(video);
        // The page is launched with this list in place, so it must be set before launchActivity.
        HipuApplication.getInstance().mTempDataSource = feedList;
        ActivityController<Activity> feed = Robolectric.buildActivity(Activity.class).setup();
        // launchActivity only starts an intent from the feed Activity; the intent is taken from
        // its shadow, and the feed is destroyed before the page is built from it.
        NewsActivity.launchActivity(feed.get(), "v300", 0, 1, null, "c_tech", null, null, null, NewsItem.ItemType.Video, 0, 0);
        Intent intent = shadowOf(feed.get()).getNextStartedActivity();
        feed.pause().stop().destroy();

        page = Robolectric.buildActivity(NewsActivity.class, intent).setup();
        settle();
        return page.get();
    }

    @Test
    public void anArticleVideoPlaysOnOnceStarted() throws Exception {
        openDoc(new JSONObject().put("video_url", base + "/media/video/v300.mp4"));
        surface();
        assertEquals(VideoPlayerManager.PlayState.PLAYING, VideoPlayerManager.getInstance().getPlayState());
    }

    @Test
    public void anEndedArticleVideoStaysOnItsPage() throws Exception {
        openDoc(new JSONObject().put("video_url", base + "/media/video/v300.mp4"));
        surface();
        // Moves the main looper past the 60000 ms clip so the end of playback is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle();
        // at its end the continuous player keeps the video (paused) for its list of related videos
        assertEquals(VideoPlayerManager.PlayState.PAUSED, VideoPlayerManager.getInstance().getPlayState());
    }

    @Test
    public void leavingThePageOfAPlayingVideoReleasesItsPlayer() throws Exception {
        openDoc(new JSONObject().put("video_url", base + "/media/video/v300.mp4"));
        surface();
        assertEquals(VideoPlayerManager.PlayState.PLAYING, VideoPlayerManager.getInstance().getPlayState());
        // the system player under the app's player
        MediaPlayer player = ReflectionHelpers.getField(VideoPlayerManager.getInstance().getPlayer(), "mInternalMediaPlayer");

        // the reader goes back from the page: its player is reset and released
        page.get().onBackPressed();
        // Destroying the page after back triggers the release; page is then nulled so tearDown
        // skips it.
        page.pause().stop().destroy();
        page = null;
        // Polls until the shadow of the system player reports State.END, the state it enters once
        // released.
        assertTrue("the player is kept after the page is gone",
                NewsServerRule.await(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.END));
    }

    @Test
    public void aMiaopaiVideoPlaysItsParsedStream() throws Exception {
        // the parse service's client keys, which the app itself does not have
        ParseUrl2.init(RuntimeEnvironment.getApplication(), "android", "1.0", "secret");
        // Gives the shadow player 60000 ms of media for the parsed stream URL; without this entry
        // it has no media info for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(base + "/media/miaopai/v300.mp4")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // video_url here is a page address, not a stream; the player must end up with the server
        // URL checked below.
        openDoc(new JSONObject().put("video_source", "miaopai").put("video_url", "http://www.miaopai.com/show/v300"));
        surface();
        assertEquals(base + "/media/miaopai/v300.mp4",
                ((AndroidMediaPlayer) VideoPlayerManager.getInstance().getPlayer()).getDataSource());
        assertEquals(VideoPlayerManager.PlayState.PLAYING, VideoPlayerManager.getInstance().getPlayState());
    }

    @Test
    public void withoutTheKeysAMiaopaiVideoIsNotPlayed() throws Exception {
        // No ParseUrl2.init and no surface call here, so only the fetching state is checked.
        openDoc(new JSONObject().put("video_source", "miaopai").put("video_url", "http://www.miaopai.com/show/v300"));
        // the parse is refused, so the player is never handed a stream and the page goes on
        assertTrue(VideoPlayerManager.getInstance().isFetching());
    }
}
