/*
 * Keeps badge and popup reminder state for the process: badge entries keyed by fromid, the entries
 * the user responded to, and two rule objects, one for an app store badge and one for a popup. The
 * responded list, both rules and the last-shown times are stored in the "redpoint_manager"
 * preferences, while the badge list lives only in memory and starts empty. fetchBadgeStatus merges
 * server data into these and recomputes the red point. The query methods read the state, and the
 * consume methods decrement per-rule counts and persist them.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.HipuApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理红点（角标）和弹窗提醒相关的规则与状态
 */
@NBSInstrumented
public class RedPointManager {
    private static RedPointManager instance;

    /**
     * 红点状態
     * -1 - 隐藏 0 - 尚未计算
     * 1 - 显示
     */
    private int redPointState = 0;
    /**
     * 上次计算红点状态的时间
     */
    private long lastCheckTime = 0;

    /**
     * 已响应的条目，保存在prefs中，按end_ts清理过期数据
     */
    private JSONArray respondedItems;

    /**
     * 待显示角标的条目
     */
    private JSONArray apps;

    /**
     * APPStore相关角标规则
     */
    private JSONObject appstoreRule;

    /**
     * 弹窗相关角标规则
     */
    private JSONObject popupRule;

    /**
     * Holds the keys "responded", "appstore_rule" and "popup_rule", plus the timestamps
     * "as_ro_ti", "la_po_ti" and "as_mr_ti".
     */
    private SharedPreferences prefs;

    private RedPointManager() {
        prefs = HipuApplication.getInstanceApplication().getSharedPreferences(
                "redpoint_manager", Context.MODE_PRIVATE);
    }

    public static RedPointManager getInstance() {

        // Setup runs in this order because cleanExpired reads the responded list and both rules
        // that loadFromPrefs has just filled. The badge list starts empty and is filled only by
        // later server merges.
        if (instance == null) {
            synchronized (PopupTipManager.class) {
                if (instance == null) {
                    instance = new RedPointManager();
                    // 初始化操作
                    instance.loadFromPrefs();
                    instance.apps = new JSONArray();
                    instance.cleanExpired();
                }
            }
        }

        return instance;
    }

    /**
     * 如果需要显示，则返回true
     */
    public synchronized boolean shouldShow(ChannelGroup group) {
        // An entry qualifies only when its fromid matches ignoring case, both start_ts and end_ts
        // are set, and now lies strictly between them. It must also have no action value and a num
        // above 0. The first such entry returns true. For example, start_ts 1000 and end_ts 2000
        // allow any time from 1001 to 1999.
        if (group == null || group.fromId == null) {
            return false;
        }
        try {
            for (int i = 0; i < apps.length(); ++i) {
                JSONObject obj = apps.getJSONObject(i);
                String fromId = group.fromId;
                if (!fromId.equalsIgnoreCase(JsonHelper.getJsonString(obj,
                        "fromid"))) {
                    continue;
                }

                // 有效期必须存在
                long startTs = JsonHelper.getJsonLong(obj, "start_ts", 0);
                long endTs = JsonHelper.getJsonLong(obj, "end_ts", 0);
                long crtTs = System.currentTimeMillis();
                if (startTs == 0 || endTs == 0) {
                    continue;
                }

                // 有效期内
                if (crtTs <= startTs || crtTs >= endTs) {
                    continue;
                }

                // 未响应
                String action = JsonHelper.getJsonString(obj, "action");
                if (!TextUtils.isEmpty(action)) {
                    continue;
                }

                // 次数要大于0
                if (JsonHelper.getJsonInt(obj, "num", 0) <= 0) {
                    continue;
                }

                return true;
            }

        } catch (JSONException e) {
            return false;

        } catch (NullPointerException e) {
            return false;
        }

        return false;

    }

    public synchronized void markResponded(ChannelGroup group) {

        if (group == null || group.fromId == null) {
            return;
        }

        // Only the first entry whose fromid matches ignoring case is moved. Entries that fail to
        // parse are skipped rather than ending the search.
        JSONObject removedObj = null;
        int removedIdx = -1;
        for (int i = 0; i < apps.length(); ++i) {
            try {
                JSONObject obj = apps.getJSONObject(i);
                String fromId = group.fromId;
                if (!fromId.equalsIgnoreCase(JsonHelper.getJsonString(obj,
                        "fromid"))) {
                    continue;
                }

                removedIdx = i;
                removedObj = obj;
                break;

            } catch (JSONException e) {
                // 跳过无法解析的条目
                continue;
            }
        }

        // Moving the entry to the persisted responded list stops mergeApps from adding that fromid
        // again. This lasts until the entry's end_ts passes and cleanExpired drops it.
        if (removedIdx >= 0) {

            removeApp(apps, removedIdx);

            // 添加到应答列表
            respondedItems.put(removedObj);

            // 保存到prefs
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("responded", NBSJSONArrayInstrumentation.toString(respondedItems)).apply();
        }

    }

    /**
     * 从服务器获取角标配置数据
     */
    public synchronized void fetchBadgeStatus() {

        // The refresh time on the last line is recorded whether the callback ends in onSuccess or
        // onError.
        AccountApi.resolveDns(new AccountApi.DnsCallback() {

            @Override
            public void onSuccess(int status, JSONObject response) {
                if (response == null) {
                    return;
                }
                try {
                    // org.json getJSONObject and getJSONArray throw JSONException for a missing
                    // key. A missing section therefore skips every step after it, including
                    // updateRedPointState.
                    JSONObject badgeStatusData = response
                            .getJSONObject("badge_status_data");
                    if (badgeStatusData != null) {
                        JSONArray apps = badgeStatusData
                                .getJSONArray("apps");
                        if (apps != null) {
                            mergeApps(apps);
                        }
                        JSONObject appstore = badgeStatusData
                                .getJSONObject("appstore");
                        if (appstore != null) {
                            updateAppstoreRule(appstore);
                        }
                        JSONObject popup = badgeStatusData.getJSONObject("popup");
                        if (popup != null) {
                            updatePopupRule(popup);
                        }
                        updateRedPointState();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(int status) {

            }
        });

        RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.APPX_UPDATED_CONFIG);
    }

    /**
     * 合并服务器下发的条目，过滤掉已过期、已响应和已存在的部分；解析出错时停止合并
     */
    private void mergeApps(JSONArray apps) {
        // Cleaning first means the responded list checked below holds only unexpired entries, so a
        // fromid whose responded record has expired can be added again.
        cleanExpired();

        // 当前时间点
        long crtTimeMills = System.currentTimeMillis();

        // An incoming entry is kept only if end_ts is set and not yet passed and fromid is
        // non-empty. Its fromid must also match neither a responded entry nor an entry already
        // held, both compared case-sensitively. start_ts is not checked here; shouldShow checks
        // it.
        for (int i = 0; i < apps.length(); ++i) {
            try {
                JSONObject obj = apps.getJSONObject(i);

                long endTs = JsonHelper.getJsonLong(obj, "end_ts", 0);
                if (endTs == 0) {
                    continue;
                }

                if (crtTimeMills > endTs) {
                    continue;
                }

                String fromid = JsonHelper.getJsonString(obj, "fromid");
                if (TextUtils.isEmpty(fromid)) {
                    continue;
                }

                // 检查应答记录
                boolean matched = false;
                for (int j = 0; j < respondedItems.length(); ++j) {
                    JSONObject respondedObj = respondedItems.getJSONObject(j);
                    if (respondedObj == null) {
                        continue;
                    }
                    String respondedFromid = JsonHelper.getJsonString(
                            respondedObj, "fromid");
                    if (TextUtils.equals(respondedFromid, fromid)) {
                        matched = true;
                        break;
                    }
                }
                if (matched)
                    continue;

                // 不重复添加
                {
                    matched = false;
                    for (int j = 0; j < this.apps.length(); ++j) {
                        String target = JsonHelper.getJsonString(
                                this.apps.getJSONObject(j), "fromid");

                        if (!TextUtils.equals(fromid, target)) {
                            continue;
                        }

                        matched = true;
                        break;
                    }

                    if (matched) {
                        continue;
                    }
                }

                this.apps.put(obj);

            } catch (JSONException e) {
                // A parse failure or any other exception stops the merge: entries added so far
                // stay, and the rest of the array is dropped.
                break;
            } catch (Exception e) {
                break;
            }

        }

    }

    /**
     * 清理过期红点数据
     */
    private void cleanExpired() {
        // 更新本地数据，过滤掉过期数据
        try {
            // Responded entries with no end_ts, or with end_ts already passed, are dropped. The
            // list is rewritten to preferences only when at least one entry was dropped.
            boolean needUpdateResponded = false;
            JSONArray newResponded = new JSONArray();
            for (int i = 0; i < respondedItems.length(); ++i) {
                JSONObject object = respondedItems.getJSONObject(i);
                long endTs = JsonHelper.getJsonLong(object, "end_ts", 0);
                if (endTs == 0) {
                    needUpdateResponded = true;
                    continue;
                }

                if (endTs != 0 && System.currentTimeMillis() > endTs) {
                    needUpdateResponded = true;
                    continue;
                }

                newResponded.put(object);
            }
            if (needUpdateResponded) {
                respondedItems = newResponded;
                prefs.edit()
                        .putString("responded", NBSJSONArrayInstrumentation.toString(respondedItems))
                        .apply();
            }

        } catch (JSONException e) {
            // A single unreadable entry discards the whole responded list and stores it empty.
            respondedItems = new JSONArray();
            prefs.edit()
                    .putString("responded", NBSJSONArrayInstrumentation.toString(respondedItems))
                    .apply();
        }

        // An expired rule, including one with no end_ts, is replaced by an empty object and
        // stored. shouldShowPopup and getPopupInfo find nothing to show in that empty object.
        if (isExpired(appstoreRule)) {
            appstoreRule = new JSONObject();
            prefs.edit()
                    .putString("appstore_rule", NBSJSONObjectInstrumentation.toString(appstoreRule))
                    .apply();
        }

        if (isExpired(popupRule)) {
            popupRule = new JSONObject();
            prefs.edit()
                    .putString("popup_rule", NBSJSONObjectInstrumentation.toString(popupRule))
                    .apply();
        }
    }

    @SuppressLint("NewApi")
    private void removeApp(JSONArray array, int index) {
        // JSONArray.remove exists only from API level 19. Older devices rebuild the array without
        // the index and assign the copy to the apps field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            array.remove(index);
        } else {
            JSONArray newApps = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                if (i != index) {
                    try {
                        newApps.put(array.get(i));
                    } catch (JSONException e) {
                        // never happen
                        throw new RuntimeException(e);
                    }
                }
            }
            apps = newApps;
        }
    }

    private void loadFromPrefs() {
        // Each value starts as an empty array or object and keeps it when the key is missing or
        // the stored JSON does not parse.
        respondedItems = new JSONArray();
        String responedStr = prefs.getString("responded", "");
        if (!TextUtils.isEmpty(responedStr)) {
            try {
                respondedItems = NBSJSONArrayInstrumentation.init(responedStr);
            } catch (JSONException e) {
                respondedItems = new JSONArray();
            }
        }

        appstoreRule = new JSONObject();
        String appStoreRuleStr = prefs.getString("appstore_rule", "");
        if (!TextUtils.isEmpty(appStoreRuleStr)) {
            try {
                appstoreRule = NBSJSONObjectInstrumentation.init(appStoreRuleStr);
            } catch (JSONException e) {
                // do nothings.
            }
        }

        popupRule = new JSONObject();
        String popupRuleStr = prefs.getString("popup_rule", "");
        if (!TextUtils.isEmpty(popupRuleStr)) {
            try {
                popupRule = NBSJSONObjectInstrumentation.init(popupRuleStr);
            } catch (JSONException e) {
            }
        }

    }

    /**
     * 更新APPStore角标规则配置.
     * 规则已过期或与当前规则相同时不更新
     */
    private void updateAppstoreRule(JSONObject appstoreRule) {
        if (isExpired(appstoreRule)) {
            return;
        }

        // Skipping a rule with the same start_ts and end_ts as the current one keeps the num
        // already decremented by consumeAppstoreCount, so resending an unchanged rule does not
        // restore the count.
        if (isSameRule(appstoreRule, this.appstoreRule)) {
            return;
        }
        this.appstoreRule = appstoreRule;
        prefs.edit()
                .putString("appstore_rule",
                        NBSJSONObjectInstrumentation.toString(this.appstoreRule)).apply();

    }

    /**
     * 更新弹窗规则配置.
     * 规则已过期或与当前规则相同时不更新
     */
    private void updatePopupRule(JSONObject popupRule) {
        if (isExpired(popupRule)) {
            return;
        }

        if (isSameRule(popupRule, this.popupRule)) {
            return;
        }
        this.popupRule = popupRule;
        prefs.edit()
                .putString("popup_rule",
                        NBSJSONObjectInstrumentation.toString(this.popupRule)).apply();

        // 尝试去预加载 大图
        String bigImageUrl = JsonHelper.getJsonString(popupRule, "image");
        // When the new rule is accepted, a non-empty "image" URL is handed to the image cache
        // under the home page big-image type.
        if (!TextUtils.isEmpty(bigImageUrl)) {
            ImageCacheManager.getInstance().putImage(ImageCacheManager.TipBubbleType.BigImageForHomepage, bigImageUrl);
        }
    }

    private boolean isExpired(JSONObject rule) {
        // A missing or zero end_ts counts as expired. start_ts is not read, so a rule whose window
        // has not opened yet is not expired.
        long endTs = JsonHelper.getJsonLong(rule, "end_ts", 0);
        if (endTs == 0) {
            return true;
        }
        if (endTs != 0 && System.currentTimeMillis() > endTs) {
            return true;
        }

        return false;
    }

    /**
     * 判断两个规则的起止时间是否相同
     */
    private boolean isSameRule(JSONObject leftObject, JSONObject rightObject) {
        // The defaults differ per side, 1 on the left and -1 on the right. Two rules that both
        // lack a timestamp therefore never compare equal, and the incoming rule is taken.
        long endTs = JsonHelper.getJsonLong(leftObject, "end_ts", 1);
        long startTs = JsonHelper.getJsonLong(leftObject, "start_ts", 1);
        long targetEndTs = JsonHelper.getJsonLong(rightObject, "end_ts", -1);
        long targetStartTs = JsonHelper.getJsonLong(rightObject, "start_ts",
                -1);

        return endTs == targetEndTs && startTs == targetStartTs;
    }

    /**
     * 消耗AppStore角标次数
     *
     * @param shouldComsume 是否记录展示时间并消耗角标次数
     */
    public void consumeAppstoreCount(boolean shouldComsume) {
        if (appstoreRule == null) {
            return;
        }

        // The search tip is recorded even when nothing is consumed. "as_ro_ti" is written before
        // the count check, so it updates even when num is already 0.
        PopupTipManager.getInstance().recordSearchTip();

        if (!shouldComsume) {
            return;
        }

        // 保存最后一次AppStore角标展示时间
        long crtTime = System.currentTimeMillis();
        if (prefs != null) {
            prefs.edit().putLong("as_ro_ti", crtTime).apply();
        }

        // num never drops below 0 because at 0 the method returns before writing. Otherwise, for
        // example, 2 becomes 1 and is stored back into the rule and preferences.
        int num = JsonHelper.getJsonInt(appstoreRule, "num", 0);
        if (num <= 0) {
            return;
        }
        --num;
        JsonHelper.putJsonInt(appstoreRule, "num", num);
        prefs.edit()
                .putString("appstore_rule",
                        NBSJSONObjectInstrumentation.toString(appstoreRule)).apply();

    }

    /**
     * 返回是否显示弹窗。如果返回true，使用 getPopupInfo获取到具体的消息
     */
    public boolean shouldShowPopup() {
        long time = System.currentTimeMillis();
        // At most one popup per day: 24*60*60*1000 = 86,400,000 ms must have passed since the time
        // consumePopupCount saved. A popup shown 23 hours ago blocks this one.
        long lastpotTime = prefs.getLong("la_po_ti", 0);

        // 距离上次弹窗不足一天则不弹
        if (time - lastpotTime < 24 * 60 * 60 * 1000) {
            return false;
        }

        if (popupRule == null) {
            return false;
        }
        // 有效期检查
        long startTs = JsonHelper.getJsonLong(popupRule, "start_ts", -1);
        long endTs = JsonHelper.getJsonLong(popupRule, "end_ts", -1);
        // The -1 defaults mean a rule lacking either timestamp never shows. Unlike shouldShow, the
        // window bounds themselves count as inside.
        if (startTs == -1 || endTs == -1) {
            return false;
        }
        if (time < startTs || time > endTs) {
            return false;
        }

        // 次数大于 0
        if (JsonHelper.getJsonInt(popupRule, "num", 0) <= 0) {
            return false;
        }
        return true;

    }

    /**
     * 消耗弹窗次数
     */
    public void consumePopupCount() {
        if (popupRule == null) {
            return;
        }

        PopupTipManager.getInstance().recordHomeTip();

        // 记录弹窗展示时间
        long crtTime = System.currentTimeMillis();
        // The display time is saved before the count check, so a call with num already 0 still
        // restarts the one-day gate in shouldShowPopup.
        if (prefs != null) {
            prefs.edit().putLong("la_po_ti", crtTime).apply();
        }
        int num = JsonHelper.getJsonInt(popupRule, "num", 0);
        if (num <= 0) {
            return;
        }
        --num;
        JsonHelper.putJsonInt(popupRule, "num", num);
        prefs.edit()
                .putString("popup_rule",
                        NBSJSONObjectInstrumentation.toString(popupRule)).apply();
    }

    /**
     * 获取弹窗信息，type、action、tip任一为空时返回null
     */
    public DeepLinkTarget getPopupInfo() {
        if (popupRule == null) {
            return null;
        }

        String type = JsonHelper.getJsonString(popupRule, "type");
        String action = JsonHelper.getJsonString(popupRule, "action");
        String tip = JsonHelper.getJsonString(popupRule, "tip");
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action)
                || TextUtils.isEmpty(tip))
            return null;

        return new DeepLinkTarget(type, action, tip);
    }

    public boolean isNotificationEnabled() {
        return BadgeState.getInstance().hasAnyNewMessage();
    }

    /**
     * @return 红点是否显示
     */
    public boolean isRedPointVisible() {

        return redPointState == 1;
    }

    /**
     * 更新red point状態
     * 一周内显示过则不显示，否则每小时最多重新计算一次，按约5%的概率显示
     */
    private void updateRedPointState() {
        long crtTimeMills = System.currentTimeMillis();
        // 最后一次红点展示时间
        long latestShowTime = prefs.getLong("as_mr_ti", 0);

        // 一周内只显示一次
        if (crtTimeMills - latestShowTime < 7 * 24 * 60 * 60 * 1000) {
            // A red point shown within the last 7*24*60*60*1000 = 604,800,000 ms forces the state
            // hidden without touching lastCheckTime.
            redPointState = -1;
            return;
        }

        // The state is recomputed only when it was never computed or more than an hour has passed
        // since the last check; otherwise the earlier result stands.
        if (redPointState == 0
                || crtTimeMills - lastCheckTime > 60 * 60 * 1000) {
            // Visibility depends on the last two digits of the current time: residues 0 to 4 out
            // of 100 show it, about 5%. A time ending in 03 shows the point, and one ending in 57
            // hides it.
            if (crtTimeMills % 100 <= 4) {
                redPointState = 1;
            } else {
                redPointState = -1;
            }

            lastCheckTime = crtTimeMills;

            // 保存红点展示时间
            if (redPointState == 1) {
                // Saving the time when the point is shown starts the seven-day hidden period
                // checked above.
                prefs.edit().putLong("as_mr_ti", crtTimeMills).apply();
            }

        }
    }

    public void resetState() {
        // Because the state is no longer 0, updateRedPointState keeps it hidden until more than an
        // hour has passed since lastCheckTime.
        redPointState = -1;
    }

    /**
     * 判断当前版本是否支持该功能
     */
    public boolean isSupported() {
        // Returns false only when the stored old version code equals 41001.
        boolean isSupportedCode = 41001 != GlobalPreference
                .getInstance().getOldVersionCode();
        return isSupportedCode;
    }

}
