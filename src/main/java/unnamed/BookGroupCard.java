/*
 * Parses a JSON object into a book-group card. ArticleItem2.fillFromJson fills the shared article
 * fields. The doc id and added flag come from the top level, and the image, name, book count and
 * id come from a nested "group" object. isValid then discards the whole card unless image, name,
 * book count and doc id are all non-empty.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class BookGroupCard extends ArticleItem2 {

    public String imageUrl = null;
    public String groupName = null;
    public String bookCount = null;
    public String docId = null;
    public String groupId = null;


    //是否已经添加到书包
    public boolean hasAdded = false;

    public BookGroupCard() {
        type = 48;
    }

    public static BookGroupCard parse(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        BookGroupCard section = new BookGroupCard();
        ArticleItem2.fillFromJson(section, jsonObj);
        section.hasAdded = jsonObj.optBoolean("has_added");
        section.docId = jsonObj.optString("docid", "");

        // Without a "group" object the group fields stay null, so the image check in isValid fails
        // and parse returns null; groupId itself is never validated.
        JSONObject object = jsonObj.optJSONObject("group");
        if (null != object) {
            section.imageUrl = object.optString("image");
            section.groupName = object.optString("name");
            section.bookCount = object.optString("bookcount");
            section.groupId = object.optString("id");
        }

        if (!isValid(section)) {
            return null;
        }

        return section;
    }

    private static boolean isValid(BookGroupCard section) {
        if (null == section) {
            return false;
        }
        if (TextUtils.isEmpty(section.imageUrl)) {
            return false;
        }
        if (TextUtils.isEmpty(section.groupName)) {
            return false;
        }
        if (TextUtils.isEmpty(section.bookCount)) {
            return false;
        }
        if (TextUtils.isEmpty(section.docId)) {
            return false;
        }

        return true;
    }
}
