/*
 * Parses the header of a movie card: name, image, runtime, area, release date, description, score
 * and a category list.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieHeaderInfo extends NewsItem implements Serializable {

  public MovieHeaderInfo() {
    this.type = 53;
    this.categories = new ArrayList<String>();
  }

  public static MovieHeaderInfo fromJson(JSONObject json) {
    // json must not be null, because the optString calls below would throw.
    MovieHeaderInfo movieHeaderInfo = new MovieHeaderInfo();
    parseInto(movieHeaderInfo, json);
    movieHeaderInfo.originId = json.optString("from_id");
    // Missing string keys default to "". When absent or not numeric, duration defaults to 0 and
    // score to NaN.
    movieHeaderInfo.imdbId = json.optString("imdb_id", "");
    movieHeaderInfo.name = json.optString("name", "");
    movieHeaderInfo.imageUrl = json.optString("image","");
    movieHeaderInfo.duration = json.optLong("duration");
    movieHeaderInfo.area = json.optString("area", "");
    movieHeaderInfo.releaseDate = json.optString("release_date", "");
    movieHeaderInfo.description = json.optString("description", "");
    movieHeaderInfo.score = json.optDouble("score");
    // categories starts empty in the constructor, so a missing or non-array "category" leaves it
    // empty rather than null. Entries are added as strings, including blank ones.
    if (json.has("category")) {
      JSONArray categoryArr = json.optJSONArray("category");
      for (int i = 0; categoryArr != null && i < categoryArr.length(); i++) {
        movieHeaderInfo.categories.add(categoryArr.optString(i));
      }
    }
    return movieHeaderInfo;
  }

  public String imdbId;
  public String name;
  public String imageUrl;
  public long duration;
  public String area;
  public String releaseDate;
  public String description;
  public double score;
  public List<String> categories;
}
