/*
 * Exposes native actions to the JavaScript of a news page shown in a WebView, using the container
 * passed to the constructor as host for the current activity, the current news item, the web view
 * and its timing fields. Most entry points first ask the inherited checkAccess gate with their own
 * method name and return quietly when it refuses. A passed call usually does three things: it
 * builds an Intent to open another screen, it sends one or more events through UserActionReporter
 * and ReportTracker, and sometimes it dispatches a network request whose callback updates the
 * shared item. Methods marked @JavascriptInterface run on a background thread of the WebView
 * rather than the UI thread, which is why the click debounce is synchronized and the toast and
 * video calls are posted with runOnUiThread.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.GifPlayerActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.content.NewsContentView;
import com.wellatro.news.ui.content.SlideViewActivity;
import com.wellatro.news.ui.content.VideoPlayActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.movie.detail.NaviChannelActivity;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class NewsJsInterface extends SecureJsBridge {

    /**
     * Guards the read-then-write of lastClickTime, so that two bridge calls arriving together
     * cannot both pass the 2-second window.
     */
    private final Object lock = new Object();
    /**
     * Time in milliseconds of the last channelFromMedia call that got through the debounce; the
     * starting value 0 lets the first call through, because now minus 0 is far above 2000.
     */
    private volatile long lastClickTime = 0;

    /**
     * Log tag for this bridge, set to the simple class name in the constructor.
     */
    protected String tag;

    public NewsJsInterface(NewsWebContainer webContainer) {
        host = webContainer;
        tag = NewsJsInterface.class.getSimpleName();
    }

    @Override
    public void execute() {

    }

    /**
     * Opens the share page of a media channel, built by ChannelCacheUtils from a "media"
     * ChannelInfo2, and reports the click. Calls within 2000 ms of the last accepted one are
     * dropped, and a dropped call does not move the window: with calls at 10000, 11500 and 12100,
     * the second is dropped (1500 < 2000) and the third passes (2100 since 10000).
     */
    @JavascriptInterface
    public void channelFromMedia(final String channelId, final String channelName,final String channelFromId,final String channelLink) {
        if (!checkAccess("channelFromMedia")) {
            return;
        }
        // The check and the update must be one atomic step; without the lock two bridge threads
        // could both read the old time and both open the page.
        synchronized (lock) {
            long now = System.currentTimeMillis();
            if (now - lastClickTime < 2000) { // 2 seconds
                return;
            }
            lastClickTime = now;
        }

        // An empty channelId does nothing here, but it has already used up the debounce window
        // above.
        if (!TextUtils.isEmpty(channelId)) {

            ChannelInfo2 channelInfo = new ChannelInfo2();
            channelInfo.type = "media";
            channelInfo.channelId = channelId;
            channelInfo.name = channelName;
            channelInfo.fromId = channelFromId;
            channelInfo.link = channelLink;
            String shareURL =  ChannelCacheUtils.buildChannelShareUrl(channelInfo);
            // When no share URL can be built, nothing is opened and nothing is reported.
            if(!TextUtils.isEmpty(shareURL)){
                HipuWebViewActivity.launchActivity(host.activity,shareURL,"transparent",null,null,null);
                LogUtils.v(tag,"show recommend Channel: \n" + "channelId=" + channelId + "  channelname=" + channelName);
                ContentValues cv = new ContentValues();
                cv.put("channelId", channelId);
                // The same ContentValues, holding only channelId, go to both reporters.
                UserActionReporter.reportValues(3102, cv);

                ReportTracker.reportEventWithValues(host.activity, "clickDocRecChn", "contentView", cv);
            }


        }
    }

    /**
     * Reports the opening of a sub-document of a pushed topic, and only when pushMeta.pageType is
     * "topic". The cast needs host.activity to be a NewsActivity, and both doc overloads call this
     * only after checking that. The value of pushMeta.pageType decides whether anything is sent at
     * all.
     */
    private void handlePushTopicSubDoc(String docId, ReportParams pushMeta,
                                       String eventName) {
        NewsActivity newsActivity = (NewsActivity) host.activity;
        ActionReporter actionReporter = new ActionReporter(null);
        if ("topic".equals(pushMeta.pageType)) {
            actionReporter.setReportData(docId, pushMeta,
                    "clickPushTopicSubDoc",
                    null, newsActivity.getDocId());
            actionReporter.dispatch();
            NewsItem provider=host.item;
            // The page id comes from the activity. An interactive card changes it to 83, unless
            // eventName is "videotopic" in any case; the null eventName from doc(word, id) counts
            // as not "videotopic", so there too a card gets 83.
            int pageId = getPageEnumId(newsActivity);
            if (isInteractiveCard(provider) && !"videotopic".equalsIgnoreCase(eventName)) {
                pageId = 83;
            }
            UserActionReporter.reportPushLog(pageId,
                    docId, "clickPushTopicSubDoc",
                    pushMeta, null, newsActivity.getDocId());
            ReportTracker.onEvent(newsActivity, "clickPushDoc");
        }
    }

    /**
     * 是否是互动卡
     */
    private boolean isInteractiveCard(NewsItem provider) {
        // instanceof is false for null, so a missing item is never an interactive card.
        return ((provider instanceof NewsItem2) && ((NewsItem2) provider).isInteractCard());
    }

    /**
     * Opens another document (docid = word) in a new NewsActivity, keeps the push context of the
     * current one when there is any, and reports the document position.
     */
    @JavascriptInterface
    public void doc(String word, String id) {
        // The access check is skipped only when the current item has ctype "picture_gallery"; with
        // no item, or any other ctype, checkAccess("doc") must pass.
        if (host.item == null || !"picture_gallery".equals(host.item.ctype)) {
            if (!checkAccess("doc")) {
                return;
            }
        }

        Log.v(tag, "show houdong doc:" + word);
        Intent intent = new Intent(host.activity, NewsActivity.class);
        boolean isPushMeta = false;
        if (host.activity instanceof NewsActivity) {
            NewsActivity newsActivity = (NewsActivity) host.activity;
            ReportParams pushMeta = newsActivity
                    .getPushMeta();
            if (pushMeta != null) {
                // A trimmed copy is forwarded instead of the activity's own push meta, so that
                // docId names the current document, the one the tap came from, while pageType and
                // pid carry over.
                ReportParams subParams = new ReportParams();
                subParams.pageType = pushMeta.pageType;
                subParams.pid = pushMeta.pid;
                subParams.docId = newsActivity.getDocId();
                intent.putExtra("push_meta", subParams);
                isPushMeta = true;
                handlePushTopicSubDoc(word, subParams, null);
            }
        }
        // source_type 7 is set only when no push meta was forwarded; the two extras are never sent
        // together.
        if (!isPushMeta) {
            intent.putExtra("source_type", 7);
        }

        intent.putExtra("docid", word);

        NewsItem p=host.item;
        if(p!=null) {
            intent.putExtra("logmeta", p.logMeta);
            intent.putExtra("impid", p.impId);
            if(host.activity instanceof NewsActivity){
                // Inside a NewsActivity, an interactive card is reported under page 83 with the
                // activity's source type; elsewhere the page id comes from getPageEnumId and the
                // source type is 0.
                int pageId = getPageEnumId(host.activity);
                UserActionReporter.reportDocPosition(isInteractiveCard(p) ? 83 : pageId, p,((NewsActivity) host.activity).getSourceType(), null);
            }else{
                UserActionReporter.reportDocPosition(getPageEnumId(host.activity), p,0, null);
            }

        }
        host.activity.startActivity(intent);

        ContentValues values = new ContentValues();
        values.put("type", "doc");
        values.put("activityId", id);
        ReportTracker.reportEvent(host.activity, "clickActivity", "activityPage");
        UserActionReporter.reportActionOnly(3074, "doc");
    }

    /**
     * Starts an APK download through ApkDownloader when url is not empty, passing the last path
     * segment of the URL as an extra name (for a path /a/b/c.apk that is "c.apk"; it is null when
     * the URL has no path).
     */
    @JavascriptInterface
    public void apk(String url, String filename, String id) {
        if (checkAccess("apk")) {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                String lastPart = uri.getLastPathSegment();
                ApkDownloader.downloadApk(host.activity, url, filename, lastPart, id);
                ContentValues values = new ContentValues();
                values.put("type", "apk");
                values.put("activityId", id);
                ReportTracker.reportEvent(host.activity, "clickActivity", "activityPage");
                UserActionReporter.reportActionOnly(3074, "apk");
            }
        }
    }

    /**
     * Opens url in HipuWebViewActivity at the given position. In the docId slot it passes the
     * current item's impId, together with its logMeta; both are null when there is no item.
     */
    @JavascriptInterface
    public void link(String url, final String position) {
        if (checkAccess("link")) {
            Log.v(tag, "show source linkage:" + url);
            if (!TextUtils.isEmpty(url)) {
                String docId=null;
                if (host.item != null) {
                    docId = host.item.impId;
                }
                Activity activity = host.activity;
                String logMeta=null;
                if(host.item!=null){
                    logMeta=host.item.logMeta;
                }
                HipuWebViewActivity.launchActivity(host.activity, url, position,"",docId,logMeta);
                ReportTracker.reportEvent(host.activity, "clickActivity", "activityPage");
                UserActionReporter.reportActionOnly(3074, "link");
            }
        }
    }

    /**
     * Two-argument form; the null channel type always takes the non-film route of the
     * three-argument form.
     */
    @JavascriptInterface
    public void channel(String chlid, String chlname) {
        channel(chlid, chlname,null);
    }

    /**
     * Sends a channel tap to one of three screens: "film" goes to NaviChannelActivity, otherwise a
     * channel group for the device token with docBookable set goes to the content list, and all
     * else, including a missing group, goes to the booked-channel screen. Reporting happens only
     * when chlid is not empty.
     */
    @JavascriptInterface
    public void channel(String chlid, String chlname,final String channelType) {
        if (checkAccess("channel")) {
            LogUtils.v(tag, "show recommend Channel: \n" + "channelId=" + chlid + "  channelname=" + chlname);
            if ("film".equals(channelType)) {
                NaviChannelActivity.launchActivity(host.activity, chlid);// 去影视频道
            } else {
                ChannelGroup cgroup = GlobalDataCache.getInstance().getUserData().getChannelGroup(CommonBusinessModule.getInstance().deviceToken);
                if (null != cgroup && cgroup.docBookable) {// 去频道列表
                    launchContentList(chlid, chlname);
                } else {// 去普通频道
                    launchChannelActivity(chlid, chlname,channelType);
                }
            }
            if (!TextUtils.isEmpty(chlid)) {
                ReportTracker.reportEvent(host.activity, "clickActivity", host.bridgeName);
                UserActionReporter.reportActionOnly(3074, "channelId:" + chlid+"  name:"+chlname);
            }
        }
    }

    /**
     * Opens a channel screen. A non-empty chlid gives source_type 1 with the id and name; an empty
     * chlid gives source_type 4, where chlname is sent as search keywords instead.
     */
    private void launchChannelActivity(String chlid, String chlname,final String channelType) {
        int sourceType = 1;
        if (TextUtils.isEmpty(chlid)) {
            sourceType = 4;
        }
        Intent intent;
        if ("film".equals(channelType)) {
            intent=new Intent(host.activity, NaviChannelActivity.class);
        }else{
            intent=new Intent(host.activity, BookedChannelContentActivity.class);
        }
        intent.putExtra("source_type", sourceType);
        if (sourceType == 4) {
            intent.putExtra("keywords", chlname);
        } else {
            intent.putExtra("channelid", chlid);
            intent.putExtra("channelname", chlname);
        }
        // Marks the launch as coming from a web view; launchContentList sets the same flag.
        intent.putExtra("fromWebView", true);
        host.activity.startActivity(intent);
    }

    /**
     * Opens a related document from inside a NewsActivity and reports it under the event name the
     * page supplies. Unlike doc(word, id), it sets source_type 30 with push meta only when the
     * push meta has a non-empty pageType, and it picks the page id for the position report from
     * eventName as well as the card type.
     */
    @JavascriptInterface
    public void doc(String word, String channelId, String eventName) {
        if (!checkAccess("doc")) {
            return;
        }

        Activity activity = host.activity;
        // Returns unless the host is a NewsActivity, which also makes the cast in
        // handlePushTopicSubDoc below valid.
        if (activity == null || !(activity instanceof NewsActivity)) {
            return;
        }

        NewsActivity newsActivity = (NewsActivity) activity;
        NewsItem p = host.item;
        ReportParams pushMeta = newsActivity.getPushMeta();
        LogUtils.v(tag, "show related doc:" + word);
        Intent intent = new Intent(newsActivity, NewsActivity.class);
        if(p!=null) {
            intent.putExtra("logmeta", p.logMeta);
            intent.putExtra("impid", p.impId);
        }
        // Push meta without a pageType is handled like no push meta: the related document opens
        // with source_type 7.
        if (pushMeta == null || TextUtils.isEmpty(pushMeta.pageType)) {
            intent.putExtra("source_type", 7);
        } else {
            intent.putExtra("source_type", 30);
            ReportParams subParams = new ReportParams();
            subParams.pageType = pushMeta.pageType;
            subParams.pid = pushMeta.pid;
            subParams.docId = newsActivity.getDocId();
            intent.putExtra("push_meta", subParams);
        }
        intent.putExtra("docid", word);
        newsActivity.startActivity(intent);

        ContentValues values = new ContentValues();

        // The event is only sent when there is a current item; eventName comes from the page
        // unchanged and is used as the event name.
        if(p!=null) {
            values.put("srcDoc", p.docId);
            values.put("docid", word);

            if (!TextUtils.isEmpty(channelId)) {
                values.put("channelId", channelId);
            }
            if (!TextUtils.isEmpty(p.logMeta)) {
                values.put("logmeta", p.logMeta);
            }
            if (!TextUtils.isEmpty(p.impId)) {
                values.put("impid", p.impId);
            }
            values.put("itemid", p.docId);

            LogUtils.v(tag,"event name:"+eventName);
            ReportTracker.reportEventWithValues(newsActivity, eventName,
                    "newsContentView", values);
        }

        // Only reaches handlePushTopicSubDoc when a pageType exists, and that method still ignores
        // every pageType except "topic".
        if (pushMeta != null && !TextUtils.isEmpty(pushMeta.pageType)) {
            handlePushTopicSubDoc(word, pushMeta, eventName);
        }
        if(host.item!=null) {
            int pageId = getPageEnumId(host.activity);
            // "videotopic" wins over the card type: an interactive card opened with eventName
            // "VideoTopic" is reported under 69, not 83.
            if ("videotopic".equalsIgnoreCase(eventName)) {
                pageId = 69;
            } else if (isInteractiveCard(p)) {
                pageId = 83;
            }
            if(host.activity instanceof NewsActivity){
                UserActionReporter.reportDocPosition(pageId, p,((NewsActivity) host.activity).getSourceType(), null);
            }else{
                UserActionReporter.reportDocPosition(pageId, p,0, null);
            }

        }
    }

    /**
     * Opens a topic document and, when srcDoc is given, the list of its sibling documents. Nothing
     * happens when there is no current item.
     */
    @JavascriptInterface
    public void topicDoc(String word, String srcDoc) {
        if(!checkAccess("topicDoc")){
            return;
        }

        LogUtils.v(tag, "Show topic doc:" + word);
        NewsItem p = host.item;

        if (p != null) {
            Activity activity = host.activity;
            Intent intent = new Intent(activity, NewsActivity.class);
            intent.putExtra("source_type", 6);
            intent.putExtra("docid", word);
            intent.putExtra("logmeta", p.logMeta);
            intent.putExtra("impid", p.impId);

            // srcDoc is read as a JSON array of objects with a "docid" field, and word is put
            // first. For word "A" and [{"docid":"B"},{"docid":"C"}] the list is ["A","B","C"]. An
            // entry that is not an object leaves its slot null.
            if (!TextUtils.isEmpty(srcDoc)) {
                try {
                    // When srcDoc fails to parse, the exception is caught and printed, and the
                    // activity still starts, only without topic_news_array and without a new temp
                    // data source.
                    JSONArray newsArray = NBSJSONArrayInstrumentation.init(srcDoc);
                    int length = newsArray.length();
                    int total=length+1;

                    String[] list = new String[total];
                    list[0] = word;
                    for (int i = 1;i < total; ++i) {
                        JSONObject news = newsArray.optJSONObject(i - 1);
                        if (news != null) {
                            list[i] = news.optString("docid");
                        }
                    }
                    intent.putExtra("topic_news_array", list);
                    String token = CommonBusinessModule.getInstance().deviceToken;
                    String accessToken = CommonBusinessModule.getInstance().pushToken;
                    // The same list, with the device and push tokens, is stored as a
                    // TopicDataSource on the application object, replacing any earlier one, before
                    // startActivity runs.
                    HipuApplication.getInstance().mTempDataSource = new TopicDataSource(list, token, accessToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            activity.startActivity(intent);
            ContentValues values = new ContentValues();

            // Both reports carry the parent document as srcDoc and the opened one as docId.
            values.put("srcDoc",p.docId);
            values.put("docId",word);
            UserActionReporter.reportValues(3099,values);

            ReportTracker.reportEventWithValues(activity, "topic_news", "topic", values);
        }
    }

    /**
     * Goes through moreComment, so both the "commentView" and the "moreComment" access checks must
     * pass.
     */
    @JavascriptInterface
    public void commentView() {
        if (checkAccess("commentView")) {
            LogUtils.v(tag, "show more comment called");
            moreComment(null);
        }
    }

    /**
     * Opens the comment view of a NewsActivity through onCommentClicked(null); the news id
     * argument is not passed on. Outside a NewsActivity it only logs an error.
     */
    @JavascriptInterface
    public void moreComment(String moreCommentNewsId) {
        if (checkAccess("moreComment")) {
            LogUtils.v(tag, "moreComment is called");
            if (host.activity instanceof NewsActivity) {
                NewsActivity newsActivity = (NewsActivity) host.activity;
                newsActivity.onCommentClicked(null);
                ReportTracker.onEvent(newsActivity, "docShowMoreComment");

            } else {
                LogUtils.e2(tag, "Not in NewsActivity, moreComment call failed.");
            }
        }

    }

    /**
     * Sends a like for one comment when commentId is not empty; the request has no callback, so
     * its result does not reach this class.
     */
    @JavascriptInterface
    public void like(String commentId) {
        if (checkAccess("like") && !TextUtils.isEmpty(commentId)) {
            LikeCommentRequest request = new LikeCommentRequest(null);
            request.setComment(commentId, null);
            request.dispatch();
        }
    }

    /**
     * Called by the page when rendering ends, with no access check; error 0 means success. On
     * success it stores the time since host.pageStartTime as firstPaintTime (start 1000, now 1750
     * gives 750), and a failure leaves the old value. dirty follows the result, and the web view
     * is told in both cases.
     */
    @JavascriptInterface
    public void loadFinished(final int error) {
        pushCall("loadFinished(" + error + ")");
        LogUtils.v(tag, "loadFinished is called.");
        boolean succeed = (error == 0);
        if(succeed) {
            host.firstPaintTime = System.currentTimeMillis()-host.pageStartTime;
        }
        host.dirty = succeed;
        host.webView.onLoadFinished();
    }

    /**
     * URL and index form; the count becomes -1 through showSlideImageAt.
     */
    @JavascriptInterface
    public void image(String url, int idx) {
        LogUtils.v(tag, "show slide image:" + url + " index =" + idx);
        showSlideImageAt(url, idx);
    }

    @JavascriptInterface
    public void image(String url, int idx, int count) {
        LogUtils.v(tag, "show slide image:" + url + " index =" + idx + "total="
                + count);
        showSlide(url,idx,count);
    }

    /**
     * Index-only form; the slide viewer gets an empty URL and a count of -1.
     */
    @JavascriptInterface
    public void image(int idx) {
        LogUtils.v(tag, "show slide index =" + idx);
        showSlideImageAt("", idx);

    }

    /**
     * Returns the native content view to its saved position; there is no access check.
     */
    @JavascriptInterface
    public void scrollTo() {
        NewsContentView contentView = host.getContentView();
        if (contentView != null) {
            contentView.scrollToLastPos();
        } else {
            LogUtils.e2(tag, "NewsContentView is null, skip scrollToLastPos called.");
        }
    }

    /**
     * Runs the activity's back handling for the page, with no access check, and skips it when the
     * activity is null or finishing.
     */
    @JavascriptInterface
    public void back() {
        Activity activity = host.activity;
        if (activity != null && !activity.isFinishing()) {
            activity.onBackPressed();
        }
    }

    @JavascriptInterface
    public void resetPos() {
        if (checkAccess("resetPos")) {
            final Activity activity = host.activity;
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }
        }
    }

    /**
     * Scrolls the native content view to its top; with no content view it only logs an error.
     */
    @JavascriptInterface
    public void setScrollTop(int top) {
        if (checkAccess("setScrollTop")) {
            NewsContentView contentView = host.getContentView();
            if (contentView != null) {
                contentView.scrollToTop();

            } else {
                LogUtils.e2(tag, "NewsContentView is null, skip setScrollTop called.");
            }
        }
    }

    /**
     * Writes page log messages to the native log under "js log"; there is no access check.
     */
    @JavascriptInterface
    public void printLog(final String msg) {
        LogUtils.w("js log", "web log:" + msg);
         isNotDeeplink(msg);

    }

    /**
     * Returns the current item's channelId, or null when there is no item; the thumb methods send
     * it as urlPostfix.
     */
    private String currentMethodName(){
        NewsItem p=host.item;
        return p != null ? p.channelId : null;
    }

    /**
     * Toggles the like on the current article. It reports a cancel (3080) or a new like (34) based
     * on the local isLiked flag, then always sends a ThumbsUpRequest. The flag is flipped only
     * when the server answers with success, so two quick taps before a reply both see the same
     * state and both report the same direction.
     */
    @JavascriptInterface
    public void thumbUpArticle(String url) {
        if (!checkAccess("thumbUpArticle")) {
            return;
        }
        final NewsItem p=host.item;
        if(p!=null) {
            String urlPostfix =currentMethodName();
            if (p.isLiked) {
                UserActionReporter.reportDocActionId(3080,null, p);
                ReportTracker.cancelThumbUpArticle(null);
            } else {
                UserActionReporter.reportGroupIds(34,
                        CommonBusinessModule.getInstance().deviceToken,
                        CommonBusinessModule.getInstance().deviceToken,
                        p.docId, urlPostfix, p.logMeta, p.impId,p.reportExtra);
                ReportTracker.thumbUpArticle(null);
            }

            // The callback holds on to the item p that was current at tap time, so the reply
            // updates that item even if host.item has changed since.
            ThumbsUpRequest request = new ThumbsUpRequest(p.docId, p.logMeta,
                    p.impId,p.likeExtra,
                    new RequestCallback() {

                        @Override
                        public void onResponse(RequestResult result) {
                            ThumbsUpRequest request = ((ThumbsUpRequest) result);
                            if (request.getResponse().isSuccess()) {
                                // The local flag and count change only on success; a failed or
                                // cancelled request leaves the item as it was.
                                p.isLiked = !p.isLiked;
                                p.likeCount = request.getUpCount();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    }
            );
            request.dispatch();
        }
    }

    /**
     * Mirrors thumbUpArticle for dislikes: a cancel is reported as 3086, a new dislike through
     * reportDocIdsAlt with action 34, and isDisliked and dislikeCount are updated only from a
     * successful ThumbsDownRequest.
     */
    @JavascriptInterface
    public void thumbDownArticle(String url) {
        if (!checkAccess("thumbDownArticle")) {
            return;
        }

        final NewsItem p=host.item;
        if(p!=null) {
            String urlPostfix =currentMethodName();
            if (p.isDisliked) {
                UserActionReporter.reportDocActionId(3086,null ,p);
                ReportTracker.cancelThumbDownArticle(null);
            } else {
                UserActionReporter.reportDocIdsAlt(
                        34,
                        CommonBusinessModule.getInstance().deviceToken,
                        CommonBusinessModule.getInstance().pushToken,
                        p.docId, urlPostfix, p.logMeta,p.impId,p.reportExtra,p.ctype, 0);
                ReportTracker.thumbDownArticle(null);
            }

            ThumbsDownRequest request = new ThumbsDownRequest(p.docId, p.logMeta, p.impId,
                    new RequestCallback() {

                        @Override
                        public void onResponse(RequestResult result) {
                            ThumbsDownRequest request = ((ThumbsDownRequest) result);
                            if (request.getResponse().isSuccess()) {
                                p.isDisliked = !p.isDisliked;
                                p.dislikeCount = request.getDownCount();

                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    }
            );
            request.dispatch();
        }
    }

    /**
     * Plays a video URL in VideoPlayActivity, with no access check. It passes the current item's
     * docId and its channelId as serverPrefix, or nulls when there is no item. The item is
     * captured before the task is posted, so the task uses the item from the time of the call.
     */
    @JavascriptInterface
    public void playVideo(final String url) {
        if (!TextUtils.isEmpty(url)) {
            NewsItem p=host.item;
            final NewsItem item=p;

            final Activity activity = host.activity;
            ReportTracker.onEvent(activity,"video_play");
            if (!activity.isFinishing()) {
                // The bridge thread is not the UI thread, so the launch is posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        String docId=null;
                        String serverPrefix=null;
                        if(item!=null) {
                            docId=item.docId;
                            serverPrefix=item.channelId;

                        }
                        VideoPlayActivity.playVideo(activity, url,docId,serverPrefix);
                    }
                });
            }
        }
    }

    /**
     * Shows a toast with the page's text, posted to the UI thread because bridge calls come in on
     * a background thread; nothing is shown while the activity is finishing.
     */
    @JavascriptInterface
    public void toast(final String text) {
        if (checkAccess("toast")) {
            Activity activity = host.activity;
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.showToast(text, true);
                    }
                });
            }
        }
    }

    /**
     * Tell NewsActivity to disable swiping when the content type is a
     * topic page (30).
     *
     * @param type the content type of the page
     */
    @JavascriptInterface
    public void reportContentType(int type) {
        if (!checkAccess("reportContentType")) {
            return;
        }

        if (type == 30) {
            // this is a topic page. disable swipe in NewsActivity here.
            if (host.activity instanceof NewsActivity) {
                ((NewsActivity) host.activity).enableSwipe(false);
            }
        }
    }

    /**
     * Finishes the host activity when "close" passes the access check.
     */
    @JavascriptInterface
    public void close() {
        if (checkAccess("close")) {
            host.activity.finish();
        }
    }



    /**
     * Shows the slide viewer without a known image count, marked by -1.
     */
    private void showSlideImageAt(String url, int idx) {
        showSlide(url, idx, -1);
    }

    /**
     * Opens the slide viewer at index idx. Before that, for an ArticleItem2 whose image list is
     * null or empty, or which has displayType 3 and fewer than 6 images, it parses the card's
     * rawJson again and takes the image list from the result: displayType 3 with 4 images is
     * parsed again, with 6 it is not. A parse error is dropped silently, and the viewer opens in
     * every case.
     */
    private void showSlide(String text, int idx, int count) {

        NewsItem provider=host.item;

        if(provider instanceof ArticleItem2) {
            ArticleItem2 card=(ArticleItem2)provider;
            if (card != null && (card.imageList == null || card.imageList.size() < 1 || (card.displayType== 3 && card.imageList.size() < 6))) {
                try {
                    JSONObject jobj =NBSJSONObjectInstrumentation.init(card.rawJson);
                    NewsItem card2 = DocumentParser.parse(jobj);
                    if (card2 instanceof ArticleItem2) {
                        ArticleItem2 article2 = (ArticleItem2) card2;
                        if (article2 != null) {
                            // The parsed list replaces the list on the shared item, so later calls
                            // find it filled and skip parsing.
                            card.imageList = article2.imageList;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }


        SlideViewActivity.launchActivity(host.activity, text, provider, idx, count);
    }



    /**
     * Reports the page width (w1) against the screen width (w2) for the current document, both
     * under action 3044 and as a "BadPageWidth" event; it needs an item with a docId.
     */
    @JavascriptInterface
    public void contentWidth(int w1, int w2) {

        if (!checkAccess("contentWidth")) {
            return;
        }

        NewsItem p=host.item;
        if (p!=null && !TextUtils.isEmpty(p.docId)) {

            Activity activity = host.activity;

            ContentValues cv = new ContentValues();
            cv.put("docid", p.docId);
            cv.put("screenWidth", w2);
            cv.put("pageWidth", w1);
            UserActionReporter.reportDocAction(3044,
                    getPageEnumId(activity), (NewsItem) null, (String) null, cv);

            ReportTracker.reportEventWithValues(activity, "BadPageWidth", "bad page width", cv);
        }
    }

    /**
     * Saves a vote for a PK item and tells listeners to refresh. The total stored is yes + no + 1,
     * so it counts this vote (10 yes and 5 no store 16), while the item's own counts stay
     * unchanged. Items of other types are ignored.
     */
    @JavascriptInterface
    public void vote() {
        if (!checkAccess("vote")) {
            return;
        }

        NewsItem provider=host.item;
        if(provider instanceof PKItem) {
            PKItem detail=(PKItem)provider;
            int a = detail.yesCount;
            int b = detail.noCount;
            int ret = 1 + a + b;
            DocStore.saveTopicVote(provider.docId, 1, ret);
            Intent pkIntent = new Intent(
                    "com.wellatro.topicpkcardView");
            pkIntent.putExtra("docid", provider.docId);
            // The broadcast is local to the app process and carries only the docid.
            LocalBroadcastManager.getInstance(host.activity).sendBroadcast(pkIntent);
        }
    }

    /**
     * Fetches the document content again through NewsActivity.fetchDocContent; outside a
     * NewsActivity it only logs an error.
     */
    @JavascriptInterface
    public void refresh() {
        if (!checkAccess("refresh")) {
            return;
        }
        LogUtils.v(tag, "refresh called:");
        Activity activity = host.activity;
        if (activity instanceof NewsActivity) {
            ((NewsActivity) activity).fetchDocContent();
        } else {
            LogUtils.e2(tag, "Not in NewsActivity. refresh call failed.");
        }
    }

    /**
     * Opens GifPlayerActivity for the URL. The width and height from the page are doubled before
     * they are passed on (120×80 becomes 240×160). A missing item is logged, and the player still
     * starts, only without the "news" extra.
     */
    @JavascriptInterface
    public void gif(final String url, final int width, final int height) {
        if (!checkAccess("gif")) {
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            final Context context = host.activity;

            Intent intent = new Intent(context, GifPlayerActivity.class);
            intent.putExtra("gif_url", url);
            intent.putExtra("width", 2 * width);
            intent.putExtra("height", 2 * height);
            NewsItem card = host.item;
            if (card != null) {
                intent.putExtra("news", card);
            } else {
                LogUtils.e2(tag, "Cannot call gif function if card is null.");
            }
            context.startActivity(intent);
        }
    }

    /**
     * Single-argument form that opens the link at the "bottom" position.
     */
    @JavascriptInterface
    public void link(String url) {
        link(url, "bottom");
    }

    /**
     * Returns the page id of a HipuBaseAppCompatActivity, and 0 for any other activity or for
     * null.
     */
    public int getPageEnumId(Activity activity){
        int pageEnumid=0;
        if (activity instanceof HipuBaseAppCompatActivity){
            pageEnumid=((HipuBaseAppCompatActivity)activity).getPageEnumid();
        }
        return pageEnumid;
    }

    /**
     * Opens ContentListActivity for a channel, with the same source_type rule as
     * launchChannelActivity (1 with an id, 4 with keywords when the id is empty). It then reports
     * a channel click, action 3034 and action 52, the last one carrying the current document,
     * page, channel and group fields together with the word.
     */
    public void launchContentList(String channelId,String wordName) {
        int sourceType = 1;
        if (TextUtils.isEmpty(channelId)) {
            sourceType = 4;
        }
        Intent intent = new Intent(host.activity, ContentListActivity.class);
        intent.putExtra("source_type", sourceType);
        if (sourceType == 4) {
            intent.putExtra("keywords", wordName);
        } else {
            intent.putExtra("channelid", channelId);
            intent.putExtra("channelname", wordName);
        }
        intent.putExtra("fromWebView", true);
        host.activity.startActivity(intent);

        ReportTracker.clickChannel(host.activity, host.bridgeName);
        new UserActionReporter.ActionSender(3034).send();

        ReportTracker.onEvent(host.activity, "docRelateChannel");
        // This page id comes from the PageEnumIdProvider interface, not from the
        // HipuBaseAppCompatActivity check used in getPageEnumId; other activities give 0.
        int pageid = 0;
        if (host.activity instanceof PageEnumIdProvider) {
            pageid = ((PageEnumIdProvider) host.activity).getPageEnumid();
        }

        // p1 and p2 only carry the group and channel fields copied from the current item into the
        // action-52 builder; with no item they stay as newly built.
        NewsItem p1=new NewsItem();
        if(host.item!=null){
            p1.groupId=host.item.groupId;
            p1.groupFromId=host.item.groupFromId;
        }

        NewsItem p=host.item;
        ChannelInfo2 p2=new ChannelInfo2();
        if(p!=null){
            p2.fromId=p.fromId;
            p2.channelId=p.channelId;
        }
        new UserActionReporter.ActionSender(52).setDocId(p!=null ? p.docId : null)
                .setPage(pageid)
                .setChannelId(p2.fromId)
                .setChannelFromId(p2.channelId)
                .setChannelName(p2.name)
                .setGroupFromId(p1.groupFromId)
                .setGroupId(p1.groupId).setWord(wordName).send();
    }


    private void isNotDeeplink(String message){
    }

}
