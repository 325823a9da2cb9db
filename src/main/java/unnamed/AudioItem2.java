/*
 * Represents one audio card parsed from feed JSON: its stream URL, play index, duration, up to
 * three related audio entries and up to three recommended audio cards. fromJson first fills the
 * shared content fields through ContentItem.parseContent and then reads the audio keys. It builds
 * relatedAudios from related_audios and trims them so playback starts at audio_index. Last, it
 * parses recommend_audio entries by calling itself on each one. Recommended cards share the
 * parent's logInfo and logExtra, and extra is kept out of Java serialization.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioItem2 extends ArticleItem2 implements Serializable{
    public String url = null;
    /**
     * Stays -1 only on items not built by fromJson, which defaults it to 0 and resets any positive
     * value to 0 after trimming relatedAudios.
     */
    public int audioIndex = -1;//外传的播放索引
    /**
     * Read from audio_count only when a related_audios array is present, otherwise left at 0.
     */
    public int audioCount = 0;
    public int startIndex = 0;//原始startIndex
    /**
     * fromJson uses 1500 when the duration key is missing.
     */
    public int duration = 0;
    public List<AudioEntry> relatedAudios = new ArrayList<>();
    public List<AudioItem2> recommendAudios = new ArrayList<>();
    public String audioSrc;
    public String audioId;
    /** The audio source id the list binds it with (the channel's source wins over the item's). */
    public String audioSourceId;
    /** The album the audio belongs to, when it is part of one. */
    public String albumId;
    /** The ctype of a plain audio (an AudioItem's audioType is compared with it too). */
    public static final String TYPE_AUDIO = "audio";
    public static String KEY_AUDIO_SRC="audio_src";
    public static String KEY_AUDIO_ID="audio_id";

    {
        type = 20;
    }

    /**
     * A null or empty list is ignored and the current list stays; otherwise the given list object
     * itself is stored.
     */
    public void setRelatedAudios(List<AudioEntry> relatedAudios) {
        if (relatedAudios == null || relatedAudios.size() == 0)
            return;
        this.relatedAudios = relatedAudios;
    }


    /**
     * One related audio of a card. equals and hashCode use only title, url, position, audioSrc and
     * audioId, so entries that differ only in visible, checked, amount, docId, purchase state or
     * start and end compare equal.
     */
    public static class AudioEntry implements Serializable{
        public String title,url, audioSrc,audioId;
        /**
         * Set from the entry's slot in related_audios, so skipped slots leave gaps, and reduced by
         * audio_index when fromJson trims the list.
         */
        public int position; //original position
        public boolean visible = true;
        public boolean checked = false;
        public String label;
        public String remark = null;
        public BigDecimal amount = new BigDecimal(0);
        /** Paid album entries: the entry's document id, whether it is free or bought, its resource id. */
        public String docId;
        public boolean free = true;
        public boolean purchased = false;
        public String rid;
        /** Where the entry starts and ends within the card's audio (AudioItem.entryStart/entryEnd). */
        public int start, end;

        public AudioEntry(String title, String url, int position,String audioSrc,String audioId){
            this.title = title;
            this.url = url;
            this.position = position;
            this.audioSrc=audioSrc;
            this.audioId=audioId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AudioEntry that = (AudioEntry) o;

            if (position != that.position) return false;
            if (title != null ? !title.equals(that.title) : that.title != null) return false;
            if (url != null ? !url.equals(that.url) : that.url != null) return false;
            if (audioSrc != null ? !audioSrc.equals(that.audioSrc) : that.audioSrc != null) return false;
            return audioId != null ? audioId.equals(that.audioId) : that.audioId == null;

        }

        @Override
        public int hashCode() {
            int result = title != null ? title.hashCode() : 0;
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + position;
            result = 31 * result + (audioSrc != null ? audioSrc.hashCode() : 0);
            result = 31 * result + (audioId != null ? audioId.hashCode() : 0);
            return result;
        }
    }

    /**
     * Returns null only for a null argument.
     */
    public static AudioItem2 fromJson(JSONObject json){
        if(json==null)
            return null;
        AudioItem2 audioItem = new AudioItem2();
        ContentItem.parseContent(audioItem, json);
        audioItem.url=json.optString("audio_url");
        audioItem.albumId=json.optString("album_id", null);
        if(TextUtils.isEmpty(audioItem.url)){}
        audioItem.audioIndex=json.optInt("audio_index",0);
        audioItem.duration=json.optInt("duration",1500);
        audioItem.audioSrc=json.optString(KEY_AUDIO_SRC);
        audioItem.audioId=json.optString(KEY_AUDIO_ID);
        JSONArray arr=json.optJSONArray("related_audios");
        if(arr!=null){
            // Only the first three slots are read, and a skipped slot still uses one of them: if
            // slot 1 has no title, the entries get positions 0 and 2 and slot 3 is never read.
            int max = 3;
            for(int i=0;i<arr.length() && i<max;i++){
                JSONObject audio=arr.optJSONObject(i);
                String title = audio.optString("title");
                String url = audio.optString("audio_url");
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url))
                    continue;
                String audioSrc=audio.optString(KEY_AUDIO_SRC);
                String audioId=audio.optString(KEY_AUDIO_ID);

                audioItem.relatedAudios.add(new AudioEntry(title, url, i,audioSrc,audioId));
            }
            // A positive audio_index drops the entries whose position is before it and shifts
            // positions to start at 0. For example, audio_index 1 with positions 0,1,2 keeps 0,1,
            // sets startIndex to 1 and resets audioIndex to 0. The kept entries are copied out of
            // the subList view, which is not Serializable.
            if(audioItem.audioIndex>0){
                audioItem.startIndex=audioItem.audioIndex;
                int originSize= audioItem.relatedAudios.size();
                int from=0;
                // Positions rise with the slot index, so the first entry at or past audioIndex
                // marks the cut; if every entry lies before it, from equals the size and the list
                // ends up empty.
                while(from<originSize && audioItem.relatedAudios.get(from).position<audioItem.audioIndex)
                    from++;
                audioItem.relatedAudios= new ArrayList<>(audioItem.relatedAudios.subList(from, originSize));
                for(AudioEntry e : audioItem.relatedAudios)
                    e.position=e.position-audioItem.audioIndex;
                audioItem.audioIndex=0;
            }
            // Read only inside this branch, so a card without related_audios keeps audioCount 0.
            audioItem.audioCount=json.optInt("audio_count", 0);
        }
        JSONArray recommendArray = json.optJSONArray("recommend_audio");
        if(recommendArray!=null){
            // As above, only three slots are read, and a non-audio slot still counts toward them.
            int max = 3;
            for(int i =0; i<recommendArray.length() && i<max; i++){
                JSONObject audio = recommendArray.optJSONObject(i);
                // A missing ctype defaults to news and is skipped; the audio check ignores case.
                if(audio != null && "audio".equalsIgnoreCase(audio.optString("ctype", "news"))){
                    // The recursive call applies the same rules, so a recommended card can carry
                    // its own related and recommended audios.
                    AudioItem2 audioItem2 = AudioItem2.fromJson(audio);
                    audioItem2.logInfo = audioItem.logInfo;
                    audioItem2.logExtra = audioItem.logExtra;
                    if(audioItem2 != null){
                        audioItem.recommendAudios.add(audioItem2);
                    }
                }
            }
        }
        return audioItem;
    }

    @Override
    public NewsItem.ItemType getItemType() {
        return NewsItem.ItemType.Audio;
    }

    static public String SOURCE_IFENG = "ifeng";
    @Override
    public boolean canShare() {
        return false;
    }

    /**
     * Transient, so it is null again after the item is deserialized.
     */
    transient String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String mExtra) {
        extra = mExtra;
    }

}
