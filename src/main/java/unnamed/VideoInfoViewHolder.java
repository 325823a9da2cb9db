/*
 * Fills the info block under a video: the title, an expandable summary, and a row of tag chips
 * built from the item's tag names and keywords. bind sets the content and reuses or inflates chip
 * views. The click listeners open a tag's channel page or toggle the summary. setScrollListener
 * attaches a scroll observer that reports to a CommentAdapter.StateListener whether the title has
 * gone below a given y limit. The expand icon is updated both from the title click and from the
 * summary's own expand callback.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.ad.R;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.widgets.textview.ExpandableTextView;

public class VideoInfoViewHolder extends RecyclerView.ViewHolder {

    private VideoItem item;

    private TextView titleView;
    private ExpandableTextView introduceView;
    private ImageView collapseButton;
    private LinearLayout tagContainer;
    private CommentAdapter.StateListener stateListener = null;
    /**
     * The y position in window coordinates that the title's bottom edge is compared against. It is
     * set through setScrollListener.
     */
    private int bottomLimit = 0;

    /**
     * Builds a ChannelInfo2 that holds only the chip's text as its name and opens it in
     * BookedChannelContentActivity. The view tag becomes the "from" value. Keyword chips carry the
     * literal "keyword" tag, which is swapped for the chip's text, while tag-name chips carry
     * their tag id or no tag. The report and launch happen only when the context is an Activity.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (v instanceof TextView) {
                TextView tagView = (TextView) v;
                ChannelInfo2 channel = new ChannelInfo2();
                channel.name = tagView.getText().toString();
                Context context = itemView.getContext();
                String from = (String) v.getTag();
                if ("keyword".equals(from)) {
                    from = channel.name;
                }
                if (context instanceof Activity) {
                    UserActionReporter.reportTagClick(from, 34, 49);
                    BookedChannelContentActivity.launch((Activity) context,
                            channel,
                            from,
                            4,
                            true,
                            item.ctype,
                            false,
                            false);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (stateListener != null) {
                int[] location = new int[2];
                titleView.getLocationInWindow(location);
                // Reports true when the title's bottom is below bottomLimit. With the title top at
                // y 900, a height of 60 and a limit of 940, 960 > 940 gives true. The listener
                // fires on every scroll change, not only when the value flips.
                stateListener.onCoveredChanged(location[1] + titleView.getHeight() > bottomLimit);
            }
        }
    };


    public VideoInfoViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(com.wellatro.news.R.id.title);
        introduceView = (ExpandableTextView) itemView.findViewById(com.wellatro.news.R.id.video_introduce);
        collapseButton = (ImageView) itemView.findViewById(com.wellatro.news.R.id.ivCollapseButton);
        tagContainer = (LinearLayout) itemView.findViewById(com.wellatro.news.R.id.tagContainer);

        // Both listeners are instance fields declared further down. Java runs all field
        // initializers before the constructor body, so they are already non-null here.
        itemView.findViewById(com.wellatro.news.R.id.title_container).setOnClickListener(titleClickListener);
        introduceView.setOnExpandStateChangeListener(expandListener);
    }

    /**
     * Clicking anywhere in the title container toggles the summary by forwarding a click to it. It
     * then sets the arrow: the expand icon while collapsed and the shrink icon while expanded.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (introduceView != null) {
                introduceView.onClick(introduceView);
                collapseButton.setImageResource(introduceView.getCollapsed() ?
                        R.drawable.video_expand : R.drawable.video_shrink);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Keeps the arrow in step when the summary changes state by itself, using the same icon rule
     * as the title click.
     */
    private ExpandableTextView.OnExpandStateChangeListener expandListener = new ExpandableTextView.OnExpandStateChangeListener() {
        @Override
        public void onExpandStateChanged(TextView textView, boolean isExpanded) {
            if (collapseButton != null) {
                collapseButton.setImageResource(introduceView.getCollapsed() ?
                        R.drawable.video_expand : R.drawable.video_shrink);
            }
        }
    };

    /**
     * A null video leaves every view as it was. An empty title also leaves the title text
     * untouched.
     */
    public void bind(VideoItem video) {
        item = video;
        if (item != null) {
            String title = item.title;
            if (!TextUtils.isEmpty(title)) {
                Drawable img = null;
                if ("原创".equals(item.label)) {
                    img = itemView.getContext().getResources().getDrawable(R.drawable.video_original_tag);
                }
                if (img != null) {
                    // A space and a placeholder character are appended, and the image span covers
                    // just that last character. For "abc" the text becomes "abc s", length 5, and
                    // the span covers 4 to 5, so the badge takes the place of the "s".
                    String titleWithTag = title + " s";
                    SpannableString spannedTitle = new SpannableString(titleWithTag);
                    int lenght = titleWithTag.length();
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(img, ImageSpan.ALIGN_BASELINE);
                    spannedTitle.setSpan(span, lenght - 1, lenght, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    titleView.setText(spannedTitle);
                } else {
                    titleView.setText(title);
                }
            }

            if (TextUtils.isEmpty(item.summary)) {
                collapseButton.setVisibility(View.GONE);
                introduceView.setVisibility(View.GONE);
                // With no summary, the collapse arrow is hidden, and the title gets 15 dp of right
                // padding in place of the space the arrow took.
                titleView.setPadding(0, 0, ScreenUtil.dip2px(15), 0);
            } else {
                collapseButton.setVisibility(View.VISIBLE);
                introduceView.setVisibility(View.VISIBLE);
                introduceView.setText(item.summary);
                titleView.setPadding(0, 0, 0, 0);
            }

            // With neither tag names nor keywords the container is hidden and bind returns early,
            // so the old chips inside stay unchanged.
            if ((item.keywords == null || item.keywords.size() == 0)
                    && (item.tagNames == null || item.tagNames.size() == 0)) {
                tagContainer.setVisibility(View.GONE);
                return;
            }

            tagContainer.setVisibility(View.VISIBLE);
            // Existing chip views are reused by position. A new one is inflated only when the
            // index passes the current child count, and leftover children are hidden rather than
            // removed.
            int subChildCount = tagContainer.getChildCount();
            if (null != item.tagNames) {
                for (int i = 0; i < item.tagNames.size(); i++) {
                    if (i >= subChildCount) {
                        TextView tagView = createTagView();
                        tagContainer.addView(tagView);
                    }
                    TextView tagChild = (TextView) tagContainer.getChildAt(i);
                    tagChild.setText(item.tagNames.get(i));
                    tagChild.setOnClickListener(tagClickListener);
                    tagChild.setVisibility(View.VISIBLE);
                    // A name gets its tag id only when tagIds has an entry at the same index. The
                    // loop reads tagIds.size() whenever tagNames is non-null.
                    if(i < item.tagIds.size()) {
                        tagChild.setTag(item.tagIds.get(i));
                    }
                }

                for (int i = item.tagNames.size(); i < subChildCount; i++) {
                    tagContainer.getChildAt(i).setVisibility(View.GONE);
                }
            }

            // Keyword chips go right after the tag-name chips. The child count is read again
            // because the first loop may have added views. Example: with five children, two names
            // and one keyword, the names fill 0 and 1 and 2 to 4 are hidden. The keyword then
            // reuses child 2, and 3 and 4 are hidden again.
            subChildCount = tagContainer.getChildCount();
            int startIndex = (item.tagNames != null) ? item.tagNames.size() : 0;
            if (null != item.keywords) {
                for (int i = 0; i < item.keywords.size(); i++) {
                    if (i + startIndex >= subChildCount) {
                        TextView tagView = createTagView();
                        tagContainer.addView(tagView);
                    }
                    TextView tagChild = (TextView) tagContainer.getChildAt(i + startIndex);
                    tagChild.setText(item.keywords.get(i));
                    tagChild.setOnClickListener(tagClickListener);
                    tagChild.setVisibility(View.VISIBLE);
                    tagChild.setTag("keyword");
                }

                for (int i = item.keywords.size() + startIndex; i < subChildCount; i++) {
                    tagContainer.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Each chip is inflated without being attached, and the caller adds it. Its background and
     * text colour follow night mode at the time it is created. A reused chip keeps the colours it
     * was made with.
     */
    private TextView createTagView() {
        Context context = itemView.getContext();
        TextView tagChild = (TextView) LayoutInflater.from(context)
                .inflate(com.wellatro.news.R.layout.video_tag_view, tagContainer, false);
        if (ThemeManager.getInstance().isNightMode()) {
            tagChild.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.video_tag_selector_nt));
            tagChild.setTextColor(context.getResources().getColor(R.color.video_tag_text_nt));
        } else {
            tagChild.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.video_tag_selector));
            tagChild.setTextColor(context.getResources().getColor(R.color.video_tag_text));
        }
        return tagChild;
    }

    /**
     * A non-null listener adds the scroll observer to the title's ViewTreeObserver, and null
     * removes it. Calling this again with a listener sets the new bottom and adds the same
     * observer object once more.
     */
    public void setScrollListener(CommentAdapter.StateListener listener, int bottom) {
        stateListener = listener;
        bottomLimit = bottom;
        if (listener != null) {
            titleView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        } else {
            titleView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
    }
}
