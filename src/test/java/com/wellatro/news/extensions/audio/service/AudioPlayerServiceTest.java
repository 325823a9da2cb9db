/*
 * Serves three 5000 ms audio files from the NewsServerRule server and binds one AudioPlayerService
 * per test. The test then checks the service's media player by its data source, along with its
 * status code. Playback time moves only as the main looper is idled, so each idleFor stands for
 * time passing in the player: 500 ms to start, 5000 ms to reach an audio's end. One test drives
 * the service through AudioTestActivity's buttons. The other hands it a PlayList directly, with a
 * callback that records payment requests.
 */
package com.wellatro.news.extensions.audio.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.settings.AudioTestActivity;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import newsserver.NewsServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import unnamed.AudioItem2;
import unnamed.PlayList;

/**
 * The audio service driven from its test screen: "play" hands it a list of three audios from the
 * news server; it plays the first, and when that ends it moves on to the next one. A paid album's
 * entry that is not bought is not played: the screen is asked to have it paid for.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {
    /**
     * A JUnit rule wraps each test, so the server address is read from it only in setUp.
     */
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private String base;
    private AudioPlayerService service;

    @Before
    public void setUp() throws Exception {
        base = "http://" + news.server().getAddress();
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[] {"ybn", "houlai", "laputa"}) {
            // 5000 is each audio's length in ms; the idleFor(5000) steps below rely on it to reach
            // an end.
            news.playable("/" + name + ".mp3", 5000);
        }
        // Bound before any screen is built, so that the screen's bind connects to this instance.
        service = NewsServerRule.bindAudioPlayer();
    }

    private DataSource playing() {
        // mMediaPlayer is read directly; its shadow reports the data source last set on it.
        return shadowOf(service.mMediaPlayer).getDataSource();
    }

    private DataSource audio(String name) {
        // DataSource equality compares the source string, so the expected URL must match the one
        // the service was given exactly.
        return DataSource.toDataSource(base + "/" + name + ".mp3");
    }

    @Test
    public void playsTheListAndMovesOnAtTheEndOfEachAudio() {
        AudioTestActivity screen = Robolectric.buildActivity(AudioTestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // 3 is the status code seen while the screen shows "playing".
        assertEquals(3, service.getStatus());
        assertEquals(audio("ybn"), playing());
        assertEquals("playing", ((TextView) screen.findViewById(R.id.curStatus)).getText().toString());

        // 5000 ms of looper time covers the first audio's full length, so playback completes and
        // the list advances to the second entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(audio("houlai"), playing());
        assertEquals(3, service.getStatus());

        // No idle follows the pause: the status and the screen's text change within the click.
        screen.findViewById(R.id.pause).performClick();
        assertEquals(4, service.getStatus());
        assertEquals("paused", ((TextView) screen.findViewById(R.id.curStatus)).getText().toString());
    }

    @Test
    public void aPaidAlbumsEntryNotBoughtIsNotPlayedButAskedToBePaid() {
        // a paid FM album as NewsActivity hands it over: the first entry free, the second not bought
        AudioItem2 album = new AudioItem2();
        album.docId = "fm1";
        album.title = "Paid album";
        album.relatedAudios = new ArrayList<>();
        AudioItem2.AudioEntry free = new AudioItem2.AudioEntry("Episode 1", base + "/ybn.mp3", 0, "ifeng", "x");
        AudioItem2.AudioEntry paid = new AudioItem2.AudioEntry("Episode 2", base + "/houlai.mp3", 1, "ifeng", "x");
        // Only this entry is marked not free and given a price and an rid, so it alone should
        // trigger a payment request.
        paid.free = false;
        // Built from a string, the BigDecimal stays exactly 1.99, so the recorded text reads
        // "album-1 1.99".
        paid.amount = new BigDecimal("1.99");
        paid.rid = "album-1";
        album.relatedAudios.add(free);
        album.relatedAudios.add(paid);
        // Collects each payment request as the channel id and the price, in order.
        final List<String> asked = new ArrayList<>();
        AudioPlayerService.PlayerCallback screen = new AudioPlayerService.PlayerCallback() {
            public void onStatusChanged(int oldStatus, int newStatus) {}
            public void askForMoney(String paidChannelId, String paidColumnId, BigDecimal paidPrice, String paidColumnName) {
                asked.add(paidChannelId + " " + paidPrice);
            }
            public void onError(int what, String extra) {}
            public Activity getAudioRunActivity() { return null; }
        };
        service.registerCallback(screen);

        // Index 0 starts at the album, whose entries then play in order.
        service.setPlayList(new PlayList(Collections.singletonList(album), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(audio("ybn"), playing());

        // 5000 ms ends the free entry. The next one is unpaid, so instead of playing it, the
        // service ends at status 4, asks for payment and drops its player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(4, service.getStatus());
        // A singleton list proves the service asked exactly once, passing the entry's rid as the
        // channel id.
        assertEquals(Collections.singletonList("album-1 1.99"), asked);
        assertEquals(null, service.mMediaPlayer);
    }
}
