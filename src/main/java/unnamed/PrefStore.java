/*
 * Wraps one private SharedPreferences file and gives subclasses typed getters and setters, with
 * each setter committing its single value right away.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
	
	private SharedPreferences prefs;
	
	public PrefStore(final String pref_name, final Context ctx) {
		prefs = ctx.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
	}
	
	protected void setBoolean(String key, boolean val) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, val);
		// commit() writes synchronously on the calling thread; its success result is ignored, as
		// in the other setters.
		editor.commit();
	}
	
	protected boolean getBoolean(String key, boolean deflt) {
		// Returns the default when the key is absent; a key stored under another type throws
		// ClassCastException, as in the other getters.
		return prefs.getBoolean(key, deflt);
	}
	
	protected void setInt(String key, int val) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, val);
		editor.commit();
	}
	
	protected int getInt(String key, int deflt_val) {
		return prefs.getInt(key, deflt_val);
	}
	
	protected void setLong(String key, long val) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, val);
		editor.commit();
	}
	
	protected long getLong(String key, long deflt_val) {
		return prefs.getLong(key, deflt_val);
	}
	
	protected void setString(String key, String val) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, val);
		editor.commit();
	}
	
	protected String getString(String key, String deflt_val) {
		return prefs.getString(key, deflt_val);
	}
}
