package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.report.protoc.Entity;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import unnamed.CommonBusinessModule;
import unnamed.ActionReporter;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.NewsItem;
import unnamed.UserActionReporter;
import unnamed.PageEnumIdProvider;
import unnamed.EntityMapper;
import unnamed.ReportTracker;
import unnamed.ChannelManager;
import unnamed.NewsListHost;
import unnamed.AudioListItem;
import unnamed.ColorUtils;
import unnamed.ScreenUtil;
import unnamed.FontScaleUtil;
import unnamed.ThemeManager;

/**
 * Header strip shown above a list card: it renders the card's headerInfo (icon, name, title,
 * background) and routes a tap on the header line by the card's cardType and
 * headerInfo.targetType.
 */
@NBSInstrumented
public class CommonHeaderCardView extends RelativeLayout implements View.OnClickListener
{
  private ImageView arrowsView;
  public boolean initialized = false;
  private NewsListHost listCallback = null;
  private NewsItem cardData = null;
  private TextView titleView = null;
  private View dividerView = null;
  private TextView headerNameView = null;
  private YdNetworkImageView iconView = null;
  private TextView displayInfoView = null;
  /**
   * Whether the header's target channel is followed. It is set in bindCard and read in
   * openCardTarget to choose the booked-channel page over the plain content list.
   */
  boolean subscribed = false;
  public View headerTitleLine = null;
  public YdNetworkImageView headerBgView = null;
  /**
   * This is read once, when the layout is inflated. A theme change after construction is not
   * picked up by bindCard.
   */
  boolean nightMode = false;

  public CommonHeaderCardView(Context paramContext)
  {
    this(paramContext, null);
  }

  public CommonHeaderCardView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    setupLayout(paramContext);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public CommonHeaderCardView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    setupLayout(paramContext);
  }

  /**
   * Runs only once per view, because the initialized flag guards it. Rebinding a recycled view
   * through setItemData reuses the same child references and does not re-register the click
   * listener.
   */
  private void findViews(
		  ) {
    if (this.initialized)
      return;
    this.initialized = true;
    this.iconView = ((YdNetworkImageView)findViewById(R.id.icon));
    this.headerNameView = ((TextView)findViewById(R.id.headerName));
    this.titleView = ((TextView)findViewById(R.id.title));
    this.dividerView = findViewById(R.id.header_divider);
    this.displayInfoView = ((TextView)findViewById(R.id.display_information));
    this.arrowsView = ((ImageView)findViewById(R.id.arrows));
    this.headerTitleLine = findViewById(R.id.headerTitleLine);
    // Only headerTitleLine gets the click listener, and onClick ignores every other id.
    this.headerTitleLine.setOnClickListener(this);
    this.headerBgView = ((YdNetworkImageView)findViewById(R.id.header_bg));
  }

  /**
   * Every field is set on both branches, so a recycled view carries nothing over from the previous
   * card. The one exception is text colour: when no colour string is given, the colour from the
   * last bound card remains.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void bindCard()
  {
    // With no headerInfo, nothing is bound, and the views keep whatever state they had before.
    if ((this.cardData == null) || (this.cardData.headerInfo == null))
      return;
    // These card types get a pressed-state selector on the header line. Every other card type gets
    // a transparent background, which is cleared through setBackground on API 16+ and through a
    // transparent colour on older versions.
    if (("qalist".equals(this.cardData.cardType)) || ("weibo".equals(this.cardData.cardType)) || ("baike".equals(this.cardData.cardType)) || ("itinerary".equals(this.cardData.cardType)) || ("music_card".equals(this.cardData.cardType)))
    {
      if (this.nightMode)
        this.headerTitleLine.setBackgroundResource(R.drawable.selector_card_nt);
      else
        this.headerTitleLine.setBackgroundResource(R.drawable.selector_card);
    }
    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      this.headerTitleLine.setBackground(null);
    else
      this.headerTitleLine.setBackgroundColor(Color.parseColor("#00000000"));
    String str1 = this.cardData.headerInfo.bgImageUrl;
    if (TextUtils.isEmpty(str1))
      this.headerBgView.setVisibility(View.GONE);
    else
    {
      this.headerBgView.setImageUrl(str1, 0, false);
      this.headerBgView.setVisibility(View.VISIBLE);
    }
    if (TextUtils.isEmpty(this.cardData.headerInfo.iconUrl))
      this.iconView.setVisibility(View.GONE);
    else
    {
      // relative icon paths are resolved against the static image host
      if (!this.cardData.headerInfo.iconUrl.startsWith("http"))
        this.cardData.headerInfo.iconUrl = ("http://static.example/c/" + this.cardData.headerInfo.iconUrl);
      this.iconView.setVisibility(View.VISIBLE);
      this.iconView.setDefaultImageResId(R.drawable.card_icon_placeholder);
      ViewGroup.LayoutParams localLayoutParams;
      // Icons on the static host are drawn at 24dp and every other host at 28dp. For example, at
      // density 2.0 that gives 48px and 56px squares.
      if (this.cardData.headerInfo.iconUrl.startsWith("http://static.example"))
      {
        this.iconView.setImageUrl(this.cardData.headerInfo.iconUrl, 0, true);
        localLayoutParams = this.iconView.getLayoutParams();
        localLayoutParams.height = (localLayoutParams.width = (int)(24.0F * ScreenUtil.getDensity()));
        this.iconView.setLayoutParams(localLayoutParams);
      }
      else
      {
        if ((this.cardData instanceof AudioListItem))
        {
      	  this.iconView.setImageUrl(this.cardData.headerInfo.iconUrl, 4, false, true);
        } else {
      	  this.iconView.setImageUrl(this.cardData.headerInfo.iconUrl, 4, false);
        }
        localLayoutParams = this.iconView.getLayoutParams();
        localLayoutParams.height = (localLayoutParams.width = (int)(28.0F * ScreenUtil.getDensity()));
        this.iconView.setLayoutParams(localLayoutParams);
      }
    }
    if (TextUtils.isEmpty(this.cardData.headerInfo.headerName))
      this.headerNameView.setVisibility(View.GONE);
    else
    {
      if (!TextUtils.isEmpty(this.cardData.headerInfo.headerNameColor))
      {
        int j = ColorUtils.parseColorSafe(this.cardData.headerInfo.headerNameColor);
        this.headerNameView.setTextColor(j);
      }
      this.headerNameView.setVisibility(View.VISIBLE);
      this.headerNameView.setText(this.cardData.headerInfo.headerName);
      // Both header name and title are sized 3sp below the user's list text size. For example, a
      // list size of 18 gives 15 before font-scale compensation.
      this.headerNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontScaleUtil.unscaleFont(HipuApplication.getInstance().getListTextSize() - 3.0F));
    }
    if (TextUtils.isEmpty(this.cardData.headerInfo.title))
    {
      this.titleView.setVisibility(View.GONE);
      this.dividerView.setVisibility(View.GONE);
    }
    else
    {
      if (!TextUtils.isEmpty(this.cardData.headerInfo.titleColor))
      {
        int i = ColorUtils.parseColorSafe(this.cardData.headerInfo.titleColor);
        this.titleView.setTextColor(i);
      }
      this.titleView.setVisibility(View.VISIBLE);
      this.dividerView.setVisibility(View.VISIBLE);
      this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontScaleUtil.unscaleFont(HipuApplication.getInstance().getListTextSize() - 3.0F));
      this.titleView.setText(this.cardData.headerInfo.title);
    }
    // The detail label and arrow appear only when the target type is one of these five and a
    // target id is present. Every other case hides them and also clears the header line's
    // background.
    if ((!TextUtils.isEmpty(this.cardData.headerInfo.targetId)) && ((TextUtils.equals(this.cardData.headerInfo.targetType, "channelId")) || (TextUtils.equals(this.cardData.headerInfo.targetType, "channel")) || (TextUtils.equals(this.cardData.headerInfo.targetType, "url")) || (TextUtils.equals(this.cardData.headerInfo.targetType, "vertical")) || (TextUtils.equals(this.cardData.headerInfo.targetType, "article"))))
    {
      this.displayInfoView.setVisibility(View.VISIBLE);
      this.arrowsView.setVisibility(View.VISIBLE);
      ChannelInfo2 localChannelInfo2X = new ChannelInfo2();
      localChannelInfo2X.channelId = this.cardData.headerInfo.targetId;
      localChannelInfo2X.name = this.cardData.headerInfo.targetName;
      // Whether the channel is followed is looked up by id and name only.
      if (ChannelManager.getInstance().isChannelFollowed(localChannelInfo2X))
        subscribed = true;
      else
        subscribed = false;
    }
    else
    {
      this.displayInfoView.setVisibility(View.GONE);
      this.arrowsView.setVisibility(View.GONE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        this.headerTitleLine.setBackground(null);
      else
        this.headerTitleLine.setBackgroundColor(Color.parseColor("#00000000"));
    }
  }

  /**
   * Returns null for all card types except the two newslist types. Because of this, callers skip
   * their reports for other cards.
   */
  private ContentValues getParams() {
    ContentValues localContentValues = null;
    if (("newslist".equals(this.cardData.cardType)) || ("governAffair_newslist".equals(this.cardData.cardType)))
    {
      localContentValues = new ContentValues();
      localContentValues.put("itemid", this.cardData.itemId);
    }
    return localContentValues;
  }

  private void openCardTarget()
  {
    // This reads headerInfo without a null check, so it assumes bindCard's precondition that
    // headerInfo is present.
    if ((this.cardData == null) || (TextUtils.isEmpty(this.cardData.headerInfo.targetId)))
      return;
    Context localContext = getContext();
    int i = 0;
    Context localContext1 = getContext();
    if ((localContext1 instanceof HipuBaseAppCompatActivity))
      i = ((HipuBaseAppCompatActivity)localContext1).getPageEnumid();
    ContentValues localContentValues = getParams();
    String str;
    // This relies on getParams having returned non-null, which holds because governAffair_newslist
    // is one of the two types it fills.
    if (("governAffair_newslist".equalsIgnoreCase(this.cardData.cardType)) && (this.listCallback != null))
    {
      str = this.listCallback.getChannelId();
      ChannelInfo2 localChannelInfo2X = GlobalDataCache.getInstance().getUserData().getChannel(str, CommonBusinessModule.getInstance().deviceToken);
      if (localChannelInfo2X != null)
        localContentValues.put("env_channel_id", localChannelInfo2X.sourceId);
    }
    if ("article".equals(this.cardData.headerInfo.targetType))
    {
      Intent localIntent4 = new Intent(localContext, NewsActivity.class);
      localIntent4.putExtra("docid", this.cardData.headerInfo.targetId);
      localIntent4.putExtra("impid", this.cardData.impId);
      localIntent4.putExtra("logmeta", this.cardData.logMeta);
      localContext.startActivity(localIntent4);
      if (localContentValues != null)
      {
        int k = this.listCallback.getSourceType();
        UserActionReporter.reportDocPosition(i, this.cardData, k, localContentValues);
      }
      
    }
    else if (("channel".equals(this.cardData.headerInfo.targetType)) || ("channelId".equals(this.cardData.headerInfo.targetType)))
    {
      ChannelInfo2 localChannelInfo2X = new ChannelInfo2();
      localChannelInfo2X.channelId = this.cardData.headerInfo.targetId;
      localChannelInfo2X.sourceId = localChannelInfo2X.channelId;
      localChannelInfo2X.name = this.cardData.headerInfo.targetName;
      localChannelInfo2X.source = this.cardData.headerInfo.targetSource;
      // A non-Activity context opens nothing here, but the report below still runs.
      if ((localContext instanceof Activity))
        if (subscribed)
          BookedChannelContentActivity.launch((Activity)localContext, localChannelInfo2X, 1);
        else
          ContentListActivity.launch((Activity)localContext, localChannelInfo2X, 1);

      if (localContentValues != null)
      {
        UserActionReporter.reportSearchItemSource(i, EntityMapper.getCardType(this.cardData), localChannelInfo2X, this.cardData, null, null, localContentValues);
      }
      
    }
    else if ("url".equals(this.cardData.headerInfo.targetType))
    {
      Intent localIntent3 = new Intent(localContext, HipuWebViewActivity.class);
      localIntent3.putExtra("url", this.cardData.headerInfo.targetId);
      localIntent3.putExtra("impid", this.cardData.impId);
      localIntent3.putExtra("logmeta", this.cardData.logMeta);
      localContext.startActivity(localIntent3);
      Entity localEntity = new Entity();
      localEntity.groupId = CommonBusinessModule.getInstance().deviceToken;
      localEntity.groupFromId = CommonBusinessModule.getInstance().pushToken;
      localEntity.url = this.cardData.headerInfo.targetId;
      localEntity.actionId = "more";
      localEntity.pageId = this.cardData.pageId;
      if (localContentValues != null)
      {
        int i1 = EntityMapper.getCardType(this.cardData);
        UserActionReporter.reportEntityValues(i, i1, localEntity, localContentValues);
      }
      
    }
    else if ("anti-ambi-channel".equals(this.cardData.headerInfo.targetType))
    {
      // This target type opens no page. It only asks the host's adapter, whichever adapter type it
      // is, to redraw the list.
      if ((this.listCallback.getAdapter() instanceof BaseAdapter))
        ((BaseAdapter)this.listCallback.getAdapter()).notifyDataSetChanged();
      else if ((this.listCallback.getAdapter() instanceof android.support.v7.widget.RecyclerView.Adapter))
        ((android.support.v7.widget.RecyclerView.Adapter)this.listCallback.getAdapter()).notifyDataSetChanged();
    }
    else if ("guessmore".equals(this.cardData.headerInfo.targetType))
    {
      Intent localIntent2 = new Intent(localContext, BookedChannelContentActivity.class);
      localIntent2.putExtra("channelid", this.cardData.headerInfo.targetId);
      localIntent2.putExtra("channelname", "猜你喜欢");
      localIntent2.putExtra("source_type", 25);
      localIntent2.putExtra("can_refresh", false);
      localContext.startActivity(localIntent2);
      // These values are built but not passed to the report call.
      ContentValues localContentValues1 = new ContentValues();
      if (!TextUtils.isEmpty(this.cardData.logMeta))
        localContentValues1.put("logmeta", this.cardData.logMeta);
      if (!TextUtils.isEmpty(this.cardData.impId))
        localContentValues1.put("impid", this.cardData.impId);
      localContentValues1.put("itemid", this.cardData.itemId);
      ReportTracker.onEvent(getContext(), "clickGuessMore");
    }
  }

  private void setupLayout(Context paramContext)
  {
    this.nightMode = ThemeManager.getInstance().isNightMode();
    LayoutInflater.from(paramContext).inflate(R.layout.card_news_item_common_header, this);
  }

  public void onClick(View paramView)
  {
    String baikeUrl;
    // Every path that leaves onClick must call onClickEventExit to balance this enter call. The
    // early returns call it themselves.
    NBSEventTraceEngine.onClickEventEnter(paramView, CommonHeaderCardView.this);
    if (paramView.getId() != R.id.headerTitleLine)
    	NBSEventTraceEngine.onClickEventExit();
    else {
      if ("hot_book_list".equals(this.cardData.cardType))
      {
        // hot_book_list ignores headerInfo entirely and opens a fixed channel and URL. It casts
        // the context to Activity without checking.
        new UserActionReporter.ActionSender(300).setChannelFromId("u32999").setChannelId("u32999").setCard(93).setPage(17).send();
        ActionReporter localActionReporter3 = new ActionReporter(null);
        localActionReporter3.report(this.cardData, this.cardData.itemId, "ClickChannel", "u32999");
        localActionReporter3.flush();
        ChannelInfo2 localChannelInfo21 = new ChannelInfo2();
        localChannelInfo21.url = "http://m.news.example/hybrid/app/novel";
        ContentListActivity.launch((Activity)getContext(), localChannelInfo21, 1, true);
      } else if ("itinerary".equals(this.cardData.cardType)) {
		  Intent intent4 = new Intent(getContext(), HipuWebViewActivity.class);
          intent4.putExtra("url", this.cardData.headerInfo.targetId);
          getContext().startActivity(intent4);
          if ("itinerary".equals(this.cardData.cardType)) {
        	  Context context = getContext();
        	  if (context != null && context instanceof PageEnumIdProvider) {
        		  PageEnumIdProvider provider = (PageEnumIdProvider)context;
        		  UserActionReporter.reportDocUrl701(provider.getPageEnumid(),42,this.cardData,CommonBusinessModule.getInstance().deviceToken,CommonBusinessModule.getInstance().pushToken,"title");
				}
          }
      } else if ("baike".equals(this.cardData.cardType)) {
    	  baikeUrl = this.cardData.baikeUrl;
          if (TextUtils.isEmpty(baikeUrl)) {
            NBSEventTraceEngine.onClickEventExit();
            return;
          }
          String str = baikeUrl;
          if ((!str.regionMatches(true, 0, "http://", 0, 7)) && (!str.regionMatches(true, 0, "https://", 0, 8))) {
            str = "http://" + str;
          }
          try {
            // Because this starts from the application context, FLAG_ACTIVITY_NEW_TASK
            // is required. If no activity handles the intent, the click exits without reporting.
            Intent localIntent3 = new Intent(HipuApplication.getInstanceApplication().getApplicationContext(), HipuWebViewActivity.class);
            localIntent3.putExtra("url", str);
            localIntent3.putExtra("impid", this.cardData.impId);
            localIntent3.putExtra("logmeta", this.cardData.logMeta);
            localIntent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            HipuApplication.getInstanceApplication().getApplicationContext().startActivity(localIntent3);
          } catch (ActivityNotFoundException e) {
            NBSEventTraceEngine.onClickEventExit();
            return;
          }
          ContentValues values4 = new ContentValues();
          if (!TextUtils.isEmpty(this.cardData.logMeta)) {
            values4.put("logmeta", this.cardData.logMeta);
          }
          if (!TextUtils.isEmpty(this.cardData.impId)) {
            values4.put("impid", this.cardData.impId);
          }
          values4.put("itemid", this.cardData.itemId);
          Context context = getContext();
          if ((context != null) && ((context instanceof PageEnumIdProvider))) {
            PageEnumIdProvider localPageEnumIdProvider3 = (PageEnumIdProvider)context;
            CommonBusinessModule localCommonBusinessModule3 = CommonBusinessModule.getInstance();
            CommonBusinessModule localCommonBusinessModule4 = CommonBusinessModule.getInstance();
            UserActionReporter.reportDocUrl701(localPageEnumIdProvider3.getPageEnumid(), 25, this.cardData, localCommonBusinessModule3.deviceToken, localCommonBusinessModule4.pushToken, "title");
          }
          ReportTracker.onEvent(getContext(), "clickBaike");
      } else if ("qalist".equals(this.cardData.cardType)) {
        Intent localIntent2 = new Intent(getContext(), BookedChannelContentActivity.class);
        localIntent2.putExtra("verticalId", this.cardData.headerInfo.targetId);
        if (!TextUtils.isEmpty(this.cardData.headerInfo.verticalName))
          localIntent2.putExtra("verticalName", this.cardData.headerInfo.verticalName);
        else
          localIntent2.putExtra("verticalName", this.cardData.headerInfo.headerName);
        localIntent2.putExtra("source_type", 24);
        Context localContext7 = getContext();
        localContext7.startActivity(localIntent2);
        if ((localContext7 != null) && ((localContext7 instanceof PageEnumIdProvider))) {
          PageEnumIdProvider localPageEnumIdProvider2 = (PageEnumIdProvider)localContext7;
          CommonBusinessModule localCommonBusinessModule1 = CommonBusinessModule.getInstance();
          CommonBusinessModule localCommonBusinessModule2 = CommonBusinessModule.getInstance();
          UserActionReporter.reportDocUrl701(localPageEnumIdProvider2.getPageEnumid(), 32, this.cardData, localCommonBusinessModule1.deviceToken, localCommonBusinessModule2.pushToken, "title");
        }
      } else if (!this.cardData.cardType.equals("yesnoquestion")) {
		  if ("music_card".equals(this.cardData.cardType)) {
			  // A music card only reacts when it has a url target. Otherwise the click exits
			  // early.
			  if (("url".equals(this.cardData.headerInfo.targetType)) && (!TextUtils.isEmpty(this.cardData.headerInfo.targetId))) {
				  HipuWebViewActivity.launchActivity(getContext(), this.cardData.headerInfo.targetId, "", null);	        	  
				  Context localContext8 = getContext();
				  if (localContext8 != null && (localContext8 instanceof PageEnumIdProvider)) {
					  PageEnumIdProvider localPageEnumIdProvider4 = (PageEnumIdProvider)localContext8;
					  CommonBusinessModule localCommonBusinessModule5 = CommonBusinessModule.getInstance();
					  CommonBusinessModule localCommonBusinessModule6 = CommonBusinessModule.getInstance();
					  UserActionReporter.reportDocUrl701(localPageEnumIdProvider4.getPageEnumid(), 48, this.cardData, localCommonBusinessModule5.deviceToken, localCommonBusinessModule6.pushToken, "title");
				  }
				  ContentValues values5 = new ContentValues();
				  values5.put("pos","header");
				  ReportTracker.onEvent(getContext(), "clickMusicCard");
			  } else {
				  NBSEventTraceEngine.onClickEventExit();
				  return;
			  }
		  } else if("audiolist".equals(this.cardData.cardType)) {
			int channelId = 1;
			ChannelInfo2 channel = new ChannelInfo2();
			channel.channelId = this.cardData.headerInfo.targetId;
			channel.sourceId = channel.channelId;
			channel.name = this.cardData.headerInfo.targetName;
			boolean subscribed2 = ChannelManager.getInstance().isChannelFollowed(channel);
			Context localContext = getContext();
			boolean isNaviBarActivity = false;
			if (localContext instanceof NavibarHomeActivity) {
				isNaviBarActivity = true;
			}
			// targetId stays non-null only if the channel is in the user's channel list. Any null
			// along that lookup chain is treated as "not in list".
			String targetId = null;
			try {
				targetId = cardData.headerInfo.targetId;
				ChannelInfo2 channelInfo = GlobalDataCache.getInstance().getUserData().getChannel(targetId, CommonBusinessModule.getInstance().deviceToken);
				if (channelInfo!=null) {
					targetId = channelInfo.channelId;
				} else {
					targetId = null;
				}
			} catch (NullPointerException e) {
				targetId = null;
			}
			// 0: switch the home tab, 1: content list from home, 2: booked channel page, 3: content list
			channelId = (isNaviBarActivity ? 0:2) + ((subscribed2 && !TextUtils.isEmpty(targetId))?0:1);
			if (channelId == 0) {
				NavibarHomeActivity.launchToChannel(((Activity) localContext), targetId, false);
				// This casts the context to PageEnumIdProvider without checking, so the hosting
				// activity must implement it.
				UserActionReporter.reportSearchItemSource(((PageEnumIdProvider)localContext).getPageEnumid(),76,GlobalDataCache.getInstance().getUserData().getChannel(cardData.headerInfo.targetId,CommonBusinessModule.getInstance().deviceToken), cardData, null, null, null);
			} else {
				ChannelInfo2 channelInfo2 = new ChannelInfo2();
				channelInfo2.channelId = cardData.headerInfo.targetId;
				channelInfo2.sourceId = channelInfo2.channelId;
				channelInfo2.name = cardData.headerInfo.targetName;
				channelInfo2.source = cardData.headerInfo.targetSource;
				if ((localContext instanceof Activity)) {
					if (channelId == 2) {
						BookedChannelContentActivity.launch((Activity) localContext, channelInfo2, 1);
					} else {
						ContentListActivity.launch((Activity) localContext, channelInfo2, 1);
					}
				}
				UserActionReporter.reportSearchItemSource(((PageEnumIdProvider)localContext).getPageEnumid(),76,channelInfo2, cardData, null, null, null);
			}
		} else {
			openCardTarget();
		}
      }
	  NBSEventTraceEngine.onClickEventExit();
    }
  }

  /**
   * Reports a card impression each time the view attaches, so a recycled view reports again on
   * reattach. The cardName value is added only when headerInfo is present.
   */
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    if (this.cardData == null)
      return;
    ContentValues localContentValues = new ContentValues();
    if (!TextUtils.isEmpty(this.cardData.logMeta))
      localContentValues.put("logmeta", this.cardData.logMeta);
    if (!TextUtils.isEmpty(this.cardData.impId))
      localContentValues.put("impid", this.cardData.impId);
    localContentValues.put("itemid", this.cardData.itemId);
    if (this.cardData.headerInfo != null)
      localContentValues.put("cardName", this.cardData.headerInfo.cardName);
    UserActionReporter.reportDocWithAction(3014, null, this.cardData);
    ReportTracker.onEvent(getContext(), "showCard");
  }

  /**
   * The host and item must be set before binding, because bindCard and later clicks read both.
   */
  public void setItemData(NewsItem paramNewsItem, NewsListHost paramNewsListHost)
  {
    this.listCallback = paramNewsListHost;
    this.cardData = paramNewsItem;
    findViews();
    bindCard();
  }
}
