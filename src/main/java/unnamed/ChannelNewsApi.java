/*
 * Builds and parses the news-list requests for a feed screen. One load method fills the shared
 * request with paging, path, method and cache settings, then calls addDefaultFields to set the
 * requested fields. Several loaders read one-shot values from the application and GlobalDataCache
 * singletons (deeplink doc, location switch, forced doc id, last request id) and clear them once
 * they are put, so each value goes out with a single request. parseResponse reads channel metadata
 * and the result array into NewsItems, filters them, and may insert a channel header card first.
 * onFinish then hands the api to a weakly held ChannelListener before the superclass finishes.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.wellatro.news.HipuApplication;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelNewsApi extends ApiRequest implements AccountApi.DnsResultSource
{
  /**
   * Callback run from onFinish with this api, so the caller can read its items and channel fields.
   */
  public static interface ChannelListener
  {
    public void onChannelLoaded(ChannelNewsApi api);
  }

  private JSONObject json = null;
  private final String TAG = ChannelNewsApi.class.getSimpleName();
  /**
   * Field names collected by addField; the array has room for 20, and each addDefaultFields call
   * appends 11.
   */
  public String[] fieldNames = new String[20];
  List<NewsItem> items = null;
  /**
   * Parsed from fresh_count, 0 when absent; callers may also overwrite it with setFreshCount.
   */
  int freshCount = 0;
  String apiPath = null;
  private int fieldCount = 0;
  private String bgColor;
  private String bgImage;
  private String bookCount;
  /**
   * Set only by loadChannel; parseResponse needs it non-null before it syncs the cached channel's
   * name and local flag.
   */
  private String channelId = null;
  private String channelImage;
  private String channelLogoUrl;
  private String channelName;
  private boolean channelFlag;
  private String channelType;
  private boolean channelUnshared;
  private String fromId;
  private WeakReference<ChannelListener> listener;
  private String logoImage;
  private String searchHint;
  private int totalCount = 0;
  private long lastRefreshTime = 0L;
  /**
   * The response's offset, or -1 when the key is absent or no response has been parsed.
   */
  private int offsetValue = -1;
  private String switchLocation = null;
  private String switchFromId = null;
  /**
   * Read by addHeaderChannel to decide whether a header is shown for a channel that has neither
   * ads nor a fromId.
   */
  public boolean showFakeChannel = false;
  private boolean rankerSearchFlag = false;
  private String searchWord = null;
  private boolean localChannel = false;
  /**
   * The cstart value of the most recent load call.
   */
  private int startIndex = 0;

  public ChannelNewsApi(RequestCallback callback)
  {
    super(callback);
    // Created with no path; every load method sets one with setPath.
    this.request = new BaseRequest(null);
  }

  public boolean isLocalChannel()
  {
    return this.localChannel;
  }

  public String getChannelName()
  {
    return this.channelName;
  }

  public String getChannelType()
  {
    return this.channelType;
  }

  public String getChannelImage()
  {
    return this.channelImage;
  }

  public String getChannelLogo()
  {
    return this.channelLogoUrl;
  }

  public boolean isChannelFlag()
  {
    return this.channelFlag;
  }

  public String getSearchHint()
  {
    return this.searchHint;
  }

  public String getLocation()
  {
    return this.switchLocation;
  }

  public String getSwitchFromId()
  {
    return this.switchFromId;
  }

  public String getLogoImage()
  {
    return this.logoImage;
  }

  public String getBgImage()
  {
    return this.bgImage;
  }

  public String getBgColor()
  {
    return this.bgColor;
  }

  public List<NewsItem> getItems()
  {
    return this.items;
  }

  public void setItems(List<NewsItem> items)
  {
    this.items = items;
  }

  public int getFreshCount()
  {
    return this.freshCount;
  }

  public void setFreshCount(int freshCount)
  {
    this.freshCount = freshCount;
  }

  public String getChannelId()
  {
    return this.channelId;
  }

  public int getStartIndex()
  {
    return this.startIndex;
  }

  /**
   * Empty or null strings are skipped rather than sent as blank parameters. wordId and
   * keyword are URL-encoded before being put, and keyword also becomes the channel name.
   */
  public void loadKeywordNews(String groupId, String groupFromId, String channelId, String docId, String wordId, String keyword, String wordType, int start, int end, boolean paramBoolean1, boolean paramBoolean2, boolean refresh, boolean rankerSearch, String ctype, boolean ctypeIsContentType, String actionSource)
  {
    this.startIndex = start;
    if (!TextUtils.isEmpty(groupId))
      this.request.putParam("group_id", groupId);
    if (!TextUtils.isEmpty(groupFromId))
      this.request.putParam("group_fromid", groupFromId);
    if (!TextUtils.isEmpty(wordId))
      this.request.putParam("word_id", URLEncoder.encode(wordId));
    if (!TextUtils.isEmpty(channelId))
      this.request.putParam("channel_id", channelId);
    if (!TextUtils.isEmpty(docId))
      this.request.putParam("docid", docId);
    // A null wordType defaults to token, and only the value tag also adds search=true.
    if (wordType != null)
      this.request.putParam("word_type", wordType);
    else
      this.request.putParam("word_type", "token");
    if (!TextUtils.isEmpty(keyword))
      this.request.putParam("display", URLEncoder.encode(keyword));
    this.request.putParam("cstart", start);
    this.request.putParam("cend", end);
    if ("tag".equals(wordType))
      this.request.putParam("search", true);
    // refresh is inverted on the wire: refresh=true sends 0 and false sends 1.
    this.request.putParam("refresh", refresh ? 0 : 1);
    if (!TextUtils.isEmpty(ctype))
      this.request.putParam("ctype", ctype);
    // Tells the server how to read ctype: card_type unless ctypeIsContentType is set, and this is
    // sent even when ctype itself was skipped.
    if (ctypeIsContentType)
      this.request.putParam("ctype_type", "content_type");
    else
      this.request.putParam("ctype_type", "card_type");
    if (!TextUtils.isEmpty(actionSource))
      this.request.putParam("action_source", actionSource);
    this.request.setPath("channel/news-list-for-keyword");
    this.request.setWithAdVersion(true);
    this.apiName = "news-list-for-keyword";
    this.apiPath = "channel/news-list-for-keyword";
    if (rankerSearch)
      this.request.putParam("ranker", "search");
    this.rankerSearchFlag = rankerSearch;
    // keyword stands as the channel name until a response carrying channel_name replaces it.
    this.channelName = keyword;
    this.request.setMethod("POST");
    this.request.setCacheable(true);
    this.cacheEnabled = true;
    addDefaultFields();
  }

  /**
   * Reuses loadChannel for items 0 to 30 with refresh=false, so refresh=1 is sent and start 0
   * consumes the last request id; only_meta is added afterwards.
   */
  public void loadChannelMetaOnly(String groupFromId, String channelId)
  {
    loadChannel(groupFromId, channelId, 0, 30, true, true, false, false);
    this.request.putParam("only_meta", true);
  }

  public void loadChannel(String groupFromId, String channelId, int start, int end, boolean paramBoolean1, boolean paramBoolean2, boolean refresh, boolean rankerSearch)
  {
    this.startIndex = start;
    if (!TextUtils.isEmpty(channelId))
      this.request.putParam("channel_id", channelId);
    if (!TextUtils.isEmpty(groupFromId))
      this.request.putParam("group_fromid", groupFromId);
    this.channelId = channelId;
    this.request.putParam("cstart", start);
    this.request.putParam("cend", end);
    this.request.putParam("infinite", "true");
    this.request.putParam("refresh", refresh ? 0 : 1);
    // The deeplink doc id is one-shot: it is sent with this request and cleared, so no later load
    // of any feed repeats it.
    if (!TextUtils.isEmpty(HipuApplication.getInstance().mDeeplinkDoc))
    {
      this.request.putParam("deepshare_docid", HipuApplication.getInstance().mDeeplinkDoc);
      HipuApplication.getInstance().mDeeplinkDoc = null;
    }
    // Both helpers read and clear shared application state, so each must run only once per load.
    applyLocationSwitch(this.request, channelId);
    applyForceDocId(this.request, channelId);
    this.request.setMethod("POST");
    this.request.setCacheable(true);
    this.cacheEnabled = true;
    this.request.setPath("channel/news-list-for-channel");
    this.request.setWithAdVersion(true);
    this.apiName = "news-list-for-channel";
    if (rankerSearch)
      this.request.putParam("ranker", "search");
    this.rankerSearchFlag = rankerSearch;
    this.apiPath = "channel/news-list-for-channel";
    addDefaultFields();
    // Only the first page (start 0) carries last_docid.
    if (start == 0)
      addLastDocId();
  }

  /**
   * Sends switch_local only when a location switch is pending for this exact channel, and clears
   * the pending state only then; a switch pending for another channel stays pending.
   */
  private void applyLocationSwitch(BaseRequest request, String channelId)
  {
    if ((HipuApplication.getInstance().mLocationSwitched) && (TextUtils.equals(channelId, HipuApplication.getInstance().mLastLocationSwitchedChannel)))
    {
      HipuApplication.getInstance().mLocationSwitched = false;
      HipuApplication.getInstance().mLastLocationSwitchedChannel = null;
      request.putParam("switch_local", true);
    }
  }

  /**
   * force_docid is sent only when the stored channel matches, but both stored values are cleared
   * in every case. Example: with mForceDocIdInChannelId "a", loading channel "b" sends nothing and
   * still clears both values.
   */
  private void applyForceDocId(BaseRequest request, String channelId)
  {
    if ((!TextUtils.isEmpty(HipuApplication.getInstance().mForceDocId)) && (TextUtils.equals(channelId, HipuApplication.getInstance().mForceDocIdInChannelId)))
      request.putParam("force_docid", HipuApplication.getInstance().mForceDocId);
    if (HipuApplication.getInstance().mForceDocId != null)
      HipuApplication.getInstance().mForceDocId = null;
    if (HipuApplication.getInstance().mForceDocIdInChannelId != null)
      HipuApplication.getInstance().mForceDocIdInChannelId = null;
  }

  /**
   * Unlike the channel and keyword loads, this sets no method, cache flag or ad version, so the
   * request keeps its defaults for those.
   */
  public void loadSourceNews(String groupFromId, String sourceName, int start, int end, boolean paramBoolean1, boolean paramBoolean2, boolean refresh)
  {
    if (!TextUtils.isEmpty(groupFromId))
      this.request.putParam("group_fromid", groupFromId);
    this.startIndex = start;
    // sourceName is encoded without a null check, so a null source fails here.
    this.request.putParam("source", URLEncoder.encode(sourceName));
    this.request.putParam("cstart", start);
    this.request.putParam("cend", end);
    this.request.setPath("channel/news-list-for-source");
    this.apiName = "news-list-for-source";
    this.request.putParam("refresh", refresh ? 0 : 1);
    this.apiPath = "channel/news-list-for-source";
    addDefaultFields();
  }

  /**
   * verticalId is put even when it is null or empty; like loadSourceNews, this leaves method and
   * caching at the request defaults.
   */
  public void loadVerticalNews(String groupFromId, String verticalId, int start, int end, boolean refresh)
  {
    this.startIndex = start;
    if (!TextUtils.isEmpty(groupFromId))
      this.request.putParam("group_fromid", groupFromId);
    this.request.putParam("interest_id", verticalId);
    this.request.putParam("cstart", start);
    this.request.putParam("cend", end);
    this.request.setPath("channel/news-list-for-vertical");
    this.apiName = "news-list-for-vertical";
    this.request.putParam("refresh", refresh ? 0 : 1);
    this.apiPath = "channel/news-list-for-vertical";
    addDefaultFields();
  }

  /**
   * push_refresh is not inverted: pushRefresh=true sends 1, while refresh=true sends refresh=0.
   */
  public void loadBestNews(String groupFromId, int start, int end, boolean paramBoolean1, boolean paramBoolean2, boolean refresh, boolean pushRefresh, String deepData)
  {
    this.startIndex = start;
    if (!TextUtils.isEmpty(groupFromId))
      this.request.putParam("group_fromid", groupFromId);
    this.request.putParam("cstart", start);
    this.request.putParam("cend", end);
    this.request.putParam("infinite", "true");
    this.request.setPath("channel/best-news");
    this.request.setWithAdVersion(true);
    this.apiName = "best-news";
    this.request.putParam("refresh", refresh ? 0 : 1);
    if (!TextUtils.isEmpty(deepData))
      this.request.putParam("deep_data", deepData);
    this.request.putParam("push_refresh", pushRefresh ? 1 : 0);
    if (!TextUtils.isEmpty(HipuApplication.getInstance().mDeeplinkDoc))
    {
      this.request.putParam("deepshare_docid", HipuApplication.getInstance().mDeeplinkDoc);
      HipuApplication.getInstance().mDeeplinkDoc = null;
    }
    // The cached account's collection count goes out with every best-news request.
    UserInfo account = GlobalDataCache.getInstance().getAccount();
    this.request.putParam("collection_num", account.getCollectionNum());
    // Logged only when LogUtils is at verbose level or lower.
    if (LogUtils.getLevel() <= Log.VERBOSE)
      Log.d("NewslistApi", String.valueOf(account.getCollectionNum()));
    this.apiPath = "channel/best-news";
    this.request.setMethod("POST");
    this.request.setCacheable(true);
    this.cacheEnabled = true;
    addDefaultFields();
    if (start == 0)
      addLastDocId();
  }

  /**
   * Takes no channel id or group; editor_hotnews=1 is added only when editorHotNews is set.
   */
  public void loadHotChannelNews(int start, int end, boolean paramBoolean1, boolean paramBoolean2, boolean refresh, boolean editorHotNews)
  {
    this.startIndex = start;
    this.request.putParam("cstart", start);
    this.request.putParam("cend", end);
    this.request.putParam("infinite", "true");
    if (!TextUtils.isEmpty(HipuApplication.getInstance().mDeeplinkDoc))
    {
      this.request.putParam("deepshare_docid", HipuApplication.getInstance().mDeeplinkDoc);
      HipuApplication.getInstance().mDeeplinkDoc = null;
    }
    if (editorHotNews)
      this.request.putParam("editor_hotnews", 1);
    this.request.setPath("channel/news-list-for-hot-channel");
    this.request.setWithAdVersion(true);
    this.apiName = "news-list-for-hot-channel";
    this.request.putParam("refresh", refresh ? 0 : 1);
    this.apiPath = "channel/news-list-for-hot-channel";
    addDefaultFields();
    if (start == 0)
      addLastDocId();
  }

  /**
   * Appends the 11 standard field names and stamps lastRefreshTime with the current wall-clock
   * time.
   */
  public void addDefaultFields()
  {
    addField("docid");
    addField("date");
    addField("image");
    addField("image_urls");
    addField("like");
    addField("source");
    addField("title");
    addField("url");
    addField("comment_count");
    addField("up");
    addField("down");
    this.lastRefreshTime = System.currentTimeMillis();
  }

  /**
   * Stores fieldName at index fieldCount, then rebuilds the whole value and overwrites the fields
   * parameter. Example: after docid and date the value is docid&fields=date, and a third call with
   * image gives docid&fields=date&fields=image. A 21st name throws ArrayIndexOutOfBoundsException.
   */
  public void addField(String fieldName)
  {
    this.fieldNames[this.fieldCount] = fieldName;
    this.fieldCount = (1 + this.fieldCount);
    // joins the names as "first&fields=second&fields=third..."
    StringBuilder builder = new StringBuilder();
    builder.append(this.fieldNames[0]);
    for (int i = 1; i < this.fieldCount; ++i)
    {
      builder.append("&");
      builder.append("fields=" + this.fieldNames[i]);
    }
    this.request.putParam("fields", builder.toString());
  }

  public int getOffset()
  {
    return this.offsetValue;
  }

  /**
   * Consumes GlobalDataCache.lastRequestId: it is cleared as it is put, so only one first-page
   * request sends it.
   */
  private void addLastDocId()
  {
    String lastRequestId = GlobalDataCache.getInstance().lastRequestId;
    if (!TextUtils.isEmpty(lastRequestId))
    {
      GlobalDataCache.getInstance().lastRequestId = null;
      this.request.putParam("last_docid", lastRequestId);
    }
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    // A null json leaves every field as it was, including items from an earlier parse.
    if (json != null)
    {
      this.json = json;
      try
      {
        this.bookCount = JsonHelper.getJsonString(json, "bookcount");
        this.totalCount = JsonHelper.getJsonInt(json, "total_count", 0);
        this.freshCount = JsonHelper.getJsonInt(json, "fresh_count", 0);
        // channel_name and channel_unshared replace the current values only when present, so a
        // name set by a keyword load survives a response without channel_name.
        if (json.has("channel_name"))
          this.channelName = JsonHelper.getJsonString(json, "channel_name");
        if (json.has("channel_unshared"))
          this.channelUnshared = json.optBoolean("channel_unshared");
        this.fromId = JsonHelper.getJsonString(json, "fromId");
        this.channelType = JsonHelper.getJsonString(json, "channel_type");
        this.channelImage = JsonHelper.getJsonString(json, "channel_image");
        this.searchHint = JsonHelper.getJsonString(json, "search_hint");
        this.bgImage = JsonHelper.getJsonString(json, "bg_image");
        this.bgColor = JsonHelper.getJsonString(json, "bg_color");
        this.offsetValue = json.optInt("offset", -1);
        // Adds a missing leading '#': a bg_color of ff3300 becomes #ff3300, while #ff3300 is kept
        // as is.
        if ((!TextUtils.isEmpty(this.bgColor)) && (!this.bgColor.startsWith("#")))
          this.bgColor = ("#" + this.bgColor);
        // Syncs the cached channel's name when the server renames it. localChannel is set whenever
        // the cached channel is of local type, renamed or not.
        if ((this.channelId != null) && (this.channelName != null))
        {
          ChannelInfo2 cachedChannel = GlobalDataCache.getInstance().getChannel(this.channelId, CommonBusinessModule.getInstance().deviceToken);
          if ((cachedChannel != null) && (!TextUtils.equals(cachedChannel.name, this.channelName)))
          {
            cachedChannel.name = this.channelName;
          }
          if ((cachedChannel != null) && ("local".equalsIgnoreCase(cachedChannel.type)))
            this.localChannel = true;
        }
        // switch_location is optional: when it is absent, the JSONException is ignored and
        // switchLocation and switchFromId keep their previous values.
        try
        {
          JSONObject switchJson = json.getJSONObject("switch_location");
          this.switchLocation = JsonHelper.getJsonString(switchJson, "location");
          this.switchFromId = JsonHelper.getJsonString(switchJson, "fromid");
        }
        catch (JSONException ignored)
        {
        }
        // A missing result key throws and lands in the catch below, which leaves an empty list.
        // When the blender switch is on and result is empty, the documents are taken from
        // blender_result instead.
        JSONArray results = json.getJSONArray("result");
        if ((FeatureSwitches.blenderEnabled) && ((results == null) || (results.length() == 0)))
          results = json.getJSONObject("blender_result").getJSONArray("documents");
        // items is replaced on every successful parse, not appended to.
        this.items = new ArrayList(50);
        for (int i = 0; i < results.length(); ++i)
        {
          JSONObject itemJson = results.optJSONObject(i);
          if (itemJson != null)
          {
            NewsItem item = DocumentParser.parse(itemJson);
            // Counted items with a count below 1 are dropped.
            if ((item != null) && ((item instanceof CountedNewsItem)) && (((CountedNewsItem)item).getCount() < 1))
              item = null;
            // An item is kept when it is an ad that the impression manager still reports as not
            // deleted, or when GlobalDataCache.isDocVisible accepts it; every other item is
            // dropped.
            if ((item != null) && (((item instanceof AdView)) && (AdImpressionManager.getInstance().isAdNotDeleted(((AdView)item).getAid())) || (GlobalDataCache.getInstance().isDocVisible(item))))
              this.items.add(item);
          }
        }
        // The header card is considered only when at least one item survived and the push token
        // differs from ChannelGroup.groupKeyY, ignoring case.
        if ((this.items.size() > 0) && (!ChannelGroup.groupKeyY.equalsIgnoreCase(CommonBusinessModule.getInstance().pushToken)))
          addHeaderChannel(json);
      }
      catch (JSONException e)
      {
        // On a parse failure callers get an empty list instead of null; channel fields set before
        // the failure remain.
        this.items = new ArrayList(5);
        e.printStackTrace();
        LogUtils.w(this.TAG, "parse get channel news list json result failed");
      }
    }
  }

  // puts a channel header card first unless the channel is special or already followed
  private void addHeaderChannel(JSONObject json)
  {
    // There are three cases. An ads block makes a type-62 card carrying the ad's logo values, and
    // a non-empty fromId makes a type-61 card. Otherwise a type-61 card is shown only if
    // showFakeChannel is set, and a missing channel image gets a fixed default.
    boolean showHeader = true;
    ChannelCardItem card = ChannelCardItem.fromJson(json);
    if (card.channelAds != null)
    {
      AdView ad = AdView.fromJson(card.channelAds);
      ad.payload = card.channelAds.optString("logo_image");
      // These are the only places where channelLogoUrl, logoImage and channelFlag are set, so
      // getChannelLogo, getLogoImage and isChannelFlag have values only after a response that has
      // channel ads.
      this.channelLogoUrl = ad.getImage();
      this.logoImage = ad.payload;
      this.channelFlag = ad.noFlag;
      card.channelInfo.logoUrl = this.channelLogoUrl;
      card.channelInfo.logoImage = this.logoImage;
      card.channelInfo.logoFlag = this.channelFlag;
      card.type = 62;
    }
    else if (!TextUtils.isEmpty(this.fromId))
    {
      card.type = 61;
    }
    else
    {
      showHeader = this.showFakeChannel;
      card.type = 61;
      if (TextUtils.isEmpty(this.channelImage))
        this.channelImage = "http://static.news.example/ios/channel_default.png";
    }
    if (showHeader)
    {
      card.docId = "fake_id";
      card.cType = "channel_subscribe";
      card.displayType = 68;
      card.channelInfo.name = this.channelName;
      card.channelInfo.fromId = this.fromId;
      card.channelInfo.switchFromId = this.fromId;
      card.channelInfo.unshared = this.channelUnshared;
      card.channelInfo.image = this.channelImage;
      card.channelInfo.type = this.channelType;
      card.channelInfo.bookCount = this.bookCount;
      card.channelInfo.bgImage = this.bgImage;
      card.channelInfo.bgColor = this.bgColor;
      // Even with showHeader true, the card is left out for the three fixed names checked by
      // isSpecialChannel and for a channel that ChannelManager reports as followed.
      if ((!isSpecialChannel(card.channelInfo)) && (!ChannelManager.getInstance().isChannelFollowed(card.channelInfo)))
        this.items.add(0, card);
    }
  }

  /**
   * Exact match against three fixed channel names; a null name matches none of them.
   */
  private boolean isSpecialChannel(ChannelInfo2 channel)
  {
    return (TextUtils.equals(channel.name, "一点号")) || (TextUtils.equals(channel.name, "推荐")) || (TextUtils.equals(channel.name, "要闻"));
  }

  @Override
  public void onFinish()
  {
    // A missing response is replaced by an ApiResponse built with -9999 and nulls, so the listener
    // and the superclass run with a non-null response.
    if (this.response == null)
      this.response = new ApiResponse(-9999, null, null, 0);
    // The listener is held weakly; if it has been collected, the callback is skipped without
    // notice.
    if (this.listener != null)
    {
      ChannelListener channelListener = this.listener.get();
      if (channelListener != null)
        channelListener.onChannelLoaded(this);
    }
    super.onFinish();
  }

  @Override
  protected int writeBody(OutputStream out)
  {
    // The body is the client info JSON. Pending app.refreshParameters are folded in and then
    // cleared, so only the next request carries them.
    HipuApplication app = HipuApplication.getInstance();
    String clientInfo;
    if (!TextUtils.isEmpty(app.refreshParameters))
    {
      clientInfo = app.getClientInfoJsonString(app.refreshParameters);
      app.refreshParameters = null;
    }
    else
    {
      clientInfo = app.getClientInfoJsonString();
    }
    return writeBytes(out, clientInfo.getBytes());
  }

  /**
   * A null listener is ignored and keeps any earlier one. Only a weak reference is held, so the
   * caller must keep the listener reachable itself for the callback to arrive.
   */
  public void setListener(ChannelListener listener)
  {
    if (listener != null)
      this.listener = new WeakReference(listener);
  }

  @Override
  public JSONObject getJson()
  {
    return this.json;
  }
}
