/*
 * Builds one interact/report-action request parameter by parameter and sends it without reading
 * the answer. Every setter first puts an action name and then its fields through put(), which
 * drops absent and empty values; several setters reuse others and add fields on top. Setters only
 * add parameters and none clears what an earlier one put, so one instance serves one report. The
 * request is made in the constructor, and dispatch(), shared by send, report and flush, sends
 * whatever has been put by then.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;

/**
 * Reports one user action to the app's server ("interact/report-action"): the screens fill it
 * with one of the set.../report... calls (each names the action and the document, channel and
 * impression it concerns), then send it with dispatch() / send() (in the background) or
 * execute() (on the calling thread). The answer is not read.
 */
public class ActionReporter extends ApiRequest {

    public ActionReporter(RequestCallback callback) {
        super(callback);
        // The endpoint path and the apiName label are fixed here, before any setter runs, because
        // put() writes straight into this request.
        this.request = new BaseRequest("interact/report-action");
        this.apiName = "report-action";
    }

    @Override
    protected void parseResponse(JSONObject json) {
    }

    /** Puts the parameter when it has a value. */
    private void put(String name, Object value) {
        // Null is dropped, and so is any value whose string form is empty, such as an empty
        // String. Numbers, including 0 and -1, and booleans ("true"/"false") always go through,
        // and JSON values go in their string form, so an empty JSONArray is sent as [].
        if (value != null && !TextUtils.isEmpty(String.valueOf(value))) {
            request.putParam(name, String.valueOf(value));
        }
    }

    private void action(String name) {
        // Uses put() like any other field, so a null or empty action name leaves the action
        // parameter out.
        put("action", name);
    }

    public void send() {
        // send(), report() and flush() are three names for the same background dispatch.
        dispatch();
    }

    public void report() {
        dispatch();
    }

    public void flush() {
        dispatch();
    }

    // ---- clicks on cards and documents

    public void setClickInfo(String docId, String ctype, String impId, String displayType) {
        action("clickDoc");
        put("docid", docId);
        put("ctype", ctype);
        put("impid", impId);
        put("dtype", displayType);
    }

    /**
     * ctype, impid and logmeta come from the item only when it is non-null; position is an int and
     * is sent even when it is 0.
     */
    public void setClickInfo(String docId, NewsItem item, int position, String actionSrc, String channelId) {
        action("clickDoc");
        put("docid", docId);
        if (item != null) {
            put("ctype", item.ctype);
            put("impid", item.impId);
            put("logmeta", item.logMeta);
        }
        put("position", position);
        put("actionSrc", actionSrc);
        put("channel_id", channelId);
    }

    public void setDocInfo(String docId, String ctype, String impId, String extra) {
        action("clickDoc");
        put("docid", docId);
        put("ctype", ctype);
        put("impid", impId);
        put("extra", extra);
    }

    public void setDocInfo(String docId, int docType, String impId, String extra) {
        // The numeric docType becomes ctype as a decimal string, for example 3 gives "3", so both
        // overloads send the same fields.
        setDocInfo(docId, String.valueOf(docType), impId, extra);
    }

    public void setReportData(String docId, String ctype, String impId, String reportInfo) {
        action("clickDoc");
        put("docid", docId);
        put("ctype", ctype);
        put("impid", impId);
        put("info", reportInfo);
    }

    /**
     * Unlike the other clickDoc setters, this one takes pageType, log and pid from the
     * ReportParams instead of from an item.
     */
    public void setReportData(String docId, ReportParams params, String impId, String ctype, String actionSrc) {
        action("clickDoc");
        put("docid", docId);
        if (params != null) {
            put("pageType", params.pageType);
            put("log", params.log);
            put("pid", params.pid);
        }
        put("impid", impId);
        put("ctype", ctype);
        put("actionSrc", actionSrc);
    }

    public void setReportData(long time, String firstId, String docId, JSONArray ids, String impId,
                              String ctype, String actionSrc) {
        // Reports a video list, not a click: ids goes out as the JSONArray's text, for example
        // ["a","b"], and time as a long number.
        action("videoList");
        put("time", time);
        put("firstId", firstId);
        put("docid", docId);
        put("ids", ids);
        put("impid", impId);
        put("ctype", ctype);
        put("actionSrc", actionSrc);
    }

    /**
     * The clickCard setters differ only in which id name they send (itemid or docid) and in their
     * last field.
     */
    public void setIds(String itemId, String channelId, String impId, String source) {
        action("clickCard");
        put("itemid", itemId);
        put("channel_id", channelId);
        put("impid", impId);
        put("source", source);
    }

    public void setItem(String docId, String source, String impId, String tag) {
        action("clickCard");
        put("docid", docId);
        put("source", source);
        put("impid", impId);
        put("tag", tag);
    }

    public void setItemInfo(String itemId, String source, String impId, String ctype) {
        action("clickCard");
        put("itemid", itemId);
        put("source", source);
        put("impid", impId);
        put("ctype", ctype);
    }

    /**
     * type is an int, so it is always sent, even when it is 0.
     */
    public void setFields(String docId, int type, String channelId, String pageId) {
        action("clickCard");
        put("docid", docId);
        put("type", type);
        put("channel_id", channelId);
        put("pageId", pageId);
    }

    public void setLogData(String source, String logAction, String impId, String logMeta) {
        // The action name is the caller's logAction, so this setter can report any action with a
        // source, impid and logmeta.
        action(logAction);
        put("source", source);
        put("impid", impId);
        put("logmeta", logMeta);
    }

    public void setParams(String docId, String logMeta, String impId, String reportData) {
        action("clickCard");
        put("docid", docId);
        put("logmeta", logMeta);
        put("impid", impId);
        put("data", reportData);
    }

    /**
     * The basic share setter: docid and shareType come from the ShareContent when it is present,
     * and target is always sent as a number.
     */
    public void setParams(String shareId, ShareContent content, int shareTarget, String actionSrc, String channel) {
        action("share");
        put("shareId", shareId);
        if (content != null) {
            put("docid", content.getArticleId());
            put("shareType", content.shareType);
        }
        put("target", shareTarget);
        put("actionSrc", actionSrc);
        put("channel", channel);
    }

    public void setParams(String shareId, ShareContent content, int shareTarget, String actionSrc, String channel,
                          int result) {
        // Fills the plain share fields first, then adds the share result code.
        setParams(shareId, content, shareTarget, actionSrc, channel);
        put("result", result);
    }

    public void setShareParams(String shareId, ShareContent content, int shareTarget, String actionSrc,
                               String channel, String logMeta) {
        // Same share fields, with logmeta added.
        setParams(shareId, content, shareTarget, actionSrc, channel);
        put("logmeta", logMeta);
    }

    public void setData(String upId, HashSet<String> ids) {
        action("listView");
        put("upid", upId);
        if (ids != null) {
            // The set's ids are joined with commas in its iteration order, not in the order they
            // were added, so {a,b} can give "b,a"; an empty set joins to "" and put() drops it.
            put("ids", TextUtils.join(",", ids));
        }
    }

    public void setData(String docId, String ctype, String impId, String pageType) {
        action("clickDoc");
        put("docid", docId);
        put("ctype", ctype);
        put("impid", impId);
        put("pageType", pageType);
    }

    public void setDocAction(String docId, String actionName) {
        action(actionName);
        put("docid", docId);
    }

    public void setReportInfo(String docId, String actionName, String info) {
        action(actionName);
        put("docid", docId);
        put("info", info);
    }

    /**
     * Adds impid alone; no action name is put here, so this only adds to what another setter
     * filled.
     */
    public void setImpId(String impId) {
        put("impid", impId);
    }

    public void setIndex(int mediaId, int index) {
        action("viewMedia");
        put("mediaId", mediaId);
        put("index", index);
    }

    public void setNewsData(String docId, VideoItem item, int position, String impId, String actionSrc) {
        action("videoPlay");
        // Falls back to the item's ids only when the argument is null: an empty docId "" is not
        // replaced, put() then drops it, and the report carries no docid.
        put("docid", docId != null ? docId : item != null ? item.docId : null);
        put("position", position);
        put("impid", impId != null ? impId : item != null ? item.impId : null);
        put("actionSrc", actionSrc);
    }

    public void setup(String docId, NewsItem item, int position, String actionSrc, String source) {
        action("videoPlay");
        put("docid", docId);
        // ctype and impid come only from a non-null item here, never from separate arguments.
        if (item != null) {
            put("impid", item.impId);
            put("ctype", item.ctype);
        }
        put("position", position);
        put("actionSrc", actionSrc);
        put("source", source);
    }

    /**
     * docid is the bookId argument, not a field of the book; the book supplies only impid.
     */
    public void setBookInfo(BookItem book, String bookId, String actionName, String actionSrc) {
        action(actionName);
        put("docid", bookId);
        if (book != null) {
            put("impid", book.impId);
        }
        put("actionSrc", actionSrc);
    }

    /**
     * Every numeric field, including a zero duration or size, is always sent; only the string
     * fields can be left out.
     */
    public void setPictureViewParams(String docId, String position, String channelId, String from, int cstyle,
                                     String group, long duration, int width, int height) {
        action("viewPicture");
        put("docid", docId);
        put("position", position);
        put("channel_id", channelId);
        put("from", from);
        put("cstyle", cstyle);
        put("group", group);
        put("duration", duration);
        put("width", width);
        put("height", height);
    }

    public void setPictureSizeParams(String docId, String ctype, boolean big, int width, int height, String actionSrc) {
        action("pictureSize");
        put("docid", docId);
        put("ctype", ctype);
        // big goes out as "true" or "false".
        put("big", big);
        put("width", width);
        put("height", height);
        put("actionSrc", actionSrc);
    }

    public void setPlayInfo(String docId, String channelId, String logMeta, int startTime, boolean finished,
                            long position, long duration, int speed, String impId) {
        action("audioPlay");
        put("docid", docId);
        put("channel_id", channelId);
        put("logmeta", logMeta);
        put("start", startTime);
        put("finished", finished);
        put("position", position);
        put("duration", duration);
        put("speed", speed);
        put("impid", impId);
    }

    public void setPushChannel(String channelId, PushPayload push, String channelName) {
        action("clickPushChannel");
        put("channel_id", channelId);
        if (push != null) {
            put("docid", push.docId);
            put("pushType", push.pushType);
        }
        put("channel_name", channelName);
    }

    /**
     * Same report as setPushChannel, for a page opened from a push that carries ReportParams.
     */
    public void setPushChannelParams(String channelId, ReportParams params, String channelName) {
        // pushType comes from the params' pageType here, where setPushChannel reads the payload's
        // pushType; both fill the same parameters.
        action("clickPushChannel");
        put("channel_id", channelId);
        if (params != null) {
            put("docid", params.docId);
            put("pushType", params.pageType);
        }
        put("channel_name", channelName);
    }

    public void setPushClickParams(String docId, ReportParams params, String actionName, String commentId,
                                   String replyId) {
        // The action name is chosen by the caller; pid and log come from the params when present,
        // followed by the comment and reply ids.
        action(actionName);
        put("docid", docId);
        if (params != null) {
            put("pid", params.pid);
            put("log", params.log);
        }
        put("commentId", commentId);
        put("replyId", replyId);
    }

    // ---- reads, videos and web pages

    public void fillReadTime(String docId, String impId, boolean fromPush, int readTime, int size, ReportParams params) {
        action("readTime");
        put("docid", docId);
        put("impid", impId);
        // The push flag goes out as "true" or "false"; pid is the only field taken from the
        // params.
        put("push", fromPush);
        put("time", readTime);
        put("size", size);
        if (params != null) {
            put("pid", params.pid);
        }
    }

    public void fillVideoPlay(String docId, String channelId, String source, String ctype, long playTime,
                              long size, String pageId, String channelFrom, int extra) {
        action("videoPlay");
        put("docid", docId);
        put("channel_id", channelId);
        put("source", source);
        put("ctype", ctype);
        put("time", playTime);
        put("size", size);
        put("pageId", pageId);
        put("channelFrom", channelFrom);
        put("extra", extra);
    }

    public void reportDocClick(String docId, String impId, String referrer, String title, long duration, String channel) {
        action("clickDoc");
        put("docid", docId);
        put("impid", impId);
        put("referrer", referrer);
        put("title", title);
        put("duration", duration);
        put("channel", channel);
    }

    public void reportCloseWebView(String docId, String ctype, String title, long duration, String channel) {
        action("closeWebView");
        put("docid", docId);
        put("ctype", ctype);
        put("title", title);
        put("duration", duration);
        put("channel", channel);
    }

    public void reportCardClickWithImages(String docId, String kind, String impId, String reason, String tags) {
        action("clickCard");
        put("docid", docId);
        put("kind", kind);
        put("impid", impId);
        put("reason", reason);
        put("tags", tags);
    }

    public void reportBtypePos(int groupType, int index) {
        action("btypePos");
        put("btype", groupType);
        put("pos", index);
    }

    public void report(String docId, String channelId, String source, String impId) {
        action("clickDoc");
        put("docid", docId);
        put("channel_id", channelId);
        put("source", source);
        put("impid", impId);
    }

    public void report(NewsItem item, String channelId, String source, String actionSrc) {
        // A null item turns docid and impid into null, which put() drops, so only channel_id,
        // source and actionSrc remain.
        report(item == null ? null : item.docId, channelId, source, item == null ? null : item.impId);
        put("actionSrc", actionSrc);
    }

    public void report(String docId, ReportParams push, String actionName, String actionSrc) {
        action(actionName);
        put("docid", docId);
        if (push != null) {
            put("pushType", push.pageType);
            put("pid", push.pid);
        }
        put("actionSrc", actionSrc);
    }

    public void report(String docId, ReportParams push, String actionName, String actionSrc, String extra) {
        // Fills the push-based report first, then adds extra on top.
        report(docId, push, actionName, actionSrc);
        put("extra", extra);
    }

    public void report(String docId, NewsItem item, int sourceType, String actionSrc, JSONObject deepData) {
        action("clickDoc");
        put("docid", docId);
        if (item != null) {
            put("ctype", item.ctype);
            put("impid", item.impId);
            put("logmeta", item.logMeta);
        }
        put("sourceType", sourceType);
        put("actionSrc", actionSrc);
        // deepData goes out as the JSONObject's text under deep.
        put("deep", deepData);
    }

    public void report(String docId, NewsItem item, int sourceType, String actionSrc, long readTime,
                       boolean loadSuccess, long fetchTime, long renderTime, JSONObject deepData, int titleSn) {
        // Reuses every clickDoc field of the overload above, then puts action again as readDoc,
        // followed by the read and load timings.
        report(docId, item, sourceType, actionSrc, deepData);
        action("readDoc");
        put("time", readTime);
        put("success", loadSuccess);
        put("fetchTime", fetchTime);
        put("renderTime", renderTime);
        put("title_sn", titleSn);
    }

    public void report(String docId, VideoItem item, int position, String impId, String actionSrc) {
        // Same as setNewsData, so a null docId or impId falls back to the VideoItem's.
        setNewsData(docId, item, position, impId, actionSrc);
    }

    public void report(String docId, String ctype, boolean fromPush, int readHeight, int totalHeight, ReportParams push) {
        // Reports how far a document was read: height and total carry the read height and the full
        // height as ints.
        action("readDepth");
        put("docid", docId);
        put("ctype", ctype);
        put("push", fromPush);
        put("height", readHeight);
        put("total", totalHeight);
        if (push != null) {
            put("pushType", push.pageType);
        }
    }

    // ---- apps

    public void reportInstall(String packageName, long userId, JSONObject appInfo) {
        // userid is a long and is always sent; info is the app JSON in its text form.
        action("appInstall");
        put("package", packageName);
        put("userid", userId);
        put("info", appInfo);
    }

    public void reportUninstall(String packageName, long userId) {
        action("appUninstall");
        put("package", packageName);
        put("userid", userId);
    }

    public void reportReplace(String packageName, long userId) {
        action("appReplace");
        put("package", packageName);
        put("userid", userId);
    }
}
