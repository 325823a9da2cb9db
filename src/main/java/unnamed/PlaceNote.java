/*
 * Parses a place note card with text, date, location and a url. Missing keys become "" rather than
 * null.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public class PlaceNote extends NewsItem implements Serializable {
  public static PlaceNote fromJson(JSONObject json) {
    if (json == null) return null;
    PlaceNote placeNote = new PlaceNote();
    parseInto(placeNote, json);
    placeNote.text = json.optString("text");
    placeNote.date = json.optString("date");
    placeNote.location = json.optString("location");
    // url is not declared here, so this writes an inherited field.
    placeNote.url = json.optString("url");
    return placeNote;
  }

  public PlaceNote() {
    this.type = 31;
  }

  public String text = null;
  public String date = null;
  public String location = null;
}
