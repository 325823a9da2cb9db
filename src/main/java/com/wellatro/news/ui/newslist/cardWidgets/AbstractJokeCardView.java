/*
 * Base card for joke items that binds a summary line with a hot or recommend badge, an optional
 * user-post header, a tag row and the top featured comment. Subclasses call the `init*Views`
 * helpers to find child views, then the `bind*` helpers to fill them from `data`. Every helper
 * first checks that its views and `data` are non-null and silently skips otherwise. The card
 * registers with EventBus when the user-post header exists and unregisters when it is detached.
 * Thumb-up events posted elsewhere then restyle this card's top-comment counter.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.image.YdRoundedImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CardItem;
import unnamed.NewsItem;
import unnamed.Comment;
import unnamed.CommentFormatter;
import unnamed.DataSource;
import unnamed.DocStore;
import unnamed.FontScaleUtil;
import unnamed.GlobalDataCache;
import unnamed.JokeItem;
import unnamed.LikeEvent;
import unnamed.NamedPriorityEvent;
import unnamed.NewsListHost;
import unnamed.TimeFormatter;
import unnamed.UgcItem;

/*
Common base for joke cards: summary, ugc header, tags and top comment.
 */
@NBSInstrumented
public abstract class AbstractJokeCardView<T extends JokeItem> extends ShortArticleCardView {
  protected LayoutInflater layoutInflater;

  protected FrameLayout summaryLayout;
  protected ImageView hotFlag;
  protected TextView summaryText;
  protected TextView ugcUserName;
  protected TextView ugcText;
  protected ImageView likeIcon;
  protected ViewGroup tagContainer;
  protected LinearLayout ugcLayout;
  protected YdRoundedImageView avatarView;
  protected RelativeLayout topCommentLayout;
  protected TextView topCommentText;
  protected TextView topCommentThumbUp;
  protected ImageView topCommentTag;
  protected Comment topCommentData;
  /**
   * Typed view of the item currently bound; it points to the same object as the superclass `item`
   * field.
   */
  protected T data = null;
  /** This card kind's code in click and tag reports. */
  protected int cardCode;
  /**
   * Companion code to `cardCode` for how the card is shown.
   */
  protected int displayCode;

  public AbstractJokeCardView(String strChannel, Context context) {
    super(strChannel, context);
  }

  public AbstractJokeCardView(String strChannel, Context context, AttributeSet attrs, int defStyle) {
    super(strChannel, context, attrs, defStyle);
  }

  public AbstractJokeCardView(String strChannel, Context context, AttributeSet attrs) {
    super(strChannel, context, attrs);
  }

  @Override
  public void setItemData(NewsListHost newsListHost, CardItem adCardData, int index,
                          boolean flagHasBody, int style) {
    // `data` is assigned before delegating, so any binding reached from the superclass call
    // already sees the new item.
    this.data = (T)adCardData.data;
    super.setItemData(newsListHost, adCardData, index, flagHasBody, style);
  }

  /**
   * Binds a joke item directly, without a list host or card wrapper. It clears the channel and
   * list references, keeps the current `stickyInfo` and `style`, and then rebuilds and refreshes
   * the views.
   */
  public void setItemDataWithJokeCard(T data, int index) {
    channel = null;
    this.index = index;
    hideDivider = false;
    listItem = null;
    this.data = data;
    item = this.data;
    docId = this.data.docId;
    setDataSource(stickyInfo, style);
    initViews();
    refresh();
  }

  @Override
  protected void initDisplay() {
    super.initDisplay();
  }

  @Override
  public void onClick(View onClickView) {
    NBSEventTraceEngine.onClickEventEnter(onClickView, this);
    // The order matters: while the item is in editing mode, taps on the summary text are dropped.
    // Taps on the surrounding summary layout still reach the action handler.
    if (data.isEditing() && onClickView.getId() == R.id.summary) {
      // summary clicks are ignored for selectable items
    } else if (onClickView.getId() == R.id.summary_layout
        || onClickView.getId() == R.id.summary
        || onClickView.getId() == R.id.top_comment_dialog) {
      // Summary and top-comment taps run the joke action with `isClickLike` false. Any other view
      // falls through to the superclass handler.
      updateActionState(false);
    } else {
      super.onClick(onClickView);
    }
    NBSEventTraceEngine.onClickEventExit();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(IBaseEvent event) {
    // A `NamedPriorityEvent`'s `enabled` flag becomes the pressed state and its `priority` becomes
    // the displayed thumb-up count.
    if(event!=null&&event instanceof NamedPriorityEvent){
      bindThumbUp(((NamedPriorityEvent)event).enabled,((NamedPriorityEvent)event).priority);
    }
  }

  @Override
  protected void onDetachedFromWindow(){
    super.onDetachedFromWindow();
    // The registration check avoids an exception when the card was never registered, which happens
    // when `ugcLayout` was null during `initUgcViews`.
    if(EventBus.getDefault().isRegistered(this)){
      EventBus.getDefault().unregister(this);
    }
  }

  public void setDataSource(DataSource stickyInfo, int style) {
    this.stickyInfo = stickyInfo;
    this.style = style;
  }

  protected void updateActionState(boolean isClickLike) {
    handleAction(NewsItem.ItemType.Joke, isClickLike);
  }

  protected void initUgcViews() {
    if (allNotNull(ugcLayout)) {
      avatarView = (YdRoundedImageView) ugcLayout.findViewById(R.id.ugc_round_view);
      ugcUserName = (TextView) ugcLayout.findViewById(R.id.ugc_user_name);
      ugcText = (TextView) ugcLayout.findViewById(R.id.ugc_text);
      likeIcon = (ImageView) ugcLayout.findViewById(R.id.ugc_img_select);
      // Registration happens only when the user-post header exists, so cards without one never
      // receive thumb-up events.
      if (!EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().register(this);
      }
    }
  }

  protected void initSummaryViews() {
    if (allNotNull(summaryLayout)) {
      // The summary and badge views are looked up on the whole card, not inside `summaryLayout`.
      // Only the lookup is gated on `summaryLayout` being present.
      summaryText = (TextView) AbstractJokeCardView.this.findViewById(R.id.summary);
      hotFlag = (ImageView) AbstractJokeCardView.this.findViewById(R.id
          .hotFlag);
      summaryLayout.setOnClickListener(this);
      summaryText.setOnClickListener(this);
    }
  }

  /**
   * Taps on the comment layout go to this card's `onClick`, while the thumb-up counter uses the
   * listener supplied by the caller.
   */
  protected void initTopCommentViews(View.OnClickListener listener) {
    if (allNotNull(topCommentLayout)) {
      topCommentText = (TextView) AbstractJokeCardView.this
          .findViewById(R.id.top_comment_text);
      topCommentTag = (ImageView) findViewById(R.id.top_comment_tag);
      topCommentThumbUp = (TextView) findViewById(R.id.top_comment_thumb_up);
      topCommentLayout.setOnClickListener(this);
      topCommentThumbUp.setOnClickListener(listener);
    }
  }

  protected void bindTitle() {
    // Bind summary (or title)
    if (allNotNull(hotFlag, summaryText, data)) {
      // Bit 2 of displayType wins over bit 4: a value of 6 shows the hot tag, not the recommend
      // tag.
      if ((data.displayType & 2) == 2) {
        hotFlag.setImageResource(R.drawable.joke_tag_hot);
        hotFlag.setVisibility(View.VISIBLE);
      } else if ((data.displayType & 4) == 4) {
        hotFlag.setImageResource(R.drawable.tag_recommend_small);
        hotFlag.setVisibility(View.VISIBLE);
      } else {
        hotFlag.setVisibility(View.GONE);
      }
      boolean hasVisited = GlobalDataCache.getInstance().hasVisited(data.id);
      String title = data.title;
      int titleLen = title.length();
      // Only one trailing newline is removed: "ha\n" becomes "ha", but "ha\n\n" becomes "ha\n".
      if (titleLen > 0 && title.charAt(titleLen - 1) == '\n') {
        title = title.substring(0, --titleLen);
      }
      summaryText.setText(title);
      // Text size follows the app-wide list size, converted by `FontScaleUtil.unscaleFont` before
      // being applied in SP.
      summaryText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
          FontScaleUtil.unscaleFont(HipuApplication.getInstance().getListTextSize()));
      setTitleColor(summaryText, hasVisited);
    }
  }

  protected void bindUgc() {
    if (allNotNull(ugcLayout, avatarView, ugcText, ugcUserName, data)) {
      // Only `UgcItem` data has an author, so every other joke type hides the header.
      if (data instanceof UgcItem) {
        final UgcItem ugcItem = (UgcItem)data;
        ugcLayout.setVisibility(View.VISIBLE);
        avatarView.setOval(true);
        avatarView.setImageUrl(ugcItem.author
            .avatarUrl, 0, false, true);
        avatarView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Tapping the avatar or the author name opens the same profile link.
            openLink(ugcItem.author.profileUrl);
            NBSEventTraceEngine.onClickEventExit();
          }
        });

        ugcText.setText(TimeFormatter.formatTime(data.date, context, GlobalDataCache.getInstance()
            .lastSaveTime));
        ugcUserName.setText(ugcItem
            .author.name);
        ugcUserName.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            openLink(ugcItem.author.profileUrl);
            NBSEventTraceEngine.onClickEventExit();
          }
        });

        if (likeIcon != null) {
          likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              NBSEventTraceEngine.onClickEventEnter(v, this);
              // Toggling flips the item's checked flag and posts a `LikeEvent` before updating the
              // icon, so subscribers see the new state.
              data.setChecked(!data.isChecked());
              EventBus.getDefault().post(new LikeEvent());
              setLikeIcon(likeIcon, data.isChecked());
              NBSEventTraceEngine.onClickEventExit();
            }
          });
          // The selection icon is shown only in editing mode, where it reflects the checked state.
          if (data.isEditing()) {
            likeIcon.setVisibility(View.VISIBLE);
            setLikeIcon(likeIcon, data.isChecked());
          } else {
            likeIcon.setVisibility(View.GONE);
          }
        }
      } else {
        ugcLayout.setVisibility(View.GONE);
      }
    }
  }

  protected void setLikeIcon(ImageView btn, boolean liked) {
    if (allNotNull(btn)) {
      btn.setImageDrawable(getResources()
          .getDrawable(liked ? R.drawable.joke_select_h : R.drawable.joke_select));
    }
  }

  /**
   * Reuses existing tag views before inflating new ones. With 5 old views and 3 tags, views 0 to 2
   * get the new text and views 3 and 4 are hidden. With 2 old views and 4 tags, two views are
   * reused and two are inflated and added.
   */
  protected void bindTags(OnClickListener listener) {
    if (allNotNull(tagContainer, data)) {
      List<String> tags = data.tags;
      if (tags != null && tags.size() > 0) {
        int numOld = tagContainer.getChildCount();
        int idxOld = 0;
        for (int i = 0; i < tags.size(); ++i) {
          TextView tv;
          if (i < numOld) {
            tv = (TextView)tagContainer.getChildAt(idxOld++);
            tv.setVisibility(View.VISIBLE);
          } else {
            if (layoutInflater == null) {
              layoutInflater = LayoutInflater.from(getContext());
            }
            tv = (TextView)layoutInflater
                .inflate(R.layout.card_joke_tag_item, tagContainer, false);
            // Only newly inflated tags get `listener`; reused tags keep the listener given when
            // they were first created.
            tv.setOnClickListener(listener);
            tagContainer.addView(tv);
          }
          tv.setText(tags.get(i));
        }
        if (tags.size() < numOld) {
          for (int i = idxOld; i < numOld; ++i) {
            ((TextView)tagContainer.getChildAt(i)).setVisibility(View.GONE);
          }
        }
        tagContainer.setVisibility(View.VISIBLE);
      } else {
        tagContainer.setVisibility(View.GONE);
      }
    }
  }

  protected void bindTopComment() {
    if (allNotNull(topCommentText, topCommentLayout, data)) {
      List<Comment> comments = data
          .amazingComments;
      // A first comment that is null or empty hides the layout, as does an empty list.
      if (comments != null && comments.size() > 0) {
        Comment topComment = comments.get(0);
        if (topComment != null &&
            !TextUtils.isEmpty(topComment.content)) {
          topCommentLayout.setVisibility(View.VISIBLE);
          topCommentText.setText(CommentFormatter.buildAuthorText(topComment));
          // The pressed state is read from `DocStore` for this document and comment, so it
          // persists across rebinds.
          bindThumbUp(DocStore.isCommentUp(data.id,
              topComment.commentId), topComment.likeCount);
        } else {
          topCommentLayout.setVisibility(View.GONE);
        }
      } else {
        topCommentLayout.setVisibility(View.GONE);
      }
    }
  }

  protected void bindThumbUp(boolean isPress,int thumbUp) {
    if (allNotNull(topCommentThumbUp)) {
      // The same highlighted drawable is passed for both pressed slots, and the plain drawable for
      // both unpressed slots.
      bindTextView(topCommentThumbUp, isPress, thumbUp,
          R.drawable.joke_thumb_up_small_hl, R.drawable.joke_thumb_up_small_hl,
          R.drawable.joke_thumb_up_small, R.drawable.joke_thumb_up_small);
    }
  }

  /**
   * Returns true only when every argument is non-null; an empty argument list yields true.
   */
  private boolean allNotNull(Object... o) {
    if (o != null) {
      for (Object object : o) {
        if (object == null) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
}
