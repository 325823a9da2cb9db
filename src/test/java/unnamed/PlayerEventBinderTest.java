/*
 * Plays a video through the app's player stack: setUp starts the local NewsServer, points
 * "news.server" at it and initializes the shared modules and ParseUrl2. The test registers the
 * expected stream with ShadowMediaPlayer, attaches a player view to an activity, binds the video
 * parser to the player through PlayerEventBinder and hands the player a page URL. It then idles
 * the main looper until the VideoInfo's URL becomes the parsed stream, and finally releases the
 * activity and waits for the player manager to stop being busy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.miteto.zhongduomei.videoparsesdk.parseurl.ParseUrl2;
import com.wellatro.video.view.FloatView;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/**
 * A screen's player, bound with bindVideoParser, plays a miaopai video from the stream the parse
 * service gives for its page.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerEventBinderTest {
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = NewsServer.start(0);
        System.setProperty("news.server", "127.0.0.1:" + server.getPort());
        // as HipuApplication.init does at start
        CommonBusinessModule.getInstance().init(RuntimeEnvironment.getApplication(), false);
        VideoPlayerManager.getInstance().init(RuntimeEnvironment.getApplication());
        ParseUrl2.init(RuntimeEnvironment.getApplication(), "android", "1.0", "secret");
    }

    @After
    public void tearDown() {
        System.clearProperty("news.server");
        server.stop();
    }

    @Test
    public void aMiaopaiVideoPlaysItsParsedStream() throws Exception {
        String stream = "http://127.0.0.1:" + server.getPort() + "/media/miaopai/abc123.mp4";
        // Registering the stream with ShadowMediaPlayer lets the player's setDataSource accept it;
        // the MediaInfo gives a 60000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(stream)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoControllerFactory.ControllerHolder holder =
                VideoControllerFactory.create(VideoControllerFactory.VideoType.NORMAL_VIDEO);
        // The view and controller holder are attached to the activity before a player of the same
        // video type is created.
        VideoPlayerManager.getInstance().attachViewToActivity(activity, new FloatView(activity), holder);
        PlayerCallback player = VideoPlayerManager.getInstance().createPlayer(VideoControllerFactory.VideoType.NORMAL_VIDEO);
        // The parser is bound before bindData, so it is in place when the video's data arrives.
        PlayerEventBinder.bindVideoParser(activity, player);

        VideoItem item = new VideoItem();
        item.videoSource = "miaopai";
        item.videoUrl = "http://www.miaopai.com/show/abc123";
        VideoInfo video = NewsListFactory.createVideoInfo(item, VideoInfo.VideoType.FLOW);
        player.bindData(video);

        // Up to 100 rounds of 100 ms of looper time plus 20 ms of sleep; the parsed URL is written
        // through work on the main looper, so each round idles it before checking again.
        for (int i = 0; i < 100 && !stream.equals(video.getVideoUrl()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(stream, video.getVideoUrl());
        VideoPlayerManager.getInstance().releaseActivity(activity);
        // Waits up to about 2 s for the manager to finish releasing, so its work does not run on
        // into the next test.
        for (int i = 0; i < 100 && VideoPlayerManager.getInstance().isBusy(); i++) {
            Thread.sleep(20);
        }
    }
}
