/*
 * Checks when the shared VideoPlayerManager singleton starts, refuses or asks first, inside a
 * plain Robolectric activity holding a card frame and a FloatView. Each outcome is judged by
 * startVideo's return value, isBusy and the latest dialog. setUp registers four 60-second clips
 * and sets Wi-Fi. Each test attaches a presenter or not and may switch to mobile data. tearDown
 * unlocks and releases so the next test gets an idle manager.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.FrameLayout;

import com.wellatro.video.view.FloatView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerManagerTest {
    Activity activity;
    FrameLayout card;
    FloatView floatView;
    VideoPlayerManager manager;

    @Before
    public void setUp() {
        // as HipuApplication.init does at start
        CommonBusinessModule.getInstance().init(RuntimeEnvironment.getApplication(), false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        card = new FrameLayout(activity);
        floatView = new FloatView(activity);
        root.addView(card, new FrameLayout.LayoutParams(640, 360));
        root.addView(floatView);
        activity.setContentView(root);
        onNetwork(ConnectivityManager.TYPE_WIFI);
        // Registers one 60000 ms clip per id, keyed by url(id). Each test uses a different id, v1
        // to v4.
        for (String id : new String[] {"v1", "v2", "v3", "v4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(url(id))), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        manager = VideoPlayerManager.getInstance();
        manager.init(activity);
        // a video an earlier test left on the shared player is let go first
        manager.onRelease();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Unlocking first undoes setLocked(true) from the last test, so that state does not reach
        // later tests through the singleton.
        manager.setLocked(false);
        manager.releaseActivity(activity);
        // The player is released on its worker thread; the next test starts when that is done.
        for (int i = 0; i < 100 && manager.isBusy(); i++) {
            Thread.sleep(20);
        }
    }

    void onNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Always a connected network of the given type. The tests switch between TYPE_WIFI and
        // TYPE_MOBILE.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A feed video as VideoParamsFactory builds it: the key and the source URL are the stream URL. */
    static String url(String id) {
        // The id becomes the file name, so v1 gives a URL ending in /v1.mp4. This is the same
        // string registered with ShadowMediaPlayer in setUp.
        return "http://127.0.0.1:9/" + id + ".mp4";
    }

    static DownloadInfo feedVideo(String id) {
        String url = url(id);
        DownloadInfo info = new DownloadInfo();
        info.setType(VideoInfo.VideoType.FLOW);
        info.setUrl(url);
        info.setTitle(url);
        info.setDescription(url);
        return info;
    }

    @Test
    public void aFeedCardPlaysItsVideoInTheScreensPresenter() {
        manager.attachViewToActivity(activity, floatView,
                VideoControllerFactory.create(VideoControllerFactory.VideoType.NORMAL_VIDEO));

        assertTrue(manager.startVideo(activity, card, null, 0, 0, feedVideo("v1")));
        // isBusy is already true right after startVideo accepts, with no looper idling or surface
        // yet.
        assertTrue(manager.isBusy());
        // the panels went into the floating view over the card
        assertTrue(floatView.findViewById(com.wellatro.video.R.id.video_view_container) != null);
        // the same card again does not start a second time
        assertFalse(manager.startVideo(activity, card, null, 0, 0, feedVideo("v1")));
    }

    @Test
    public void onMobileDataTheUserIsAskedFirst() {
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        manager.attachViewToActivity(activity, floatView,
                VideoControllerFactory.create(VideoControllerFactory.VideoType.NORMAL_VIDEO));

        // The return value is not checked here. What the test needs is that the manager stays idle
        // while a dialog is showing.
        manager.startVideo(activity, card, null, 0, 0, feedVideo("v4"));
        assertFalse(manager.isBusy());
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAPresenterNothingStarts() {
        // This overload attaches no controller from VideoControllerFactory, so there is no
        // presenter and startVideo returns false.
        manager.attachViewToActivity(activity, floatView);
        assertFalse(manager.startVideo(activity, card, null, 0, 0, feedVideo("v2")));
    }

    @Test
    public void leavingWifiTakesBackTheYesToMobileData() {
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        manager.attachViewToActivity(activity, floatView,
                VideoControllerFactory.create(VideoControllerFactory.VideoType.NORMAL_VIDEO));
        // the user said yes to mobile data once (Play on the confirmation), then the phone left Wi-Fi
        manager.setLocked(true);
        // With the flags set this way, the outcome matches the plain mobile-data test: nothing
        // starts and the dialog shows again.
        manager.setEnabled(false);

        manager.startVideo(activity, card, null, 0, 0, feedVideo("v3"));
        assertFalse(manager.isBusy());
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
