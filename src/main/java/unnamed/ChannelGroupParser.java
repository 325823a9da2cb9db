/*
 * Reads back the created_groups or updated_groups array, the keys AccountApi.buildGroupsJson
 * writes, as a list of ChannelGroup. Null input returns null. A missing key makes getJSONArray
 * throw, which is logged, and null is returned. A failure partway through returns the groups
 * parsed so far.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelGroupParser {
	private static String TAG = ChannelGroupParser.class.getSimpleName();
	public ChannelGroupParser() {
	}

	public static ArrayList<ChannelGroup> parseGroups(JSONObject apiRespJson,
			boolean parseCreated) {
		if (apiRespJson == null)
			return null;
		ArrayList<ChannelGroup> changedGroups = null;
		try {
			JSONArray jsonArray = apiRespJson.getJSONArray(parseCreated ? "created_groups"
					: "updated_groups");
			if (jsonArray != null) {
				int length = jsonArray.length();
				changedGroups = new ArrayList<ChannelGroup>();
				for (int i = 0; i < length; ++i) {
					JSONObject currentObj = (JSONObject) jsonArray.get(i);
					ChannelGroup currentGroup = ChannelGroup
							.fromJson(currentObj);
					changedGroups.add(currentGroup);
				}
			}
		} catch (JSONException e) {
			LogUtils.d2(TAG, "parse user channels failed");
		}
		return changedGroups;
	}
}
