/*
 * Holds a recommended app's name, link, description and icon read from JSON, with value equality
 * over those four fields.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public class RecommendedApp implements Serializable {
	public static String TAG = RecommendedApp.class.getSimpleName();
	public String name;
	public String link;
	public String description;
	public String icon;


	/**
	 * The app is created before any field is read, so a failure while reading still returns the
	 * object with the fields read so far.
	 */
	public static RecommendedApp fromJson(JSONObject object) {
		RecommendedApp app = null;
		try {
			app = new RecommendedApp();
			app.name = JsonHelper.getJsonString(object, "name");
			app.link = JsonHelper.getJsonString(object, "link");
			app.description = JsonHelper.getJsonString(object, "description");
			app.icon = JsonHelper.getJsonString(object, "icon");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e2(TAG, "Parse RecommendedApp failed.");
		}
		return app;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		
		if (obj == null || !(obj instanceof RecommendedApp)) {
			return false;
		}
		
		RecommendedApp other = (RecommendedApp) obj;
		
		// Every field must be non-null on this side and equal to the other's, so an app with a
		// null field equals only itself.
		return (name != null && name.equals(other.name) 
				&& link != null && link.equals(other.link)
				&& description != null && description.equals(other.description)
				&& icon != null && icon.equals(other.icon));
	}
}
