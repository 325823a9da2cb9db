/*
 * Exercises the audio test screen against a real AudioPlayerService bound through the rule.
 * news.playable registers a song on the server. Play must bring the status text to playing, with
 * that song's URL loaded in the player. The jump and pause controls are then checked through the
 * player's own position and the status text.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.extensions.audio.service.AudioPlayerService;

import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The audio test screen: Play hands the audio service its three songs (the given test server's
 * files, which the server setting points at the stand-in) and the first plays; Pause and a jump
 * typed in reach the player, and a jump that is no number goes to the start.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTestActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void playPlaysTheFirstSongAndTheControlsReachThePlayer() throws Exception {
        // The returned URL is what the player must have loaded after Play.
        String song = news.playable("/ybn.mp3", 60000);
        AudioPlayerService player = NewsServerRule.bindAudioPlayer();
        AudioTestActivity activity = news.open(AudioTestActivity.class, null);
        activity.findViewById(R.id.play).performClick();
        TextView status = activity.findViewById(R.id.curStatus);
        assertTrue(NewsServerRule.await(() -> "playing".equals(status.getText().toString())));
        assertEquals(song, player.getAudio().url);
        // The url text view is checked on its own: it shows the screen's configured address, not
        // the song the player actually loaded.
        assertEquals("http://192.168.11.6:8080/laputa.mp3", ((TextView) activity.findViewById(R.id.url)).getText().toString());

        ((EditText) activity.findViewById(R.id.jumpTo)).setText("20000");
        activity.findViewById(R.id.jump).performClick();
        // A jump to 20000 is awaited as a position at or beyond 20000, since playback keeps
        // advancing after the seek.
        assertTrue(NewsServerRule.await(() -> player.getCurrentPosition() >= 20000));
        ((EditText) activity.findViewById(R.id.jumpTo)).setText("soon");
        activity.findViewById(R.id.jump).performClick();
        // A non-numeric jump is detected by the position dropping back below 20000, the point
        // jumped to before.
        assertTrue(NewsServerRule.await(() -> player.getCurrentPosition() < 20000));

        activity.findViewById(R.id.pause).performClick();
        assertTrue(NewsServerRule.await(() -> "paused".equals(status.getText().toString())));
    }
}
