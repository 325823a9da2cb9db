/*
 * Loads a group's channels from "group/get-channels" and parses them into parallel lists of
 * category names and ChannelGroup objects. setGroupId also records the ids of channels already
 * known locally for that group. In mode 0 those known channels are filtered out and categories
 * left empty are dropped, while other modes keep every entry as returned. hasMore follows the
 * response's "dim" value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChannelsRequest extends ApiRequest {
  private static final String TAG = GroupChannelsRequest.class.getSimpleName();

  private boolean hasMore = true;
  private String groupId = null;
  Set<String> presetChannelIds = new HashSet<String>();
  List<String> categories = new ArrayList<String>();
  List<ChannelGroup> groupChannels = new ArrayList<ChannelGroup>();

  public GroupChannelsRequest(RequestCallback callback) {
    super(callback);
    request = new BaseRequest("group/get-channels");
    apiName = "group-preload-channels";
  }

  private int mode = 0;

  public void setGroupId(String groupId) {
    this.groupId = groupId;
    request.putParam("group_id", groupId);
    request.putParam("need_preset", false);
    // This runs on every setGroupId call, so the ids add up across calls and are never cleared.
    List<ChannelInfo2> allChannels = ChannelManager.getInstance().getAllChannels(this.groupId);
    for (int i = 0; i < allChannels.size(); ++i) {
      presetChannelIds.add(allChannels.get(i).channelId);
    }
  }

  public void setMode(int type) {
    this.mode = type;
  }

  public List<String> getCategories() {
    return categories;
  }

  public List<ChannelGroup> getGroupChannels() {
    return groupChannels;
  }

  public boolean hasMore() {
    return hasMore;
  }

  @Override
  protected void parseResponse(JSONObject json) {
    if (json == null)
      return;
    try {
      int dim = json.optInt("dim", 1);
      // "dim" defaults to 1, so hasMore is true only when the response says 2.
      hasMore = (dim == 2);
      JSONArray channels = json.getJSONArray("channels");
      if (channels == null || channels.length() == 0) {
        return;
      }
      final int size = channels.length();
      if (mode == 0) {
        for (int i = 0; i < size; i++) {
          final JSONObject json2 = channels.optJSONObject(i);
          addCategoryGroup(json2);
        }
        // When exactly one group is kept, paging stops even if dim was 2.
        if (groupChannels.size() == 1) {
          hasMore = false;
        }
      } else {
        for (int i = 0; i < size; i++) {
          final JSONObject json2 = channels.optJSONObject(i);
          // Every entry is kept here, so categories and groupChannels stay index-aligned.
          categories.add(json2.optString("category"));
          groupChannels.add(ChannelGroup.fromJson(json2));
        }
      }
    } catch (JSONException e) {
      LogUtils.d2(TAG, "parse channel groups failed!");
    }
  }

  /**
   * Adds nothing when the category has no "channels" array or all of its channels are already
   * known; for example, channels {c1,c2} with c1 preset keeps only c2. A missing "category" key
   * throws JSONException, which ends the whole parse loop.
   */
  private void addCategoryGroup(JSONObject categoryJson) throws JSONException {
    ArrayList<ChannelInfo2> newChannels = null;
    JSONArray channels = categoryJson.optJSONArray("channels");
    if (channels != null) {
      newChannels = new ArrayList<ChannelInfo2>();
      for (int i = 0; i < channels.length(); i++) {
        ChannelInfo2 chInfo = ChannelInfo2.fromJson(channels.getJSONObject(i));
        if (!presetChannelIds.contains(chInfo.channelId)) {
          newChannels.add(chInfo);
        }
      }
    }
    if (newChannels != null && newChannels.size() > 0) {
      ChannelGroup group = ChannelGroup.fromJsonBasic(categoryJson);
      group.channels = newChannels;
      categories.add(categoryJson.getString("category"));
      groupChannels.add(group);
    }
  }
}
