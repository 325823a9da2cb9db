/*
 * Parses a JSON object into a type-10 entry that holds the action and its parameters only as text,
 * and returns null for entries that cannot be shown.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 注意，这只是一条json格式的文本，并不是一个实际的action。需要开发者自行获取和解析。
 */
public class ActionItem extends NewsItem implements Serializable {
	/**动作的参数*/
	public String actionParam;
	/**动作*/
	public String action = null;
	/**动作的名称*/
	public String actionName = null;
	/**跳转与曝光统一参数*/
	public int dtype = -1;

	public ActionItem() {
		type = 10;
	}

	public static ActionItem fromJson(JSONObject json) {
		if (json == null)
			return null;

		ActionItem actionItem = new ActionItem();
		parseCommonFields(actionItem, json);
		actionItem.image = json.optString("image");
		actionItem.title = json.optString("title");
		actionItem.action = json.optString("action");
		actionItem.actionName = json.optString("actionName");
		actionItem.actionParam = json.optString("actionParam");
		actionItem.logMeta = json.optString("logMeta");
		actionItem.dtype = json.optInt("dtype", -1);
		// Every entry needs a title. A dtype of 15 also needs an image, so a dtype-15 entry with
		// an empty image is dropped.
		if(TextUtils.isEmpty(actionItem.title) || (actionItem.dtype == 15 /*card*/ && TextUtils.isEmpty(actionItem.image))) {
			return null;
		}
		return actionItem;
	}
}
