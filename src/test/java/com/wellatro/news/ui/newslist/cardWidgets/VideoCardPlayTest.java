package com.wellatro.news.ui.newslist.cardWidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.TextureView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.content.video.VideoImmerseActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.NewsListView;
import com.wellatro.video.view.FloatView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;

import unnamed.AdDaoProvider;
import unnamed.CardItem;
import unnamed.CommonBusinessModule;
import unnamed.GlobalDataCache;
import unnamed.GuestLoginHelper;
import unnamed.NewsItem;
import unnamed.VideoInfoViewHolder;
import unnamed.VideoManager;
import unnamed.VideoPlayerManager;

/**
 * The video of a card in the home screen's video tab plays inline from its play button; its
 * controller pauses, resumes, seeks and goes full screen, which Back leaves first; it goes with
 * its page. On mobile data the user is asked first. A short video (the server marks it for the immersive page) opens the
 * immersive video page, where it plays and the server's other videos follow it. A video article
 * plays its video on; at its end it shows the next of the server's videos and plays it. A related video
 * tapped under it plays there, and the rows under the player become that video's.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCardPlayTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private String deviceToken;
    private String pushToken;
    private NavibarHomeActivity screen;

    @Before
    public void setUp() throws Exception {
        deviceToken = CommonBusinessModule.getInstance().deviceToken;
        pushToken = CommonBusinessModule.getInstance().pushToken;
        AdDaoProvider.openDatabase();
        NewsServerRule.bindAudioPlayer();
        news.playable("/video/clip05.mp4", 42000);
        for (String id : new String[] {"clip07", "clip08"}) {
            news.playable("/media/video/" + id + ".mp4", 60000);
        }
        Activity guide = open(Activity.class, null);
        new GuestLoginHelper(guide).startGuestLogin(false);
        for (int i = 0; i < 10 && GlobalDataCache.getInstance().getUserData().findGroup("g184") == null; i++) {
            settle();
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        for (int i = 0; i < 100 && VideoPlayerManager.getInstance().isBusy(); i++) {
            Thread.sleep(20);
        }
        VideoPlayerManager.getInstance().setLocked(false);
        CommonBusinessModule.getInstance().deviceToken = deviceToken;
        CommonBusinessModule.getInstance().pushToken = pushToken;
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static void settle() throws InterruptedException {
        for (int t = 0; t < 10; t++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        }
    }

    /** Opens the home screen's video tab as its caller does; a video card shown in its list. */
    private VideoLiveWithLargeImageCardView videoTabCard() throws Exception {
        Activity caller = open(Activity.class, null);
        NavibarHomeActivity.launchToGroup(caller, "g184", "c_clips", false);
        screen = open(NavibarHomeActivity.class, shadowOf(caller).getNextStartedActivity());
        VideoLiveWithLargeImageCardView card = null;
        for (int i = 0; i < 12 && card == null; i++) {
            settle();
            NewsListView clips = Views.find(screen.getWindow().getDecorView(), NewsListView.class);
            if (clips != null && clips.getRefreshableView().getCount() > 5) {
                ListView rows = clips.getRefreshableView();
                rows.setSelection(rows.getHeaderViewsCount() + 4);
                settle();
                card = Views.find(rows, VideoLiveWithLargeImageCardView.class);
            }
        }
        assertNotNull("the video tab shows no video card", card);
        return card;
    }

    /** The Clips list's card of this document, as the list shows it. */
    /** Taps clip05's title on the video tab and opens the video's article page it starts. */
    private NewsActivity openClip05() throws Exception {
        videoTabCard();
        cardOf("clip05").findViewById(R.id.video_title).performClick();
        NewsActivity page = open(NewsActivity.class, shadowOf(screen).getNextStartedActivity());
        settle();
        return page;
    }

    private View cardOf(String docId) {
        NewsListView clips = Views.find(screen.getWindow().getDecorView(), NewsListView.class);
        for (int i = 0; i < clips.getAdapter().getCount(); i++) {
            Object item = clips.getAdapter().getItem(i);
            if (item instanceof CardItem && ((CardItem) item).data instanceof NewsItem
                    && docId.equals(((NewsItem) ((CardItem) item).data).docId)) {
                return Views.row(clips.getRefreshableView(), clips.getRefreshableView().getHeaderViewsCount() + i);
            }
        }
        throw new AssertionError(docId + " is not in the list");
    }

    /** Once the system hands the player view its surface, the video plays. */
    private void surfaceReady() throws InterruptedException {
        FloatView floatView = (FloatView) screen.findViewById(R.id.float_video_view);
        TextureView texture = Views.find(floatView, TextureView.class);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        settle();
    }

    @Test
    public void theVideoTabsCardPlaysInlineAndItsControllerWorks() throws Exception {
        VideoLiveWithLargeImageCardView card = videoTabCard();
        card.findViewById(R.id.video_play_button).performClick();
        settle();
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        assertTrue("the card's video did not start", manager.isBusy());
        FloatView floatView = (FloatView) screen.findViewById(R.id.float_video_view);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        surfaceReady();
        assertEquals(VideoPlayerManager.PlayState.PLAYING, manager.getPlayState());

        // the controller's button pauses and resumes
        View playPause = floatView.findViewById(com.wellatro.video.R.id.playPauseBtn);
        playPause.performClick();
        settle();
        assertEquals(VideoPlayerManager.PlayState.PAUSED, manager.getPlayState());
        playPause.performClick();
        settle();
        assertEquals(VideoPlayerManager.PlayState.PLAYING, manager.getPlayState());

        // dragging the bar to its middle seeks to the middle of the 42 s video
        SeekBar bar = (SeekBar) floatView.findViewById(com.wellatro.video.R.id.controller_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 500, true);
        drag.onStopTrackingTouch(bar);
        settle();
        long position = manager.getPlayer().getCurrentPosition();
        assertTrue("at " + position, position >= 21000 && position < 30000);

        // once the engine tells the picture's size, the max button goes full screen and back
        VideoManager.getInstance().onVideoSizeChanged(manager.getPlayer(), 640, 360, 1, 1);
        settle();
        View max = floatView.findViewById(com.wellatro.video.R.id.maxBtn);
        max.performClick();
        settle();
        assertTrue(manager.isFullscreen());
        max.performClick();
        settle();
        assertFalse(manager.isFullscreen());

        // Back in full screen leaves it, and the home stays on the video tab
        max.performClick();
        settle();
        assertTrue(manager.isFullscreen());
        pressBack();
        assertFalse(manager.isFullscreen());
        assertFalse(screen.isFinishing());
        assertEquals("g184", CommonBusinessModule.getInstance().pushToken);

        // the floating player goes with its page: swiping to the group's other page lets it go
        ((ViewPager) screen.findViewById(R.id.navi_pager)).setCurrentItem(0);
        settle();
        assertFalse(manager.isBusy());

        // a Back then goes on as before: to the home tab
        pressBack();
        assertFalse(screen.isFinishing());
        assertEquals(NavibarHomeActivity.HOME_GROUP, CommonBusinessModule.getInstance().pushToken);
    }

    /** The user's Back key, pressed and let go on the home screen. */
    private void pressBack() throws InterruptedException {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void onMobileDataTheConfirmationsPlayPlaysTheVideo() throws Exception {
        VideoLiveWithLargeImageCardView card = videoTabCard();
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // no earlier yes to mobile data
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        manager.setLocked(false);

        // Cancel on the confirmation plays nothing
        card.findViewById(R.id.video_play_button).performClick();
        settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue("no confirmation on mobile data", confirm != null && confirm.isShowing());
        assertFalse(manager.isActive());
        confirm.findViewById(R.id.txv_left_btn).performClick();
        settle();
        assertFalse(confirm.isShowing());
        assertFalse(manager.isActive());

        // Play on it plays the video
        card.findViewById(R.id.video_play_button).performClick();
        settle();
        confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.txv_right_btn).performClick();
        settle();
        assertFalse(confirm.isShowing());
        surfaceReady();
        assertEquals(VideoPlayerManager.PlayState.PLAYING, manager.getPlayState());
    }

    @Test
    public void aShortVideosCardOpensTheImmersivePageWhereItPlaysAndTheNextVideosFollow() throws Exception {
        videoTabCard();
        cardOf("clip07").performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoImmerseActivity.class.getName(), intent.getComponent().getClassName());

        VideoImmerseActivity page = open(VideoImmerseActivity.class, intent);
        settle();
        RecyclerView list = page.findViewById(R.id.videoListView);
        // the tapped video, the server's two other videos, and the list's end
        assertEquals(4, list.getAdapter().getItemCount());
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        String base = "http://" + news.server().getAddress();
        assertEquals(base + "/media/video/clip07.mp4", ((AndroidMediaPlayer) manager.getPlayer()).getDataSource());
        TextureView texture = Views.find(page.getWindow().getDecorView(), TextureView.class);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        settle();
        assertEquals(VideoPlayerManager.PlayState.PLAYING, manager.getPlayState());

        // at its end (a minute) the page moves on to the server's first other video and plays it
        for (int i = 0; i < 62; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // the player works on its own thread: the scroll and the next start take a few turns
        settle();
        assertEquals(base + "/video/clip05.mp4", ((AndroidMediaPlayer) manager.getPlayer()).getDataSource());
    }

    @Test
    public void aShortVideosPlayButtonOpensTheImmersivePage() throws Exception {
        videoTabCard();
        cardOf("clip08").findViewById(R.id.video_play_button).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoImmerseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("clip08", ((NewsItem) intent.getSerializableExtra("card")).docId);
    }

    @Test
    public void aVideoArticlesEndShowsItsNextVideoAndPlaysIt() throws Exception {
        NewsActivity page = openClip05();
        // the video's page shows its picture at the top (the video fragment) and plays it there
        String base = "http://" + news.server().getAddress();
        assertEquals(base + "/image/clip05_1.png", ((YdNetworkImageView) page.getSupportFragmentManager()
                .findFragmentByTag("videoNewsFragment").getView().findViewById(R.id.large_image)).getImageUrl());
        Views.find(page.getWindow().getDecorView(), TextureView.class).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        settle();
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        assertEquals(VideoPlayerManager.PlayState.PLAYING, manager.getPlayState());

        // the server's videos like it are listed under the article, as a user sees them while it plays
        assertTrue(NewsServerRule.await(() -> rowWith(page.mContentView.getNewsContentView().getRecyclerView(),
                "A made-up short video of a river") != null));

        // at its end (42 s) the player names the first of the server's videos like it and counts down
        // to it (the host runs the countdown's frames at once); then that video plays
        TextView next = page.findViewById(R.id.tvNext);
        for (int i = 0; i < 60 && next.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("Next: A made-up short video of a river", next.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlContinue).getVisibility());
        settle();
        assertEquals(base + "/media/video/clip07.mp4", ((AndroidMediaPlayer) manager.getPlayer()).getDataSource());
    }

    /** The row of the article's list on screen that shows this text; null if none does. */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Views.hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aRelatedVideoTappedUnderAVideoArticlePlaysAndTheRowsFollowIt() throws Exception {
        NewsActivity page = openClip05();
        RecyclerView list = page.mContentView.getNewsContentView().getRecyclerView();
        rowWith(list, "A made-up short video of a river").performClick();
        settle();
        String base = "http://" + news.server().getAddress();
        assertEquals(base + "/media/video/clip07.mp4", ((AndroidMediaPlayer) VideoPlayerManager.getInstance().getPlayer()).getDataSource());
        // the title, the videos like it (the one played before among them) and the comments' rows are
        // now those of the video that plays
        String before = "A made-up video of a quiet lake";
        assertTrue(NewsServerRule.await(() -> rowWith(list, before) != null
                && !(list.getChildViewHolder(rowWith(list, before)) instanceof VideoInfoViewHolder)));
        assertTrue(list.getChildViewHolder(rowWith(list, "A made-up short video of a river")) instanceof VideoInfoViewHolder);
        assertNotNull(rowWith(list, page.getString(R.string.article3_first_comment)));
    }

    @Test
    public void aTapOnAVideoArticlesTitleLeavesItsShortSummaryShown() throws Exception {
        NewsActivity page = openClip05();
        View info = rowWith(page.mContentView.getNewsContentView().getRecyclerView(), "A made-up video of a quiet lake");
        View summary = info.findViewById(R.id.video_introduce);
        int shown = summary.getHeight();
        assertTrue(shown > 0);
        info.findViewById(R.id.title_container).performClick();
        settle();
        assertEquals(shown, summary.getHeight());
    }
}
