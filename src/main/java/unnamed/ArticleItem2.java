/*
 * Article card model that adds article fields, layout codes, image lists and list-editing state to
 * NewsItem. parseArticleFields fills a given item from one JSON object: the common NewsItem fields
 * first, then the article fields, then the image lists. It returns that same item, so subclasses
 * keep their type, and fillFromJson and parseInto are other names for it. The checked, editing and
 * existing flags are UI state that parsing leaves alone.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An article card: images, list style and the flags the feed shows on it.
 */
public class ArticleItem2 extends NewsItem implements Serializable {

    public String kind;
    public String content;
    public String rawJson;
    public ArrayList<String> imageKeys = new ArrayList<String>();
    public ArrayList<String> imageList;
    public String fallbackImageUrl;
    public String coverUrl;
    public String tagIconUrl;
    public String tagImageUrl;
    public String tag;
    /**
     * -1 marks an item whose JSON gave no display_style, matching the fallback used in parsing.
     */
    public int displayStyle = -1;
    public int layoutType;
    public int style;
    /** The layout variant inside the card type (gallery pictures, video kind...). */
    public int subType;
    public int groupType;
    public int badgeLevel;
    public int mediaId;
    public int plusV;
    public String author;
    public String publisher;
    public String sourceChannelId;
    public String sourceChannelName;
    public String reasonSource;
    public String reportData;
    public String reportMeta;
    public String itemKey;
    public String cardId;
    public boolean commentDisabled;
    public boolean hideThumbs;
    public boolean hideActions;
    public boolean toggleHidden;
    public boolean toggleHiddenInList;
    public String sourceUrl;
    /** Set on a joke the server took down; it shows greyed and opens nothing. */
    public boolean disabled;
    private boolean existing;
    private boolean editing;
    private boolean checked;

    /**
     * An item counts as a joke either through the ctype "joke" or through a dtype that isJokeType
     * accepts.
     */
    public boolean isJoke() {
        return "joke".equals(ctype) || isJokeType(dtype);
    }

    /**
     * Whether the item is kept with its summary: a joke, whose text is its summary (LocalFavoriteDao
     * files these in joke_favorite, with the summary column, and the rest in favorite_docs).
     */
    public boolean hasSummary() {
        return isJoke();
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isExisting() {
        return existing;
    }

    public void setExisting(boolean existing) {
        this.existing = existing;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Common fields plus the article ones; the whole object is kept as rawJson.
     */
    public static <T extends ArticleItem2> T parseArticleFields(T item, JSONObject json) {
        // A null item or null JSON returns the item unchanged, so a null item comes back as null.
        if (item == null || json == null) {
            return item;
        }
        // The common fields are parsed first; publishTime below copies date, so it holds whatever
        // parseCommon left there.
        NewsItem.parseCommon(item, json);
        item.rawJson = json.toString();
        // null is given as the fallback, so missing strings stay null rather than becoming empty.
        item.kind = json.optString("ctype", null);
        item.content = json.optString("content", null);
        item.author = json.optString("author", null);
        item.publishTime = item.date;
        item.originalId = json.optString("original_id", null);
        item.displayStyle = json.optInt("display_style", -1);
        item.layoutType = json.optInt("layout_type", 0);
        // The card layout (CardListBuilder): sub_type, else the document's dtype (the same display
        // kinds: 0 no image, 1/5/20 one image, 3 three images...).
        item.subType = json.optInt("sub_type", json.optInt("dtype", 0));
        item.reasonSource = json.optString("reason_source", null);
        item.tagIconUrl = json.optString("tag_icon", null);
        item.tagImageUrl = json.optString("tag_image", null);
        item.commentDisabled = json.optBoolean("comment_disabled", false);
        item.sourceUrl = json.optString("source_url", null);
        // Empty entries are skipped. Each kept url is appended to imageUrls and imageKeys in JSON
        // order, after any entries those lists already hold.
        JSONArray urls = json.optJSONArray("image_urls");
        if (urls != null) {
            for (int i = 0; i < urls.length(); i++) {
                String url = urls.optString(i);
                if (!TextUtils.isEmpty(url)) {
                    item.imageUrls.add(url);
                    item.imageKeys.add(url);
                }
            }
        }
        // images is a fresh copy of imageUrls, while imageList is the same list object as images;
        // changing one changes the other but not imageUrls.
        item.images = new ArrayList<String>(item.imageUrls);
        item.imageList = item.images;
        // The first url becomes the cover only when parseCommon left imageUrl empty; image_urls
        // ["a","","b"] gives imageUrls [a, b] and imageUrl a.
        if (TextUtils.isEmpty(item.imageUrl) && item.imageUrls.size() > 0) {
            item.imageUrl = item.imageUrls.get(0);
        }
        return item;
    }

    public static <T extends ArticleItem2> T fillFromJson(T item, JSONObject json) {
        return parseArticleFields(item, json);
    }

    public static <T extends ArticleItem2> T parseInto(T item, JSONObject json) {
        return parseArticleFields(item, json);
    }
}
