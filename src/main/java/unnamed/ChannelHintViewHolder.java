/*
 * Binds one plain search-suggestion row: title, follower count, a source or media flag or a text
 * annotation, an optional suggestion strip with icon, a cover image and a badge icon. bind stores
 * the channel, keyword and position in fields that the shared click listener reads later, so a
 * click acts on the most recent bind. A click logs the search source and, inside
 * SearchChannelActivity, opens the channel and records it in search history.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.search.SearchChannelActivity;

public class ChannelHintViewHolder extends RecyclerView.ViewHolder {

    private YdNetworkImageView vIconView;
    private TextView titleView;
    private TextView countView;
    private TextView annotationView;
    private YdNetworkImageView imageView;
    private Context context;
    private ImageView rssFlagView;
    private View sugLayout;
    private YdNetworkImageView sugAnnotationView;
    private TextView txtAnnotationView;

    /**
     * Saved by bind for the click report; they hold whatever the last bind passed in.
     */
    private int position;
    private String keyword;
    private ChannelInfo2 channel;

    public ChannelHintViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        titleView = itemView.findViewById(R.id.txtTitle);
        countView = itemView.findViewById(R.id.txtCount);
        annotationView = itemView.findViewById(R.id.search_hint_annotation);
        imageView = itemView.findViewById(com.wellatro.ad.R.id.image);
        vIconView = itemView.findViewById(R.id.img_v_icon);
        sugAnnotationView = itemView.findViewById(R.id.sug_annotation);
        sugLayout = itemView.findViewById(R.id.sug_layout);
        txtAnnotationView = itemView.findViewById(R.id.txt_annotation);
        countView.setVisibility(View.VISIBLE);
        rssFlagView = itemView.findViewById(R.id.rssFlag);
    }

    /**
     * A null channel changes nothing, so the row keeps its previous content and click target.
     */
    public void bind(ChannelInfo2 channel, int position, String keyword) {
        if (channel != null) {
            this.channel = channel;
            this.keyword = keyword;
            this.position = position;
            // Reset on each bind because the media branch below makes the count invisible and
            // holders are reused.
            countView.setVisibility(View.VISIBLE);
            // The type picks the flag: "source" and "media" each show a flag image and hide the
            // annotation; any other or null type hides the flag and shows the annotation text when
            // one exists.
            if (this.channel.type != null && this.channel.type.equals("source")) {
                rssFlagView.setImageResource(R.drawable.right_rss_icon);
                rssFlagView.setVisibility(View.VISIBLE);
                annotationView.setVisibility(View.GONE);
            } else if (this.channel.type != null && this.channel.type.equals("media")) {
                rssFlagView.setImageResource(R.drawable.explore_wemedia);
                // This hide can be undone below, where a non-empty suggestion text with a
                // non-empty icon URL makes the suggestion icon visible again.
                sugAnnotationView.setVisibility(View.GONE);
                rssFlagView.setVisibility(View.VISIBLE);
                countView.setVisibility(View.INVISIBLE);
                annotationView.setVisibility(View.GONE);
            } else {
                rssFlagView.setVisibility(View.GONE);
                if (this.channel.annotation != null) {
                    if (annotationView != null) {
                        annotationView.setText(this.channel.annotation);
                        annotationView.setVisibility(View.VISIBLE);
                    }
                } else {
                    annotationView.setVisibility(View.GONE);
                }
            }

            // Empty or null suggestion text hides the whole strip; otherwise the icon shows only
            // when its URL is non-empty too.
            if (TextUtils.isEmpty(this.channel.suggestionText)) {
                sugLayout.setVisibility(View.GONE);
            } else {
                sugLayout.setVisibility(View.VISIBLE);
                txtAnnotationView.setText(this.channel.suggestionText);

                if (!TextUtils.isEmpty(this.channel.suggestionIconUrl)) {
                    sugAnnotationView.setImageUrl(this.channel.suggestionIconUrl, 4, true);
                    sugAnnotationView.setVisibility(View.VISIBLE);
                } else {
                    sugAnnotationView.setVisibility(View.GONE);
                }

            }

            titleView.setText(this.channel.name);
            //将“订阅”换成“关注”
            if (countView != null) {
                if (ChannelInfo2.shouldShowFollow(this.channel)) {
                    // The replaced text is written back into the channel object, so the change
                    // stays on the model and a later bind finds it already replaced.
                    this.channel.countText = this.channel.countText.replace("订阅", "关注");
                }
                countView.setText(this.channel.countText);
            }
            // The sizes 15 and 11 are passed through DisplayUtil.adjustForFontScale before being
            // set.
            titleView.setTextSize(DisplayUtil.adjustForFontScale(15f));
            countView.setTextSize(DisplayUtil.adjustForFontScale(11f));
            imageView.setDisposeImageOnDetach(false);
            // An empty or null image falls back to the bundled placeholder drawable.
            if (TextUtils.isEmpty(this.channel.image)) {
                //default image
                imageView.setImageResource(R.drawable.search_placeholder);
            } else {
                imageView.setImageUrl(this.channel.image, 4, false);
            }
            vIconView.setImageResource(BadgeDrawables.getBigRoundBadgeRes(channel.badgeType));
            // The same listener instance is set on every bind; it reads the fields set above at
            // click time.
            itemView.setOnClickListener(clickListener);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Rows with no name, or named like the hot-news string resource, do nothing on click;
            // the trace exit call still runs before returning.
            if (TextUtils.isEmpty(channel.name) ||
                    channel.name.equals(context.getString(R.string.hot_news_channel))) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // A throwaway NewsItem carrying only the device and push tokens for the search-source
            // report.
            NewsItem item = new NewsItem();
            item.deviceToken = CommonBusinessModule.getInstance().deviceToken;
            item.pushToken = CommonBusinessModule.getInstance().pushToken;
            // context is cast without a check, so this holder must be created with a
            // HipuBaseAppCompatActivity.
            ActionLogger.reportSearchSource(((HipuBaseAppCompatActivity) context).getPageEnumid(),
                    channel, item, keyword, position, null);

            // Outside SearchChannelActivity the click is only logged and nothing is opened.
            if (context instanceof SearchChannelActivity) {
                ((SearchChannelActivity) context).toNextActivity(channel, true);
                ((SearchChannelActivity) context).addSearchWordInHistory(channel);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

}
