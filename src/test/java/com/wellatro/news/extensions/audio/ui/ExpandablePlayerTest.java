/*
 * Exercises the ExpandablePlayer bar on the home screen against AudioPlayerService, both bound
 * through NewsServerRule, with audio files served at fixed lengths. Playback, the bar's animation
 * and page loads advance only as the main looper is idled or polled through NewsServerRule.await,
 * so every check follows an explicit idle. openTitle is the shared step: it clicks the bar, idles
 * and draws the window until the expanded title and cover show, then follows the title to a
 * NewsActivity. The second test pauses the Choreographer so that playback cannot run past the
 * page's server data.
 */
package com.wellatro.news.extensions.audio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.extensions.audio.service.AudioPlayerService;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.payfm.PayFmAlbumDetailActivity;

import java.time.Duration;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import unnamed.AdDaoProvider;

/**
 * An audio card's picture tapped in the home feed (as AudioCardView plays it): the home binds the
 * audio service, which plays the card's audio, and the player bar appears over the list with its
 * playing wave, and its title opens the audio's article; a paused audio shows the paused icon; when the audio ends the bar goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandablePlayerTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private AudioPlayerService service;

    @Before
    public void setUp() throws Exception {
        // The served file lasts 5000 ms, which the 5500 ms idle near the end relies on to finish
        // it.
        news.playable("/media/audio/doc021.mp3", 5000);
        service = NewsServerRule.bindAudioPlayer();
    }

    @Test
    public void thePlayerBarFollowsTheAudio() throws Exception {
        AdDaoProvider.openDatabase();
        NewsServerRule.guestSignIn();
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        // the audio card's picture in the home feed: a tap plays it
        Views.click(NewsServerRule.homeCard(home, "doc021").findViewById(R.id.news_image));
        // 500 ms of looper time lets the service start playing the tapped card's audio.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Status 3 together with the docId shows that the tapped card's audio is the one playing.
        assertEquals(3, service.getStatus());
        assertEquals("doc021", service.getAudio().docId);
        ExpandablePlayer bar = home.findViewById(R.id.audio_player);
        assertNotNull(bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Child 1 is the wave while the audio plays. After a pause it is something else, and once
        // expanded it is the cover image.
        assertTrue(bar.getChildAt(1) instanceof WaveView);

        // The pause takes effect with no idle, and the bar stays visible.
        service.pause();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(!(bar.getChildAt(1) instanceof WaveView));

        // the title opens the audio's own article (the card's channel is no paid album)
        NewsActivity page = openTitle(home, bar, "Travel talk: a week by the sea");
        assertTrue("the audio's article did not load", NewsServerRule.await(() -> {
            NewsServerRule.idle();
            return Views.hasText(page.getWindow().getDecorView(), "Travel talk: a week by the sea");
        }));

        // 5500 ms is more than the file's 5000 ms length, so playback ends, the status drops to 0
        // and the bar is gone.
        service.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(0, service.getStatus());
        assertEquals(View.GONE, bar.getVisibility());
    }

    /**
     * A paid album's free part played from the album's page (opened as PayFmAlbumDetailActivityTest
     * opens it: no feed card leads there). It plays to its end; the next part is not bought, so it
     * waits to be paid for, and the page asks the album's price. The notification and the bar's
     * title open that album's page again, with its parts.
     */
    @Test
    public void aPaidAlbumsPartOpensItsAlbumFromTheNotificationAndTheBar() throws Exception {
        news.playable("/media/audio/fm_history_1_1.mp3", 5000);
        NavibarHomeActivity home = news.guestHome();
        // A plain Activity serves only as the context that launchActivity starts from, so that its
        // started intent can be read back.
        Activity from = news.open(Activity.class, null);
        PayFmAlbumDetailActivity.launchActivity(from, "ifeng_fm", "fm_history_1");
        PayFmAlbumDetailActivity album = news.open(PayFmAlbumDetailActivity.class, shadowOf(from).getNextStartedActivity());
        assertTrue(NewsServerRule.await(() -> ((TextView) album.findViewById(R.id.txt_header_fm_album_title)).length() > 0));
        // the home bar's wave moves the clock with each frame: paused, the part plays only as idle()
        // moves it, so the page's audio card has come from the server before the part ends
        ShadowChoreographer.setPaused(true);
        NewsActivity part = news.openFrom(album.findViewById(R.id.rl_fm_album_play), NewsActivity.class);
        // Waits for the page's requests before polling, so the audio card has arrived when
        // playback begins.
        NewsServerRule.awaitRequests();
        // Polls with idle because, with frames paused, only the looper moves playback on.
        assertTrue(NewsServerRule.await(() -> {
            NewsServerRule.idle();
            return service.getStatus() == 4;
        }));
        assertEquals("Episode 2: Roads and caravans", service.getAudio().title);
        TextView hint = part.findViewById(R.id.line2);
        assertTrue(hint.isShown());
        // The exact text, price included, as the page shows it for the unpaid part.
        assertEquals("Pay 19.9 to keep listening", hint.getText().toString());

        // get(0) takes the first notification posted, which must be the player's.
        Notification playing = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Episode 1: The first leaves", shadowOf(playing).getContentTitle());
        // \S+ matches a single word with no spaces, so the text must begin with one such word.
        assertTrue(shadowOf(playing).getContentText().toString().matches("\\S+ is playing audio"));
        // Both routes must lead to a page listing the album's third part: the notification's saved
        // intent and the bar's title.
        for (NewsActivity page : new NewsActivity[]{news.open(NewsActivity.class, shadowOf(playing.contentIntent).getSavedIntent()),
                openTitle(home, (ExpandablePlayer) home.findViewById(R.id.audio_player), "Episode 2: Roads and caravans")}) {
            assertTrue("the album's parts are not listed", NewsServerRule.await(() -> {
                NewsServerRule.idle();
                return Views.hasText(page.getWindow().getDecorView(), "Episode 3: The teahouse");
            }));
        }
        // Still 4 at the end, so opening the pages did not move playback past the unpaid part.
        assertEquals(4, service.getStatus());
    }

    /** A tap spreads the bar out to its cover and title (an animation, run while the window is drawn): the page that the title opens. */
    private NewsActivity openTitle(Activity home, ExpandablePlayer bar, String title) throws Exception {
        Views.click(bar);
        View decor = home.getWindow().getDecorView();
        assertTrue(NewsServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A fresh full-window bitmap on each round, because drawing is what runs the expand
            // animation.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            // Done once the title shows and child 1 is a network image with its picture loaded.
            return bar.findViewById(R.id.title).isShown() && bar.getChildAt(1) instanceof YdNetworkImageView
                    && ((YdNetworkImageView) bar.getChildAt(1)).getDrawable() != null;
        }));
        assertEquals(title, ((TextView) bar.findViewById(R.id.title)).getText().toString());
        // Follows the title to the page it opens, returned as a NewsActivity.
        return news.openFrom(bar.findViewById(R.id.title), NewsActivity.class);
    }
}
