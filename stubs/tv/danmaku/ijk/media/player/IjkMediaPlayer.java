// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer): the native ffmpeg player is not available,
// so this one also plays through android.media.MediaPlayer (see AndroidMediaPlayer).
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer extends AndroidMediaPlayer {

    public IjkMediaPlayer() {
        super();
    }
}
