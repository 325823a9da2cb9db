/*
 * Runs the shared VideoPlayerManager singleton in a plain activity whose content is a card frame
 * and a FloatView, with the media player and network faked through Robolectric shadows. Each test
 * starts the card's video, hands its TextureView a surface, and lets time pass with settle().
 * settle() mixes real sleeps, for the player's worker thread, with main-looper time. tearDown
 * releases the activity and waits for the manager to stop being busy, so the singleton is free for
 * the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.wellatro.video.view.FloatView;

import newsserver.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * A feed video plays on once it starts while online; one that starts with the network gone is
 * stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayControllerTest {
    /**
     * The URL only keys the media info registered in setUp, and ShadowMediaPlayer answers from
     * that entry.
     */
    private static final String URL = "http://127.0.0.1:9/c1.mp4";
    private ActivityController<Activity> controller;
    private Activity activity;
    private FrameLayout card;
    private FloatView floatView;
    private VideoPlayerManager manager;

    @Before
    public void setUp() {
        CommonBusinessModule.getInstance().init(RuntimeEnvironment.getApplication(), false);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        FrameLayout root = new FrameLayout(activity);
        card = new FrameLayout(activity);
        floatView = new FloatView(activity);
        root.addView(card, new FrameLayout.LayoutParams(640, 360));
        root.addView(floatView);
        activity.setContentView(root);
        // Registers a 60000 ms clip with no preparation delay under URL, so the shadow player can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                android.net.Uri.parse(URL)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        network(true);
        manager = VideoPlayerManager.getInstance();
        manager.init(activity);
        // onRelease drops whatever an earlier test left on the singleton before this test attaches
        // its own view and NORMAL_VIDEO controller.
        manager.onRelease();
        manager.attachViewToActivity(activity, floatView,
                VideoControllerFactory.create(VideoControllerFactory.VideoType.NORMAL_VIDEO));
    }

    @After
    public void tearDown() throws InterruptedException {
        manager.releaseActivity(activity);
        // Polls up to 100 times at 20 ms, about two seconds, for the worker thread to finish
        // releasing, and then destroys the activity.
        for (int i = 0; i < 100 && manager.isBusy(); i++) {
            Thread.sleep(20);
        }
        controller.pause().stop().destroy();
    }

    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Up means a connected Wi-Fi network. Down clears the active network, so no network is
        // reported at all.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void settle() throws InterruptedException {
        // Ten rounds of a 30 ms real sleep followed by 100 ms of main-looper time. The sleep lets
        // background threads post their results and the idle runs them, about one second of looper
        // time in all.
        for (int t = 0; t < 10; t++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A feed card's video as VideoParamsFactory builds it. */
    private static DownloadInfo feedVideo() {
        DownloadInfo info = new DownloadInfo();
        info.setType(VideoInfo.VideoType.FLOW);
        info.setUrl(URL);
        info.setTitle(URL);
        info.setDescription(URL);
        return info;
    }

    /** Starts the card's video and hands its view the surface, as the system does. */
    private void start() throws InterruptedException {
        // startVideo must return true here, or the test stops before any surface is handed over.
        assertTrue(manager.startVideo(activity, card, null, 0, 0, feedVideo()));
        settle();
        // settle() runs first so the player's TextureView is already inside floatView when
        // Views.find looks for it. Its listener is then called by hand with a new SurfaceTexture
        // at 320 by 180.
        Views.find(floatView, TextureView.class).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
    }

    @Test
    public void onlineTheVideoPlaysOn() throws Exception {
        start();
        settle();
        assertEquals(VideoPlayerManager.PlayState.PLAYING, manager.getPlayState());
    }

    @Test
    public void withTheNetworkGoneTheStartedVideoIsStopped() throws Exception {
        start();
        // The network is removed after the start but before any time passes, so the player's next
        // steps run with no network.
        network(false);
        settle();
        // Only "not playing" is asserted, not which state the manager ends in.
        assertFalse(manager.isPlaying());
    }
}
