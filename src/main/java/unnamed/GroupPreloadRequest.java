/*
 * Fetches one group and its preset channels from "group/get-channels", builds a ChannelGroup from
 * the response and saves it, marked hidden, to the cached user data.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupPreloadRequest extends ApiRequest {
  public GroupPreloadRequest(RequestCallback callback) {
    super(callback);
    request = new BaseRequest("group/get-channels");
    apiName = "group-preload-channels";
  }
  private String groupId;
  private ChannelGroup channelGroup;

  public void setGroupIdAndPreset(String groupId, boolean presetOnly) {
    this.groupId = groupId;
    request.putParam("group_id", groupId);
    request.putParam("preset_only", presetOnly);
  }
  
  @Override
  protected void parseResponse(JSONObject json) {
    ChannelGroup group = new ChannelGroup();
    
    // Known extension types are copied into groupType; any other value, including a missing
    // "type", falls back to "group", and only "groupext3" also reads fakechannel_type.
    String type = json.optString("type");
    if (TextUtils.equals("groupext", type)) {
      group.groupType = "groupext";
    } else if (TextUtils.equals("groupext2", type)) {
      group.groupType = "groupext2";
    } else if (TextUtils.equals("groupext3", type)) {
      group.fakeChannelType = json.optString("fakechannel_type");
      group.groupType = "groupext3";
    } else if (TextUtils.equals("groupext4", type)) {
      group.groupType = "groupext4";
    } else if (TextUtils.equals("groupurl", type)) {
      group.groupType = "groupurl";
    } else if (TextUtils.equals("groupext5", type)) {
      group.groupType = "groupext5";
    } else {
      group.groupType = "group";
    }
    
    
    group.type = "group";
    group.groupId = json.optString("id");
    // groupId and fromId both take the response id.
    group.fromId = json.optString("id");
    group.name = json.optString("name");
    JSONArray channels = json.optJSONArray("preset_channels");
    if (channels != null) {
      for (int i = 0; i < channels.length(); i++) {
        JSONObject channelJson = channels.optJSONObject(i);
        if (channelJson != null) {
          ChannelInfo2 channel = ChannelInfo2.fromJson(channelJson);
          group.channels.add(channel);
        }
      }
    }
    
    String bgColor = json.optString("bgcolor");
    // Adds a leading '#' when it is absent, so "ff0000" becomes "#ff0000"; a missing value becomes
    // just "#".
    group.bgColor = bgColor.startsWith("#") ? bgColor : "#" + bgColor;
    group.shareId = json.optString("share_id");
    // The group is saved as not visible, and the save happens during parsing, so the cache is
    // updated before the response handling finishes.
    group.visible = false;
    channelGroup = group;
    GlobalDataCache.getInstance().getUserData().saveGroup(channelGroup);
  }
  
  public ChannelGroup getChannelGroup() {
    return channelGroup;
  }
}
