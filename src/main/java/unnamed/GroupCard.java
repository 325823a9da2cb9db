/*
 * Parses a JSON object into a group card with image, name, group id and doc id, plus a flag
 * telling whether "tags" contains "tag_app". ArticleItem2.fillFromJson fills the shared article
 * fields first. parse then returns null when a present "group" object lacks an id, or when isValid
 * finds image, name or doc id empty.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupCard extends ArticleItem2 {

    public String imageUrl = null;
    public String groupName = null;
    public String docId = null;
    public String groupId = null;

    public boolean hasAppTag = false;

    public GroupCard() {
        type = 50;
    }

    public static GroupCard parse(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        GroupCard section = new GroupCard();
        ArticleItem2.fillFromJson(section, jsonObj);
        section.docId = jsonObj.optString("docid", "");
        JSONObject object = jsonObj.optJSONObject("group");
        if (null != object) {
            // A "group" object with an empty id rejects the card at once. A missing "group" object
            // instead leaves the group fields null, which isValid rejects through the image check.
            String tmpIdStr = object.optString("id");
            if (TextUtils.isEmpty(tmpIdStr)) {
                return null;
            }
            section.groupId = object.optString("id");
            section.imageUrl = object.optString("image");
            section.groupName = object.optString("name");
        }

        JSONArray tagsArray = jsonObj.optJSONArray("tags");
        if (null != tagsArray) {
            for (int j = 0; j < tagsArray.length(); j++) {
                String tag = tagsArray.optString(j);
                if (TextUtils.isEmpty(tag)) continue;
                // The match ignores case, so "TAG_APP" also sets the flag, and the loop stops at
                // the first match.
                if ("tag_app".equalsIgnoreCase(tag)) {
                    section.hasAppTag = true;
                    break;
                }
            }
        }

        if (!isValid(section)) {
            return null;
        }

        return section;
    }

    private static boolean isValid(GroupCard section) {
        if (null == section) {
            return false;
        }
        if (TextUtils.isEmpty(section.imageUrl)) {
            return false;
        }
        if (TextUtils.isEmpty(section.groupName)) {
            return false;
        }
        if (TextUtils.isEmpty(section.docId)) {
            return false;
        }

        return true;
    }
}
