package unnamed;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.image.YdNetworkImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteItem extends FeedRefresher implements Serializable {
	public enum ItemType {
		NEWS, VIDEO, AUDIO, JOKE, BEAUTY, GALLERY, HUACI, UNSUPPORTED
	}

	public String favoriteId;
	public String docId;
	public String image;
	public String createTime, updateTime;
	public ItemType itemType;
	/** Time the item was saved on the server; stored with the item and its tag links. */
	public long timestamp;
	/** Gallery items only: the gallery's state as stored. */
	public Integer status;
	public String title;
	public List<String> tags;
	public long userId = 0;
	public int galleryItemCount = 0;

	static public int highlightColor;

	private String keyword = null;
	private boolean selected = false;

	/**
	 * Rejects an item whose type is UNSUPPORTED or whose favoriteId, title, docId, createTime or
	 * updateTime is null or empty. fromJson never assigns UNSUPPORTED, because unknown ctypes
	 * become NEWS.
	 */
	protected static boolean isValid(FavoriteItem favoriteItem) {
		if (favoriteItem.itemType == ItemType.UNSUPPORTED
				|| TextUtils.isEmpty(favoriteItem.favoriteId)
				|| TextUtils.isEmpty(favoriteItem.title)
				|| TextUtils.isEmpty(favoriteItem.docId)
				|| TextUtils.isEmpty(favoriteItem.createTime)
				|| TextUtils.isEmpty(favoriteItem.updateTime)) {
			return false;
		}
		return true;
	}

	/**
	 * Missing string keys read as empty strings, so isValid catches them. tags is always replaced
	 * with a new non-null list, even when the JSON has no tags.
	 */
	protected static void readCommonFields(FavoriteItem favoriteItem,
			JSONObject object) {
		favoriteItem.favoriteId = object.optString("uid");
		favoriteItem.userId = object.optLong("userid", 0);
		favoriteItem.image = object.optString("image");

		favoriteItem.createTime = object.optString("createTime");
		favoriteItem.updateTime = object.optString("updateTime");
		// updateTime falls back to createTime, so in practice only createTime must be present for
		// isValid.
		if (TextUtils.isEmpty(favoriteItem.updateTime))
			favoriteItem.updateTime = favoriteItem.createTime;
		favoriteItem.tags = new ArrayList<String>();
		JSONArray jsonArray = object.optJSONArray("tags");
		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}
		// Entries that are empty or throw on read are skipped, so one bad tag does not drop the
		// rest.
		for (int idx = 0; idx < jsonArray.length(); idx++) {
			try {
				String tag = jsonArray.getString(idx);
				if (TextUtils.isEmpty(tag))
					continue;
				favoriteItem.tags.add(tag);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Returns null when the item fails isValid, or when it is a joke with neither text nor image.
	 * ctype is matched case-insensitively.
	 */
	public static FavoriteItem fromJson(JSONObject object) {
		FavoriteItem favoriteItem = new FavoriteItem();
		readCommonFields(favoriteItem, object);
		favoriteItem.docId = object.optString("docid");
		favoriteItem.title = object.optString("title");
		final String ctype = object.optString("ctype");
		if ("picture_gallery".equalsIgnoreCase(ctype)) {
			// Gallery
			favoriteItem.itemType = ItemType.GALLERY;
			try {
				// If gallery_items is missing, galleryItemCount stays 0.
				favoriteItem.galleryItemCount = object
						.getJSONArray("gallery_items").length();
			} catch (JSONException e) {
			}
		} else if ("video_live".equalsIgnoreCase(ctype)
				|| "video".equalsIgnoreCase(ctype)) {
			// Video
			favoriteItem.itemType = ItemType.VIDEO;
		} else if ("audio".equalsIgnoreCase(ctype)) {
			// Audio
			favoriteItem.itemType = ItemType.AUDIO;
		} else if ("news".equalsIgnoreCase(ctype)) {
			// News
			favoriteItem.itemType = ItemType.NEWS;
		} else if ("picture".equalsIgnoreCase(ctype))
		{
			//beauty
			favoriteItem.itemType = ItemType.BEAUTY;
			// The server title of beauty items is always replaced with this fixed title.
			favoriteItem.title = "晨光精选美图";
			
		}else if ("joke".equalsIgnoreCase(ctype)) {
		
			// Joke:text or image
			favoriteItem.itemType = ItemType.JOKE;
			// Joke text comes from summary and replaces any title. image is then replaced by
			// the first image_urls entry or null, overriding the common "image" field.
			favoriteItem.title = JsonHelper.getJsonString(object, "summary");
			JSONArray jsonArray = object.optJSONArray("image_urls");
			if (jsonArray != null && jsonArray.length() != 0) {
				try {
					favoriteItem.image = jsonArray.getString(0);
				} catch (JSONException e) {
					favoriteItem.image = null;
				}
			} else {
				favoriteItem.image = null;
			}
			// An image-only joke gets a fixed title so it passes isValid.
			if (TextUtils.isEmpty(favoriteItem.title)) {
				if (TextUtils.isEmpty(favoriteItem.image)) {
					return null;
				} else {
					favoriteItem.title = "晨光精选段子";
				}
			}
		} else {
			// Other types are shown as news
			favoriteItem.itemType = ItemType.NEWS;
		}
		if (!isValid(favoriteItem))
			return null;
		return favoriteItem;
	}

	public String getTitle() {
		return title;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Returns null for an empty title. Only the first, case-sensitive match is coloured and
	 * bolded. For example, title "abcab" with keyword "ab" spans 0 to 2.
	 */
	public SpannableStringBuilder highlightedTitle() {
		SpannableStringBuilder result = null;
		// highlighted keyword test
		if (TextUtils.isEmpty(title)) {
			result = null;
		} else {
			result = new SpannableStringBuilder(title);
			if (!TextUtils.isEmpty(keyword) && title.contains(keyword)) {
				int start = title.indexOf(keyword);
				int end = start + keyword.length();
				result.setSpan(new ForegroundColorSpan(highlightColor), start,
						end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				result.setSpan(new StyleSpan(Typeface.BOLD), start, end,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		return result;
	}

	public SpannableStringBuilder underlinedTitle() {
		SpannableStringBuilder result = null;
		if (TextUtils.isEmpty(title)) {
			result = null;
		} else {
			result = new SpannableStringBuilder(title);
			result.setSpan(new UnderlineSpan(), 0, title.length(), 0);
		}
		return result;
	}

	/**
	 * The underline covers the whole title. The colour and bold cover only the first keyword
	 * match, as in highlightedTitle.
	 */
	public SpannableStringBuilder underlinedHighlightedTitle() {
		SpannableStringBuilder result = null;
		if (TextUtils.isEmpty(title)) {
			result = null;
		} else {
			result = new SpannableStringBuilder(title);
			result.setSpan(new UnderlineSpan(), 0, title.length(), 0);

			if (!TextUtils.isEmpty(keyword) && title.contains(keyword)) {
				int start = title.indexOf(keyword);
				int end = start + keyword.length();
				result.setSpan(new ForegroundColorSpan(highlightColor), start,
						end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				result.setSpan(new StyleSpan(Typeface.BOLD), start, end,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}

		return result;
	}

	/** Whether the item is checked in the list's edit mode. */
	public boolean isSelected() {
		return selected;
	}

	public boolean isAudio() {
		return itemType == ItemType.AUDIO;
	}

	public boolean isVideo() {
		return itemType == ItemType.VIDEO;
	}

	public boolean isGallery() {
		return itemType == ItemType.GALLERY;
	}

	public boolean isBeauty() {
		return itemType == ItemType.BEAUTY;
	}

	/**
	 * A text joke is a JOKE whose image is empty, which fromJson sets when image_urls gives no
	 * first entry.
	 */
	public boolean isTextJoke() {
		if (itemType != ItemType.JOKE) {
			return false;
		}
		return TextUtils.isEmpty(image);
	}

	public void setSelected(boolean selected) {
		// refreshAt is called only when the value actually changes.
		if (this.selected != selected) {
			this.selected = selected;
			refreshAt(23);
		}
	}

	public boolean hasTags() {
		return (tags != null && tags.size() != 0);
	}

	/**
	 * Returns null when there are no tags. For example, ["a", "b"] gives "a, b".
	 */
	public String getTagsText() {
		if (!hasTags()) {
			return null;
		}
		String tagsString = tags.get(0);
		for (int i = 1; i < tags.size(); i++) {
			tagsString += ", ";
			tagsString += tags.get(i);
		}
		return tagsString;
	}

	public static void loadImage(YdNetworkImageView image, String imageUrl) {
		if (TextUtils.isEmpty(imageUrl)) {
			image.setImageUrl(null, 2, false);
		} else {
			image.setImageUrl(imageUrl, 2, imageUrl.startsWith("http://"));
		}
	}

	public String getImageUrl() {
		return image;
	}

	public String getFormattedTime() {
		return TimeFormatter.formatTime(createTime, HipuApplication.getInstanceApplication().getApplicationContext(), 0L);
	}

	public String getGalleryCountText() {
		// For example, a count of 5 gives "5张".
		return String.valueOf(galleryItemCount) + "张";
	}

	/**
	 * Whether the keyword occurs in the title or in one of the tags (search is case-sensitive).
	 */
	public boolean matchesKeyword(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return false;
		}
		if (title != null && title.contains(keyword)) {
			return true;
		}
		return hasTags() && getTagsText().contains(keyword);
	}

	/** Items without an image are shown as text rows. */
	public boolean isTextOnly() {
		return TextUtils.isEmpty(image);
	}

	/** Video, audio and gallery items carry a type badge over their image. */
	public boolean hasBadge() {
		return isVideo() || isAudio() || isGallery();
	}

	public boolean isTimeVisible() {
		return !TextUtils.isEmpty(createTime);
	}

	/** The second line of a row: the picture count of a gallery, none for the other types. */
	public String getSubtitle() {
		return isGallery() ? getGalleryCountText() : null;
	}

	public boolean hasSubtitle() {
		return !TextUtils.isEmpty(getSubtitle());
	}

	/** Share and comment actions apply to articles and videos only. */
	public boolean isActionVisible() {
		return itemType == ItemType.NEWS || itemType == ItemType.VIDEO;
	}
}
