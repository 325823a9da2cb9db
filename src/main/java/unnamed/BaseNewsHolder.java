/*
 * The constructor finds the title view and caches the screen width and a 15dp padding for
 * subclasses' layout maths. bindData and bind both lead to bindItem. bindItem stores the wrapper
 * and its item, hands the item to the presenter, and sets the title and its read colour from
 * GlobalDataCache. It then calls refreshViews and bindContent in that order. A click records the
 * docId as visited in the same cache and dims the title at once.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

/**
 * Base of the news rows of a feed list. bindData takes the row; subclasses fill their own views
 * either in refreshViews (after bind) or in bindContent (after bindItem). The base shows the
 * title, dimmed once the item was read, and marks the item read when the row is clicked.
 */
public class BaseNewsHolder extends PresenterHolder implements View.OnClickListener {
    protected Context context;
    protected FeedItemWrapper feedItem;
    protected NewsItem item;
    protected TextView titleView;
    protected int screenWidth;
    protected int horizontalPadding;

    public BaseNewsHolder(View view) {
        super(view);
        context = view.getContext();
        // This is null in layouts without news_title, which is why every use checks it first.
        titleView = (TextView) view.findViewById(R.id.news_title);
        screenWidth = ScreenUtil.getScreenWidth();
        horizontalPadding = ScreenUtil.dip2px(15);
    }

    public void bindData(FeedItemWrapper feedItem) {
        bind(feedItem);
    }

    public void bind(FeedItemWrapper feedItem) {
        bindItem(feedItem);
    }

    public void bindItem(FeedItemWrapper feedItem) {
        this.feedItem = feedItem;
        // feedItem itself must not be null. Its item may be null, and then the title keeps what it
        // showed.
        this.item = feedItem.item;
        if (presenter != null) {
            presenter.setItem(item);
        }
        if (titleView != null && item != null) {
            titleView.setText(item.title);
            setVisitedState(titleView, GlobalDataCache.getInstance().hasVisited(item.docId));
        }
        // refreshViews runs before bindContent, so bindContent can rely on what refreshViews set.
        refreshViews();
        bindContent();
    }

    public void refreshViews() {
    }

    public void bindContent() {
    }

    /**
     * Clears what a recycled row showed before it is bound again.
     */
    public void resetView() {
        if (titleView != null) {
            titleView.setText(null);
        }
    }

    /**
     * No image when the item has none or images are switched off.
     */
    protected boolean shouldHideImage() {
        // Also true before any bind, while item is still null.
        return item == null || TextUtils.isEmpty(item.imageUrl)
                || !HipuApplication.getInstance().shouldDownloadImage();
    }

    protected void resetImage(YdNetworkImageView imageView) {
        imageView.setImageUrl(null, 0, false);
    }

    protected void loadImage(YdNetworkImageView imageView, String url, int type) {
        imageView.setImageUrl(url, type, false);
    }

    protected void setVisitedState(TextView textView, boolean visited) {
        if (textView == null) {
            return;
        }
        // Night mode chooses which pair of colours is used, and visited chooses within the pair:
        // the read colour or the normal title colour.
        boolean night = ThemeManager.getInstance().isNightMode();
        int color;
        if (visited) {
            color = night ? R.color.content_text_readed_nt : R.color.content_text_readed;
        } else {
            color = night ? R.color.title_text_nt : R.color.title_text;
        }
        textView.setTextColor(textView.getResources().getColor(color));
    }

    @Override
    public void onClick(View view) {
        // Items without a docId are not recorded, so their title keeps the unread colour.
        if (item != null && !TextUtils.isEmpty(item.docId)) {
            GlobalDataCache.getInstance().markVisited(item.docId, null);
            setVisitedState(titleView, true);
        }
    }
}
