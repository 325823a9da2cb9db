/*
 * Parses one category JSON object into its id, display name and image. It returns null when the
 * object is null or a required field is missing.
 */
package unnamed;

import android.text.TextUtils;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryInfo
{
  public LinkedList<ChannelInfo2> channels = new LinkedList<>();
  public String id;
  public String image;
  public String name;
  
  public static CategoryInfo parse(JSONObject json)
  {
    if (json == null) {
      return null;
    }
    CategoryInfo info = new CategoryInfo();
    try
    {
      info.id = json.getString("id");
      info.name = JsonHelper.getJsonString(json, "name");
      // The name falls back to the text field when name is empty. id and image are required:
      // getString throws if either is absent, and the whole parse then returns null.
      if (TextUtils.isEmpty(info.name)) {
        info.name = JsonHelper.getJsonString(json, "text");
      }
      info.image = json.getString("image");
      return info;
    }
    catch (JSONException e)
    {
      return null;
    }
  }
}
