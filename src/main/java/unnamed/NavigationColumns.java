/*
 * Parses a type-26 navigation bar from JSON. fromJson keeps the raw "columns" array plus an
 * optional header and banner, parseItem converts each entry into a NavigationItem, and isValid
 * applies rules chosen by moduleName. parseItem can switch displayStyle from "icon" to "button"
 * when an item lacks an image, and that changes the count rule in isValid, so validity depends on
 * the items having been parsed first.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 第二屏导航栏和奥运会海南了,微观拉新导航栏
 */

public class NavigationColumns extends CountedNewsItem<NavigationItem> implements Serializable {
	
	/**导航栏的类型 button:icon*/
	public String displayStyle = "button";

	/** The top banner of a recommended-channels card: its picture is imageUrl. */
	public NewsItem banner;
	
	public NavigationColumns() {
		type = 26;
	}

    public static NavigationColumns fromJson(JSONObject json) {
        if (json == null)
            return null;

        NavigationColumns item = new NavigationColumns();

        CountedNewsItem.parseCountedFields(item, json);
        item.items = new ArrayList<NavigationItem>();
        // optJSONArray returns null when "columns" is missing or not an array. parseItem then
        // throws on it, and that exception is swallowed.
        item.itemsJson = json.optJSONArray("columns");
        item.displayStyle = json.optString("displayStyle", "button");
        // CardListBuilder tells the movie and olympic bars apart by listTag.
        item.listTag = item.moduleName;
        // The movie bar's header entry (title and url of its channel page).
        JSONObject channel = json.optJSONObject("channel");
        if (channel != null) {
            item.headerItem = NewsItem.parseCommon(new NewsItem(), channel);
        }
        JSONObject banner = json.optJSONObject("banner");
        if (banner != null) {
            item.banner = new NewsItem();
            item.banner.imageUrl = banner.optString("image");
        }

        return item;
    }

    /**
     * 至少有三个item,并且每个item都有图才显示
     */
    private boolean hasThreeValidItems() {
        if(items == null || items.size()<3){
            return false;
        }
        for(NavigationItem item : items){
            if(TextUtils.isEmpty(item.image)){
                return false;
            }
        }
        return true;
    }

    /**
     * 奥运会导航栏有部分无图属于异常情况
     */
    private boolean hasFiveValidItems(){
        // A header that is present but has no itemId fails, while a missing header is allowed.
        if(headerItem!=null && TextUtils.isEmpty(headerItem.itemId)){
            return false;
        }
        if(items == null || items.size()<5){
            return false;
        }
        for(NavigationItem item : items){
            if(TextUtils.isEmpty(item.image)){
                return false;
            }
        }
        return true;
    }

    @Override
    public void parseItem(NewsItem header, int idx) {
        try {
            NavigationItem item = NavigationItem.fromJson(itemsJson.getJSONObject(idx));
            if (item != null) {
                items.add(item);
                // One imageless item switches the whole bar to button style, and nothing here
                // switches it back.
                if("icon".equalsIgnoreCase(displayStyle) && TextUtils.isEmpty(item.image)){
                    displayStyle = "button";
                }
            }
        } catch (Exception e) {
        }
    }

     @Override
     public boolean isValid() {
         // Olympic bars need five items that all have images. Movie bars need three such items.
         if("olympic_navigation".equalsIgnoreCase(moduleName) && !hasFiveValidItems()){
             //奥运会导航栏
             return false;
         }
         if("movie_navigation".equalsIgnoreCase(moduleName) && !hasThreeValidItems()){
             //微观冷启动
             return false;
         }
        // Icon-style bars of any module other than movie need count() above three, so a count of 3
        // fails and 4 passes.
        if ("icon".equalsIgnoreCase(displayStyle) && !"movie_navigation".equalsIgnoreCase(moduleName) && count() <= 3){
            return false;
        }
        return true;
    }
}
