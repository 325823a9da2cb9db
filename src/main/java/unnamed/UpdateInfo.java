/*
 * Parses an app update response into version strings, a download url, a description and flags;
 * null input gives null.
 */
package unnamed;

import org.json.JSONObject;

public class UpdateInfo {
	public String version = null;
	public String url = null;
	public String description = null;
	public String miniVersion = null;
	public boolean forceUpgrade = false;
	/** The server asks for the upgrade guide instead of the plain upgrade dialog. */
	public boolean guideEnabled = false;
	public int versionCode;

	public static UpdateInfo fromJson(JSONObject object) {
		if (object == null) return null;
		
		UpdateInfo info = new UpdateInfo();
		info.version = JsonHelper.getJsonString(object, "version");
		info.url = JsonHelper.getJsonString(object, "url");
		info.description = JsonHelper.getJsonString(object, "description");
		// This key uses a hyphen, unlike the underscore keys below.
		info.miniVersion = JsonHelper.getJsonString(object, "mini-version");
		info.forceUpgrade = JsonHelper.getJsonBoolean(object, "force_upgrade", false);
		info.guideEnabled = JsonHelper.getJsonBoolean(object, "guide_enabled", false);
        // A value of -1 marks a missing or non-numeric version_code; the two flags above default
        // to false the same way.
        info.versionCode = object.optInt("version_code",-1);
		return info;
	}
}
