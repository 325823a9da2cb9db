/*
 * Shows a gallery of channel categories above a list of the channels in the highlighted category,
 * and lets the user open a channel or follow it. onCreate sends a ChannelCategoriesRequest, and
 * its answer comes through taskListener into onChannelListLoaded. That method fills groups once,
 * picks the highlighted index and caches each answered category's channels on its CategoryInfo.
 * Tapping another category swaps in that cached list or requests it. Both adapters read the shared
 * fields groups, channels and selectedGroupIndex, so each change to them is followed by
 * notifyDataSetChanged.
 */
package com.wellatro.news.ui.search;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CategoryInfo;
import unnamed.CategoryListResponse;
import unnamed.ChannelCacheUtils;
import unnamed.ChannelCategoriesRequest;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.DeleteChannelApi;
import unnamed.FlaggedKeyValueEvent;
import unnamed.FontScaleUtil;
import unnamed.NewsItem;
import unnamed.PrefsStore;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.ReportTracker;
import unnamed.ScreenUtil;
import unnamed.ThemeManager;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;

public class CategoryChannelListActivity extends HipuBaseAppCompatActivity implements SwipableVerticalLinearLayout.OnSwipingListener {
  /**
   * Category whose channels the list shows. It starts from the "categoryId" intent extra, takes
   * the response's selectedId when that extra is absent, and changes when another category is
   * tapped.
   */
  private String categoryId = null;

  /**
   * Categories shown in the gallery; set only by the first successful response and kept
   * afterwards.
   */
  private LinkedList<CategoryInfo> groups = null;
  /**
   * Channels of the highlighted category, read by channelAdapter; it is the same list object that
   * is cached on that CategoryInfo.
   */
  private LinkedList<ChannelInfo2> channels = null;
  private ChannelManager.ChannelResultListener bookListener; // ChannelManager holds it weakly: kept till the answer comes
  /**
   * Name of the last tapped channel, matched against FlaggedKeyValueEvent values to decide when
   * the rows must redraw.
   */
  private String selectedChannelTitle = null;

  /**
   * Row click: media channels open their share page in a web view and other channels open their
   * content list; both paths record the channel name first.
   */
  View.OnClickListener itemClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      NBSEventTraceEngine.onClickEventEnter(v, this);
      ChannelInfo2 ch = (ChannelInfo2) v.getTag();
      selectedChannelTitle = ch.name;
      if(ChannelInfo2.isMediaChannel(ch)){
        String url = ChannelCacheUtils.buildChannelShareUrl(ch);
        // With no share URL the click ends here, without the channel report below.
        if(TextUtils.isEmpty(url)){
          NBSEventTraceEngine.onClickEventExit();
          return;
        }
        HipuWebViewActivity.launchActivity(CategoryChannelListActivity.this, url, "transparent", null, null, null);
      }else{
        ContentListActivity.launch(CategoryChannelListActivity.this, ch, 1);
      }
      ReportTracker.clickChannel(CategoryChannelListActivity.this, "categoryChannelListView");
      NBSEventTraceEngine.onClickEventExit();
    }
  };

  /**
   * Single callback for every request this screen sends, routed by the concrete result type.
   */
  RequestCallback taskListener = new RequestCallback() {

    @Override
    public void onResponse(RequestResult TaskResult) {
      if (TaskResult instanceof ChannelCategoriesRequest) {
        onChannelListLoaded((ChannelCategoriesRequest) TaskResult);
      } else if(TaskResult instanceof DeleteChannelApi){
        onUnbookResult((DeleteChannelApi) TaskResult);
      }

    }

    @Override
    public void onCancel() {
    }
  };

  /**
   * Follow button click; it only acts on a channel not yet followed, so tapping an already
   * followed channel does nothing.
   */
  OnClickListener bookClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      NBSEventTraceEngine.onClickEventEnter(v, this);
      ChannelInfo2 info = (ChannelInfo2) v.getTag();
      TextView txt = (TextView)v;
      if (!info.booked) {
          // The model and the button are flipped before the server answers, so the row shows as
          // followed at once.
          info.booked = true;
          setBookButtonState(txt, true, ChannelInfo2.isMediaChannel(info));
          final boolean isWeMedia= ChannelInfo2.isMediaChannel(info);
          // The source code passed is 2 when the current group comes from "g90" and 3 otherwise.
          ChannelManager.getInstance().addChannelToGroup(currentGroupId, info, "category_list","g90".equals(currentGroupFromId)? 2:3, bookListener = new ChannelManager.ChannelResultListener() {
              @Override
              public void onChannelResult(int status, ChannelInfo2 channel) {

                  // Status 0 is success, above 699 a server error shown with its code, and
                  // anything else a generic failure; media channels get no success or failure
                  // toast.
                  if (status == 0) {
                      if(!isWeMedia){
                          ToastUtils.showToastRes(R.string.book_channel_suc_tip, true);
                      }
                  } else if(status > 699 ){
                      ToastUtils.showServerError(status);
                  }else {
                      if(!isWeMedia){
                          ToastUtils.showToastRes(R.string.create_channel_failed, false);
                      }
                  }
              }
          });

        // List positions double as array slots, so only positions from the first visible row up to
        // 4 are filled; with the list scrolled to position 6, the array stays empty.
        String [] srcIds =new String[5];
        if(channels != null && channels.size() > 0){
          int top =channelListView.getFirstVisiblePosition();
          for(int i =top;i<channels.size() && i<5;i++){
            srcIds[i] =channels.get(i).channelId;
          }
        }

        // The share prompt appears only when the "book_channel_share" preference is set; it
        // defaults to false.
        if(PrefsStore.getBoolean("book_channel_share",Boolean.valueOf(false))){
          ContentListActivity.shareToSocial(CategoryChannelListActivity.this, info.name, true);
        }

        // A NewsItem carrying only the current group ids gives the action report its group
        // context.
        NewsItem newsItem = new NewsItem();
        newsItem.groupId = currentGroupId;
        newsItem.groupFromId = currentGroupFromId;
        UserActionReporter.reportDocWord(pageEnumId, 0, info, newsItem, null, null, null);

        ReportTracker.reportEventPair(CategoryChannelListActivity.this, "createChannel", "actionSrc", pageTag);

      }
        NBSEventTraceEngine.onClickEventExit();
    }
  };

  /**
   * Draws the follow button in its followed or not-followed style; media channels use their own
   * icon and label in both states.
   */
  private void setBookButtonState(TextView txt, boolean isBooked, boolean isWeMedia){
    if (isBooked) {
      txt.setCompoundDrawablesWithIntrinsicBounds(isWeMedia? R.drawable.article_focus_h : R.drawable.rss_added, 0, 0, 0);
      txt.setText(isWeMedia? R.string.wemedia_booked : R.string.booked);
      txt.setTextColor(getResources().getColor(R.color.list_item_other_text));
      txt.setBackgroundResource(R.drawable.rss_button_added);
    } else {
      txt.setCompoundDrawablesWithIntrinsicBounds(isWeMedia? R.drawable.article_focus : R.drawable.rss_add, 0, 0, 0);
      txt.setText(isWeMedia? R.string.wemedia_book: R.string.book);
      txt.setTextColor(getResources().getColor(R.color.navi_tab_color_h));
      txt.setBackgroundResource(R.drawable.selector_rss_button_add);
    }
  }

  /**
   * Channel rows; each row and its follow button carry the ChannelInfo2 as tag, which both click
   * listeners read back.
   */
  BaseAdapter channelAdapter = new BaseAdapter() {
    @Override
    public Object getItem(int i) {
      return getChannel(i);
    }

    @Override
    public int getCount() {
      return channels == null ? 0 : channels.size();
    }

    public ChannelInfo2 getChannel(int index) {
      // Returns null past the end or before any list is loaded, though getCount keeps the list's
      // positions in range.
      return channels == null || index >= channels.size() ? null : channels.get(index);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
      if (null == convertView) {
        LayoutInflater factory = LayoutInflater.from(parent.getContext());
        convertView = factory.inflate(R.layout.search_result_item,
            parent, false);
      }
      ChannelInfo2 item = getChannel(i);
      convertView.setTag(item);
      // Tag and listener are set on every bind because a recycled view may still hold another
      // channel.
      convertView.setOnClickListener(itemClickListener);

      TextView txt = (TextView) convertView.findViewById(R.id.txtTitle);
      txt.setText(item.name);
      txt.setTextSize(FontScaleUtil.adjustForFontScale(14));

      txt = (TextView) convertView.findViewById(R.id.txtCount);
      // For media channels the follow word in the summary becomes the media follow word; the
      // change is written into the item itself, not only into the view.
      if(ChannelInfo2.isMediaChannel(item)){
        item.summary = item.summary.replace(getString(R.string.book), getString(R.string.wemedia_book));
      }

      txt.setText(item.summary);

      txt.setTextSize(FontScaleUtil.adjustForFontScale(11));

      View rssFlag = convertView.findViewById(R.id.rssFlag);
      // The rssFlag marker shows only for channels whose type is "source".
      if (item.type != null && item.type.equals("source")){
        rssFlag.setVisibility(View.VISIBLE);
        
      }else{
        rssFlag.setVisibility(View.GONE);
      }
      
      TextView btnBook = (TextView) convertView.findViewById(R.id.btnBook);
      btnBook.setOnClickListener(bookClickListener);
      btnBook.setTag(item);
      Boolean isWeMedia = ChannelInfo2.isMediaChannel(item);
      // Follow state is read from ChannelManager on each bind and copied into item.booked, which
      // the follow click checks.
      if(isChannelBooked(item)){
        setBookButtonState(btnBook, true, isWeMedia);
        item.booked = true;
      }else{
        setBookButtonState(btnBook, false, isWeMedia);
        item.booked = false;
      }
      return convertView;
    }
  };

  private boolean isChannelBooked(ChannelInfo2 info){
    return ChannelManager.getInstance().isChannelFollowed(info);
  }

  private Gallery groupGallery = null;
  private ListView channelListView = null;
  private SwipableVerticalLinearLayout swipeLayout = null;
  private ProgressBar progressBar = null;
  private View emptyTipView = null;
  private View placeholderView = null;
  private View dividerLine = null;

  /**
   * Position of the highlighted category in groups; the gallery adapter enlarges this entry and
   * group taps compare against it.
   */
  private int selectedGroupIndex = 0;

  ImageView backButton = null;

  /**
   * A flagged event whose value equals the last tapped channel's name redraws the rows, so the
   * follow buttons re-read their state from ChannelManager.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(IBaseEvent event) {
    if (event != null && event instanceof FlaggedKeyValueEvent) {
      if (((FlaggedKeyValueEvent) event).isFlag() && TextUtils.equals(((FlaggedKeyValueEvent) event).getValue(), selectedChannelTitle)) {
        channelAdapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // pageName and pageEnumId are assigned before super.onCreate so that the base class sees them.
    pageTag = "uiCategoryChnList";
    pageEnumId = 37;
    super.onCreate(savedInstanceState);
    ThemeManager tm = ThemeManager.getInstance();
    boolean isNight = tm.isNightMode();
    setContentView(R.layout.category_channel_list_layout);
    screenScale = ScreenUtil.getDensity();
    
    Intent intent = getIntent();
    categoryId = intent.getStringExtra("categoryId");
    
    // The first request carries the intent's category. With no extra it carries none, and the
    // server's selectedId picks the category.
    loadChannels(categoryId);
    
    groupGallery = (Gallery) findViewById(R.id.gallery);
    groupGallery.setAdapter(groupAdapter);
    groupGallery.setOnItemClickListener(groupClickListener);
    channelListView = (ListView) findViewById(R.id.listview);
    channelListView.setAdapter(channelAdapter);
    swipeLayout = (SwipableVerticalLinearLayout) findViewById(R.id.swipper);
    progressBar = (ProgressBar) findViewById(R.id.progressBar1);
    emptyTipView = findViewById(R.id.emptyTip);
    dividerLine = findViewById(R.id.dividerLine);
    backButton = (ImageView) findViewById(R.id.btnBack);
    backButton.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        finish();
        NBSEventTraceEngine.onClickEventExit();
      }
    });

    findViewById(R.id.txtSearch).setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        SearchChannelActivity.launchSearchActivity(CategoryChannelListActivity.this, null, "channel_add", null, null, false, 1, 1);//go to search activity
        ContentValues values = new ContentValues();
        values.put("actionSrc", "categoryChnList");
        values.put("groupId", currentGroupId);
        values.put("groupFromId", currentGroupFromId);
        ReportTracker.onEvent(v.getContext(), "triggleSearch");
        NBSEventTraceEngine.onClickEventExit();
      }
    });

    swipeLayout.setOnSwipingListener(this);

    // On tablets the highlighted category icon and title are drawn larger; groupAdapter.getView
    // reads these fields when gallery rows are bound.
    if (HipuApplication.getInstance().isPadScreen()) {
      groupIconSize = 100;
      groupTextSize = 20f;
    }
    ContentValues contentValues = new ContentValues();
    contentValues.put("groupFromId", currentGroupFromId);
    contentValues.put("groupId", currentGroupId);

    ReportTracker.onEvent(this, "PageCategoryChnList");
    // This registration is paired with the unregister in onDestroy; onEventMainThread runs only
    // while registered.
    EventBus.getDefault().register(this);
  }


  @Override
  protected int getToolbarLayoutId() {
    return R.layout.toolbar_search_line_with_back;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onBack(View view) {
    onBackPressed();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Closes with a slide-out-to-the-right animation; the swipe and the toolbar back both end up
    // here.
    overridePendingTransition(0, R.anim.slide_out_right);
  }

  /**
   * Category tap: an entry without a CategoryInfo tag, or the already highlighted entry, is
   * ignored.
   */
  OnItemClickListener groupClickListener = new OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

      NBSEventTraceEngine.onItemClickEnter(view, position, this);
      CategoryInfo card = (CategoryInfo) view.getTag();

      if(card == null){
        NBSEventTraceEngine.onItemClickExit();
        return;
      }
      if  (position == selectedGroupIndex) {
        NBSEventTraceEngine.onItemClickExit();
        return;
      }
      
      selectedGroupIndex = position;
      categoryId = card.id;
      // Uses the channel list cached on the CategoryInfo by an earlier response, so a revisited
      // category shows without a new request.
      channels = card.channels;

      channelAdapter.notifyDataSetChanged();

      // With nothing cached, the spinner shows and a request for this category goes out.
      // categoryId already holds card.id, so the answer is shown only if the user hasn't moved to
      // another category meanwhile; it is cached on its group either way.
      if(channels == null || channels.size()<1){
        progressBar.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.INVISIBLE);
        loadChannels(card.id);
      }
      
      
      // Redraws the gallery so the highlight follows selectedGroupIndex.
      groupAdapter.notifyDataSetChanged();
      NBSEventTraceEngine.onItemClickExit();
      
    }
  };
  
  /**
   * Density multiplier for the highlighted icon size and margin, replaced by
   * ScreenUtil.getDensity() in onCreate.
   */
  private float screenScale = ScreenUtil.getDefaultScale();
  /**
   * Highlighted icon side before scaling: at density 2, the default 70 gives 140 pixels and the
   * tablet value 100 gives 200.
   */
  private int groupIconSize = 70;
  private float groupTextSize = 14f;
  BaseAdapter groupAdapter = new BaseAdapter() {

    @Override
    public int getCount() {
      return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return groups == null || position >= groups.size() ? null : groups.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (null == convertView) {
        LayoutInflater factory = LayoutInflater.from(parent.getContext());

        // Night mode picks the night row layout only at inflation; a recycled view keeps the
        // layout it was created with.
        convertView = ThemeManager.getInstance().isNightMode() ? factory.inflate(R.layout.category_item_night,
            parent, false) : factory.inflate(R.layout.category_item,
            parent, false);
      }

      CategoryInfo group = groups.get(position);

      YdNetworkImageView imgView = (YdNetworkImageView) convertView
          .findViewById(R.id.img);
      TextView txtView = (TextView) convertView.findViewById(R.id.title);

      // Only the highlighted entry gets the enlarged icon, a 20-unit top margin, and the title
      // color and size; other entries keep their existing layout values.
      if (position == selectedGroupIndex) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView.getLayoutParams();
        params.width = (int)(groupIconSize*screenScale);
        params.height = params.width;
        params.setMargins(0, (int) (20*screenScale), 0, 0);
        imgView.setLayoutParams(params);
        
        if(ThemeManager.getInstance().isNightMode()){
          txtView.setTextColor(getResources().getColor(R.color.title_text_nt));
        }else{
          txtView.setTextColor(getResources().getColor(R.color.title_text));
        }
        txtView.setTextSize(groupTextSize);

      }
      
      imgView.setImageUrl(group.image, 3, true);
      txtView.setText(group.name);
      convertView.setTag(group);

      return convertView;
    }
  };

  /**
   * Number of extra requests allowed while no categories have arrived.
   */
  private int retryCount = 4;
  /**
   * Builds a categories request, narrowed to categoryId when one is given, registers it with the
   * activity's task list and sends it; the answer reaches onChannelListLoaded.
   */
  private void loadChannels(String categoryId){
    ChannelCategoriesRequest reg = new ChannelCategoriesRequest(taskListener);
    if(!TextUtils.isEmpty(categoryId)){
      reg.setSelectedCategory(categoryId);
    }
    addTaskToList(reg);
    reg.dispatch();

  }
  

  /**
   * Handles a categories answer for both the first load and later per-category loads.
   */
  private void onChannelListLoaded(ChannelCategoriesRequest task) {
    if (task.getRequestStatus().isSuccessful() && task.getApiResult().isSuccessful()) {
      progressBar.setVisibility(View.GONE);
      dividerLine.setVisibility(View.VISIBLE);
      CategoryListResponse response = task.getCategories();
      // A response without categories shows the empty tip and returns before the retry check
      // below.
      if(response == null || response.categories == null){
        emptyTipView.setVisibility(View.VISIBLE);
        return;  
      }
      emptyTipView.setVisibility(View.GONE);

      if (categoryId == null) {
        categoryId = response.selectedId;
      }
        
      // Groups are taken only from the first successful answer. The loop counts the entries before
      // the one whose id equals categoryId: for categories A, B, C and categoryId B,
      // selectedGroupIndex ends at 1.
      if(groups == null){
        groups = response.categories;
        for(CategoryInfo group : groups){
          if(group.id.equals(categoryId)){
            break;
          }
          selectedGroupIndex++;
        }
        
        groupAdapter.notifyDataSetChanged();
        groupGallery.setSelection(selectedGroupIndex);
      }
        
      if(response.channels != null){
        LinkedList<ChannelInfo2> channels = toChannelList(response.channels);
        // The list is shown only when the answer is for the current category; a late answer for a
        // category the user left is just cached below.
        if(categoryId == null || categoryId.equals(response.selectedId)){
          this.channels = channels;
          channelAdapter.notifyDataSetChanged();
        }
       
        // Stores the channels on the category named by selectedId, which a later group tap reuses.
        for(CategoryInfo group : groups){
          if(group.id.equals(response.selectedId)){
            group.channels = channels;
            break;
          }
        }
      }

    } else {
      progressBar.setVisibility(View.GONE);
    }
    // Runs after success and failure alike. While groups is still empty the request is sent again
    // and retryCount counts down 4, 3, 2, 1, 0, so the fifth failed answer in a row shows the
    // empty tip instead.
    if (groups == null || groups.size()<1) { 
      if (retryCount <= 0) {
        emptyTipView.setVisibility(View.VISIBLE);
      } else {
        retryCount--;
        loadChannels(categoryId);
      }
    }

  }

  /**
   * Returns the given list unchanged.
   */
  private LinkedList<ChannelInfo2> toChannelList(LinkedList<ChannelInfo2> chList) {
    return chList;
  }

  /**
   * Shows the unfollow toast only when both the request and the API succeeded and at least one
   * deleted channel id came back.
   */
  private void onUnbookResult(DeleteChannelApi task) {
    if (task.getRequestStatus().isSuccessful() && task.getApiResult().isSuccessful()) {

      String[] outChannels = task.getDeletedChannelIds();
      if (outChannels != null && outChannels.length > 0) {

        ToastUtils.showToastRes(R.string.unbook_channel_suc_tip, true);
      }

    }
  }

  /**
   * Swipe callbacks from SwipableVerticalLinearLayout: the previous-item swipe goes back, while
   * next-item and double click do nothing.
   */
  @Override
  public void showPreviousItem() {
    onBackPressed();
  }

  @Override
  public void showNextItem() {
  }

  @Override
  public void onDoubleClicked() {}

}
