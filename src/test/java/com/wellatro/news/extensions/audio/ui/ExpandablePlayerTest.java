package com.wellatro.news.extensions.audio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.extensions.audio.service.AudioPlayerService;
import com.wellatro.news.ui.lists.ContentListActivity;

import java.time.Duration;

import newsserver.NewsServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AudioItem;
import unnamed.AudioItem2;
import unnamed.ChannelInfo2;
import unnamed.DocumentParser;

/**
 * An audio card played in a channel list (as AudioCardView plays it): the list binds the audio
 * service, which plays the card's audio, and the player bar appears over the list with its
 * playing wave; a paused audio shows the paused icon; when the audio ends the bar goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandablePlayerTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private String base;
    private AudioPlayerService service;

    @Before
    public void setUp() throws Exception {
        base = "http://" + news.server().getAddress();
        Application app = RuntimeEnvironment.getApplication();
        news.playable("/media/audio/a100.mp3", 5000);
        service = NewsServerRule.bindAudioPlayer();
    }

    @Test
    public void thePlayerBarFollowsTheAudio() throws Exception {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelInfo2 channel = new ChannelInfo2();
        channel.channelId = "c_tech";
        channel.name = "Technology";
        ContentListActivity.launch(feed, channel, 1);
        ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AudioItem2 card = (AudioItem2) DocumentParser.parse(new JSONObject().put("ctype", "audio").put("docid", "a100")
                .put("title", "Morning talk").put("channel_id", "c_tech").put("audio_url", base + "/media/audio/a100.mp3"));
        list.playAudio(new AudioItem(card, AudioItem.AudioColumn.fromChannel("Technology", "c_tech", "ch")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(3, service.getStatus());
        assertEquals("a100", service.getAudio().docId);
        ExpandablePlayer bar = list.findViewById(R.id.audio_player);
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
