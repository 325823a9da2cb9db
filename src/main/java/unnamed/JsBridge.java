/*
 * Exposes native app features to JavaScript running in a news WebView: reading account, client and
 * page data, subscribing to channels, sharing, opening native screens, and making cached HTTP
 * requests on the page's behalf. Almost every entry point first asks checkAccess or enforceAccess,
 * then reads state from the shared host container (activity, webView, item). Results go back to
 * the page by loading `javascript:` URLs on the UI thread, because these methods are called off
 * the UI thread. HTTP calls are tracked in pendingCallbacks until ResponseListener hands the raw
 * response to onRequestResult. Channel and group changes keep their listeners in fields, because
 * the channel manager holds them only weakly.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.app.AppPreviewActivity;
import com.wellatro.news.ui.comment.HipuBasedCommentActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.content.WmPublishWebActivity;
import com.wellatro.news.ui.guide.CommentLoginActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.novel.BookInfoActivity;
import com.wellatro.news.ui.omni.NaviCategoryActivity;
import com.wellatro.news.ui.pay.PayFeeActivity;
import com.wellatro.news.ui.stock.StockThirdPartyInfoActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class JsBridge extends SecureJsBridge {
    /**
     * Hook run once the shortcut result script has been loaded into the page;
     * invokeShortcutCallback calls onDone on the UI thread after that script and after the
     * home-page flag update.
     */
    public interface ShortcutCallback {
        public void onDone();
    }

    /**
     * Maps each HttpRequest in flight to the name of the page's JavaScript callback. doRequest
     * adds the entry before dispatching and onRequestResult removes it, so each response is
     * delivered once and a finished request is not kept.
     */
    private HashMap<ApiRequest, String> pendingCallbacks = new HashMap<ApiRequest, String>();
    /**
     * One shared listener for every HTTP request this bridge sends. It reaches the bridge only
     * through a weak reference, so a pending request does not keep the bridge alive.
     */
    private RequestCallback responseListener = new ResponseListener(this);
    /**
     * Activity that dims its background while a share popup is open. Set by either share method
     * and read by the popup's dismiss listener to remove the mask; a later share overwrites it.
     */
    private BgMaskController maskHost = null;
    private ChannelManager.ChannelResultListener subscribeListener; // ChannelManager holds it weakly: kept till the answer comes
    private ChannelManager.GroupResultListener groupListener; // ChannelManager holds it weakly: kept till the answer comes
    private String closeCallback; // Run after WebView is closed

    /**
     * Log tag, set to the simple class name in the constructor.
     */
    protected String tag;

    /**
     * Sends HTTP results back to the bridge without holding it strongly. If the bridge has already
     * been collected when the answer arrives, the response is dropped.
     */
    static class ResponseListener implements RequestCallback  {
        private WeakReference<JsBridge> hostRef;

        ResponseListener(JsBridge host) {
            // A null host fails here at construction rather than later inside a network callback.
            if (host == null) {
                throw new NullPointerException();
            }

            hostRef = new WeakReference<JsBridge>(host);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onResponse(RequestResult result) {
            // Only HttpRequest results carry the raw response body that the page needs; any other
            // result type is ignored.
            if (result instanceof HttpRequest) {
                JsBridge host = hostRef.get();
                if (host != null) {
                    HttpRequest request = (HttpRequest) result;
                    host.onRequestResult(request, request.getRawResponse());
                }
            }
        }
    }

    /**
     * Stores the container whose activity, webView and item every bridge method reads; the tag is
     * set for logging.
     */
    public JsBridge(NewsWebContainer host) {
        this.host = host;
        tag = JsBridge.class.getSimpleName();
    }

    @JavascriptInterface
    public void webViewReloadUrl() {
        // reload must run on the WebView's own thread, so it is posted to the view instead of
        // being called from the JavaScript thread.
        if (checkAccess("webViewReloadUrl")) {
            final WebView webView = host.webView;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }
    }

    @JavascriptInterface
    public void openAd(String json) {
        // Parses the JSON into an ad card and runs its click action against the host activity. Any
        // failure, including the explicit throw for a null card, ends in the same catch and is
        // only logged, so the page gets no error signal.
        if (checkAccess("openAd")) {
            LogUtils.v(tag, "openAdCard with JSON:" + json);
            try {
                AdView ad = AdView.fromJson(NBSJSONObjectInstrumentation.init(json));
                if (ad == null) {
                    throw new IllegalArgumentException("It is not a valid ad card");
                }

                AdClickHandler action = AdClickHandler.from(ad);
                action.handleClick(host.activity);
            } catch (Exception e) {
                LogUtils.e2(tag, "Cannot convert to json");
            }
        }
    }

    @JavascriptInterface
    public String getUtk() {
        String utk = "";
        if (checkAccess("getUtk")) {
            UserInfo account = GlobalDataCache.getInstance().getAccount();
            if (account != null && account.utk != null) {
                utk = account.utk;
            }
        }

        return utk;
    }

    @JavascriptInterface
    public void setShareWithSid() {
        // Only a NewsActivity host reacts; any other activity type ignores the call.
        if (checkAccess("setShareWithSid")) {
            if (host.activity instanceof NewsActivity) {
                ((NewsActivity) host.activity).setShareWithSid();
                LogUtils.i(tag, "setShareWithSid");
            }
        }
    }

    @JavascriptInterface
    public String getSid() {
        String sid = "";
        if (checkAccess("getSid")) {
            sid = GlobalDataCache.getInstance().getCookie();
            if (sid != null) {
                if (sid.startsWith("JSESSIONID=")) {
                    sid = sid.substring("JSESSIONID=".length());
                }
            } else {
                sid = null;
            }

        }

        return sid;
    }

    @JavascriptInterface
    public String getClientInfo() {
        String result = "";

        if (checkAccess("getClientInfo")) {

            JSONObject jsonObject = new JSONObject();
            try {
                HipuApplication application = HipuApplication.getInstance();
                jsonObject.put("net_type", NetworkUtils.getCachedNetworkName());
                jsonObject.put("version", AppChannelUtil.getAppVersion());
                jsonObject.put("api_ver", "020124");
                jsonObject.put("pack_ver", WebAppManager.getInstance().getCurrentVersion());
                jsonObject.put("is_night", ThemeManager.getInstance().isNightMode());
                jsonObject.put("device_id", application.getPushToken());
                jsonObject.put("show_img", application.getShowImgInfo());
                jsonObject.put("appid", "design");
                jsonObject.put("location", LocationUtils.getAddressForReport());
                jsonObject.put("android_version", Build.VERSION.RELEASE);
                jsonObject.put("server_domain", "api.newsapp.example");

                JSONObject lbsJO = new JSONObject();
                lbsJO.put("latitude", LocationUtils.getLatitude());
                lbsJO.put("longitude", LocationUtils.getLongitude());
                jsonObject.put("lbs", lbsJO);
                DataManager userData = GlobalDataCache.getInstance().getUserData();
                // Group fields are added only when the user data has a group for the current
                // device token; otherwise those keys are simply absent.
                ChannelGroup group = userData.getGroup(CommonBusinessModule.getInstance().deviceToken);
                if (group != null) {
                    jsonObject.put("app_type", group.groupType);
                    jsonObject.put("group_id", group.groupId);
                    jsonObject.put("group_from_id", group.fromId);
                    jsonObject.put("app_doc_bookable", group.docBookable);
                }

                // Reading the font scale has its own catch so that a failure there, for example a
                // missing activity, does not abandon the user_info step that follows.
                try {
                    jsonObject.put("font_scale", host.activity.getResources().getConfiguration().fontScale);
                } catch (Exception e) {
                }

                // User details are attached only for a trusted page, and with all set to false, so
                // each group is written in its reduced form; getUserInfo asks for the full form.
                if (isTrustedPage()) {
                    jsonObject.put("user_info", buildUserInfo(false));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The local is always a JSONObject, so the instrumented serializer is the branch that
            // runs.
            if (!(jsonObject instanceof JSONObject)) {
                result = jsonObject.toString();
            } else {
                result = NBSJSONObjectInstrumentation.toString(jsonObject);
            }
        }
        return result;
    }

    @JavascriptInterface
    public String getMeta() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("bucket_id", ExperimentConfigManager.getInstance().getBucketId());
            if (host.item != null) {
                JSONObject metaJO = new JSONObject();
                metaJO.put("impid", host.item.impressionId);
                metaJO.put("meta", host.item.meta);
                metaJO.put("docid", host.item.docId);
                jsonObject.put("doc_meta", metaJO);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!(jsonObject instanceof JSONObject)) {
            return jsonObject.toString();
        } else {
            return NBSJSONObjectInstrumentation.toString(jsonObject);
        }
    }

    @JavascriptInterface
    public String getUserInfo() {
        String result = "";
        if (checkAccess("getUserInfo")) {
            JSONObject json = buildUserInfo(true);
            if (json == null) {
                result = "";
            } else {
                if (!(json instanceof JSONObject)) {
                    result = json.toString();
                } else {
                    result = NBSJSONObjectInstrumentation.toString(json);
                }
            }
        }


        return result;

    }

    /**
     * Returns null for an untrusted page and an empty object when no account is logged in. With an
     * account it adds profile fields and, only when the user has at least one group, a
     * user_channels array; null groups are skipped and all chooses between the full and reduced
     * form of each group.
     */
    private JSONObject buildUserInfo(boolean all) {
        JSONObject jsonObject = null;
        try {
            if (isTrustedPage()) {
                jsonObject = new JSONObject();
                UserInfo account = GlobalDataCache.getInstance().getAccount();
                if (account != null) {
                    jsonObject.put("profile_url", account.profileUrl);
                    jsonObject.put("nickname", account.nickname);
                    jsonObject.put("username", account.username);
                    jsonObject.put("utk", account.utk);
                    jsonObject.put("uid", String.valueOf(account.userId));

                    CopyOnWriteArrayList<ChannelGroup> groups = GlobalDataCache.getInstance().getUserData().getGroups();
                    if (groups != null && groups.size() > 0) {
                        JSONArray userChannels = new JSONArray();
                        for (ChannelGroup group : groups) {
                            if (group != null) {
                                userChannels.put(group.toJson(all));
                            }
                        }

                        jsonObject.put("user_channels", userChannels);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * A page counts as trusted when its opened URL is a local file URL or is accepted by the web
     * app update listener; when test UI is enabled, one extra test host prefix is also accepted.
     * An empty or null opened URL is never trusted.
     */
    private boolean isTrustedPage() {
        boolean isTrusted = false;

        String openedUrl = host.webView.getOpenedUrl();
        if (!TextUtils.isEmpty(openedUrl)) {
            isTrusted = openedUrl.startsWith("file:///") || WebAppManager.getInstance().getUpdateListener().isTrusted(openedUrl);
            if (CommonBusinessModule.getInstance().isTestUiEnabled()) {
                isTrusted |= openedUrl.startsWith("http://test.newsapp.example:5556");
            }
        }

        return isTrusted;
    }

    @JavascriptInterface
    public void writePbLog(String json) {
        // Hands the page's JSON unchanged to the user action reporter as a raw log entry.
        if (checkAccess("writePbLog")) {
            new UserActionReporter.UserActionBuilder()
                    .setRawJson(json)
                    .build()
                    .send();
        }
    }

    /*
     * For filling meta data directly
     */
    @JavascriptInterface
    public void shareWithContentWithUrl(final String title, final String summary, final String imageUrl,
                                        final String sourceUrl) {
        // Unlike most entry points this one does no access check; it goes straight to the UI
        // thread to show a share popup filled from the given fields.
        final Activity activity = host.activity;

        /*
         * If this activity is closed, just do nothing.
         */
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    if (activity instanceof BgMaskController) {
                        maskHost = (BgMaskController) activity;
                        maskHost.showBgMask();
                    }

                    ShareData shareData = new ShareData(title, summary, imageUrl, sourceUrl, host.adView);
                    // The popup work is on the UI thread, but the download runs on a new thread so
                    // network I/O never blocks it; sourceUrl is fetched into the image cache path
                    // only if no file exists there yet.
                    String localPath = ImageCache.getImagePath(sourceUrl, 3);
                    final String finalLocalPath = localPath;
                    final String fileUrl = sourceUrl;
                    // Begin to download the file.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!new File(finalLocalPath).exists()) {
                                FileDownloadTask task = new FileDownloadTask();
                                task.start(fileUrl, finalLocalPath, false);
                            }
                        }
                    }).start();


                    // The dismiss listener clears the popup tag on the WebView and removes the
                    // mask, undoing the two steps taken before show.
                    SharePopup popup = new SharePopup(activity, shareData, -1,
                            new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    host.webView.setTag(R.id.share_popupwindow, null);
                                    if(maskHost != null) {
                                        maskHost.removeBgMask();
                                    }
                                }
                            },
                            null, false, false,
                            activity.getResources().getConfiguration().orientation
                                    == Configuration.ORIENTATION_LANDSCAPE);

                    // The popup is stored as a WebView tag so other code can find the open share
                    // window; the dismiss listener clears it again.
                    host.webView.setTag(R.id.share_popupwindow, popup);
                    if (activity instanceof HipuWebViewActivity) {
                        // Only the generic web view activity gets these fixed popup offsets; other
                        // hosts use the popup's defaults.
                        popup.setOffsets(20, 40);
                    }
                    popup.show();
                }
            }
        });
    }

    @JavascriptInterface
    public void shareWithContent(final String title, final String summary) {
        final Activity activity = host.activity;

        /*
         * If this activity is closed, just do nothing.
         */
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    if (activity instanceof BgMaskController) {
                        maskHost = (BgMaskController) activity;
                        maskHost.showBgMask();
                    }

                    NewsItem2 news = new NewsItem2();
                    news.image = "";
                    news.summary = summary;
                    news.title = title;
                    ArticleShareContent shareData = new ArticleShareContent(news);
                    SharePopup popup = new SharePopup(activity, shareData, -1,
                            new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    if(maskHost != null) {
                                        maskHost.removeBgMask();
                                    }
                                }
                            },
                            null, true, false);
                    popup.show();
                }
            }
        });
    }

    @JavascriptInterface
    public void close() {
        if (checkAccess("close")) {
            Activity activity = host.activity;
            // RESULT_OK is set before finish so an activity that started this screen for a result
            // receives OK.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @JavascriptInterface
    public boolean _isNaviBarHome() {
        return checkAccess("_isNaviBarHome") && (host.activity instanceof NavibarHomeActivity);
    }

    /**
     * 订阅频道
     */
    @JavascriptInterface
    public void bookChannel(final String id, final String name, final String type, final String source) {
        // An empty id is ignored silently; no callback reaches the page in that case.
        if (checkAccess("bookChannel") && !TextUtils.isEmpty(id)) {
            // An id starting with "m", or type "media" in any letter case, is handled as a media
            // account: it goes to the "g90" group and gets a JavaScript result callback.
            boolean isMediaAccount = id.startsWith("m") || "media".equalsIgnoreCase(type);
            if (isMediaAccount) {
                HipuApplication.getInstance().weMediaUpdated = true;
            }

            ChannelInfo2 channel = new ChannelInfo2();
            channel.channelId = id;
            channel.fromId = id;
            channel.name = name;
            channel.type = type;
            // A channel that is already followed returns early, with no callback and no reporting.
            if (ChannelManager.getInstance().isChannelFollowed(channel)) {
                return;
            }

            String deviceToken = CommonBusinessModule.getInstance().deviceToken;
            String pushToken = CommonBusinessModule.getInstance().pushToken;
            if (isMediaAccount) {
                ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup("g90");
                // Without the "g90" group the subscription cannot be added, so the page is told at
                // once that subscribing failed (status 2).
                if (group == null) {
                    invokeSubChannelCallback(true, id, false);
                    return;
                }
                List<ChannelInfo2> channelInfo2s = ChannelManager.getInstance().getChannels("g90");
                // The new channel is placed after the group's existing channels (position 0 when
                // none are listed). The listener is kept in a field until the result arrives;
                // result code 0 means success.
                ChannelManager.getInstance().addChannelToGroup(group.groupId, channel, "wemediaEntrance", channelInfo2s == null ? 0 : channelInfo2s.size(),
                        subscribeListener = new ChannelManager.ChannelResultListener() {
                            @Override
                            public void onChannelResult(int res, ChannelInfo2 channel) {
                                boolean ok = res == 0;
                                invokeSubChannelCallback(true, id, ok);
                            }
                        });
            } else {
                // Non-media channels are added to the device-token group with no listener, so the
                // page gets no subscribe callback for them.
                int channelType = "g90".equals(CommonBusinessModule.getInstance().pushToken) ? 2 : 1;
                ChannelManager.getInstance().addChannelToGroup(deviceToken, channel, "wemediaEntrance", channelType, null);
            }


            // Reporting runs right after the add is requested, before any server answer, so it is
            // recorded even if the subscription later fails.
            ContentValues values = new ContentValues();
            values.put("chnName", name);
            values.put("chnId", id);
            values.put("chnType", type);
            values.put("groupId", deviceToken);
            values.put("groupFromId", pushToken);

            NewsItem newsItem = new NewsItem();
            newsItem.groupFromId = pushToken;
            newsItem.groupId = deviceToken;

            if (isMediaAccount) {
                // The page id for the report comes from source: "content", "discover" and
                // "channel" map to fixed ids, and any other or empty source keeps 0. For "content"
                // inside a NewsActivity, the current card's relatedId is also attached.
                int pageId = 0;
                if(!TextUtils.isEmpty(source)){
                    if (source.equalsIgnoreCase("content")) {
                        pageId = 34;
                        try {
                            if (host.activity instanceof NewsActivity) {
                                NewsActivity hostAc = (NewsActivity) host.activity;
                                if (hostAc.mCard != null) {
                                    newsItem.relatedId = hostAc.mCard.relatedId;
                                }
                            }
                        } catch (NullPointerException e) {
                            //nothing to do
                        }
                    }
                    else if (source.equalsIgnoreCase("discover")) {
                        pageId = 64;
                    }
                    else if(source.equalsIgnoreCase("channel")){
                        pageId = 1003;
                    }
                }

                UserActionReporter.reportDocWord(pageId, 105, channel, newsItem, null, null, null);
            } else {
                UserActionReporter.reportDocWord(53, 105, channel, newsItem, null, null, null);
            }

            // A null source is reported as "browser".
            ReportTracker.reportEventWithValues(host.activity, "createChannel", source == null ? "browser" : source, values);

            if (host.activity instanceof HipuWebViewActivity) {
                HipuWebViewActivity activity = (HipuWebViewActivity) host.activity;
                // Extra push reports are sent only when the web activity was opened with source
                // type 26 and carries push metadata.
                if (activity.mSourceType == 26 && activity.mPushMeta != null) {
                    ActionReporter reporter = new ActionReporter(null);
                    reporter.setPushChannelParams(id, activity.mPushMeta, name);
                    reporter.dispatch();

                    UserActionReporter.reportChannelPushLog(activity.getPageEnumid(), channel, activity.mPushMeta);
                    ReportTracker.onEvent(activity, "SubscribePushChannel");
                }
            }
        }
    }

    @JavascriptInterface
    public void unBookChannel(final String id, final String name, final String type, final String source) {
        if (checkAccess("onUnBookWellatroHao")) {
            if (TextUtils.isEmpty(id)) {
                // An empty id is answered at once as a failed unsubscribe for the placeholder id
                // "invalidId".
                invokeSubChannelCallback(false, "invalidId", false);
                return;
            }

            boolean isMediaAccount = id.startsWith("m") || "media".equalsIgnoreCase(type);
            if (isMediaAccount) {
                HipuApplication.getInstance().weMediaUpdated = true;
            }

            ChannelInfo2 channel = new ChannelInfo2();
            channel.channelId = id;
            channel.name = name;
            channel.type = type;

            // Type "media" is accepted even when the channel is not seen as followed; the removal
            // still needs the channel to exist in the device-token group, and if it is missing
            // nothing happens and no callback is sent.
            if (ChannelManager.getInstance().isChannelFollowed(channel) || "media".equals(channel.type)) {
                // 删除订阅
                final ChannelInfo2 addedChannel = GlobalDataCache.getInstance().getUserData().getChannel(id, CommonBusinessModule.getInstance().deviceToken);
                if (addedChannel != null) {
                    // Runs when the server answers. The toast, shown only on success for media
                    // channels, comes before the callback; the local cleanup after the callback
                    // runs whether or not the delete succeeded.
                    RequestCallback listener = new RequestCallback() {
                        @Override
                        public void onResponse(RequestResult result) {
                            boolean ok = result.getStatus().isSuccess();
                            if (ok) {
                                if (ChannelInfo2.isMediaChannel(addedChannel)) {
                                    ToastUtils.showToast("已取消关注", true);
                                }
                            }
                            invokeSubChannelCallback(false, id, ok);

                            ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup("g90");
                            if (group != null && group.channels != null) {
                                // Removes only the first entry in the "g90" group whose channelId
                                // or fromId equals the id, then stops.
                                Iterator<ChannelInfo2> iterator = group.channels.iterator();
                                while (iterator.hasNext()) {
                                    ChannelInfo2 item = iterator.next();
                                    if (item != null) {
                                        if (TextUtils.equals(id, item.channelId) || TextUtils.equals(id, item.fromId)) {
                                            iterator.remove();
                                            break;
                                        }
                                    }
                                }
                            }
                            HipuApplication.getInstance().removeNewChannel(addedChannel.channelId);
                            // Group listeners get the refreshed device-token group with result 0,
                            // except while the isInYidianhaoChannel flag is set.
                            if (!HipuApplication.getInstance().isInYidianhaoChannel) {
                                String deviceToken = CommonBusinessModule.getInstance().deviceToken;
                                ChannelGroup allGroup = GlobalDataCache.getInstance().getUserData().getGroup(deviceToken);
                                ChannelManager.getInstance().notifyGroupListeners(0, allGroup);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    };

                    // The delete request carries the stored channel's own id, which can differ
                    // from the id the page passed in.
                    DeleteChannelApi deleteApi = new DeleteChannelApi(listener);
                    deleteApi.addDeletedChannel(addedChannel.channelId);
                    deleteApi.dispatch();

                    String deviceToken = CommonBusinessModule.getInstance().deviceToken;
                    String pushToken = CommonBusinessModule.getInstance().pushToken;

                    ContentValues values = new ContentValues();
                    values.put("chnName", name);
                    values.put("chnId", id);
                    values.put("chnType", type);
                    values.put("groupId", deviceToken);
                    values.put("groupFromId", pushToken);

                    NewsItem newsItem = new NewsItem();
                    newsItem.groupFromId = pushToken;
                    newsItem.groupId = deviceToken;
                    // Media accounts and normal channels are reported under different fixed page
                    // ids.
                    UserActionReporter.reportDocWordAlt(isMediaAccount ? 64 : 53, 0, addedChannel, newsItem, null, null, null);

                    ReportTracker.reportEventWithValues(host.activity, "deleteChannel", source == null ? "browser" : source, values);
                }
            }
        }
    }

    /**
     * 打开垂直频道或导航分类页
     */
    @JavascriptInterface
    public void openVertical(String id, String title, String type) {
        // A null type or "vertical" opens the subscribed-channel list; "navi_level1" and
        // "navi_level2" open the navigation category page with the matching template; any other
        // type does nothing.
        if (checkAccess("openVertical")) {
            Context context = host.activity;
            if (null == type || type.equalsIgnoreCase("vertical")) {
                Intent intent = new Intent(context, BookedChannelContentActivity.class); // 打开已订阅垂直频道
                intent.putExtra("verticalId", id);
                intent.putExtra("verticalName", title);
                intent.putExtra("source_type", 24);
                context.startActivity(intent);

                ContentValues values = new ContentValues();
                values.put("interestId", id);
                ReportTracker.reportEvent(context, "webOpenVertical", host.bridgeName);
            } else if (type.equalsIgnoreCase("navi_level1")) {
                Intent intent = new Intent(context, NaviCategoryActivity.class);
                intent.putExtra("template", NavigationItem.TemplateType.NAVI_LEVEL1);
                intent.putExtra("interestId", id);
                intent.putExtra("title", title);
                context.startActivity(intent);

                ContentValues values = new ContentValues();
                values.put("interestId", id);
                ReportTracker.reportEvent(context, "webOpenNavi1", host.bridgeName);
            } else if (type.equalsIgnoreCase("navi_level2")) {
                Intent intent = new Intent(context, NaviCategoryActivity.class);
                intent.putExtra("template", NavigationItem.TemplateType.NAVI_LEVEL2);
                intent.putExtra("interestId", id);
                intent.putExtra("title", title);
                context.startActivity(intent);

                ContentValues values = new ContentValues();
                values.put("interestId", id);
                ReportTracker.reportEvent(context, "webOpenNavi2", host.bridgeName);
            }
        }
    }

    /**
     * Returns the activity's page enum id, or 0 for activities outside the app's base activity
     * class.
     */
    public int getPageId(Activity activity) {
        if (activity instanceof HipuBaseAppCompatActivity) {
            return ((HipuBaseAppCompatActivity) activity).getPageEnumid();
        }
        return 0;
    }

    /**
     * 预览应用分组页面
     */
    @JavascriptInterface
    public void previewApp(String jsonParam, String viewType) {
        // Same as the three-argument form with an empty url, so the native preview page is always
        // opened.
        previewApp(jsonParam, viewType, "");
    }

    /**
     * 预览应用分组页面
     * @param jsonParam 应用基本信息，json形式包括应用的id、name、type等信息
     * @param viewType 为"news"时按新闻来源打开，否则按应用来源打开
     * @param url 不为空时打开指定的页面
     */
    @JavascriptInterface
    public void previewApp(String jsonParam, String viewType, String url) {
        // Only the "id" field of jsonParam is used, as group alias; viewType "news" selects one
        // origin id and any other value the other. A non-empty url opens that page inside the
        // preview, otherwise the alias is passed as both group id and from id; malformed JSON is
        // only logged.
        if (checkAccess("previewApp")) {
            if (!TextUtils.isEmpty(jsonParam)) {
                try {
                    JSONObject objParam = NBSJSONObjectInstrumentation.init(jsonParam);
                    String groupAlias = objParam.optString("id");
                    String groupName = objParam.optString("name");
                    String groupImage = objParam.optString("image");
                    String gType = objParam.optString("type");

                    int fromId;
                    if ("news".equals(viewType)) {
                        fromId = 34;
                    } else {
                        fromId = 52;
                    }
                    if (!TextUtils.isEmpty(url)) {
                        AppPreviewActivity.launchWebActivity(host.activity, fromId, groupAlias, url);
                    }else {
                        AppPreviewActivity.launchActivity(host.activity, fromId, 0, groupAlias, groupAlias);
                    }
                } catch (JSONException e) {
                    Logger.warn("JS interface previewApp: invalid parameter jsonParam");
                }
            }
        }
    }

    /**
     * APP内支付
     */
    @JavascriptInterface
    public void payFee(String paidDocInfo) {
        // Parses the page's JSON into PaidDocInfo with Gson and passes it as a Serializable extra
        // to the payment screen; an empty argument does nothing.
        enforceAccess();

        if (!TextUtils.isEmpty(paidDocInfo)) {
            Intent intent = new Intent(host.activity, PayFeeActivity.class);
            Gson gson = new Gson();
            // The Gson instance is always a Gson, so the instrumented fromJson branch is the one
            // taken.
            PaidDocInfo info = !(gson instanceof Gson) ? gson.fromJson(paidDocInfo, PaidDocInfo.class)
                    : NBSGsonInstrumentation.fromJson(gson, paidDocInfo, PaidDocInfo.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("pay_fee_data", info);
            intent.putExtras(bundle);
            host.activity.startActivity(intent);
        }
    }

    /**
     * 选择图片
     */
    @JavascriptInterface
    public void selectImage() {
        // Calls selectImage(0), which sets no size limit.
        selectImage(0);
    }

    /**
     * 选择图片，limit为上传大小限制（KB）
     */
    @JavascriptInterface
    public void selectImage(long limit) {
        // Without storage read permission the user only sees a toast; otherwise the image picker
        // is started for a result that the host activity must handle under the publish screen's
        // request code.
        enforceAccess();

        if (! PermissionUtils.hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ToastUtils.showToastRes(R.string.user_need_turn_on_storage_permission, false);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            host.activity.startActivityForResult(intent, WmPublishWebActivity.REQUEST_CODE_SELECT_PICTURE);
            // The limit comes in KB and is stored in bytes, e.g. 500 becomes 512000; it is applied
            // only when the limit is positive and the host is the publish web activity.
            if (limit > 0) {
                if (host.activity instanceof WmPublishWebActivity) {
                    ((WmPublishWebActivity)host.activity).setUploadSize(limit * 1024);
                }
            }
        }
    }

    /**
     * 小说详情页
     */
    @JavascriptInterface
    public void launchNovelInfo(String novelId) {
        enforceAccess();

        // After the check, the id is put into the book info intent without further validation.
        Logger.check(!TextUtils.isEmpty(novelId), "uuid is empty while calling launchNovelInfo!");

        Intent intent = new Intent(host.activity, BookInfoActivity.class);
        intent.putExtra("bookinfo_uuid_key", novelId);
        host.activity.startActivity(intent);
    }

    /**
     * 显示或隐藏软键盘
     */
    @JavascriptInterface
    public void showSoftInput(boolean isShow) {
        enforceAccess();

        // Showing targets the WebView itself; hiding uses the window token of the decor view so it
        // works whichever view has focus.
        InputMethodManager imm = (InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(isShow){
            imm.showSoftInput(host.webView, 0);
        }else{
            imm.hideSoftInputFromWindow(host.activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 由APP ID进入APP分组
     */
    @JavascriptInterface
    public void enterAppGroupById(final String preGroupId, final String isClose) {
        // An empty group id returns without doing anything.
        if (checkAccess("enterAppGroupById")) {
            if (TextUtils.isEmpty(preGroupId)) {
                return;
            }

            // With a host activity the home screen opens on that group; without one, the id is
            // posted on EventBus as a ValueHolder for any subscriber.
            if (null != host.activity) {
                NavibarHomeActivity.launchToGroup(host.activity, preGroupId, null, false);
            } else {
                EventBus.getDefault().post(new ValueHolder(preGroupId));
            }

            // Only the exact string "true" closes the page; close repeats its own access check.
            if ("true".equals(isClose)) {
                close();
            }
        }
    }

    @JavascriptInterface
    public void deeplink(String deeplink, String webUrl) {
        // Opens deeplink if some installed activity can handle it, reporting the URL scheme;
        // otherwise webUrl is opened in the in-app browser.
        enforceAccess();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        if (host.activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            HashMap<String, String> values = new HashMap<String, String>();
            if (!TextUtils.isEmpty(deeplink)) {
                int separator = deeplink.indexOf("://");
                if (separator != -1) {
                    values.put("scheme", deeplink.substring(0, separator));
                }
            }
            ReportTracker.reportEventMap(host.activity, "content_deeplink", values);
            host.activity.startActivity(intent);
        } else {
            HipuWebViewActivity.launchActivity(host.activity, webUrl, null, null);
        }
    }

    /**
     * 由APP ID进入APP分组
     */
    @JavascriptInterface
    public void enterAppGroupById(final String preGroupId){
        // The one-argument form always closes the page after opening the group.
        enterAppGroupById(preGroupId, "true");
    }

    @JavascriptInterface
    public void createAppGroup(String jsonParam, String sceneId) {
        // Finds an existing group by from id (the JSON "id") and, failing that, by name. A known
        // group is reported and opened in the preview page; an unknown group of type groupext,
        // groupext2 to groupext5 or groupurl is installed; other types and malformed JSON are
        // ignored.
        if (checkAccess("createAppGroup")) {
            if (!TextUtils.isEmpty(jsonParam)) {
                try {
                    JSONObject objParam = NBSJSONObjectInstrumentation.init(jsonParam);
                    String groupAlias = objParam.optString("id");
                    String groupName = objParam.optString("name");
                    String groupImage = objParam.optString("image");
                    String gType = objParam.optString("type");

                    DataManager ud = GlobalDataCache.getInstance().getUserData();
                    ChannelGroup known = ud.getGroupByFromId(groupAlias) != null ? ud.getGroupByFromId(groupAlias) : ud.getGroupByName(groupName);
                    String groupId = known != null ? known.groupId : null;
                    Activity thisActivity = host.activity;
                    if (!TextUtils.isEmpty(groupId)) {
                        ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup(groupId);
                        ContentValues cv = new ContentValues();
                        cv.put("groupFromId", group.fromId);
                        cv.put("groupId", group.groupId);
                        cv.put("actionSrc", "appGroupPage");
                        ReportTracker.reportEvent(thisActivity, "AppGroupView", "appGroupPage");
                        AppPreviewActivity.launchActivity(host.activity, 52,
                                0, group.groupId, group.fromId);
                    } else {
                        if (TextUtils.equals(gType, "groupext2") || TextUtils.equals(gType, "groupext") || TextUtils.equals(gType, "groupext3")
                                || TextUtils.equals(gType, "groupext4") || TextUtils.equals(gType, "groupext5")) {
                            installGroup(groupName, groupAlias, groupImage, sceneId, false);
                        } else if (TextUtils.equals(gType, "groupurl")) {
                            installGroup(groupName, groupAlias, groupImage, sceneId, false);
                        }
                    }
                } catch (JSONException e) {
                    // nothing
                }
            }
        }
    }

    @JavascriptInterface
    public void createShortcut(final String jsonParam, final String sceneId) {
        if (checkAccess("createShortcut")) {
            String groupAlias = null;
            String groupName;
            String groupImage;
            String gType;

            try {
                JSONObject objParam = NBSJSONObjectInstrumentation.init(jsonParam);
                groupAlias = objParam.optString("id");
                groupName = objParam.optString("name");
                groupImage = objParam.optString("image");
                gType = objParam.optString("type");
            } catch (JSONException e) {
                invokeShortcutCallback(groupAlias, false, null);
                e.printStackTrace();
                return;
            }

            // When the app flag says no shortcut is needed, the page is told creation failed.
            if (!HipuApplication.getInstance().mbNeedCreateShortcut) {
                invokeShortcutCallback(groupAlias, false, null);
            } else {
                if (TextUtils.isEmpty(groupAlias) || TextUtils.isEmpty(groupName) || TextUtils.isEmpty(groupImage)) {
                    invokeShortcutCallback(groupAlias, false, null);
                    return;
                }

                // Types other than groupext and groupext2 are answered as failed; for those two
                // types no callback is sent here.
                if (!TextUtils.equals(gType, "groupext2") && !TextUtils.equals(gType, "groupext")) {
                    invokeShortcutCallback(groupAlias, false, null);
                }
            }
        }
    }

    /**
     * Starts a background fetch of the group image into the cache, then asks the channel manager
     * to add the group; groupId here is the alias the page sent.
     */
    private void installGroup(final String groupName, final String groupId, final String groupImage,
                              final String sceneId, boolean isEnabled) {
        final Activity thisActivity = host.activity;

        if (groupImage != null) {
            final String localPath = ImageCache.getImagePath(groupImage, 3);
            final String fileUrl = groupImage;
            // Begin to download the file.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!new File(localPath).exists()) {
                        FileDownloadTask task = new FileDownloadTask();
                        task.start(fileUrl, localPath, false);
                    }
                }
            }).start();
        }

        // The listener lives in groupListener until the answer arrives. On success (res 0) it
        // reports the install, refetches the user's channels and posts the new group on EventBus;
        // KeyEnabledEvent is posted in every case, carrying whether it worked.
        ChannelManager.getInstance().modifyChannels(null, groupId, null, groupListener = new ChannelManager.GroupResultListener() {
            @Override
            public void onGroupChanged(int res, ChannelGroup group) {
                boolean ok = res == 0;

                if (ok) {
                    ContentValues cv = new ContentValues();
                    cv.put("groupId", groupId);

                    UserActionReporter.reportGroupActionSource(1100, groupId, getPageId(thisActivity), "", null);
                    ReportTracker.reportEventWithValues(HipuApplication.getInstanceApplication().getBaseContext(),
                            "AppGroupDirectInstall", sceneId, cv);

                    ChannelManager.getInstance().fetchUserChannels();
                    EventBus.getDefault().post(new DefaultKeyValueEvent(groupId, groupName));
                    EventBus.getDefault().post(TypedItem.createNormal(group));
                }

                EventBus.getDefault().post(new KeyEnabledEvent(groupId, ok));
            }
        });
    }

    @JavascriptInterface
    public float getSystemFontScale() {
        // Returns 0 when access is refused, which a page can tell apart from a real scale.
        if (checkAccess("getSystemFontScale")) {
            return FontScaleUtil.getFontScale();
        }

        return 0;
    }

    @JavascriptInterface
    public void get(String callback, String url, long cacheExpiration) {
        if (checkAccess("get")) {
            // Method code 0 marks GET for doRequest and for the cache key.
            doRequest(0, callback, url, null, cacheExpiration);
        }
    }

    @JavascriptInterface
    public void post(String callback, String url, String post, long cacheExpiration) {
        if (checkAccess("post")) {
            // Method code 1 marks POST; the post body is passed on unchanged.
            doRequest(1, callback, url, post, cacheExpiration);
        }
    }

    // method: 0 = GET, 1 = POST; cacheExpiration is in seconds
    private void doRequest(int method, String callback, String url, String post, long cacheExpiration) {
        // Both a callback name and a URL are required; otherwise nothing is sent and the page is
        // never answered.
        if (!TextUtils.isEmpty(callback) && !TextUtils.isEmpty(url)) {
            if (LogUtils.getLevel() <= Log.VERBOSE) {
                LogUtils.v(tag, "Timeout = " + cacheExpiration + ", url = " + url);
            }

            // cacheExpiration is in seconds, e.g. 60 becomes 60000 ms; zero or a negative value
            // skips the cache and always goes to the network.
            long expiration = cacheExpiration * 1000; // Number of seconds => Number of milliseconds

            if (expiration > 0) {
                // Any method other than 1 looks up the GET key, matching the codes _saveCache
                // stores under.
                CachedResponse cache = getCachedResponse(
                        method == 1 ? 1 : 0, url, expiration);
                if (cache != null) {
                    // A cache hit is delivered with is_cache true and no request is sent.
                    invokeHttpCallback(callback, cache.data, true);
                    return;
                }
            }

            HttpRequest req = new HttpRequest(url, post, method, responseListener);
            // The callback is registered before dispatch so that a fast response can always find
            // its name.
            pendingCallbacks.put(req, callback);
            // Common parameters are appended only for URLs the web app update listener trusts.
            if (WebAppManager.getInstance().getUpdateListener().isTrusted(url)) {
                req.setAppendCommonParams(true); // Mark the trust flag
            }
            req.dispatch();
        } else {
            LogUtils.e2(tag, "Request is invalid.");
        }
    }

    /**
     * Looks up a saved response under the method and URL key, passing the allowed age in
     * milliseconds to the store.
     */
    private CachedResponse getCachedResponse(int method, String url, long expiration) {
        return DocStore.getWebCache(CachedResponse.buildKey(method, url), expiration);
    }

    @JavascriptInterface
    public void _saveLoadPageTime(int req, int map, int wait, int response, int render) {
        // Integer.MIN_VALUE marks a timing the page could not measure yet. The injected script
        // measures again a second later and calls this method with new values, while the values
        // received now are still recorded below.
        if (isUnset(response) || isUnset(render)) {
            // Fetch the timing again a second later.
            host.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.webView
                            .loadUrl("javascript:setTimeout(function (){"
                                    +
                                    "var timing = window.performance.timing;"
                                    +
                                    "container._saveLoadPageTime(timing.domainLookupEnd - timing.domainLookupStart, "
                                    +
                                    "timing.connectEnd - timing.connectStart, "
                                    +
                                    "timing.responseStart - timing.connectEnd, "
                                    +
                                    "timing.responseEnd - timing.responseStart, "
                                    +
                                    "timing.loadEventStart - timing.responseEnd);"
                                    +
                                    "console.log(timing.loadEventStart - timing.navigationStart);}, 1000);"
                                    + "void(0);");
                }
            });
        }

        // Timings are stored against the WebView's current URL and only when a profiler is
        // attached.
        URL url = host.webView.getURL();
        if (host.webProfiler != null) {
            host.webProfiler.setTimings(url, req, map, wait, response, render);
        }
    }

    /**
     * 用以记录图集内的查看时间：
     *
     * @param infoStr 图片宽高信息，以逗号分隔的宽和高
     * @param pos     位置
     * @param cid     频道id
     * @param from    新闻来源app
     * @param docId 文档id
     * @param cstyleInt  ctype
     * @param group   组id
     * @param duration 时间值
     */
    @JavascriptInterface
    public void _reportPictureViewEvent(String infoStr, String pos, String cid,
                                        String from, String docId, int cstyleInt, String group, long duration) {
        LogUtils.i(tag, "info string:" + infoStr);
        // infoStr must be exactly "width,height", e.g. "640,480" gives a ratio of 1.333;
        // non-numeric parts are caught and logged. Multiplying by 1.0 makes it a double division,
        // so a height of 0 gives an infinite ratio instead of an exception.
        if (TextUtils.isEmpty(infoStr)) {
            LogUtils.w(tag, "_reportPictureViewEvent parameter empty!");
        } else {
            String[] infoSpKeys = infoStr.split(",");
            if (infoSpKeys.length == 2) {
                try {
                    int imgWidth = Integer.parseInt(infoSpKeys[0]);
                    int imgHeight = Integer.parseInt(infoSpKeys[1]);
                    ActionReporter reporter = new ActionReporter(null);
                    reporter.setPictureViewParams(docId, pos, cid, from, cstyleInt, group, duration, imgWidth, imgHeight);
                    reporter.dispatch();

                    // The same width and height are sent in three separate reports: the picture
                    // view, a completion rate with aspect ratio, and the picture size.
                    new UserActionReporter.ActionSender(0x1f)
                            .setPage(27)
                            .setDocId(docId)
                            .setCtype("picture_gallery")
                            .setCompleteRate(imgWidth, imgHeight, imgWidth * 1.0 / imgHeight)
                            .send();

                    ActionReporter reporter2 = new ActionReporter(null);
                    reporter2.setPictureSizeParams(docId, "picture_gallery", false, imgWidth, imgHeight, null);
                    reporter2.dispatch();
                } catch (Exception e) {
                    LogUtils.w(tag, "_reportPictureViewEvent invalid parameter format!");
                    e.printStackTrace();
                }
            } else {
                LogUtils.w(tag, "_reportPictureViewEvent invalid parameter counts!");
            }
        }
    }

    /**
     * Integer.MIN_VALUE is the page's marker for a timing value that is not set.
     */
    private boolean isUnset(int msec) {
        return msec == Integer.MIN_VALUE;
    }

    @JavascriptInterface
    public void _saveCache(String method, String url, String response) {
        // Only trusted pages may write the response cache; the method name is matched without
        // regard to case and anything other than GET or POST is logged and dropped.
        if (isTrustedPage() && !TextUtils.isEmpty(method)) {
            int methodCode;
            String lowerMethod = method.toLowerCase();
            if ("get".equals(lowerMethod)) {
                methodCode = 0;
            } else if ("post".equals(lowerMethod)) {
                methodCode = 1;
            } else {
                // We will do nothing.
                LogUtils.e2(tag, "Method " + method + " not valid.");
                return;
            }

            // Uses the same key as doRequest's lookup, stamped with the current time, so a later
            // get or post with a positive cacheExpiration can be answered from it.
            CachedResponse cache = new CachedResponse(CachedResponse.buildKey(methodCode, url), response, System.currentTimeMillis());
            DocStore.saveWebCache(cache);
        }
    }

    private void invokeHttpCallback(String callback, String content, boolean isCache) {
        // Empty content is never delivered, and nothing runs once the activity is gone or
        // finishing.
        if (!TextUtils.isEmpty(content)) {
            final Activity activity = host.activity;
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The content is inserted raw as the result value, so it must already be a
                    // valid JavaScript expression such as JSON text; the callback name is quoted,
                    // so any text is passed as a string.
                    String script = "javascript:window.WellatroHttpReqCallback &&"
                            + " window.WellatroHttpReqCallback({'status':'success','result':"
                            + content + ", 'is_cache':" + isCache + "}," + JSONObject.quote(callback)
                            + ");void(0);";

                    try {
                        if (LogUtils.getLevel() <= Log.VERBOSE) {
                            LogUtils.v(tag, "Response = " + script);
                        }
                        host.webView.loadUrl(script);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Tells the page whether a shortcut was created; an empty alias is sent as "emptyGroupId".
     * Afterwards a home screen host shows its new-home-page flag and the optional callback runs.
     */
    private void invokeShortcutCallback(final String groupAlias, final boolean isEnabled, final ShortcutCallback callback) {
        HipuApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder script = new StringBuilder();
                script.append("javascript:window.WellatroCreateShortcutCallback").append(
                        "({status:");
                if (isEnabled) {
                    script.append("'success', id:");
                } else {
                    script.append("'failed', id:");
                }
                script.append(JSONObject.quote(TextUtils.isEmpty(groupAlias) ? "emptyGroupId" : groupAlias)).append("});void(0);");

                if (host.webView != null) {
                    try {
                        host.webView.loadUrl(script.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Activity thisActivity = host.activity;
                if (thisActivity != null && thisActivity instanceof NavibarHomeActivity) {
                    ((NavibarHomeActivity) thisActivity).showNewHomePageFlag();
                }

                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Status is 1 for subscribe success, 2 for subscribe failure, 3 for unsubscribe success and 4
     * for unsubscribe failure, e.g. a failed unsubscribe gives 3 + 1 = 4.
     */
    private void invokeSubChannelCallback(boolean isSubscribe, final String channelId, boolean isSuccess) {
        int result = 0;
        result += isSubscribe ? 1 : 3;
        result += isSuccess ? 0 : 1;
        final int finalresult = result;

        HipuApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder script = new StringBuilder();
                script.append("javascript:window.wellatro.subChannelCallback").append(
                        "({status:" + String.valueOf(finalresult) + ",id:");
                script.append(JSONObject.quote(channelId)).append("});void(0);");

                if (host.webView != null) {
                    try {
                        host.webView.loadUrl(script.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The EventBus event is posted immediately on the calling thread, while the page script is
        // only queued for the UI thread.
        EventBus.getDefault().post(new FlaggedKeyValueEvent(channelId, "unknown", isSubscribe));
    }

    @JavascriptInterface
    public void like() {
        if (checkAccess("like")) {
            if (host.activity instanceof NewsActivity) {
                final NewsActivity newsActivity = (NewsActivity) host.activity;
                // The like action runs only on a trusted page inside a NewsActivity.
                if (isTrustedPage()) {
                    newsActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            newsActivity.onLikeClicked(null);
                        }
                    });
                }
            }
        }
    }

    @JavascriptInterface
    public void commentView() {
        if (checkAccess("commentView")) {
            if (host.activity instanceof NewsActivity) {
                final NewsActivity newsActivity = (NewsActivity) host.activity;
                newsActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newsActivity.onCommentClicked(null);
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void commentDialog(final String requestId) {
        if (checkAccess("commentDialog")) {
            if (host.activity instanceof NewsActivity) {
                final NewsActivity newsActivity = (NewsActivity) host.activity;
                newsActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Guests and signed-out users go through the login screen first, with the
                        // request id carried along; the mask view is shown only in day mode.
                        // Signed-in users open the comment UI directly.
                        UserInfo info = GlobalDataCache.getInstance().getAccount();
                        if (info == null || info.isGuest()) {
                            if (!ThemeManager.getInstance().isNightMode()) {
                                newsActivity.maskView.setVisibility(View.VISIBLE);
                            }
                            Intent intent = new Intent(newsActivity, CommentLoginActivity.class);
                            intent.putExtra("web_requestId", requestId);
                            newsActivity.startActivityForResult(intent, HipuBasedCommentActivity.REQUEST_CODE_LOGIN);
                            newsActivity.overridePendingTransition(com.wellatro.ad.R.anim.slide_in_from_bot, 0);
                        } else {
                            newsActivity.launchAddCommentUi(requestId, "webViewCard_commentDialog");
                        }
                    }
                });
            }
        }
    }

    /**
     * No access check here; in a NewsActivity it opens sharing for the current card.
     */
    @JavascriptInterface
    public void shareView() {
        if (host.activity instanceof NewsActivity) {
            final NewsActivity newsActivity = (NewsActivity) host.activity;
            newsActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newsActivity.onShareClicked(null, newsActivity.mCard);
                }
            });
        }
    }

    @JavascriptInterface
    public void setArticleHeader(final String left, final String right, final String second_line) {
        if (checkAccess("setArticleHeader")) {
            // JavaScript sends "undefined" for missing arguments, so those become null; only right
            // and second_line are cleaned, left is passed as received.
            final String rightHeader = cleanHeader(right);
            final String secondLine = cleanHeader(second_line);
            if (host.activity instanceof NewsActivity) {
                final NewsActivity newsActivity = (NewsActivity) host.activity;
                newsActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newsActivity.setHeader(left, rightHeader, secondLine);
                    }
                });
            } else if (host.activity instanceof HipuWebViewActivity) {
                final HipuWebViewActivity newsActivity = (HipuWebViewActivity) host.activity;
                newsActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newsActivity.setHeader(left, rightHeader, secondLine);
                    }
                });
            }
        }

    }

    @JavascriptInterface
    public void setChannelHeader(String json) {
        // The JSON is parsed on the calling thread and only the header update moves to the UI
        // thread; a parse error is logged and the header is left unchanged.
        enforceAccess();

        if (host.activity instanceof NewsActivity) {
            final NewsActivity newsActivity = (NewsActivity) host.activity;
            try {
                final ChannelInfo channelInfo = ChannelInfo.parse(NBSJSONObjectInstrumentation.init(json));

                newsActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newsActivity.setHeader(channelInfo);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the literal string "undefined" to null and leaves every other value, including null,
     * unchanged.
     */
    private String cleanHeader(String head) {
        if ("undefined".equals(head)) {
            return null;
        }

        return head;
    }

    @JavascriptInterface
    public void closeWebviewWindow() {
        if (checkAccess("closeWebviewWindow") && host.activity != null) {
            LogUtils.d2(tag, "closeWebviewWindow");
            // Clears any callback from setWebviewCloseCallback, so isPrivileged has nothing left
            // to run once this page closes itself.
            closeCallback = null;
            host.activity.finish();
        }
    }

    /**
     * Removes the request's callback name before delivering, so a second result for the same
     * request finds no entry.
     */
    void onRequestResult(HttpRequest request, String result) {
        invokeHttpCallback(pendingCallbacks.remove(request), result, false);
    }

    @JavascriptInterface
    public void refreshRecommendList(String refreshParams) {
        if (checkAccess("refreshRecommendList")) {
            LogUtils.v("JavaScript", "refreshParams:" + refreshParams);
            EventBus.getDefault().post(new TextEvent(refreshParams));
        }
    }

    @JavascriptInterface
    public void setWebviewCloseCallback(String callback) {
        if (checkAccess("setWebviewCloseCallback")) {
            // Stores a script that isPrivileged later runs in the WebView; a later call replaces
            // it and execute or closeWebviewWindow clear it.
            closeCallback = callback;
        }
    }

    @JavascriptInterface
    public void jumpRanklist() {
        checkAccess("jumpRanklist");
    }

    /**
     * Drops any stored close callback.
     */
    @Override
    public void execute() {
        closeCallback = null;
    }

    @Override
    public boolean isPrivileged() {
        boolean ran = false;
        if (!TextUtils.isEmpty(closeCallback)) {
            host.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.webView.loadUrl("javascript:" + closeCallback);
                }
            });
            ran = true;
        }

        return ran;
    }

    @JavascriptInterface
    public void contextMenuFavourite(final String docId) {
        // No access check; it forwards the doc id to the NewsActivity's favourite action on the UI
        // thread.
        if (host.activity instanceof NewsActivity) {
            final NewsActivity activity = (NewsActivity) host.activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.contextMenuFavourite(docId);
                }
            });
        }
    }

    @JavascriptInterface
    public void launchPlugin(String packageName, String extraParams) {
        // Taps within 500 ms of the last one are dropped, and only one fixed plugin package name
        // is accepted.
        if (TimeFormatter.isFastClick(500L) || !"com.wellatro.ggtv".equals(packageName)) {
            return;
        }

        Activity context = host.activity;
        if (context != null) {
            try {
                RouteArgs routeArgs = new RouteArgs();
                routeArgs.type = 0;
                routeArgs.cardType = "tv_card";

                // A page without extra params opens the live screen. With params, channelId falls
                // back to channelFromId, and a non-empty name opens that channel (source type 120)
                // instead of live (121); malformed JSON launches nothing.
                if (!TextUtils.isEmpty(extraParams)) {
                    JSONObject json = NBSJSONObjectInstrumentation.init(extraParams);
                    String channelName = json.optString("name");
                    String channelId = json.optString("channelId");
                    String channelFromId = json.optString("channelFromId");
                    if (!TextUtils.isEmpty(channelId)) {
                        routeArgs.channelId = channelId;
                    }
                    if (!TextUtils.isEmpty(channelFromId)) {
                        routeArgs.channelFromId = channelFromId;
                        if (TextUtils.isEmpty(routeArgs.channelId)) {
                            routeArgs.channelId = channelFromId;
                        }
                    }

                    if (!TextUtils.isEmpty(channelName)) {
                        routeArgs.sourceType = 120;
                        launchTvChannel(context, routeArgs, channelName);
                    } else {
                        routeArgs.sourceType = 121;
                        launchTvLive(context, routeArgs);
                    }
                } else {
                    routeArgs.sourceType = 121;
                    launchTvLive(context, routeArgs);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the plugin's router activity by class name, passing the host package, the route args,
     * and a bundle with the channel name and the current night mode.
     */
    public void launchTvChannel(Activity activity, RouteArgs routeArgs, String channelName) {
        if (activity == null || routeArgs == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClassName(activity, "com.wellatro.news.tvlive.RouterActivity");
        intent.putExtra("plugin_package_name", PluginDownloadManager.hostPackage);
        routeArgs.writeTo(intent);

        Bundle params = new Bundle();
        params.putString("channelName", channelName);
        boolean nightMode = ThemeManager.getInstance().isNightMode();
        params.putBoolean("nightmode", nightMode);
        intent.putExtra("params", params);
        activity.startActivity(intent);
    }

    /**
     * Starts the plugin's live activity by class name with the host package and route args, then
     * uses a slide-in transition.
     */
    public void launchTvLive(Activity activity, RouteArgs routeArgs) {
        if (activity == null || routeArgs == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, "com.wellatro.news.tvlive.LiveActivity");
        intent.putExtra("plugin_package_name", PluginDownloadManager.hostPackage);
        routeArgs.writeTo(intent);
        activity.startActivity(intent);
        activity.overridePendingTransition(com.wellatro.ad.R.anim.slide_in_right, com.wellatro.ad.R.anim.stay);
    }

    @JavascriptInterface
    public void openStock(String code, String type, String market) {
        final Activity activity = host.activity;
        // Code and type are required; market may be empty or null and is passed on as is.
        if (activity != null && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(type)) {
            StockThirdPartyInfoActivity.launchActivity(activity, code, market, type);
        }
    }
}
