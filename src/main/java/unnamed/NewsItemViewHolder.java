/*
 * Binds one related audio, video or gallery item into a list row and opens it when the row is
 * tapped. The constructor fixes whether the row is audio and its list position; bind stores the
 * item and srcDocId and fills title, source, image, comment count, dividers and tag. The click
 * listener reads the stored item: audio opens a NewsActivity page, a VideoItem is loaded into the
 * current NewsActivity, other items start a new NewsActivity, and each click is reported with the
 * position and srcDocId.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.NewsActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsItemViewHolder extends RecyclerView.ViewHolder {
  private TextView tagView;
  private TextView titleView;
  private TextView sourceView;
  private TextView commentCountView;
  private YdNetworkImageView imageView;

  private TextView nextLabelView;
  /**
   * Set by bind to 102 for audio items and 103 for a VideoItem; other non-audio items leave it as
   * it was.
   */
  public int requestCode = 102;
  boolean isAudio = false;

  public View bottomDivider, itemDivider;

  private AudioItem2 audioItem;
  private ArticleItem2 videoItem;
  private String srcDocId;
  private VideoOpenListener videoListener;
  /**
   * Fixed at construction and sent in click reports, so it stays the position the holder was
   * created with even after a rebind.
   */
  private int position;

  public NewsItemViewHolder(View view, boolean isAudio, int position) {
    super(view);
    this.isAudio = isAudio;
    titleView = (TextView) view.findViewById(R.id.news_title);
    sourceView = (TextView) view.findViewById(R.id.news_source);
    commentCountView = (TextView) view.findViewById(R.id.txtCommentCount);
    imageView = (YdNetworkImageView) view.findViewById(R.id.news_image);
    nextLabelView = (TextView) view.findViewById(R.id.tvNextLabel);
    view.setOnClickListener(itemClickListener);

    View hotFlag = view.findViewById(R.id.hotFlag);
    if (hotFlag != null) {
      hotFlag.setVisibility(View.GONE);
    }

    View audioTagView = view.findViewById(R.id.audio_tag);
    if (audioTagView != null) {
      audioTagView.setVisibility(isAudio ? View.VISIBLE : View.INVISIBLE);
    }

    View btnToggle = view.findViewById(R.id.btnToggle);
    if (btnToggle != null) {
      btnToggle.setVisibility(View.INVISIBLE);
    }
    bottomDivider = view.findViewById(com.wellatro.ad.R.id.bottom_divider);
    itemDivider = view.findViewById(R.id.item_divider);
    this.position = position;
  }

  private View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      NBSEventTraceEngine.onClickEventEnter(v, this);
      Context context = itemView.getContext();
      // Every early return calls the trace exit first, so each enter is paired with an exit.
      if (context == null) {
        NBSEventTraceEngine.onClickEventExit();
        return;
      }

      if (isAudio) {
        // Nothing happens until bind has stored an audio item with a non-empty doc id.
        if (audioItem == null || TextUtils.isEmpty(audioItem.docId)) {
          NBSEventTraceEngine.onClickEventExit();
          return;
        }
        Intent intent = new Intent(context, NewsActivity.class);
        intent.putExtra("docid", audioItem.docId);
        intent.putExtra("pageType", NewsItem.ItemType.Audio);
        context.startActivity(intent);

        NewsItem newsItem = new NewsItem();
        newsItem.copyFrom(audioItem, true);

        int pageId = 0;
        if (context instanceof HipuBaseAppCompatActivity) {
          pageId = ((HipuBaseAppCompatActivity) context).getPageEnumid();
        }

        ContentValues extraInfo = new ContentValues();
        extraInfo.put("srcDocId", srcDocId);
        UserActionReporter.reportDocPosition(pageId, newsItem, position, extraInfo);
        ReportTracker.clickDoc(context, "relatedAudios");
      } else {
        if (videoItem == null || TextUtils.isEmpty(videoItem.docId)) {
          NBSEventTraceEngine.onClickEventExit();
          return;
        }

        // Video clicks act only inside a NewsActivity, because a VideoItem is loaded into that
        // same activity rather than a new one.
        if (!(context instanceof NewsActivity)) {
          NBSEventTraceEngine.onClickEventExit();
          return;
        }

        if (videoItem instanceof VideoItem) {
          if (videoListener != null) {
            videoListener.onVideoOpened();
          }
          ((NewsActivity) context).loadRecommendedVideo(videoItem, null);
        } else {
          // Non-video items open a new NewsActivity carrying the item's ids and log data; a
          // gallery item also gets the gallery page type and display type.
          Intent intent = new Intent(context, NewsActivity.class);
          if (videoItem.mType != 0) {
            intent.putExtra("mtype", videoItem.mType);
          }
          intent.putExtra("logmeta", videoItem.logMeta);
          intent.putExtra("impid", videoItem.impId);
          intent.putExtra("source_type", 7);
          intent.putExtra("docid", videoItem.docId);
          intent.putExtra("ctype", videoItem.ctype);
          intent.putExtra("mtype", videoItem.mType);
          if(videoItem instanceof GalleryItem){
            intent.putExtra("pageType", NewsItem.ItemType.PictureGallery);
            intent.putExtra("displayType", 41);
          }
          context.startActivity(intent);
        }
        // Both branches report with a NewsItem copied from the bound item, the holder's position
        // and srcDocId as extra info; the page id stays 0 unless the host provides one.
        NewsItem newsItem = new NewsItem();
        newsItem.copyFrom(videoItem, true);

        int pageId = 0;
        if (context instanceof PageEnumIdProvider) {
           pageId = ((PageEnumIdProvider) context).getPageEnumid();
        }

        ContentValues extraInfo = new ContentValues();
        extraInfo.put("srcDocId", srcDocId);
        UserActionReporter.reportDocWithWord(pageId, newsItem, position, null, extraInfo, 122);
        ReportTracker.clickDoc(context, "allCommendVideos");
      }
      NBSEventTraceEngine.onClickEventExit();
    }
  };

  public void bind(Activity activity, ArticleItem2 articleItem, String srcDocId, boolean showDivider) {
    // A null activity or item returns before any field changes, so the previous binding stays in
    // effect.
    if (activity == null || articleItem == null) {
      return;
    }

    if (isAudio && articleItem instanceof AudioItem2) {
      audioItem = (AudioItem2) articleItem;
      requestCode = 102;
    } else if (!isAudio) {
      videoItem = articleItem;
      if (articleItem instanceof VideoItem) {
        requestCode = 103;
      } else if (articleItem instanceof GalleryItem) {
      }
    }
    this.srcDocId = srcDocId;
    titleView.setText(getDisplayTitle(articleItem));
    titleView.setTextSize(FontScaleUtil.unscaleFont(15f));
    sourceView.setText(articleItem.source);
    imageView.setImageUrl(articleItem.imageUrl, 3, false);

    // Zero or negative counts hide the view; a count of 12 shows as "12" followed by the 评 suffix.
    if (articleItem.commentCount <= 0) {
      commentCountView.setVisibility(View.INVISIBLE);
    } else
    {
      commentCountView.setText(String.valueOf(articleItem.commentCount) + "评");
    }
    // Only a true flag changes the dividers: the bottom divider is shown and the item divider
    // removed.
    if (showDivider) {
      bottomDivider.setVisibility(View.VISIBLE);
      itemDivider.setVisibility(View.GONE);
    }
    bindTag(articleItem);
  }

  /**
   * 获取正在显示的标题
   *
   * @return 正在显示的标题
   */
  private String getDisplayTitle(NewsItem newsItem) {
    String title = newsItem.title;
    Pattern p = null;
    String replacement = null;
    if (newsItem instanceof GalleryItem) {
      // For a gallery item, the anchored pattern matches the 图集 label at the title start, wrapped
      // in brackets or followed by separators and spaces, and replaces it with one "图集 | " prefix;
      // e.g. "图集：Sunset" becomes "图集 | Sunset". Because the pattern can also match empty at the
      // start, a title without the label, such as "Sunset", becomes "图集 | Sunset" too. Other item
      // types keep their title unchanged.
      p = Pattern.compile("^(([\\(（\\[【\\{]|(\\s*))图集([\\)）\\]】\\}]|((\\s*)([\\|：:\\-——]*)(\\s*))*))*");
      replacement = "图集 | ";
    }
    if (p != null && replacement != null) {
      Matcher matcher = p.matcher(newsItem.title);
      title = matcher.replaceAll(replacement);
    }
    return title;
  }

  private void bindTag(NewsItem item) {

    tagView = (TextView) itemView.findViewById(R.id.news_tag);
    // The tag view is looked up on each bind; layouts without it get no tag.
    if (tagView == null) {
      return;
    }

    if (item instanceof VideoItem) {
      VideoItem videoItem = (VideoItem) item;
      // A VideoItem shows its formatted duration, or hides the tag if the formatted text is empty.
      String durationText = TimeFormatter.formatDuration(videoItem.duration);
      if (TextUtils.isEmpty(durationText)) {
        tagView.setVisibility(View.GONE);
      } else {
        tagView.setText(durationText);
      }
    } else if (item instanceof GalleryItem) {
      int size = 0;
      GalleryItem galleryItem = (GalleryItem) item;
      GalleryItem.Picture[] pictures = galleryItem.pictures;
      // A gallery shows its picture count, e.g. 9 pictures give "9" plus the 张 suffix; a null or
      // empty array counts as 0 and hides the tag.
      if (pictures != null) {
        size = pictures.length;
      }
      if (size == 0) {
        tagView.setVisibility(View.GONE);
      } else {
        String countText = String.valueOf(size) + "张";
        tagView.setText(countText);
      }
    } else {
      tagView.setVisibility(View.GONE);
    }
  }

  public void setNextLabelVisible(boolean visible) {
    nextLabelView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Called just before a VideoItem is loaded into the current NewsActivity from a row click.
   */
  public interface VideoOpenListener {
    public void onVideoOpened();
  }
}
