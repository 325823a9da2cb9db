/*
 * Binds a NewsItem into a related-news row and opens the article when the row is tapped. bind sets
 * the title through buildTitle, then picks a layout from the experiment value returned by
 * getDisplayType: 2 uses the thumbnail style and any other value the plain text style. Divider
 * visibility is applied last. The click handler reports the click to several trackers and starts
 * NewsActivity with the item's ids. getDisplayType is read again on each click, so the reported
 * display type is the config value at click time, not necessarily the one used at bind.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.nightmode.widget.YdRelativeLayout;

import java.util.regex.Pattern;

public class ChannelNewsHolder extends RecyclerView.ViewHolder {
    private String channelId;
    private String sourceName;
    public NewsItem item;

    public TextView titleView;
    public TextView tagView;
    public View     topDivider;
    public View     bottomDivider;
    private YdRelativeLayout relatedLayout;
    public View titleFrame;
    public YdNetworkImageView imageView;
    public View imageContainer;
    public View itemDivider;

    /**
     * Stays 1.0 in the layout editor, where ScreenUtil is not consulted. On a device it scales the
     * 56-unit minimum title height; for example, density 2.0 gives 112 px.
     */
    private float densityScale = 1.0f;
    public  int   sourceType   = 104;

    public ChannelNewsHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.news_title);
        itemView.setOnClickListener(clickListener);
        topDivider = itemView.findViewById(R.id.top_divider);
        bottomDivider = itemView.findViewById(com.wellatro.ad.R.id.bottom_divider);
        itemDivider = itemView.findViewById(R.id.item_divider);
        imageView = (YdNetworkImageView) itemView.findViewById(R.id.news_image);
        imageContainer = itemView.findViewById(R.id.image_container);
        titleFrame  = itemView.findViewById(R.id.titleFrame);
        relatedLayout = (YdRelativeLayout) itemView.findViewById(R.id.relatedNews);
        tagView = (TextView) itemView.findViewById(R.id.news_tag);
        if (!itemView.isInEditMode()) {
            densityScale = ScreenUtil.getDensity();
        }
    }

    public void bind(NewsItem item, String channelId, String sourceName, boolean showBottomDivider, int layoutPosition) {
        this.item = item;
        this.channelId = channelId;
        this.sourceName = sourceName;
        titleView.setText(buildTitle(item));
        switch (getDisplayType()) {
            case 1:
                relatedStyle();
                break;
            case 2:
                thumbRelatedStyle(layoutPosition);
                break;
            default:
                relatedStyle();
                break;
        }
        // Runs after the style methods, so it overrides the bottomDivider GONE set by
        // relatedStyle. Exactly one of the two dividers ends up visible.
        if (showBottomDivider) {
            bottomDivider.setVisibility(View.VISIBLE);
            itemDivider.setVisibility(View.GONE);
        } else {
            bottomDivider.setVisibility(View.GONE);
            itemDivider.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (titleView.getContext() == null) {
                return;
            }

            ContentValues values = new ContentValues();
            // logmeta and impid are added only when non-empty, while itemid and docId always carry
            // the doc id.
            if (!TextUtils.isEmpty(item.logMeta)) {
                values.put("logmeta", item.logMeta);
            }
            if (!TextUtils.isEmpty(item.impId)) {
                values.put("impid", item.impId);
            }
            values.put("itemid", item.docId);
            values.put("docId", item.docId);
            values.put("documentRecommendDisplayType", getDisplayType());

            // Stays 0 unless the hosting context reports its own page enum id.
            int pageEnumidKey = 0;
            Context context = titleView.getContext();
            if (context instanceof PageEnumIdProvider) {
                pageEnumidKey = ((PageEnumIdProvider) context).getPageEnumid();
            }

            ActionReporter reporter = new ActionReporter(null);
            reporter.setClickInfo(channelId, item, 0, "relatedNews", "news");
            reporter.send();
            UserActionReporter.reportDocWithWord(pageEnumidKey, item, 7, null, values, 104);
            ReportTracker.onEvent(itemView.getContext(), "bottom_channel_news_click");

            Intent intent = new Intent(context, NewsActivity.class);
            if (item.mType != 0) {
                intent.putExtra("mtype", item.mType);
            }
            intent.putExtra("logmeta", item.logMeta);
            intent.putExtra("impid", item.impId);
            intent.putExtra("source_type", 7);
            intent.putExtra("docid", item.docId);
            intent.putExtra("ctype", item.ctype);
            intent.putExtra("mtype", item.mType);
            // Gallery items are also told to open as a picture gallery with display type 41.
            if (item instanceof GalleryItem) {
                intent.putExtra("pageType", NewsItem.ItemType.PictureGallery);
                intent.putExtra("displayType", 41);
            }
            context.startActivity(intent);
        }
    };

    private void thumbRelatedStyle(int index) {
        relatedLayout.setBackgroundColor(Color.TRANSPARENT);
        relatedLayout.markStable(1);
        // The image is shown only when the item has a url and the application allows image
        // downloads. Otherwise the image and its container are removed and the minimum height
        // drops to 0.
        if (!TextUtils.isEmpty(item.imageUrl) && HipuApplication.getInstance().shouldDownloadImage()) {
            imageView.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.VISIBLE);
            imageView.setImageUrl(item.imageUrl, 3, false);
            titleFrame.setMinimumHeight((int) (densityScale * 56));
        } else {
            imageView.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);
            titleFrame.setMinimumHeight(0);
        }
        // Only the first row, position 0, gets a top divider.
        if (index == 0) {
            topDivider.setVisibility(View.VISIBLE);
        } else {
            topDivider.setVisibility(View.GONE);
        }
        updateTag(item);
    }

    private void relatedStyle() {
        topDivider.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        titleFrame.setMinimumHeight(0);
        bottomDivider.setVisibility(View.GONE);
        tagView.setVisibility(View.GONE);
    }

    /**
     * For video and gallery items, the pattern matches a run of the label at the start of the
     * title, with optional surrounding brackets and separators, and replaces it with the label
     * plus " | ". For example, "【视频】abc" becomes "视频 | abc". The pattern can also match an empty
     * string at the start, so a title without the label still gets the prefix. Other items keep
     * their title unchanged.
     */
    private String buildTitle(final NewsItem item) {
        String title = item.title;
        Pattern pattern = null;
        String replaceVal = null;
        if (item instanceof VideoItem) {
            pattern = Pattern.compile("^(([\\(（\\[【\\{]|(\\s*))视频([\\)）\\]】\\}]|((\\s*)([\\|：:\\-——]*)(\\s*))*))*");
            replaceVal = "视频 | ";
        } else if (item instanceof GalleryItem) {
            pattern = Pattern.compile("^(([\\(（\\[【\\{]|(\\s*))图集([\\)）\\]】\\}]|((\\s*)([\\|：:\\-——]*)(\\s*))*))*");
            replaceVal = "图集 | ";
        }
        if (pattern != null && replaceVal != null) {
            return pattern.matcher(item.title).replaceAll(replaceVal);
        }
        return title;
    }

    /**
     * tagView is looked up again on each call. Videos show the formatted duration, and galleries
     * show the picture count with the suffix 张; for example, 5 pictures give "5张". An empty
     * duration, a null or empty picture array, or any other item type hides the tag.
     */
    private void updateTag(NewsItem news) {
        tagView = (TextView) itemView.findViewById(R.id.news_tag);
        if (tagView != null) {
            if (news instanceof VideoItem) {
                String duration = TimeFormatter.formatDuration(((VideoItem) news).duration);
                if (TextUtils.isEmpty(duration)) {
                    tagView.setVisibility(View.GONE);
                } else {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText(duration);
                }
            } else if (news instanceof GalleryItem) {
                int count = 0;
                GalleryItem.Picture[] pics = ((GalleryItem) news).pictures;
                if (pics != null) {
                    count = pics.length;
                }
                if (count == 0) {
                    tagView.setVisibility(View.GONE);
                } else {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText(String.valueOf(count) + "张");
                }
            } else {
                tagView.setVisibility(View.GONE);
            }
        }
    }

    private int getDisplayType() {
        return ExperimentConfigManager.getInstance().getRelatedDoc();
    }
}
