/*
 * Shows the header strip above a feed card and turns a tap on it into navigation plus usage
 * reports. setItemData stores the item and host, looks up the child views once, then bindCard
 * fills the background image, icon, name and title, sets their colors and sizes, and records in
 * subscribed whether the target channel is followed. onClick first routes by the card's cardType;
 * any type it does not handle itself falls to openCardTarget, which routes by the header's
 * targetType and reads subscribed and the host. onAttachedToWindow reports an impression. onClick
 * reads cardData without a null check, so setItemData must run before the header can be tapped.
 */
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
 * The instrumentation annotation pairs with the onClickEventEnter and onClickEventExit calls in
 * onClick, which must stay balanced on every return path.
 */
@NBSInstrumented
public class CommonHeaderCardView extends RelativeLayout implements View.OnClickListener
{
  private ImageView arrowsView;
  /**
   * Set by findViews so the child lookups and listener wiring happen once per view instance, even
   * when a recycled view is bound again.
   */
  public boolean initialized = false;
  /**
   * Host list that supplies the channel id, source type and adapter; it stays null until
   * setItemData runs.
   */
  private NewsListHost listCallback = null;
  private NewsItem cardData = null;
  private TextView titleView = null;
  private View dividerView = null;
  private TextView headerNameView = null;
  private YdNetworkImageView iconView = null;
  private TextView displayInfoView = null;
  /**
   * Written by bindCard only for linkable target types, and otherwise left at its previous value;
   * openCardTarget reads it to choose between the booked channel page and the plain content list.
   */
  boolean subscribed = false;
  /**
   * The clickable header row, which is the only child with a click listener; bindCard swaps its
   * background.
   */
  public View headerTitleLine = null;
  public YdNetworkImageView headerBgView = null;
  /**
   * Taken once in setupLayout, so bindCard uses the theme that was active when the view was built.
   */
  boolean nightMode = false;

  public CommonHeaderCardView(Context context)
  {
    // Chains to the two-argument constructor so the layout is inflated exactly once.
    this(context, null);
  }

  public CommonHeaderCardView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Inflating during construction puts the children in place before findViews looks them up.
    setupLayout(context);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public CommonHeaderCardView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    setupLayout(context);
  }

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
    // Only the header row is wired, so onClick treats a tap on any other view as a no-op.
    this.headerTitleLine.setOnClickListener(this);
    this.headerBgView = ((YdNetworkImageView)findViewById(R.id.header_bg));
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void bindCard()
  {
    // With no header info the method returns early and leaves whatever an earlier bind showed on a
    // recycled view.
    if ((this.cardData == null) || (this.cardData.headerInfo == null))
      return;
    // These card types get a pressed-state selector matched to the theme; every other type has its
    // row background cleared.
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
    String bgImageUrl = this.cardData.headerInfo.bgImageUrl;
    // A null or empty background URL hides the background image rather than leaving a stale one.
    if (TextUtils.isEmpty(bgImageUrl))
      this.headerBgView.setVisibility(View.GONE);
    else
    {
      this.headerBgView.setImageUrl(bgImageUrl, 0, false);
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
      ViewGroup.LayoutParams layoutParams;
      // Icons on the static host get a 24dp square and icons from other hosts a 28dp square; at
      // density 2.0 that is 48 versus 56 px, and at 1.5 the int cast gives 36 versus 42 px.
      if (this.cardData.headerInfo.iconUrl.startsWith("http://static.example"))
      {
        this.iconView.setImageUrl(this.cardData.headerInfo.iconUrl, 0, true);
        layoutParams = this.iconView.getLayoutParams();
        layoutParams.height = (layoutParams.width = (int)(24.0F * ScreenUtil.getDensity()));
        this.iconView.setLayoutParams(layoutParams);
      }
      else
      {
        // Audio list items use the four-argument overload, and every other item the three-argument
        // one.
        if ((this.cardData instanceof AudioListItem))
        {
      	  this.iconView.setImageUrl(this.cardData.headerInfo.iconUrl, 4, false, true);
        } else {
      	  this.iconView.setImageUrl(this.cardData.headerInfo.iconUrl, 4, false);
        }
        layoutParams = this.iconView.getLayoutParams();
        layoutParams.height = (layoutParams.width = (int)(28.0F * ScreenUtil.getDensity()));
        this.iconView.setLayoutParams(layoutParams);
      }
    }
    if (TextUtils.isEmpty(this.cardData.headerInfo.headerName))
      this.headerNameView.setVisibility(View.GONE);
    else
    {
      // A color is applied only when the item supplies one, so an item without one keeps the color
      // left by the previous item.
      if (!TextUtils.isEmpty(this.cardData.headerInfo.headerNameColor))
      {
        int headerNameColor = ColorUtils.parseColorSafe(this.cardData.headerInfo.headerNameColor);
        this.headerNameView.setTextColor(headerNameColor);
      }
      this.headerNameView.setVisibility(View.VISIBLE);
      this.headerNameView.setText(this.cardData.headerInfo.headerName);
      // The size comes from the app's list text size minus 3 (for example 18 becomes 15), passed
      // through unscaleFont and applied in sp.
      this.headerNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontScaleUtil.unscaleFont(HipuApplication.getInstance().getListTextSize() - 3.0F));
    }
    // The title and its divider are always shown or hidden together.
    if (TextUtils.isEmpty(this.cardData.headerInfo.title))
    {
      this.titleView.setVisibility(View.GONE);
      this.dividerView.setVisibility(View.GONE);
    }
    else
    {
      if (!TextUtils.isEmpty(this.cardData.headerInfo.titleColor))
      {
        int titleColor = ColorUtils.parseColorSafe(this.cardData.headerInfo.titleColor);
        this.titleView.setTextColor(titleColor);
      }
      this.titleView.setVisibility(View.VISIBLE);
      this.dividerView.setVisibility(View.VISIBLE);
      this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontScaleUtil.unscaleFont(HipuApplication.getInstance().getListTextSize() - 3.0F));
      this.titleView.setText(this.cardData.headerInfo.title);
    }
    // The arrow and extra info appear only for a non-empty target id with one of these five target
    // types; guessmore and anti-ambi-channel targets get no arrow, even though openCardTarget
    // handles them.
    if ((!TextUtils.isEmpty(this.cardData.headerInfo.targetId)) && ((TextUtils.equals(this.cardData.headerInfo.targetType, "channelId")) || (TextUtils.equals(this.cardData.headerInfo.targetType, "channel")) || (TextUtils.equals(this.cardData.headerInfo.targetType, "url")) || (TextUtils.equals(this.cardData.headerInfo.targetType, "vertical")) || (TextUtils.equals(this.cardData.headerInfo.targetType, "article"))))
    {
      this.displayInfoView.setVisibility(View.VISIBLE);
      this.arrowsView.setVisibility(View.VISIBLE);
      // A temporary channel carrying only the id and name, used for the follow check.
      ChannelInfo2 channel = new ChannelInfo2();
      channel.channelId = this.cardData.headerInfo.targetId;
      channel.name = this.cardData.headerInfo.targetName;
      if (ChannelManager.getInstance().isChannelFollowed(channel))
        subscribed = true;
      else
        subscribed = false;
    }
    else
    {
      // Clearing the background here also overrides the selector set above, so a qalist or baike
      // header with no linkable target shows no pressed state.
      this.displayInfoView.setVisibility(View.GONE);
      this.arrowsView.setVisibility(View.GONE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        this.headerTitleLine.setBackground(null);
      else
        this.headerTitleLine.setBackgroundColor(Color.parseColor("#00000000"));
    }
  }

  /**
   * Builds the report extras: an item id for the two list card types, and null for every other
   * type; callers skip their reports when the result is null.
   */
  private ContentValues getParams() {
    ContentValues params = null;
    if (("newslist".equals(this.cardData.cardType)) || ("governAffair_newslist".equals(this.cardData.cardType)))
    {
      params = new ContentValues();
      params.put("itemid", this.cardData.itemId);
    }
    return params;
  }

  /**
   * Handles a header tap for card types that onClick does not route itself, dispatching on the
   * header's target type.
   */
  private void openCardTarget()
  {
    // With no target id there is nothing to open, so no navigation and no report happen.
    if ((this.cardData == null) || (TextUtils.isEmpty(this.cardData.headerInfo.targetId)))
      return;
    Context context = getContext();
    // The page id stays 0 when the hosting context is not the app's base activity.
    int pageEnumId = 0;
    Context pageContext = getContext();
    if ((pageContext instanceof HipuBaseAppCompatActivity))
      pageEnumId = ((HipuBaseAppCompatActivity)pageContext).getPageEnumid();
    ContentValues params = getParams();
    String channelId;
    // For the government-affairs list, the host's current channel is looked up in the user's
    // channel data and its source id is added to the report extras; nothing is added when no
    // channel is found.
    if (("governAffair_newslist".equalsIgnoreCase(this.cardData.cardType)) && (this.listCallback != null))
    {
      channelId = this.listCallback.getChannelId();
      ChannelInfo2 channel = GlobalDataCache.getInstance().getUserData().getChannel(channelId, CommonBusinessModule.getInstance().deviceToken);
      if (channel != null)
        params.put("env_channel_id", channel.sourceId);
    }
    if ("article".equals(this.cardData.headerInfo.targetType))
    {
      Intent intent = new Intent(context, NewsActivity.class);
      intent.putExtra("docid", this.cardData.headerInfo.targetId);
      intent.putExtra("impid", this.cardData.impId);
      intent.putExtra("logmeta", this.cardData.logMeta);
      context.startActivity(intent);
      // Only the two list card types report the opened article, because getParams returns null for
      // all the others.
      if (params != null)
      {
        int sourceType = this.listCallback.getSourceType();
        UserActionReporter.reportDocPosition(pageEnumId, this.cardData, sourceType, params);
      }
      
    }
    else if (("channel".equals(this.cardData.headerInfo.targetType)) || ("channelId".equals(this.cardData.headerInfo.targetType)))
    {
      // sourceId is set to the same value as channelId, and the choice of page comes from the
      // subscribed flag computed in the last bind.
      ChannelInfo2 channel = new ChannelInfo2();
      channel.channelId = this.cardData.headerInfo.targetId;
      channel.sourceId = channel.channelId;
      channel.name = this.cardData.headerInfo.targetName;
      channel.source = this.cardData.headerInfo.targetSource;
      // A context that is not an Activity launches nothing, but the report below still runs.
      if ((context instanceof Activity))
        if (subscribed)
          BookedChannelContentActivity.launch((Activity)context, channel, 1);
        else
          ContentListActivity.launch((Activity)context, channel, 1);

      if (params != null)
      {
        UserActionReporter.reportSearchItemSource(pageEnumId, EntityMapper.getCardType(this.cardData), channel, this.cardData, null, null, params);
      }
      
    }
    else if ("url".equals(this.cardData.headerInfo.targetType))
    {
      // For url targets the target id is the address itself; the report entity is built in any
      // case but is sent only when extras exist.
      Intent intent = new Intent(context, HipuWebViewActivity.class);
      intent.putExtra("url", this.cardData.headerInfo.targetId);
      intent.putExtra("impid", this.cardData.impId);
      intent.putExtra("logmeta", this.cardData.logMeta);
      context.startActivity(intent);
      Entity entity = new Entity();
      entity.groupId = CommonBusinessModule.getInstance().deviceToken;
      entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
      entity.url = this.cardData.headerInfo.targetId;
      entity.actionId = "more";
      entity.pageId = this.cardData.pageId;
      if (params != null)
      {
        int cardType = EntityMapper.getCardType(this.cardData);
        UserActionReporter.reportEntityValues(pageEnumId, cardType, entity, params);
      }
      
    }
    else if ("anti-ambi-channel".equals(this.cardData.headerInfo.targetType))
    {
      // This target type opens nothing; it only refreshes the host's adapter, whichever of the two
      // adapter kinds it is.
      if ((this.listCallback.getAdapter() instanceof BaseAdapter))
        ((BaseAdapter)this.listCallback.getAdapter()).notifyDataSetChanged();
      else if ((this.listCallback.getAdapter() instanceof android.support.v7.widget.RecyclerView.Adapter))
        ((android.support.v7.widget.RecyclerView.Adapter)this.listCallback.getAdapter()).notifyDataSetChanged();
    }
    else if ("guessmore".equals(this.cardData.headerInfo.targetType))
    {
      // Opens the booked channel page with a fixed display name and source type 25, with refresh
      // disabled, then logs the guess-more click event.
      Intent intent = new Intent(context, BookedChannelContentActivity.class);
      intent.putExtra("channelid", this.cardData.headerInfo.targetId);
      intent.putExtra("channelname", "猜你喜欢");
      intent.putExtra("source_type", 25);
      intent.putExtra("can_refresh", false);
      context.startActivity(intent);
      ContentValues values = new ContentValues();
      if (!TextUtils.isEmpty(this.cardData.logMeta))
        values.put("logmeta", this.cardData.logMeta);
      if (!TextUtils.isEmpty(this.cardData.impId))
        values.put("impid", this.cardData.impId);
      values.put("itemid", this.cardData.itemId);
      ReportTracker.onEvent(getContext(), "clickGuessMore");
    }
  }

  /**
   * Runs from each constructor: it captures the theme, then inflates the header layout into this
   * view.
   */
  private void setupLayout(Context context)
  {
    this.nightMode = ThemeManager.getInstance().isNightMode();
    LayoutInflater.from(context).inflate(R.layout.card_news_item_common_header, this);
  }

  /**
   * Routes a header tap by cardType; every exit path, including the early returns, calls
   * onClickEventExit first.
   */
  public void onClick(View view)
  {
    String baikeUrl;
    NBSEventTraceEngine.onClickEventEnter(view, CommonHeaderCardView.this);
    if (view.getId() != R.id.headerTitleLine)
    	NBSEventTraceEngine.onClickEventExit();
    else {
      // The hot book list ignores the header target: it reports a click on a fixed channel,
      // flushes the reporter, and opens a content list built only from a URL; the context must be
      // an Activity for the cast to hold.
      if ("hot_book_list".equals(this.cardData.cardType))
      {
        new UserActionReporter.ActionSender(300).setChannelFromId("u32999").setChannelId("u32999").setCard(93).setPage(17).send();
        ActionReporter reporter = new ActionReporter(null);
        reporter.report(this.cardData, this.cardData.itemId, "ClickChannel", "u32999");
        reporter.flush();
        ChannelInfo2 channel = new ChannelInfo2();
        channel.url = "http://m.news.example/hybrid/app/novel";
        ContentListActivity.launch((Activity)getContext(), channel, 1, true);
      } else if ("itinerary".equals(this.cardData.cardType)) {
		  // Itinerary headers use the target id as a web address; the report is sent only when the
		  // context can supply a page id.
		  Intent intent = new Intent(getContext(), HipuWebViewActivity.class);
          intent.putExtra("url", this.cardData.headerInfo.targetId);
          getContext().startActivity(intent);
          if ("itinerary".equals(this.cardData.cardType)) {
        	  Context context = getContext();
        	  if (context != null && context instanceof PageEnumIdProvider) {
        		  PageEnumIdProvider provider = (PageEnumIdProvider)context;
        		  UserActionReporter.reportDocUrl701(provider.getPageEnumid(),42,this.cardData,CommonBusinessModule.getInstance().deviceToken,CommonBusinessModule.getInstance().pushToken,"title");
				}
          }
      } else if ("baike".equals(this.cardData.cardType)) {
    	  // Baike opens the item's own baike URL rather than the header target, and does nothing
    	  // when that URL is empty.
    	  baikeUrl = this.cardData.baikeUrl;
          if (TextUtils.isEmpty(baikeUrl)) {
            NBSEventTraceEngine.onClickEventExit();
            return;
          }
          String url = baikeUrl;
          if ((!url.regionMatches(true, 0, "http://", 0, 7)) && (!url.regionMatches(true, 0, "https://", 0, 8))) {
            url = "http://" + url;
          }
          try {
            // Because this starts from the application context, FLAG_ACTIVITY_NEW_TASK
            // is required. If no activity handles the intent, the click exits without reporting.
            Intent intent = new Intent(HipuApplication.getInstanceApplication().getApplicationContext(), HipuWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("impid", this.cardData.impId);
            intent.putExtra("logmeta", this.cardData.logMeta);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            HipuApplication.getInstanceApplication().getApplicationContext().startActivity(intent);
          } catch (ActivityNotFoundException e) {
            NBSEventTraceEngine.onClickEventExit();
            return;
          }
          ContentValues values = new ContentValues();
          if (!TextUtils.isEmpty(this.cardData.logMeta)) {
            values.put("logmeta", this.cardData.logMeta);
          }
          if (!TextUtils.isEmpty(this.cardData.impId)) {
            values.put("impid", this.cardData.impId);
          }
          // The doc-url report below needs a context that provides a page id; the click event is
          // logged either way.
          values.put("itemid", this.cardData.itemId);
          Context context = getContext();
          if ((context != null) && ((context instanceof PageEnumIdProvider))) {
            PageEnumIdProvider provider = (PageEnumIdProvider)context;
            CommonBusinessModule deviceTokenModule = CommonBusinessModule.getInstance();
            CommonBusinessModule pushTokenModule = CommonBusinessModule.getInstance();
            UserActionReporter.reportDocUrl701(provider.getPageEnumid(), 25, this.cardData, deviceTokenModule.deviceToken, pushTokenModule.pushToken, "title");
          }
          ReportTracker.onEvent(getContext(), "clickBaike");
      } else if ("qalist".equals(this.cardData.cardType)) {
        // The vertical name falls back to the header name when the item has none; the page opens
        // with source type 24.
        Intent intent = new Intent(getContext(), BookedChannelContentActivity.class);
        intent.putExtra("verticalId", this.cardData.headerInfo.targetId);
        if (!TextUtils.isEmpty(this.cardData.headerInfo.verticalName))
          intent.putExtra("verticalName", this.cardData.headerInfo.verticalName);
        else
          intent.putExtra("verticalName", this.cardData.headerInfo.headerName);
        intent.putExtra("source_type", 24);
        Context context = getContext();
        context.startActivity(intent);
        if ((context != null) && ((context instanceof PageEnumIdProvider))) {
          PageEnumIdProvider provider = (PageEnumIdProvider)context;
          CommonBusinessModule deviceTokenModule = CommonBusinessModule.getInstance();
          CommonBusinessModule pushTokenModule = CommonBusinessModule.getInstance();
          UserActionReporter.reportDocUrl701(provider.getPageEnumid(), 32, this.cardData, deviceTokenModule.deviceToken, pushTokenModule.pushToken, "title");
        }
      } else if (!this.cardData.cardType.equals("yesnoquestion")) {
		  if ("music_card".equals(this.cardData.cardType)) {
			  // Music cards react only to url targets with a non-empty id; any other target closes
			  // the trace and returns.
			  if (("url".equals(this.cardData.headerInfo.targetType)) && (!TextUtils.isEmpty(this.cardData.headerInfo.targetId))) {
				  HipuWebViewActivity.launchActivity(getContext(), this.cardData.headerInfo.targetId, "", null);	        	  
				  Context context = getContext();
				  if (context != null && (context instanceof PageEnumIdProvider)) {
					  PageEnumIdProvider provider = (PageEnumIdProvider)context;
					  CommonBusinessModule deviceTokenModule = CommonBusinessModule.getInstance();
					  CommonBusinessModule pushTokenModule = CommonBusinessModule.getInstance();
					  UserActionReporter.reportDocUrl701(provider.getPageEnumid(), 48, this.cardData, deviceTokenModule.deviceToken, pushTokenModule.pushToken, "title");
				  }
				  ContentValues values = new ContentValues();
				  values.put("pos","header");
				  ReportTracker.onEvent(getContext(), "clickMusicCard");
			  } else {
				  NBSEventTraceEngine.onClickEventExit();
				  return;
			  }
		  } else if("audiolist".equals(this.cardData.cardType)) {
			int route = 1;
			ChannelInfo2 channel = new ChannelInfo2();
			channel.channelId = this.cardData.headerInfo.targetId;
			channel.sourceId = channel.channelId;
			channel.name = this.cardData.headerInfo.targetName;
			// The follow check and the channel lookup below together decide whether the existing
			// channel can be opened directly.
			boolean followed = ChannelManager.getInstance().isChannelFollowed(channel);
			Context context = getContext();
			boolean isNaviBarActivity = false;
			if (context instanceof NavibarHomeActivity) {
				isNaviBarActivity = true;
			}
			String targetId = null;
			// A missing user channel record, or a null anywhere along the lookup chain, leaves
			// targetId null, which forces the "not followed" part of the route.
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
			route = (isNaviBarActivity ? 0:2) + ((followed && !TextUtils.isEmpty(targetId))?0:1);
			if (route == 0) {
				NavibarHomeActivity.launchToChannel(((Activity) context), targetId, false);
				// Both reports cast the context to PageEnumIdProvider, so an audio list card's
				// host must implement it.
				UserActionReporter.reportSearchItemSource(((PageEnumIdProvider)context).getPageEnumid(),76,GlobalDataCache.getInstance().getUserData().getChannel(cardData.headerInfo.targetId,CommonBusinessModule.getInstance().deviceToken), cardData, null, null, null);
			} else {
				ChannelInfo2 targetChannel = new ChannelInfo2();
				targetChannel.channelId = cardData.headerInfo.targetId;
				targetChannel.sourceId = targetChannel.channelId;
				targetChannel.name = cardData.headerInfo.targetName;
				targetChannel.source = cardData.headerInfo.targetSource;
				if ((context instanceof Activity)) {
					if (route == 2) {
						BookedChannelContentActivity.launch((Activity) context, targetChannel, 1);
					} else {
						ContentListActivity.launch((Activity) context, targetChannel, 1);
					}
				}
				UserActionReporter.reportSearchItemSource(((PageEnumIdProvider)context).getPageEnumid(),76,targetChannel, cardData, null, null, null);
			}
		} else {
			// Every remaining card type is routed by its header target type.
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
    // No impression is reported before the first setItemData.
    if (this.cardData == null)
      return;
    ContentValues values = new ContentValues();
    if (!TextUtils.isEmpty(this.cardData.logMeta))
      values.put("logmeta", this.cardData.logMeta);
    if (!TextUtils.isEmpty(this.cardData.impId))
      values.put("impid", this.cardData.impId);
    values.put("itemid", this.cardData.itemId);
    if (this.cardData.headerInfo != null)
      values.put("cardName", this.cardData.headerInfo.cardName);
    UserActionReporter.reportDocWithAction(3014, null, this.cardData);
    ReportTracker.onEvent(getContext(), "showCard");
  }

  /**
   * Stores the host and item, then finds the views and binds them; the order matters because
   * bindCard uses the views that findViews sets.
   */
  public void setItemData(NewsItem item, NewsListHost host)
  {
    this.listCallback = host;
    this.cardData = item;
    findViews();
    bindCard();
  }
}
