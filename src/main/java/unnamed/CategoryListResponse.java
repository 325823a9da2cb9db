/*
 * Parses a category list response. The selected id and the categories array are required, and any
 * failure reading them yields null. The channels array is optional, and a failure partway through
 * it keeps the channels already added. Entries whose own parse returns null are skipped.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListResponse
{
  public LinkedList<CategoryInfo> categories = new LinkedList<>();
  public LinkedList<ChannelInfo2> channels = new LinkedList<>();
  public String selectedId = null;
  
  public static CategoryListResponse parse(JSONObject json)
  {
    if (json == null) {
      return null;
    }
    CategoryListResponse response = new CategoryListResponse();
    try
    {
      // getString throws when selected is absent, so a response without it parses to null even if
      // its categories are valid.
      response.selectedId = json.getString("selected");
      JSONArray categoryArray = json.getJSONArray("categories");
      for (int i = 0; i < categoryArray.length(); i++)
      {
        CategoryInfo category = CategoryInfo.parse(categoryArray.getJSONObject(i));
        if (category != null) {
          response.categories.add(category);
        }
      }
    }
    catch (JSONException e)
    {
      return null;
    }
    // This is a separate try block, so a missing or malformed channels array still returns the
    // response with its categories.
    try
    {
      JSONArray channelArray = json.getJSONArray("channels");
      for (int i = 0; i < channelArray.length(); i++)
      {
        ChannelInfo2 channel = ChannelInfo2.fromJson(channelArray.getJSONObject(i));
        if (channel != null) {
          response.channels.add(channel);
        }
      }
    }
    catch (JSONException e) {}
    return response;
  }
}
