/*
 * Shows one followed media channel in a list row and reports clicks on it. bindData stores the
 * item and its position and fills the image, badge, title, description and article title from the
 * item's channel. The click listener, set once in bindViews, works out the item's update time,
 * clears its new-count state and then passes the item and position to the callback. bindData must
 * have stored an item before a click, because the handler reads that item.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.nightmode.widget.YdTextView;

import java.util.Date;

public class FollowedItemViewHolder extends RecyclerView.ViewHolder {

  public interface FollowedItemCallback {
    void onWeMediaClick(NewsItem item, int rpos);
  }

  /**
   * Margin in milliseconds used to detect an update time close to Long.MAX_VALUE.
   */
  private static int clickThresholdMs = 1000;

  private WeMediaItem data;
  private int position;

  private YdRoundedImageView imageView;
  private YdNetworkImageView vIconView;
  private YdTextView titleView;
  private YdTextView descView;
  private TextView articleTitleView;
  private RelativeLayout containerView;
  /**
   * Guard so the views are looked up and the click listener attached once per holder.
   */
  private boolean viewsBound = false;

  private FollowedItemCallback clickListener;

  public FollowedItemViewHolder(View itemView, FollowedItemCallback clickListener) {
    super(itemView);
    this.clickListener = clickListener;
    bindViews();
  }

  private void bindViews() {
    if (!viewsBound) {
      viewsBound = true;
      imageView = (YdRoundedImageView) itemView.findViewById(R.id.wemedia_image);
      vIconView = (YdNetworkImageView) itemView.findViewById(R.id.wemedia_v_icon);
      titleView = (YdTextView) itemView.findViewById(R.id.wemedia_title);
      descView = (YdTextView) itemView.findViewById(R.id.wemedia_desc);
      articleTitleView = (YdTextView) itemView.findViewById(R.id.wemedia_article_title);

      containerView = (RelativeLayout) itemView.findViewById(R.id.wemedia);
      containerView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          NBSEventTraceEngine.onClickEventEnter(v, this);

          // An unparsable publish time gives update time 0.
          Date date = TimeFormatter.parseDate(data.publishTime);
          if (date == null) {
            data.updateTime = 0L;
          }
          else {
            data.updateTime = date.getTime();
          }

          // Only a time within 1000 ms of Long.MAX_VALUE falls back to the first article's publish
          // time, and an empty article list or a null along the way gives 0.
          if (data.updateTime > Long.MAX_VALUE - clickThresholdMs) {
            try {
              if (data.articles.size() == 0) {
                data.updateTime = 0L;
              } else {
                date = TimeFormatter.parseDate(data.articles.get(0).publishTime);
                if (date == null) {
                  data.updateTime = 0L;
                }
                else {
                  data.updateTime = date.getTime();
                }
              }
            } catch (NullPointerException e) {
              data.updateTime = 0L;
            }
          }

          // The click counts as seeing the channel, so its new count is zeroed and it is dropped
          // from the app's new-channel set.
          data.newCount = 0;
          if (data.channel != null) {
            HipuApplication.getInstance().removeNewChannel(data.channel.channelId);
          }

          if (data != null && clickListener != null) {
            clickListener.onWeMediaClick(data, position);
          }

          NBSEventTraceEngine.onClickEventExit();
        }
      });
    }
  }

  public void bindData(NewsItem item, int pos) {
    // Non-WeMediaItem items are ignored and leave the previous binding in place.
    if (item == null || item instanceof WeMediaItem == false) {
      return;
    }

    data = (WeMediaItem) item;
    position = pos;
    // This call runs on every bind, and it is replaced only when the channel has a non-empty
    // image.
    imageView.setImageUrl("no_such_url", 3, true);
    if (data.channel != null) {
      if (!TextUtils.isEmpty(data.channel.image)) {
        imageView.setImageUrl(data.channel.image, 8, true, true);
      }

      vIconView.setImageResource(BadgeDrawables.getBigRoundBadgeRes(data.channel.badgeType));

      if (!TextUtils.isEmpty(data.channel.name)) {
        titleView.setText(data.channel.name);
      }
      if (!TextUtils.isEmpty(data.channel.description)
              && !"null".equalsIgnoreCase(data.channel.description)) {
        String desc = data.channel.description;
      }
    }

    // A description that is empty or the literal text null falls back to a fixed default text.
    if (data.channel != null && !TextUtils.isEmpty(data.channel.description)
            && !"null".equalsIgnoreCase(data.channel.description)) {
      descView.setText(data.channel.description);
    } else {
      descView.setText("精选一点号");
    }
    descView.setVisibility(View.VISIBLE);
    if (data.channel != null && !TextUtils.isEmpty(data.channel.articleTitle)) {
      articleTitleView.setText(data.channel.articleTitle);
    } else {
      // Cleared explicitly so a recycled row does not keep a previous article title.
      articleTitleView.setText("");
    }
  }
}
