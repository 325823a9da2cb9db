package com.wellatro.news.extensions.audio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.extensions.audio.service.AudioPlayerService;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import java.time.Duration;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdDaoProvider;

/**
 * An audio card's picture tapped in the home feed (as AudioCardView plays it): the home binds the
 * audio service, which plays the card's audio, and the player bar appears over the list with its
 * playing wave; a paused audio shows the paused icon; when the audio ends the bar goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandablePlayerTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private AudioPlayerService service;

    @Before
    public void setUp() throws Exception {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(3, service.getStatus());
        assertEquals("doc021", service.getAudio().docId);
        ExpandablePlayer bar = home.findViewById(R.id.audio_player);
        assertNotNull(bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.getChildAt(1) instanceof WaveView);

        service.pause();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(!(bar.getChildAt(1) instanceof WaveView));

        service.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(0, service.getStatus());
        assertEquals(View.GONE, bar.getVisibility());
    }
}
