/*
 * News-style card for a recommendation group that, when tapped, reports the tap and opens the
 * target group on the home screen. The layout is inflated only when the view is built with an
 * `Activity` context. `setItemData` stores the `GroupCard` before the superclass binding runs, so
 * the image and bottom-panel overrides can read `appCardData`. The card's `ctype` selects the
 * report channel name and source code at tap time.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import unnamed.ActionReporter;
import unnamed.CardItem;
import unnamed.GroupCard;
import unnamed.NewsListHost;
import unnamed.ToastUtils;

/**
 * APPCard的新闻视图，可以点击，跳转到对应分组。
 */
@NBSInstrumented
public class AppCardLikeNewsView extends NewsBaseCardView {
  protected YdNetworkImageView newsImage = null;
  protected LayoutInflater inflater;
  protected GroupCard appCardData = null;
  /**
   * Default report channel; `onAppCardClick` may replace it based on the card type.
   */
  protected String channelName = "recommend_appcard_view_newslike";
  protected Activity activity ;
  /**
   * Defaults to 62, the code for the view-group card type; the add-group type switches it to 65.
   */
  public int sourceType = 62;
  View imageFrame = null;

  public void initFromContext(Context ctx) {
    // With a non-Activity context, nothing is inflated and `activity` stays null.
    if (ctx instanceof Activity) {
      activity = (Activity)ctx;
      inflater = LayoutInflater.from(ctx);
      inflater.inflate(R.layout.card_news_item, this);
    }
  }
  public AppCardLikeNewsView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initFromContext(context);
  }

  public AppCardLikeNewsView(Context context)
  {
    super(context);
    initFromContext(context);
  }

  @Override
  protected void initViews() {
    super.initViews();
    findViewById(R.id.channel_news_normal_item).setOnClickListener(this);
    newsImage = (YdNetworkImageView) findViewById(R.id.news_image);
    imageFrame = findViewById(R.id.news_image_frame);
  }

  @Override
  protected void setBottomPanelData() {
    super.setBottomPanelData();
    if (!bottomHidden) {
      if (extraTagView != null)
        extraTagView.setVisibility(View.GONE);
      // The app tag is resized to 30 x 12 dp, and any ad tag is hidden so the two never show
      // together.
      if (appCardData.hasAppTag && tagIcon != null) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tagIcon.getLayoutParams();
        layoutParams.width = dipToPx(getContext(), 30);
        layoutParams.height = dipToPx(getContext(), 12);
        tagIcon.setImageResource(R.drawable.list_tag_app);
        tagIcon.setVisibility(View.VISIBLE);
        if(adTag != null) {
          adTag.setVisibility(View.GONE);
        }
      } else if(tagIcon != null){
        tagIcon.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void setItemData(NewsListHost dataList, CardItem itemData, boolean flagHasBody,int index) {
    // Non-`GroupCard` data leaves `appCardData` unchanged, so a recycled view keeps the previous
    // group card.
    if(itemData.data instanceof GroupCard) {
      appCardData = (GroupCard)itemData.data;
    }
    super.setItemData(dataList,itemData,flagHasBody,index);
  }

  @Override
  protected void refreshContent() {
    super.refreshContent();
    // `shouldHideImage` here depends only on the group card, not on the news item's image list.
    if(shouldHideImage()) {
      imageFrame.setVisibility(GONE);
    } else {
      setImageSize(newsImage);
      imageFrame.setVisibility(VISIBLE);
      newsImage.setVisibility(View.VISIBLE);
      // The image URL comes from `newsItem`, while the visibility test checks
      // `appCardData.imageUrl`.
      loadImage(newsImage, newsItem.imageUrl,
              3, false);
    }
  }

  @Override
  public void onClick(View view) {
    NBSEventTraceEngine.onClickEventEnter(view,this);
    int id = view.getId();
    // The delete button is handled by the superclass; any other id is ignored.
    if (id == R.id.btnDelete) {
      super.onClick(view);
    } else if (id == R.id.channel_news_normal_item) {
      // When the delete popup is open, the first tap only closes it and does not open the group.
      if (deletePopup != null && deletePopup.isShowing()) {
        dismissDeletePopup();
      } else {
        if(appCardData != null) {
          onAppCardClick();
        }
      }
    }
    NBSEventTraceEngine.onClickEventExit();
  }

  public void onAppCardClick() {
    if (appCardData != null) {
      Context ctx = getContext();
      // Two separate checks: a `ctype` that matches neither value keeps the current channel name
      // and source type.
      if(appCardData.ctype.equalsIgnoreCase("recommend_appcard_view_newslike")){
        sourceType = 62;
        channelName = "recommend_appcard_view_newslike";
      }
      if(appCardData.ctype.equalsIgnoreCase("recommend_appcard_add_newslike")){
        sourceType = 65;
        channelName = "recommend_appcard_add_newslike";
      }
      if (!TextUtils.isEmpty(appCardData.docId)) {
        // A non-empty document id is stored on the application object; the group launch below does
        // not pass it.
        HipuApplication.getInstance().mForceDocId = appCardData.docId;
      }
      // The tap is reported with the card's id, log metadata and impression id before navigation
      // starts.
      ActionReporter rpt = new ActionReporter(null);
      rpt.report(appCardData.id, channelName,
          appCardData.logMeta, appCardData.impId);
      rpt.dispatch();

      if (activity instanceof Activity) {
        NavibarHomeActivity.launchToGroup(activity, appCardData.groupId, null, false);
      } else {
        ToastUtils.showToast(activity.getString(R.string.app_recommend_goto_homepage), true);
      }
    }
  }

  public static int dipToPx(Context context, float dipVal) {
    // Rounds to the nearest pixel: 30 dp at density 1.5 gives 45 + 0.5 = 45.5, which truncates to
    // 45; 12 dp gives 18.5, which becomes 18.
    return (int) (dipVal * context.getResources().getDisplayMetrics().density + 0.5f);
  }

  @Override
  protected boolean shouldHideImage() {
    // The image is shown only when a group card is bound, its image URL is non-empty and image
    // downloads are allowed; any other case hides it.
    if(appCardData != null &&
        !TextUtils.isEmpty(appCardData.imageUrl) &&
            HipuApplication.getInstance().shouldDownloadImage())
      return false;
    return true;
  }
}
