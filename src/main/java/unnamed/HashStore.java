/*
 * Persists string key/value pairs in one private SharedPreferences file chosen by name, read back
 * as a whole map, written in one batch or wiped in one batch. Each call reopens the file by that
 * name, so two instances with the same name share data.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class HashStore {
    private Context context;
    private String name;

    public HashStore(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public Map<String, String> getAllEntries() {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return (Map<String, String>) settings.getAll();
    }

    /**
     * Adds or overwrites each pair in one editor; keys absent from the map are kept, so callers
     * wanting a full replacement call clearAll first. apply() writes asynchronously.
     */
    public void saveAll(Map<String,String> map) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        for(Map.Entry<String,String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public void clearAll() {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }
}
