package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A joke the user published; deleteInfo is present when the server lets the user delete it.
 */
public class UgcItem extends JokeCard implements Serializable {
    public String deleteInfo;

    public boolean canDelete() {
        return deleteInfo != null;
    }

    public static UgcItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        UgcItem item = new UgcItem();
        JokeItem.parseInto(item, json);
        item.deleteInfo = json.optString("delete_info", null);
        return item;
    }
}
