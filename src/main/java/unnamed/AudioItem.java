/*
 * Serializable model of one playable audio and its paid column. The copying constructor takes its
 * fields from an AudioItem2 and a column; it uses the url both as the play url and as audioKey,
 * and the column's type as the source. isPlayable needs only a non-empty url, and accessible
 * defaults to true independently of it.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One audio the player plays, with the paid column it belongs to.
 */
public class AudioItem implements Serializable {

    /** Audio whose play time is reported. */
    public static final String TRACKED_TYPE = "fm";

    /** The column (album or channel) an audio is played from. */
    public static class AudioColumn implements Serializable {
        public String name;
        public String id;
        public String type;

        /**
         * Builds a column from three strings without checking them; null values are kept as they
         * are.
         */
        public static AudioColumn fromChannel(String name, String id, String type) {
            AudioColumn column = new AudioColumn();
            column.name = name;
            column.id = id;
            column.type = type;
            return column;
        }
    }

    public String docId;
    public String channelId;
    public String title;
    public String url;
    /** The picture its card shows. */
    public String imageUrl;
    public String logMeta;
    public String impId;
    public String sourceFrom;
    public String audioType;
    public String audioKey;
    public String audioAid;
    public String playAid;
    public String entryId;
    public int entryStart;
    public int entryEnd;
    public AudioColumn paidColumn;
    public String paidChannelId;
    public String paidColumnId;
    public BigDecimal paidPrice;
    public String price;
    /** False for a paid audio not bought yet. */
    public boolean accessible = true;

    public AudioItem() {
    }

    public AudioItem(AudioItem2 audio, AudioColumn column) {
        docId = audio.docId;
        channelId = audio.channelId;
        title = audio.title;
        url = audio.url;
        imageUrl = audio.imageUrl;
        logMeta = audio.logMeta;
        impId = audio.impId;
        audioType = audio.ctype;
        audioAid = audio.audioId;
        audioKey = audio.url;
        paidColumn = column;
        // With no column the source stays null; paidColumnId, paidChannelId and the prices are not
        // filled by this constructor.
        sourceFrom = column == null ? null : column.type;
    }

    public boolean isAccessible() {
        return accessible;
    }

    public boolean isPlayable() {
        // Only the url matters: an audio whose accessible is false still counts as playable when
        // it has a url.
        return !TextUtils.isEmpty(url);
    }
}
