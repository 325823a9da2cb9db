/*
 * Holds one feedback-thread message parsed from JSON. parse returns null only for null input;
 * missing keys become 0 or empty strings. Two messages are equal when their msgId strings match,
 * and type drives the plain and media checks.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class FeedbackMessage implements Serializable {

  public int type;
  public String date;
  public String userId;
  public String profile;
  public String nickname;
  public String image;
  public String text;

  public String msgId;

  public static FeedbackMessage parse(JSONObject json) {
    if (json == null) {
      return null;
    } else {
      FeedbackMessage t = new FeedbackMessage();
      t.type = json.optInt("type");
      t.date = json.optString("date");
      t.userId = json.optString("userid");
      t.profile = json.optString("profile");
      t.nickname = json.optString("nickname");
      t.image = json.optString("image");
      t.text = json.optString("text");
      t.msgId = json.optString("msgid");
      return t;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FeedbackMessage)) return false;

    FeedbackMessage that = (FeedbackMessage) o;
    return TextUtils.equals(that.msgId, msgId);
  }

  /**
   * Type 1 passes both this check and isMediaType, 0 only this one, 3 only isMediaType, and any
   * other type neither.
   */
  public boolean isPlainType() {
    return (type == 0)||(type == 1);
  }

  public boolean isMediaType() {
    return (type == 1)||(type == 3);
  }
}
