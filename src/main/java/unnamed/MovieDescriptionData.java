/*
 * Parses a movie description card, turning newlines into HTML line breaks.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class MovieDescriptionData extends NewsItem {

  public MovieDescriptionData() {
    this.type = 54;
  }

  public static MovieDescriptionData fromJson(JSONObject json) {
    if (json == null) return null;
    final MovieDescriptionData movieReviewData = new MovieDescriptionData();
    parseInto(movieReviewData, json);
    movieReviewData.description = json.optString("description");
    // Example: "a\nb" becomes "a<br/>b". An empty or missing description stays "".
    if (!TextUtils.isEmpty(movieReviewData.description))
      movieReviewData.description = movieReviewData.description.replace("\n", "<br/>");
    return movieReviewData;
  }

  public String description = null;
}
