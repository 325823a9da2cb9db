/*
 * Cursor-backed list of locally saved favorites with keyword highlighting and a multi-select mode,
 * built on the query, keywords, selectMode and selected state of HighlightCursorAdapter. Filtering
 * and reload() both query LocalFavoriteDao with the stored query. bindView turns each cursor row
 * into a NewsItem2 through LocalFavoriteDao.toFavoriteItem and fills the title, time, counts,
 * source badge, image and select icon. getFavoriteItem uses the same conversion for a given
 * position.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

import java.util.List;

public class LocalFavoriteAdapter extends HighlightCursorAdapter {

  public LocalFavoriteAdapter(Context context, Cursor c) {
    super(context, c);
    // The filter stores the constraint through setQuery before querying, so later reload() calls
    // repeat the same filter; the constraint must be non-null because toString is called on it.
    setFilterQueryProvider(new FilterQueryProvider() {

      @Override
      public Cursor runQuery(CharSequence constraint) {
        setQuery(constraint.toString());
        // Uses the query field set on the line above, not the raw constraint.
        return LocalFavoriteDao.queryFavorites(query, 1);
      }
    });
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    return LayoutInflater.from(context).inflate(R.layout.favorite_news_item_layout, parent, false);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    NewsItem2 item = LocalFavoriteDao.toFavoriteItem(cursor);
    // A row that toFavoriteItem cannot convert leaves the view as it was last bound.
    if (item == null) {
      return;
    }

    // Title
    TextView newsTitleView = (TextView) view.findViewById(R.id.news_title);
    if (keywords.isEmpty()) {
	    newsTitleView.setText(item.title);
    } else {
      SpannableStringBuilder builder = new SpannableStringBuilder(item.title);
      // Each Pair is a start and end offset into the title; SPAN_EXCLUSIVE_EXCLUSIVE keeps the
      // colour from spreading onto text inserted at either edge.
      List<Pair<Integer, Integer>> spans = highlightMatches(item.title);
      for (Pair<Integer, Integer> span : spans) {
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(com.wellatro.ad.R.color.content_text_hl)),
                        span.first, span.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      newsTitleView.setText(builder);
    }

    // Date
    TextView newsTimeView = (TextView) view.findViewById(R.id.news_time);
    newsTimeView.setText(TimeFormatter.format(item.date, context,
                                              GlobalDataCache.getInstance().lastSaveTime));

    // Comment Count
    TextView txtCommentCount = (TextView) view.findViewById(R.id.txtCommentCount);
    // Counts of 0 and 1 hide the comment count; from 2 up it is shown, so 1 hides and 2 shows "2".
    if (item.commentCount > 1) {
      txtCommentCount.setText(String.valueOf(item.commentCount));
      txtCommentCount.setVisibility(View.VISIBLE);
    } else {
      txtCommentCount.setVisibility(View.GONE);
    }

    // Like Count
    TextView likeCount = (TextView) view.findViewById(R.id.txtLikeCount);
    // The like count stays visible whenever the item is liked, even at 0, so a liked item with no
    // count shows "0" with the liked icon; an unliked item picks its icon by night mode.
    if (item.likeCount < 1 && !item.liked) {
      likeCount.setVisibility(View.GONE);
    } else {
      likeCount.setVisibility(View.VISIBLE);
      likeCount.setText(String.valueOf(item.likeCount));

      if (item.liked) {
        likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like_small_h, 0, 0, 0);
      } else {
        if (ThemeManager.getInstance().isNightMode()) {
          likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like_small_nt, 0, 0, 0);
        } else {
          likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like_small, 0, 0, 0);
        }
      }
    }

    // Source
    TextView source = (TextView) view.findViewById(R.id.news_source);
    source.setText(item.source);
    source.setCompoundDrawablesWithIntrinsicBounds(0, 0, BadgeDrawables.getSmallBadgeRes(item.badgeLevel), 0);
    source.setCompoundDrawablePadding(3);

    // Image
    View imgFrame = view.findViewById(R.id.news_image_frame);
    YdNetworkImageView image = (YdNetworkImageView) view.findViewById(R.id.news_image);
    // Items hide the frame when image download is off or the type is 0 or 10; types 20 to 23
    // always show the frame and the video tag, falling back to the placeholder; any other type
    // shows the frame only when imageUrl is non-null.
    if (!HipuApplication.getInstance().shouldDownloadImage() || item.type == 0 || item.type == 10) {
      imgFrame.setVisibility(View.GONE);
    } else if (item.type == 20 || item.type == 21
            || item.type == 23 || item.type == 22) {
      imgFrame.setVisibility(View.VISIBLE);
      image.setDefaultImageResId(R.drawable.list_video_empty);
      if (item.imageUrl != null) {
        image.setImageUrl(item.imageUrl, 3, false);
      } else {
        image.setImageResource(R.drawable.list_video_empty);
      }
      view.findViewById(R.id.video_tag).setVisibility(View.VISIBLE);
    } else {
      view.findViewById(R.id.video_tag).setVisibility(View.GONE);
      if (item.imageUrl != null) {
        imgFrame.setVisibility(View.VISIBLE);
        image.setImageUrl(item.imageUrl, 3, false);
      } else {
        imgFrame.setVisibility(View.GONE);
      }
    }

    ImageView selectIcon = (ImageView) view.findViewById(R.id.imv_select_icon);
    // Selection is looked up by docId, so the icon follows the item even when its cursor position
    // changes.
    if (selectMode) {
      selectIcon.setVisibility(View.VISIBLE);
      if (selected.containsKey(item.docId)) {
        selectIcon.setImageResource(R.drawable.checked);
      } else {
        selectIcon.setImageResource(R.drawable.check);
      }
    } else {
      selectIcon.setVisibility(View.GONE);
    }
  }

  @Override
  protected void updateItemView(View view, boolean select) {
    if (select) {
      ImageView selectIcon = (ImageView) view
              .findViewById(R.id.imv_select_icon);
      selectIcon.setImageResource(R.drawable.checked);
    } else {
      ImageView selectIcon = (ImageView) view
              .findViewById(R.id.imv_select_icon);
      selectIcon.setImageResource(R.drawable.check);
    }

  }

  @Override
  public void reload() {
    // Swaps in a fresh cursor for the stored query; CursorAdapter.changeCursor closes the old one.
    changeCursor(LocalFavoriteDao.queryFavorites(query, 1));
  }

  @Override
  public NewsItem2 getFavoriteItem(int i) {
    // CursorAdapter.getItem moves the cursor to position i and returns it, which toFavoriteItem
    // then reads.
    return LocalFavoriteDao.toFavoriteItem((Cursor) getItem(i));
  }
}
