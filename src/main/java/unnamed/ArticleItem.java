/*
 * Builds a news item from one server JSON object, using the fields inherited from NewsItem2. parse
 * copies scalar fields through JsonHelper, folds the "tags" strings into bit flags, and appends
 * "image_urls" in array order. An exception partway through is logged, and the fields set before
 * it are kept. The item is then returned only if docId is non-null.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class ArticleItem extends NewsItem2{

  public String deleteTime;
  public String createTime;

  public static ArticleItem parse(JSONObject json) {
    if (json == null) {
      return null;
    }
    ArticleItem item = new ArticleItem();
    try {
      if ("joke".equals(JsonHelper.getJsonString(json, "ctype"))) {
        // Any other ctype leaves type at its inherited default.
        item.type = 6;
      }
      item.content = JsonHelper.getJsonString(json, "content");
      if (!TextUtils.isEmpty(item.content)) {
        item.contentJson = NBSJSONObjectInstrumentation.toString(json);
      }
      item.docId = JsonHelper.getJsonString(json, "docid");
      item.image = JsonHelper.getJsonString(json, "image");
      item.isFavorite = JsonHelper.getJsonBoolean(json, "is_favorite", false);
      item.isLike = JsonHelper.getJsonBoolean(json, "is_like", false);
      item.commentCount = JsonHelper.getJsonInt(json, "comment_count", 0);
      item.likeCount = JsonHelper.getJsonInt(json, "like", 0);
      item.channelId = JsonHelper.getJsonString(json, "channel_id");
      item.channelName = JsonHelper.getJsonString(json, "channel_name");
      item.date = JsonHelper.getJsonString(json, "date");
      item.source = JsonHelper.getJsonString(json, "source");
      item.url = JsonHelper.getJsonString(json, "url");
      item.title = JsonHelper.getJsonString(json, "title");
      item.meta = JsonHelper.getJsonString(json, "meta");
      // Read with optInt, so a missing or non-numeric "dtype" gives 0.
      item.dtype = json.optInt("dtype", 0);
      item.summary = JsonHelper.getJsonString(json, "summary");

      // A missing "tags" key makes getJSONArray throw, and this inner catch ignores it. Without
      // it, the outer catch would skip image_urls, mtype and both times.
      try {
        JSONArray tags = json.getJSONArray("tags");
        if (tags != null && tags.length() > 0) {
          for (int i = 0; i< tags.length(); i++) {
            String tag = tags.getString(i);
            // Flags are ORed, so a tag list holding both strings gives 4 | 2 = 6; unknown tags add
            // nothing.
            if (tag.equals("tag_personalize")) {
              item.tag |= 4;
            } else if (tag.equals("tag_weibo_pop")) {
              item.tag |= 2;
            }
          }
        }
      } catch (Exception e) {

      }

      // has() only checks that the key exists; a non-array value still throws, and the outer catch
      // then skips mtype, createTime and deleteTime.
      if (json.has("image_urls")) {
        JSONArray json_array = json.getJSONArray("image_urls");
        for (int i = 0; i < json_array.length(); i++) {
          item.imageUrls.add(json_array.getString(i));
        }
      }

      item.mtype = JsonHelper.getJsonInt(json, "mtype",0);
      item.createTime = JsonHelper.getJsonString(json, "createTime");
      item.deleteTime = JsonHelper.getJsonString(json, "deleteTime");

    } catch (Exception e) {
      // Parsing stops at the first failure, but the item may still be returned if docid was
      // already read.
      e.printStackTrace();
      LogUtils.e2(TAG, "parse News item failed");
    }

    if (item.docId == null) {
      return null;
    }

    return item;
  }

}
