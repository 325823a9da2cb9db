/*
 * Parses a joke card: common article fields, highlighted comments, keywords, and image sizes that
 * decide which image is shown. The expanded and highlighted flags are view state held on the item
 * and are never set from JSON.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JokeItem extends ArticleItem2 implements Serializable {

  public JokeItem() {
    this.type = 6;
  }

  public boolean getExpanded() { return expanded; }
  public void setExpanded(boolean value) { expanded = value; }

  public boolean getHighlighted() { return highlighted; }
  public void setHighlighted(boolean value) { highlighted = value; }

  private boolean expanded;
  private boolean highlighted;

  @Override
  public ItemType getItemType() { return ItemType.Joke; }

  /**
   * This call resolves to the JokeItem overload of parseInto, not the one on NewsItem.
   */
  public static JokeItem fromJson(JSONObject json)
  {
    if (json == null) return null;
    JokeItem joke = new JokeItem();
    parseInto(joke, json);
    return joke;
  }

  /**
   * The article fields are parsed first, and imageKeys and image are only read after that call.
   * Image sizes are parsed only when there is at least one image key.
   */
  public static JokeItem parseInto(JokeItem joke, JSONObject json)
  {
    if (json == null) return null;

    ArticleItem2.parseInto(joke, json);
    parseComments(json, joke);
    parseKeywords(json, joke);
    if (joke.imageKeys.size() > 0)
    {
      parseImageScores(json, joke);
    }

    // With no usable image the card switches to display type 10. This happens, for example, when
    // img_scores is missing and parseImageScores left image empty.
    if (TextUtils.isEmpty(joke.image))
    {
      joke.displayType = 10;
    }

    return joke;
  }

  /**
   * keywords stays null when the array is missing or empty. Blank entries are skipped, so the list
   * can be shorter than the array.
   */
  protected static void parseKeywords(JSONObject json, JokeItem joke)
  {
    JSONArray keywordArr = json.optJSONArray("keywords");
    if (keywordArr != null)
    {
      int count = keywordArr.length();
      if (count > 0)
      {
        joke.keywords = new ArrayList<String>(count);
        for (int i = 0; i < count; i++)
        {
          String keyword = keywordArr.optString(i);
          if (!TextUtils.isEmpty(keyword))
          {
            joke.keywords.add(keyword);
          }
        }
      }
    }
  }

  /**
   * amazingComments stays null when the array is missing or empty. Entries that are not objects,
   * or that Comment.parse rejects, are skipped.
   */
  protected static void parseComments(JSONObject json, JokeItem joke)
  {
    JSONArray amazingCommentArr = json.optJSONArray("amazing_comments");
    if (amazingCommentArr != null) {
      int count = amazingCommentArr.length();
      if (count > 0) {
        joke.amazingComments = new ArrayList<Comment>(count);
        for (int i = 0; i < count; i++) {
          JSONObject c = amazingCommentArr.optJSONObject(i);
          if (c != null) {
            Comment comment = Comment.parse(c);
            if (comment != null) {
              joke.amazingComments.add(comment);
            }
          }
        }
      }
    }
  }

  /**
   * image is reset to "" and then set to the first key with a nonzero width and height. Example:
   * keys [a, b], where a has w 0 and b has w 300 and h 200, give image b and imageScores holding
   * only b.
   */
  private static void parseImageScores(JSONObject json, JokeItem joke)
  {
    JSONObject scores = json.optJSONObject("img_scores");
    joke.image = "";
    for (String url : joke.imageKeys) {
      if (!TextUtils.isEmpty(url)) {
        JSONObject score = scores != null ? scores.optJSONObject(url) : null;
        if (score != null) {
          ImageSize imageSize = new ImageSize();
          imageSize.height = score.optInt("h");
          imageSize.width = score.optInt("w");
          if (imageSize.width == 0 || imageSize.height == 0) continue;
          if (TextUtils.isEmpty(joke.image)) {
            joke.image = url;
          }
          joke.imageScores.put(url, imageSize);
        }
      }
    }
  }

  @Override
  public boolean hasContent() {
    return !TextUtils.isEmpty(content) || !TextUtils.isEmpty(image);
  }

  public HashMap<String, ImageSize> imageScores = new HashMap<String, ImageSize>();
  public List<Comment> amazingComments;
  public List<String> keywords;
}
