/*
 * Drives the share, dislike and thumb-up buttons under an article. bind stores the NewsItem that
 * every handler reads, so it must run before any click, and syncs the item's liked flag and up
 * count with the state saved in DocStore. A thumb tap updates the item at once, saves the new
 * state in DocStore, posts a PagedStateEvent on EventBus and redraws, while a server request may
 * later raise the count. Share buttons send to WeChat or Moments, ignoring taps within 800 ms of
 * the last accepted share, and dislike opens DislikeActivity for a result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.comment.HipuBasedCommentActivity;
import com.wellatro.news.ui.content.DislikeActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.nightmode.widget.YdImageView;
import com.wellatro.nightmode.widget.YdTextView;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class ThumbOperationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  /**
   * Item bound by bind; read by every click handler and changed in place by thumb taps.
   */
  private NewsItem data;
  private int sourceType;
  private String pushId;
  /**
   * Time of the last accepted share in milliseconds; it starts at 0, so the first tap always
   * passes.
   */
  private long lastShareTime;

  private View momentsView, wechatView, dislikeView;
  private View thumbUpView;
  private YdImageView thumbUpIcon;
  private YdTextView thumbUpText;
  private YdImageView dislikeIcon;
  private YdTextView dislikeText;

  /**
   * Read once from the host in the constructor; stays 0 if the host isn't a PageEnumIdProvider.
   */
  int pageEnumId = 0;

  public ThumbOperationViewHolder(View itemView, int sourceType, String pushId) {
    super(itemView);
    this.sourceType = sourceType;
    this.pushId = pushId;
    momentsView = itemView.findViewById(R.id.ll_newscontent_operation_moments);
    wechatView = itemView.findViewById(R.id.ll_newscontent_operation_wechat);
    dislikeView = itemView.findViewById(R.id.ll_newscontent_operation_dislike);
    thumbUpView = itemView.findViewById(R.id.ll_newscontent_operation_thumbup);
    thumbUpIcon = (YdImageView) itemView.findViewById(R.id.img_newscontent_operation_thumbup);
    thumbUpText = (YdTextView) itemView.findViewById(R.id.txt_newscontent_operation_thumbup);
    dislikeIcon = (YdImageView) itemView.findViewById(R.id.img_newscontent_operation_dislike);
    dislikeText = (YdTextView) itemView.findViewById(R.id.txt_newscontent_operation_dislike);
    momentsView.setOnClickListener(this);
    wechatView.setOnClickListener(this);
    dislikeView.setOnClickListener(this);

    thumbUpView.setOnClickListener(thumbClickListener);
    Context context = itemView.getContext();
    if (context instanceof PageEnumIdProvider) {
       pageEnumId = ((PageEnumIdProvider) context).getPageEnumid();
    }
  }

  @Override
  public void onClick(View v) {
    NBSEventTraceEngine.onClickEventEnter(v, this);
    switch (v.getId()) {
      case R.id.ll_newscontent_operation_wechat:
        share(ShareChannel.WECHAT);
        break;
      case R.id.ll_newscontent_operation_moments:
        share(ShareChannel.MOMENTS);
        break;
      case R.id.ll_newscontent_operation_dislike:
        openDislike();
        break;
      default:
        break;
    }
    NBSEventTraceEngine.onClickEventExit();
  }

  // region 点踩逻辑

  private void openDislike() {
    Context context = itemView.getContext();
    // Without an Activity host nothing opens and nothing is reported.
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      Intent intent = new Intent(activity, DislikeActivity.class);
      intent.putExtra("docid", data.docId);
      intent.putExtra("channelid", data.channelId);
      intent.putExtra("source_type", sourceType);
      intent.putExtra("pushId", pushId);
      intent.putExtra("feedback_at_bottom", false);
      Bundle bundle = new Bundle();
      bundle.putSerializable("card", data);
      intent.putExtras(bundle);
      // Started for a result, so the host activity receives the outcome under request code 102.
      activity.startActivityForResult(intent, 102);

      // The extra action report is sent only when the host is a HipuBasedCommentActivity; the
      // event below is tracked for every Activity host.
      if (context instanceof HipuBasedCommentActivity) {
        new UserActionReporter.ActionSender(3054)
            .setPage(34)
            .setDocId(data.docId)
            .send();
      }
      ReportTracker.onEvent(itemView.getContext(), "clickDislikeInDoc");
    }
  }

  /**
   * Changes only the dislike icon and text; the item's disliked flag is left as it is.
   */
  public void markDisliked() { // 标记为踩过
    dislikeText.markStable(2L);
    dislikeIcon.markStable(512L);
    dislikeIcon.setImageResource(R.drawable.news_content_dislike_h);
    dislikeText.setTextColor(itemView.getResources().getColor(R.color.accuse_purple));
  }

  // endregion

  // region 初始化入口

  public void bind(NewsItem item) {
    this.data = item;
    // Only ArticleItem2 data changes the views; for other types bind just stores the item.
    if (data instanceof ArticleItem2) {
      //hide action item if hideActions flag is true
      if (((ArticleItem2) data).hideActions) {
        thumbUpView.setVisibility(View.GONE);
        dislikeView.setVisibility(View.GONE);
      } else {
        thumbUpView.setVisibility(View.VISIBLE);
        // If DocStore records a thumb-up the item doesn't have yet, the item is marked liked and
        // its count raised, e.g. 3 becomes 4; the !liked check keeps a rebind from adding it
        // twice.
        if ((DocStore.getThumbState(data.docId) == DocStore.ThumbState.THUMB_UP) && !data.liked) {
          data.liked = true;
          ++data.upCount;
        }
        updateThumbView(false);
      }
    }
  }

  // endregion

  // region 分享逻辑

  public void share(ShareChannel channel) {
    long curShareTime = System.currentTimeMillis();
    // E.g. last share at 10000 ms and a tap at 10500 ms: 500 is not above 800, so the tap is
    // dropped and lastShareTime is not moved.
    if (curShareTime - lastShareTime > 800) {
      lastShareTime = curShareTime;
      Context context = itemView.getContext();
      if (context instanceof Activity) {
        Activity activity = (Activity) context;

        int pageId = 0;
        // This local value shadows the constructor's field and is 0 unless the host is a
        // NewsActivity; source types 11, 16 and 17 set the special flag on the share content.
        int sourceType = 0;

        final ShareContent shareContent = ItemWrapperFactory.wrap(data);
        if (activity instanceof HipuBaseAppCompatActivity) {
          pageId = ((HipuBaseAppCompatActivity) activity).getPageEnumid();
        }

        if (activity instanceof NewsActivity) {
          sourceType = ((NewsActivity) activity).getSourceType();
        }
        if (sourceType == 11 || sourceType == 17 || sourceType == 16) shareContent.setSpecialSourceType(true);

        switch (channel) {
          case WECHAT:
            ShareHelper.shareToWeChat(activity, shareContent, false);
            UserActionReporter.reportFourCodes(shareContent.shareType, 1, pageId, 115);
            break;
          case MOMENTS:
            ShareHelper.shareToWeChat(activity, shareContent, true);
            UserActionReporter.reportFourCodes(shareContent.shareType, 9, pageId, 115);
            break;
        }

        ActionReporter actionReporter = new ActionReporter(null);
        actionReporter.setShareParams(shareContent.getShareUrl(), shareContent, sourceType, "newsContentView", channel.id, data.groupId);
        actionReporter.send();
      }
    }
  }

  // endregion

  private void setTextColorByState(TextView tv, boolean state) {
    // Liked text uses the thumb color; otherwise the content text color for night or day mode.
    tv.setTextColor(state ? itemView.getResources().getColor(R.color.thumb_text_color) :
        ThemeManager.getInstance().isNightMode() ? itemView.getResources().getColor(com.wellatro.ad.R.color.content_text_nt) :
            itemView.getResources().getColor(com.wellatro.ad.R.color.content_text));
  }

  // region 踩赞逻辑

  private View.OnClickListener thumbClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      NBSEventTraceEngine.onClickEventEnter(v, this);
      // A disliked joke or Beauty picture card can't be liked: a toast is shown and nothing
      // changes.
      if (data.disliked && (data instanceof JokeItem || (data instanceof PictureCardData && data.getItemType() == NewsItem.ItemType.Beauty))) {
        ToastUtils.showToast("踩过的不能再赞哦～", false);
        NBSEventTraceEngine.onClickEventExit();
        return;
      }
      String channelId = "";
      if (data instanceof ArticleItem2) {
        channelId = ((ArticleItem2) data).channelId;
      }
      // The reports read liked before it is toggled below, so a liked item reports a cancel and an
      // unliked one a like.
      if (data.liked) {
        UserActionReporter.reportDocActionId(3080, null, data);

        ReportTracker.cancelThumbUpArticle(v.getContext());
      } else {
        UserActionReporter.reportGroupIds(pageEnumId, CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken,
            data.docId, channelId, data.logMeta, data.impId, data.groupFromId);

        ReportTracker.thumbUpArticle(v.getContext());
      }
      (new ThumbsUpRequest(data.docId, data.logMeta, data.impId, data.groupId, new RequestCallback() {
        @Override
        public void onResponse(RequestResult request) {
          ThumbsUpRequest thumbUpRequest = (ThumbsUpRequest) request;
          if (thumbUpRequest.getResult().isSuccess()) {
            int latestUpCount = thumbUpRequest.getUpCount();
            if (latestUpCount > data.upCount) {
              data.upCount = latestUpCount;
              refreshThumbState();
            }
          }
        }

        @Override
        public void onCancel() {}
      })).send();

      // Local update: an unliked item with upCount 5 becomes liked with 6 and THUMB_UP is saved; a
      // liked one with 6 goes back to 5 and NO_THUMB is saved.
      if (data.liked) {
        --data.upCount;
        updateThumb(data.docId, DocStore.ThumbState.NO_THUMB);
      } else {
        ++data.upCount;
        updateThumb(data.docId, DocStore.ThumbState.THUMB_UP);
      }
      data.liked = !data.liked;
      // Posted after the toggle, so listeners get the new liked flag and counts;
      // updateThumbView(true) then pulses the icon if the item is now liked.
      postThumbEvent();
      updateThumbView(true);
      NBSEventTraceEngine.onClickEventExit();
    }
  };

  /**
   * 更新doc点赞或点踩的状态
   */
  public void updateThumb(String docId, DocStore.ThumbState state) {
    DocStore.saveThumbState(docId, state);
  }

  public void postThumbEvent(){
    PagedStateEvent pagedStateEvent = new PagedStateEvent(data.docId, data.liked, data.disliked, data.upCount, data.downCount);
    EventBus.getDefault().post(pagedStateEvent);
  }

  private void refreshThumbState() {
    // liked wins over disliked; with neither set the state is NO_THUMB.
    DocStore.ThumbState newState = DocStore.ThumbState.NO_THUMB;
    if (data.liked) {
      newState = DocStore.ThumbState.THUMB_UP;
    } else if (data.disliked) {
      newState = DocStore.ThumbState.THUMB_DOWN;
    }
    updateThumb(data.docId, newState);
  }

  public void updateThumbView(boolean isClick) {
    if (data.liked) {
      thumbUpIcon.setImageResource(R.drawable.news_content_thumbup_h);
      if (isClick) {
        ViewAnimHelper.pulse(thumbUpIcon);
      }
    } else {
      boolean isNight = ThemeManager.getInstance().isNightMode();
      thumbUpIcon.setImageResource(isNight ? R.drawable.news_content_thumbup_nt : R.drawable.news_content_thumbup);
    }
    setTextColorByState(thumbUpText, data.liked);
    // A count of 0 or less shows the 赞 label instead of a number.
    if (data.upCount > 0) {
      thumbUpText.setText(String.valueOf(data.upCount));
    } else {
      thumbUpText.setText("赞");
    }
    if (data.liked) {
      thumbUpIcon.markStable(512L);
      thumbUpText.markStable(2L, 4L);
    } else {
      thumbUpIcon.clearStable(512L);
      thumbUpText.clearStable(2L, 4L);
    }
  }

  // endregion
}
