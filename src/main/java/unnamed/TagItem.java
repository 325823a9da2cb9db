/*
 * Holds one tag's text with its selection and visibility flags and stored metadata, and renders
 * the text as a span-styled string that bolds and colours a search keyword set beforehand through
 * setKeyword.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class TagItem extends FeedRefresher{
	public String text;
	public boolean selected;
	public boolean hidden;
    public String label;
    public String createTs;
    public long timestamp;
    /** The tag's id (the link rows point at it), its owner, whether it is not stored yet. */
    public String uid;
    public long userId;
    public boolean isNew;
    String keyword;
    /**
     * Shared by every tag and read each time highlightedText builds its spans.
     */
    static public int highlightColor;

    public TagItem(String text) {
		this.text = text;
        this.selected = false;
        // Starts as a fixed marker string instead of null.
        this.createTs = "NoValueCreateTs";
        this.hidden = false;
    }

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public SpannableStringBuilder highlightedText() {
		SpannableStringBuilder result = null;
		//highlighted keyword test
		if (TextUtils.isEmpty(text)) {
			result = null;
		} else {
			result = new SpannableStringBuilder(text);
			// Only the first occurrence is styled: text "news news" with keyword "news" gets spans
			// from 0 to 4 only.
			if (!TextUtils.isEmpty(keyword) && text.contains(keyword)) {
				int start = text.indexOf(keyword);
				int end = start + keyword.length();
				result.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				result.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		return result;
	}
}
