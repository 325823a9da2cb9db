/*
 * Builds a book category entry from a JSON object, reading its own fields plus shared news-item
 * fields, and falls back to the description when no book count is given.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class BookCategory extends NewsItem implements Serializable {
	/**书籍名字*/
	public String name = null;
	/**书籍页码数判断为bookCount description*/
	public String bookCount = null;
	/**描述为category小说分类*/
	public String category = null;
    public String type = null;
	public String tag = null;

	public static BookCategory fromJson(JSONObject object) {
		if (object == null)
			return null;

		BookCategory page = new BookCategory();
		page.image = JsonHelper.getJsonString(object, "image");
		page.id = JsonHelper.getJsonString(object, "id");
		// docId is always a copy of id here.
		page.docId = page.id;
		page.name = JsonHelper.getJsonString(object, "name");
		page.bookCount = JsonHelper.getJsonString(object, "bookcount");
		// 没有bookcount时用description
		if (TextUtils.isEmpty(page.bookCount)) {
			page.bookCount = JsonHelper.getJsonString(object, "description");
		}
        page.type =  JsonHelper.getJsonString(object, "type");
		page.meta =  JsonHelper.getJsonString(object, "meta");
		page.impId = JsonHelper.getJsonString(object, "impid");
		new ChannelInfo2().name = page.name;
		// Unlike the JsonHelper reads, optString with a null default leaves category null when the
		// key is absent.
		page.category = object.optString("category", null);

		page.tag = object.optString("tag", null);
		// Runs only after every field above has been set.
		parseBaseFields(page, object);

		return page;
	}
}
