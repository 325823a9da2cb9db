/*
 * Parses a joke the user published: JokeItem.parseInto fills the card fields, and then the delete
 * info and the author object are read on top of them.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A joke the user published; deleteInfo is present when the server lets the user delete it.
 */
public class UgcItem extends JokeCard implements Serializable {
    public String deleteInfo;
    /** The publishing user, from the "author" object; hides the article's author name string. */
    public Author author = new Author();

    public static class Author implements Serializable {
        public String name;
        public String avatarUrl;
        public String profileUrl;
    }

    public boolean canDelete() {
        return deleteInfo != null;
    }

    public static UgcItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        UgcItem item = new UgcItem();
        JokeItem.parseInto(item, json);
        // Null when "delete_info" is absent, which makes canDelete return false.
        item.deleteInfo = json.optString("delete_info", null);
        JSONObject author = json.optJSONObject("author");
        if (author != null) {
            // optString without a fallback gives "" for a missing key, so an author object without
            // a field yields empty strings, while a missing author object leaves all three null.
            item.author.name = author.optString("name");
            item.author.avatarUrl = author.optString("avatar");
            item.author.profileUrl = author.optString("profile_url");
        }
        return item;
    }
}
