/*
 * Parses one column of an audio list. Common fields come first, and the item falls back to the
 * list's channelId and fromId when it has none. ctype audio gives type 20 and needs docid, image,
 * title and source. ctype ec_audio gives type 74 and adds summary, score, price, ec_3rd_id,
 * audio_src and url; it also copies the summary, price text and score into brief, price and score.
 * Any other ctype, or a missing required value, yields null.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ChargeAudioItem extends ContentCard implements Serializable{
    public String url, source, ecId, audioSrc, summary,priceText;
    public int aScore;
    public static ChargeAudioItem fromJson(String channelId, String fromId, JSONObject json){
        if(json == null)
            return null;
        ChargeAudioItem chargeAudioItem = new ChargeAudioItem();
        NewsItem.parseCommon(chargeAudioItem, json);
        if (TextUtils.isEmpty(chargeAudioItem.channelId)) {
            chargeAudioItem.channelId = channelId;
        }
        if (TextUtils.isEmpty(chargeAudioItem.itemFromId)) {
            chargeAudioItem.itemFromId = fromId;
        }

        if (TextUtils.equals(chargeAudioItem.ctype,"audio")) {
            chargeAudioItem.type = 20;
            chargeAudioItem.id = json.optString("docid");
            chargeAudioItem.imageUrl = json.optString("image");
            chargeAudioItem.title = json.optString("title");
            chargeAudioItem.source = json.optString("source");
            if (TextUtils.isEmpty(chargeAudioItem.title) || TextUtils.isEmpty(chargeAudioItem.source)
                ||TextUtils.isEmpty(chargeAudioItem.imageUrl) || TextUtils.isEmpty(chargeAudioItem.id))
            {
                return null;
            }
        }else if(TextUtils.equals(chargeAudioItem.ctype,"ec_audio")){
            chargeAudioItem.type = 74;
            chargeAudioItem.id = json.optString("docid");
            chargeAudioItem.imageUrl = json.optString("image");
            chargeAudioItem.title = json.optString("title");
            chargeAudioItem.summary = json.optString("summary");
            chargeAudioItem.aScore = json.optInt("a_score");
            // optDouble gives NaN for a missing or non-numeric price.
            double price = json.optDouble("price");
            chargeAudioItem.ecId = json.optString("ec_3rd_id");
            chargeAudioItem.audioSrc = json.optString("audio_src");
            chargeAudioItem.source = json.optString("source");
            chargeAudioItem.url = json.optString("url");
            // A NaN, zero or negative price leaves priceText empty, which the check below rejects,
            // so only priced ec_audio items are kept.
            if(Double.isNaN(price) || price<=0){
                chargeAudioItem.priceText="";
            }else {
                // The double is printed as is, so a price of 10 becomes 10.0元 and 9.9 becomes
                // 9.9元.
                chargeAudioItem.priceText=String.valueOf(price+"元");
            }
            // The album rows (FmAlbumViewHolder) show brief, price and score.
            chargeAudioItem.brief = chargeAudioItem.summary;
            chargeAudioItem.price = chargeAudioItem.priceText;
            chargeAudioItem.score = chargeAudioItem.aScore;
            if( TextUtils.isEmpty(chargeAudioItem.id) || TextUtils.isEmpty(chargeAudioItem.audioSrc)
                    ||TextUtils.isEmpty(chargeAudioItem.ecId) || TextUtils.isEmpty(chargeAudioItem.title)
                    ||TextUtils.isEmpty(chargeAudioItem.summary)|| TextUtils.isEmpty(chargeAudioItem.imageUrl)
                    ||TextUtils.isEmpty(chargeAudioItem.priceText) )
            {
                return null;
            }
        }else{
            return null;
        }

        return chargeAudioItem;
    }

}
