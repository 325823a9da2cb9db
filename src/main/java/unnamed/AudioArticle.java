/*
 * Builds a type-74 audio item from JSON on top of the shared article fields and turns the numeric
 * price into display text. It returns null unless every field needed to show and play the item is
 * present.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * 声音口播item
 *
 */
public class AudioArticle extends ArticleItem2 implements Serializable {
	
	/** 摘要 */
	public String summary;
	/** 1-热文，0-非热文 */
	public int score;
	/** 商品价格 */
	public String price;
	/** 淘宝唯一标示id */
	public String ecThirdId;
	/** 音频播放地址 */
	public String audioSrc;
	/**头条号名称*/
	public String source;
	/**商品淘宝链接*/
	public String goodsUrl;
	/** 上传时间*/
	public String updateTime;
	/** 1-售卖中  -1-已下架 4-已售罄  10-已删除*/
	public int state;

	public AudioArticle() {
		type = 74;
	}

	public static AudioArticle fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}

		AudioArticle audioArticle = new AudioArticle();
		parseArticleFields(audioArticle, json);

		audioArticle.docId = json.optString("docid");
		audioArticle.image = json.optString("image");
		audioArticle.title = json.optString("title");
		audioArticle.summary = json.optString("summary");
		audioArticle.score = json.optInt("a_score");
		
		// optDouble yields NaN when "price" is absent or not numeric, and the check below treats
		// that like a non-positive price.
		double price = json.optDouble("price");
		audioArticle.ecThirdId = json.optString("ec_3rd_id");
		audioArticle.audioSrc = json.optString("audio_src");
		audioArticle.source = json.optString("source");
		audioArticle.goodsUrl = json.optString("url");
		audioArticle.updateTime = json.optString("update_time");
		audioArticle.state = json.optInt("state");

		// An empty price string makes the final check reject the item, so an item without a
		// positive price is always dropped.
		if (Double.isNaN(price) || price <= 0) {
			audioArticle.price = "";
		} else {
			// String concatenation formats the double, so a price of 12.5 becomes "12.5元" and 12
			// becomes "12.0元".
			audioArticle.price = String.valueOf(price + "元");
		}

		// optString returns an empty string for a missing key, so the absence of any one of these
		// keys ends in null.
		if (TextUtils.isEmpty(audioArticle.docId)
				|| TextUtils.isEmpty(audioArticle.audioSrc)
				|| TextUtils.isEmpty(audioArticle.ecThirdId)
				|| TextUtils.isEmpty(audioArticle.image)
				|| TextUtils.isEmpty(audioArticle.title)
				|| TextUtils.isEmpty(audioArticle.summary)
				|| TextUtils.isEmpty(audioArticle.price)) {
			return null;
		}
		return audioArticle;
	}
}
