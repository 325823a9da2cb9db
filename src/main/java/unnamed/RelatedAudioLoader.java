/*
 * Sends one request for related audios and turns the JSON reply into entries. A failed request
 * reaches the listener as null. A reply without a "result" array gives an empty list, so callers
 * can tell failure apart from having nothing.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the audios related to an audio card from the server (contents/related-audios).
 */
public class RelatedAudioLoader {
    /**
     * Passed together with 0 in the only request made; no later page is fetched here.
     */
    static final int PAGE = 10;

    public interface RelatedAudioListener {
        /**
         * Gets the related audios, or null when the request failed.
         */
        void onLoaded(List<AudioItem2.AudioEntry> items);
    }

    public static void load(AudioItem2 card, final RelatedAudioListener listener) {
        AccountApi.fetchRelatedAudios(card.docId, 0, PAGE, new AccountApi.DnsCallback() {
            @Override
            public void onSuccess(int result, JSONObject json) {
                listener.onLoaded(parse(json));
            }

            @Override
            public void onError(int error) {
                listener.onLoaded(null);
            }
        });
    }

    static List<AudioItem2.AudioEntry> parse(JSONObject json) {
        // The list is never null, even when json is null.
        List<AudioItem2.AudioEntry> items = new ArrayList<AudioItem2.AudioEntry>();
        JSONArray array = json == null ? null : json.optJSONArray("result");
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject audio = array.optJSONObject(i);
            if (audio == null) {
                continue;
            }
            String title = audio.optString("title");
            String url = audio.optString("audio_url");
            // Entries missing a title or an audio_url are skipped.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                continue;
            }
            // The position stored is the index in the server array, so skipped entries leave gaps:
            // if entry 1 of 3 has no url, the list holds positions 0 and 2.
            items.add(new AudioItem2.AudioEntry(title, url, i, audio.optString(AudioItem2.KEY_AUDIO_SRC),
                    audio.optString(AudioItem2.KEY_AUDIO_ID)));
        }
        return items;
    }
}
