/*
 * Holds the fields every message shares and fills them from a JSON object. parse only forwards to
 * fromJson, so a subclass overrides fromJson to read its own keys.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A message of the message center; type picks the subclass (1 comment, 2 like, 7 mention).
 */
public class BaseItem implements Serializable {
    public String msgId;
    public int type;
    public String date;

    public void parse(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        // A null object leaves the fields as they were. Missing keys give "" for the strings and 0
        // for type, as JSONObject's opt methods return.
        if (json == null) {
            return;
        }
        msgId = json.optString("msgid");
        type = json.optInt("type");
        date = json.optString("date");
    }

    public int getType() {
        return type;
    }

    public int getItemType() {
        return 0;
    }
}
