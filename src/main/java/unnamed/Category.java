/*
 * Holds one pickable category read from server JSON.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An interest category the user can pick in the category chooser.
 */
public class Category implements Serializable {
    private String id;
    private String name;
    private String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /** Null for null json. */
    public static Category fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Category category = new Category();
        // optString returns an empty string for a missing key, so none of the three fields is ever
        // null after fromJson. For example, JSON without "image" leaves image empty.
        category.id = json.optString("id");
        category.name = json.optString("name");
        category.image = json.optString("image");
        return category;
    }
}
