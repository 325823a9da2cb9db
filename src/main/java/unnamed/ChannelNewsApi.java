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

/**
 * Builds the parameters for one of several news-list endpoints and parses the shared response
 * shape into a list of NewsItem plus channel metadata for the header card.
 */
public class ChannelNewsApi extends ApiRequest implements AccountApi.DnsResultSource
{
  public static interface ChannelListener
  {
    public void onChannelLoaded(ChannelNewsApi paramChannelNewsApi);
  }

  private JSONObject json = null;
  private final String TAG = ChannelNewsApi.class.getSimpleName();
  /**
   * Holds at most 20 field names; addField writes without a bound check, so a 21st call throws
   * ArrayIndexOutOfBoundsException. Each load method adds 11, so only one load call per instance
   * fits.
   */
  public String[] fieldNames = new String[20];
  List<NewsItem> items = null;
  int freshCount = 0;
  String apiPath = null;
  private int fieldCount = 0;
  private String bgColor;
  private String bgImage;
  private String bookCount;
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
   * Stays -1 until a response is parsed, and parsing also falls back to -1 when "offset" is
   * absent.
   */
  private int offsetValue = -1;
  private String switchLocation = null;
  private String switchFromId = null;
  public boolean showFakeChannel = false;
  private boolean rankerSearchFlag = false;
  private String searchWord = null;
  private boolean localChannel = false;
  private int startIndex = 0;

  public ChannelNewsApi(RequestCallback paramRequestCallback)
  {
    super(paramRequestCallback);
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

  public void setItems(List<NewsItem> paramList)
  {
    this.items = paramList;
  }

  public int getFreshCount()
  {
    return this.freshCount;
  }

  public void setFreshCount(int paramInt)
  {
    this.freshCount = paramInt;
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
   * Empty or null strings are skipped rather than sent as blank parameters. paramString5 and
   * paramString6 are URL-encoded before being put, and paramString6 also becomes the channel name.
   */
  public void loadKeywordNews(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, int paramInt1, int paramInt2, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, String paramString8, boolean paramBoolean5, String paramString9)
  {
    this.startIndex = paramInt1;
    if (!TextUtils.isEmpty(paramString1))
      this.request.putParam("group_id", paramString1);
    if (!TextUtils.isEmpty(paramString2))
      this.request.putParam("group_fromid", paramString2);
    if (!TextUtils.isEmpty(paramString5))
      this.request.putParam("word_id", URLEncoder.encode(paramString5));
    if (!TextUtils.isEmpty(paramString3))
      this.request.putParam("channel_id", paramString3);
    if (!TextUtils.isEmpty(paramString4))
      this.request.putParam("docid", paramString4);
    // A null word type defaults to "token"; an empty string is sent as is, unlike the other
    // parameters.
    if (paramString7 != null)
      this.request.putParam("word_type", paramString7);
    else
      this.request.putParam("word_type", "token");
    if (!TextUtils.isEmpty(paramString6))
      this.request.putParam("display", URLEncoder.encode(paramString6));
    this.request.putParam("cstart", paramInt1);
    this.request.putParam("cend", paramInt2);
    // Only the "tag" word type turns on the extra search flag.
    if ("tag".equals(paramString7))
      this.request.putParam("search", true);
    // The flag is inverted on the wire: passing true sends refresh=0 and false sends refresh=1.
    this.request.putParam("refresh", paramBoolean3 ? 0 : 1);
    if (!TextUtils.isEmpty(paramString8))
      this.request.putParam("ctype", paramString8);
    if (paramBoolean5)
      this.request.putParam("ctype_type", "content_type");
    else
      this.request.putParam("ctype_type", "card_type");
    if (!TextUtils.isEmpty(paramString9))
      this.request.putParam("action_source", paramString9);
    this.request.setPath("channel/news-list-for-keyword");
    this.request.setWithAdVersion(true);
    this.apiName = "news-list-for-keyword";
    this.apiPath = "channel/news-list-for-keyword";
    if (paramBoolean4)
      this.request.putParam("ranker", "search");
    this.rankerSearchFlag = paramBoolean4;
    this.channelName = paramString6;
    this.request.setMethod("POST");
    this.request.setCacheable(true);
    this.cacheEnabled = true;
    addDefaultFields();
  }

  /**
   * Runs a normal first-page load for items 0 to 30, then adds only_meta on top. That parameter
   * must come after loadChannel, which builds the rest of the request.
   */
  public void loadChannelMetaOnly(String paramString1, String paramString2)
  {
    loadChannel(paramString1, paramString2, 0, 30, true, true, false, false);
    this.request.putParam("only_meta", true);
  }

  public void loadChannel(String paramString1, String paramString2, int paramInt1, int paramInt2, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4)
  {
    this.startIndex = paramInt1;
    if (!TextUtils.isEmpty(paramString2))
      this.request.putParam("channel_id", paramString2);
    if (!TextUtils.isEmpty(paramString1))
      this.request.putParam("group_fromid", paramString1);
    this.channelId = paramString2;
    this.request.putParam("cstart", paramInt1);
    this.request.putParam("cend", paramInt2);
    this.request.putParam("infinite", "true");
    this.request.putParam("refresh", paramBoolean3 ? 0 : 1);
    // The deep-link doc id is global and single-use: it is cleared once attached, so only the next
    // first-matching request carries it.
    if (!TextUtils.isEmpty(HipuApplication.getInstance().mDeeplinkDoc))
    {
      this.request.putParam("deepshare_docid", HipuApplication.getInstance().mDeeplinkDoc);
      HipuApplication.getInstance().mDeeplinkDoc = null;
    }
    // Both helpers read and clear global one-shot state, so calling them again for the same load
    // would drop it.
    applyLocationSwitch(this.request, paramString2);
    applyForceDocId(this.request, paramString2);
    this.request.setMethod("POST");
    this.request.setCacheable(true);
    this.cacheEnabled = true;
    this.request.setPath("channel/news-list-for-channel");
    this.request.setWithAdVersion(true);
    this.apiName = "news-list-for-channel";
    if (paramBoolean4)
      this.request.putParam("ranker", "search");
    this.rankerSearchFlag = paramBoolean4;
    this.apiPath = "channel/news-list-for-channel";
    addDefaultFields();
    // last_docid is sent only on the first page (cstart 0), and addLastDocId consumes the cached
    // id.
    if (paramInt1 == 0)
      addLastDocId();
  }

  /**
   * Sends switch_local once, only when a location switch is pending for this exact channel, then
   * clears the pending state.
   */
  private void applyLocationSwitch(BaseRequest paramBaseRequest, String paramString)
  {
    if ((HipuApplication.getInstance().mLocationSwitched) && (TextUtils.equals(paramString, HipuApplication.getInstance().mLastLocationSwitchedChannel)))
    {
      HipuApplication.getInstance().mLocationSwitched = false;
      HipuApplication.getInstance().mLastLocationSwitchedChannel = null;
      paramBaseRequest.putParam("switch_local", true);
    }
  }

  /**
   * force_docid is attached only when the target channel matches. Both global values are cleared
   * either way, so a pending forced doc for another channel is dropped too.
   */
  private void applyForceDocId(BaseRequest paramBaseRequest, String paramString)
  {
    if ((!TextUtils.isEmpty(HipuApplication.getInstance().mForceDocId)) && (TextUtils.equals(paramString, HipuApplication.getInstance().mForceDocIdInChannelId)))
      paramBaseRequest.putParam("force_docid", HipuApplication.getInstance().mForceDocId);
    if (HipuApplication.getInstance().mForceDocId != null)
      HipuApplication.getInstance().mForceDocId = null;
    if (HipuApplication.getInstance().mForceDocIdInChannelId != null)
      HipuApplication.getInstance().mForceDocIdInChannelId = null;
  }

  public void loadSourceNews(String paramString1, String paramString2, int paramInt1, int paramInt2, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
  {
    if (!TextUtils.isEmpty(paramString1))
      this.request.putParam("group_fromid", paramString1);
    this.startIndex = paramInt1;
    // paramString2 is encoded without a null check, so a null source fails here.
    this.request.putParam("source", URLEncoder.encode(paramString2));
    this.request.putParam("cstart", paramInt1);
    this.request.putParam("cend", paramInt2);
    this.request.setPath("channel/news-list-for-source");
    this.apiName = "news-list-for-source";
    this.request.putParam("refresh", paramBoolean3 ? 0 : 1);
    this.apiPath = "channel/news-list-for-source";
    addDefaultFields();
  }

  public void loadVerticalNews(String paramString1, String paramString2, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    this.startIndex = paramInt1;
    if (!TextUtils.isEmpty(paramString1))
      this.request.putParam("group_fromid", paramString1);
    this.request.putParam("interest_id", paramString2);
    this.request.putParam("cstart", paramInt1);
    this.request.putParam("cend", paramInt2);
    this.request.setPath("channel/news-list-for-vertical");
    this.apiName = "news-list-for-vertical";
    this.request.putParam("refresh", paramBoolean ? 0 : 1);
    this.apiPath = "channel/news-list-for-vertical";
    addDefaultFields();
  }

  public void loadBestNews(String paramString1, int paramInt1, int paramInt2, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, String paramString2)
  {
    this.startIndex = paramInt1;
    if (!TextUtils.isEmpty(paramString1))
      this.request.putParam("group_fromid", paramString1);
    this.request.putParam("cstart", paramInt1);
    this.request.putParam("cend", paramInt2);
    this.request.putParam("infinite", "true");
    this.request.setPath("channel/best-news");
    this.request.setWithAdVersion(true);
    this.apiName = "best-news";
    this.request.putParam("refresh", paramBoolean3 ? 0 : 1);
    if (!TextUtils.isEmpty(paramString2))
      this.request.putParam("deep_data", paramString2);
    this.request.putParam("push_refresh", paramBoolean4 ? 1 : 0);
    if (!TextUtils.isEmpty(HipuApplication.getInstance().mDeeplinkDoc))
    {
      this.request.putParam("deepshare_docid", HipuApplication.getInstance().mDeeplinkDoc);
      HipuApplication.getInstance().mDeeplinkDoc = null;
    }
    // Assumes an account is cached; a null UserInfo would throw here.
    UserInfo localUserInfo = GlobalDataCache.getInstance().getAccount();
    this.request.putParam("collection_num", localUserInfo.getCollectionNum());
    if (LogUtils.getLevel() <= Log.VERBOSE)
      Log.d("NewslistApi", String.valueOf(localUserInfo.getCollectionNum()));
    this.apiPath = "channel/best-news";
    this.request.setMethod("POST");
    this.request.setCacheable(true);
    this.cacheEnabled = true;
    addDefaultFields();
    if (paramInt1 == 0)
      addLastDocId();
  }

  public void loadHotChannelNews(int paramInt1, int paramInt2, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4)
  {
    this.startIndex = paramInt1;
    this.request.putParam("cstart", paramInt1);
    this.request.putParam("cend", paramInt2);
    this.request.putParam("infinite", "true");
    if (!TextUtils.isEmpty(HipuApplication.getInstance().mDeeplinkDoc))
    {
      this.request.putParam("deepshare_docid", HipuApplication.getInstance().mDeeplinkDoc);
      HipuApplication.getInstance().mDeeplinkDoc = null;
    }
    if (paramBoolean4)
      this.request.putParam("editor_hotnews", 1);
    this.request.setPath("channel/news-list-for-hot-channel");
    this.request.setWithAdVersion(true);
    this.apiName = "news-list-for-hot-channel";
    this.request.putParam("refresh", paramBoolean3 ? 0 : 1);
    this.apiPath = "channel/news-list-for-hot-channel";
    addDefaultFields();
    if (paramInt1 == 0)
      addLastDocId();
  }

  /**
   * Appends the 11 standard fields and stamps the refresh time. Every call adds 11 more entries to
   * the shared fieldNames array.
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
   * Rewrites the whole "fields" parameter after each addition, so the request always holds the
   * full joined list. With docid then date it reads "docid&fields=date".
   */
  public void addField(String paramString)
  {
    this.fieldNames[this.fieldCount] = paramString;
    this.fieldCount = (1 + this.fieldCount);
    // joins the names as "first&fields=second&fields=third..."
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.fieldNames[0]);
    for (int i = 1; i < this.fieldCount; ++i)
    {
      localStringBuilder.append("&");
      localStringBuilder.append("fields=" + this.fieldNames[i]);
    }
    this.request.putParam("fields", localStringBuilder.toString());
  }

  public int getOffset()
  {
    return this.offsetValue;
  }

  /**
   * The request id is consumed: it is cleared so it is sent with one request only.
   */
  private void addLastDocId()
  {
    String str = GlobalDataCache.getInstance().lastRequestId;
    if (!TextUtils.isEmpty(str))
    {
      GlobalDataCache.getInstance().lastRequestId = null;
      this.request.putParam("last_docid", str);
    }
  }

  /**
   * A null response leaves every field unchanged, including items, which can then still be null.
   */
  @Override
  protected void parseResponse(JSONObject paramJSONObject)
  {
    if (paramJSONObject != null)
    {
      this.json = paramJSONObject;
      try
      {
        this.bookCount = JsonHelper.getJsonString(paramJSONObject, "bookcount");
        this.totalCount = JsonHelper.getJsonInt(paramJSONObject, "total_count", 0);
        this.freshCount = JsonHelper.getJsonInt(paramJSONObject, "fresh_count", 0);
        if (paramJSONObject.has("channel_name"))
          this.channelName = JsonHelper.getJsonString(paramJSONObject, "channel_name");
        if (paramJSONObject.has("channel_unshared"))
          this.channelUnshared = paramJSONObject.optBoolean("channel_unshared");
        this.fromId = JsonHelper.getJsonString(paramJSONObject, "fromId");
        this.channelType = JsonHelper.getJsonString(paramJSONObject, "channel_type");
        this.channelImage = JsonHelper.getJsonString(paramJSONObject, "channel_image");
        this.searchHint = JsonHelper.getJsonString(paramJSONObject, "search_hint");
        this.bgImage = JsonHelper.getJsonString(paramJSONObject, "bg_image");
        this.bgColor = JsonHelper.getJsonString(paramJSONObject, "bg_color");
        // A missing offset becomes -1, the same as never parsed.
        this.offsetValue = paramJSONObject.optInt("offset", -1);
        // Normalises the colour to start with "#", so "ff0000" becomes "#ff0000"; empty values are
        // left alone.
        if ((!TextUtils.isEmpty(this.bgColor)) && (!this.bgColor.startsWith("#")))
          this.bgColor = ("#" + this.bgColor);
        // Syncs the cached channel's name when the server renames it. localChannel is set whenever
        // the cached channel is of local type, renamed or not.
        if ((this.channelId != null) && (this.channelName != null))
        {
          ChannelInfo2 localChannelInfo2 = GlobalDataCache.getInstance().getChannel(this.channelId, CommonBusinessModule.getInstance().deviceToken);
          if ((localChannelInfo2 != null) && (!TextUtils.equals(localChannelInfo2.name, this.channelName)))
          {
            localChannelInfo2.name = this.channelName;
          }
          if ((localChannelInfo2 != null) && ("local".equalsIgnoreCase(localChannelInfo2.type)))
            this.localChannel = true;
        }
        // switch_location is optional; its absence is swallowed and leaves the earlier values
        // unchanged.
        try
        {
          JSONObject localJSONObject = paramJSONObject.getJSONObject("switch_location");
          this.switchLocation = JsonHelper.getJsonString(localJSONObject, "location");
          this.switchFromId = JsonHelper.getJsonString(localJSONObject, "fromid");
        }
        catch (JSONException localJSONException)
        {
        }
        // A missing "result" throws into the outer catch, which yields an empty list. An empty
        // result falls back to blender documents only when the blender is enabled.
        JSONArray localJSONArray = paramJSONObject.getJSONArray("result");
        if ((FeatureSwitches.blenderEnabled) && ((localJSONArray == null) || (localJSONArray.length() == 0)))
          localJSONArray = paramJSONObject.getJSONObject("blender_result").getJSONArray("documents");
        this.items = new ArrayList(50);
        for (int i = 0; i < localJSONArray.length(); ++i)
        {
          JSONObject localJSONObject1 = localJSONArray.optJSONObject(i);
          if (localJSONObject1 != null)
          {
            NewsItem localNewsItem = DocumentParser.parse(localJSONObject1);
            // Counted items with a count below 1 are dropped.
            if ((localNewsItem != null) && ((localNewsItem instanceof CountedNewsItem)) && (((CountedNewsItem)localNewsItem).getCount() < 1))
              localNewsItem = null;
            // Keeps an ad whose id is not deleted, or any item the cache reports as visible.
            if ((localNewsItem != null) && (((localNewsItem instanceof AdView)) && (AdImpressionManager.getInstance().isAdNotDeleted(((AdView)localNewsItem).getAid())) || (GlobalDataCache.getInstance().isDocVisible(localNewsItem))))
              this.items.add(localNewsItem);
          }
        }
        // The header card is added only when there is at least one item and the push token differs
        // from the group key.
        if ((this.items.size() > 0) && (!ChannelGroup.groupKeyY.equalsIgnoreCase(CommonBusinessModule.getInstance().pushToken)))
          addHeaderChannel(paramJSONObject);
      }
      catch (JSONException localJSONException1)
      {
        // Parsing failure leaves an empty, non-null list, so callers can iterate.
        this.items = new ArrayList(5);
        localJSONException1.printStackTrace();
        LogUtils.w(this.TAG, "parse get channel news list json result failed");
      }
    }
  }

  // puts a channel header card first unless the channel is special or already followed
  private void addHeaderChannel(JSONObject paramJSONObject)
  {
    // Ad-backed and fromId headers are always built; with neither, the header is built only if
    // showFakeChannel is set, and it gets a default image.
    boolean bool = true;
    ChannelCardItem localChannelCardItem = ChannelCardItem.fromJson(paramJSONObject);
    if (localChannelCardItem.channelAds != null)
    {
      AdView localAdvertisementCard = AdView.fromJson(localChannelCardItem.channelAds);
      localAdvertisementCard.payload = localChannelCardItem.channelAds.optString("logo_image");
      this.channelLogoUrl = localAdvertisementCard.getImage();
      this.logoImage = localAdvertisementCard.payload;
      this.channelFlag = localAdvertisementCard.noFlag;
      localChannelCardItem.channelInfo.logoUrl = this.channelLogoUrl;
      localChannelCardItem.channelInfo.logoImage = this.logoImage;
      localChannelCardItem.channelInfo.logoFlag = this.channelFlag;
      // Card type 62 marks the ad-backed header, 61 the plain one.
      localChannelCardItem.type = 62;
    }
    else if (!TextUtils.isEmpty(this.fromId))
    {
      localChannelCardItem.type = 61;
    }
    else
    {
      bool = this.showFakeChannel;
      localChannelCardItem.type = 61;
      if (TextUtils.isEmpty(this.channelImage))
        this.channelImage = "http://static.news.example/ios/channel_default.png";
    }
    if (bool)
    {
      localChannelCardItem.docId = "fake_id";
      localChannelCardItem.cType = "channel_subscribe";
      localChannelCardItem.displayType = 68;
      localChannelCardItem.channelInfo.name = this.channelName;
      localChannelCardItem.channelInfo.fromId = this.fromId;
      localChannelCardItem.channelInfo.switchFromId = this.fromId;
      localChannelCardItem.channelInfo.unshared = this.channelUnshared;
      localChannelCardItem.channelInfo.image = this.channelImage;
      localChannelCardItem.channelInfo.type = this.channelType;
      localChannelCardItem.channelInfo.bookCount = this.bookCount;
      localChannelCardItem.channelInfo.bgImage = this.bgImage;
      localChannelCardItem.channelInfo.bgColor = this.bgColor;
      // Inserted at index 0 so the header comes before the news items.
      if ((!isSpecialChannel(localChannelCardItem.channelInfo)) && (!ChannelManager.getInstance().isChannelFollowed(localChannelCardItem.channelInfo)))
        this.items.add(0, localChannelCardItem);
    }
  }

  private boolean isSpecialChannel(ChannelInfo2 paramChannelInfo2)
  {
    return (TextUtils.equals(paramChannelInfo2.name, "一点号")) || (TextUtils.equals(paramChannelInfo2.name, "推荐")) || (TextUtils.equals(paramChannelInfo2.name, "要闻"));
  }

  @Override
  public void onFinish()
  {
    // Guarantees a non-null response, using code -9999, before listeners run.
    if (this.response == null)
      this.response = new ApiResponse(-9999, null, null, 0);
    // The listener is held weakly; a collected listener is skipped silently.
    if (this.listener != null)
    {
      ChannelListener localChannelListener = this.listener.get();
      if (localChannelListener != null)
        localChannelListener.onChannelLoaded(this);
    }
    super.onFinish();
  }

  @Override
  protected int writeBody(OutputStream paramOutputStream)
  {
    HipuApplication localHipuApplication = HipuApplication.getInstance();
    String str;
    // Refresh parameters are single-use: sent once, then cleared.
    if (!TextUtils.isEmpty(localHipuApplication.refreshParameters))
    {
      str = localHipuApplication.getClientInfoJsonString(localHipuApplication.refreshParameters);
      localHipuApplication.refreshParameters = null;
    }
    else
    {
      str = localHipuApplication.getClientInfoJsonString();
    }
    return writeBytes(paramOutputStream, str.getBytes());
  }

  public void setListener(ChannelListener paramChannelListener)
  {
    // A null listener keeps the previous one instead of clearing it.
    if (paramChannelListener != null)
      this.listener = new WeakReference(paramChannelListener);
  }

  @Override
  public JSONObject getJson()
  {
    return this.json;
  }
}
