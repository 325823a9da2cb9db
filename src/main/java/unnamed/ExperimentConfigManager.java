/*
 * Fetches a remote A/B-test configuration and spreads it across local stores. requestConfig sends
 * an AbTestRequest whose callback, on a successful and valid response, writes each experiment's
 * value into the private "experiment_config" preferences, pushes ad switches to AdConfigManager
 * and hands the JSON to the private apply methods. The public getters read those stored values
 * back, so they return their defaults until a response has been applied. Most writes use separate
 * apply() calls, which save asynchronously, so a reader in the same moment may still see the older
 * value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.HipuApplication;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentConfigManager {

    /**
     * Double-checked locking in getInstance relies on this field being volatile, so another thread
     * never sees a half-built instance.
     */
    private static volatile ExperimentConfigManager sInstance;
    private static final String TAG = ExperimentConfigManager.class.getSimpleName();
    private SharedPreferences prefs;
    private int relatedDoc;
    private int pendingValueD = -1;
    private int pendingValueE = -1;
    /**
     * -1 means not loaded yet; isExploreAsApp reads the preference once and keeps it, so a later
     * response storing explore_as_app is not seen by it in the same process.
     */
    private int exploreAsApp = -1;

    /**
     * Receives the AbTestRequest result; each experiment key is read with a default, so a missing
     * key resets the stored value rather than keeping the previous one.
     */
    private RequestCallback configListener = new RequestCallback() {
        @Override
        public void onResponse(RequestResult requestResult) {
            // The refresh time is marked before the status check, so a failed or invalid response
            // still counts as a refresh.
            RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.ABTEST_UPDATE);
            // The cast holds because this listener is only handed to AbTestRequest in
            // requestConfig.
            AbTestRequest configRequest = (AbTestRequest) requestResult;
            if (requestResult.getStatus().isSuccess() && configRequest.getResponse().isValid()) {
                JSONObject json = configRequest.getResponse().getJson();
                if (json != null) {
                    // -1 when the response has no bucket, the same default getBucketId returns.
                    int bucketId = json.optInt("bucket_id", -1);
                    prefs.edit().putInt("bucket_id", bucketId).apply();
                    CommonBusinessModule.getInstance().setRetryCount(bucketId);

                    JSONObject object = json.optJSONObject("tingyun");
                    // Off by default: on only when the object exists and its flag is exactly 1.
                    boolean tingyunEnable = object != null && object.optInt("tingyunEnable", 0) == 1;
                    prefs.edit().putInt("using_tingyun", tingyunEnable ? 1 : 0).apply();

                    object = json.optJSONObject("kuwo");
                    // This flag has the opposite polarity: it is on unless the object exists with
                    // its disable key equal to 1.
                    boolean kuwoEnable =  object == null || object.optInt("kuwoDisable", 0) != 1;
                    prefs.edit().putInt("using_kuwo", kuwoEnable ? 1 : 0).apply();

                    object = json.optJSONObject("homePopAd");
                    // The three ad switches are on by default; only an explicit 0 turns one off,
                    // so a value such as 2 still counts as enabled.
                    boolean homePopAdEnable = object == null || object.optInt("homePopAdEnable", 1) != 0;
                    AdConfigManager.getInstance().setHomePopAdEnabled(homePopAdEnable);

                    object = json.optJSONObject("pulltorefreshAd");
                    boolean pulltorefreshAdEnable = object == null || object.optInt("pulltorefreshAdEnable", 1) != 0;
                    AdConfigManager.getInstance().setPulltorefreshAdEnabled(pulltorefreshAdEnable);

                    object = json.optJSONObject("blossomAd");
                    boolean blossomAdEnable = object == null || object.optInt("blossomAdEnable", 1) != 0;
                    AdConfigManager.getInstance().setBlossomAdEnabled(blossomAdEnable);


                    // test explore as app
                    object = json.optJSONObject("explore_201601");
                    // appGroup is reused as scratch for the next three experiments.
                    int appGroup;
                    // With no object the stored group falls back to 0, not to the previous value.
                    if (object != null) {
                        appGroup = object.optInt("app_group", 0);
                        prefs.edit().putInt("explore_as_app", appGroup).apply();
                    } else {
                        prefs.edit().putInt("explore_as_app", 0).apply();
                    }

                    // Both an absent object and a missing inner key give 1, matching
                    // getRelatedDoc's default.
                    object = json.optJSONObject("relateddoc");
                    if (object != null) {
                        appGroup = object.optInt("relateddoc", 1);
                        prefs.edit().putInt("relateddoc", appGroup).apply();
                    } else {
                        prefs.edit().putInt("relateddoc", 1).apply();
                    }

                    // The key keeps this spelling; getNotificationTest reads the same string, so
                    // both must change together.
                    object = json.optJSONObject("notificaiton_test");
                    if (object != null) {
                        appGroup = object.optInt("notificaiton_test", 0);
                        prefs.edit().putInt("notificaiton_test", appGroup).apply();
                    }else {
                        prefs.edit().putInt("notificaiton_test", 0).apply();
                    }

                    // optJSONObject returns null when the key is absent, so the later steps in
                    // this handler still run.
                    JSONObject jsonBubbleA = json.optJSONObject("bubbles_a");
                    JSONObject jsonBubbleB = json.optJSONObject("bubbles_b");
                    // Group A wins only when its "enable" is the number 1; getInt throws on a
                    // missing or non-numeric value, which leaves false, and then group B is used
                    // even if it is null, a case applyBubbleConfig ignores.
                    boolean hasBubbleGroupA = false;
                    if(jsonBubbleA != null){
                        try{
                            hasBubbleGroupA = (jsonBubbleA.getInt("enable") == 1);
                        }catch (JSONException e){
                        }
                    }
                    applyBubbleConfig(hasBubbleGroupA ? jsonBubbleA : jsonBubbleB);

                    applyBottomBarConfig(json);

                    // Returns null when "result" is absent, so the fallback else branch reads
                    // the top level.
                    JSONObject experimentJson = json.optJSONObject("result");
                    // Both branches read the same three keys with default 0; only the object they
                    // come from differs.
                    if(experimentJson != null){
                        Log.i(TAG, "experiment config = " + (NBSJSONObjectInstrumentation.toString(experimentJson)));
                        int prefetch = experimentJson.optInt("prefetch", 0);
                        int contentAd = experimentJson.optInt("content_ad", 0);
                        int searchExp = experimentJson.optInt("search_experience", 0);
                        // One editor writes all three values together.
                        prefs.edit().putInt("smart_prefetch", prefetch)
                                .putInt("content_ad", contentAd)
                                .putInt("search_experience", searchExp).apply();
                    }else {
                        int prefetch = json.optInt("prefetch", 0);
                        int contentAd = json.optInt("content_ad", 0);
                        int searchExp = json.optInt("search_experience", 0);
                        prefs.edit().putInt("smart_prefetch", prefetch)
                                .putInt("content_ad", contentAd)
                                .putInt("search_experience", searchExp).apply();

                    }


                    // session_time defaults to 7200 only when the object exists; with no object
                    // all three push-splash values are reset to 0 or null.
                    JSONObject pushsplashJson = json.optJSONObject("push_splash");
                    if (pushsplashJson != null) {
                        float pb = (float) pushsplashJson.optDouble("pb", 0);
                        String bucketName = pushsplashJson.optString("bucket", null);
                        int sessionTime = pushsplashJson.optInt("session_time", 7200);
                        AdConfigManager.getInstance().setPushSplash(pb,bucketName,sessionTime);
                    } else {
                        AdConfigManager.getInstance().setPushSplash(0,null,0);
                    }

                    AdConfigManager.getInstance().applyConfig(json);

                    // applySplashInterestConfig runs last and may start the splash flow.
                    applyAppStoreRankConfig(json);
                    applyPlayVideoConfig(json);
                    applySplashInterestConfig(json);
                }
            }
        }

        @Override
        public void onCancel() {
        }
    };

    private ExperimentConfigManager() {
        prefs = HipuApplication.getInstanceApplication().getSharedPreferences("experiment_config", Context.MODE_PRIVATE);
    }

    public static ExperimentConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (ExperimentConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ExperimentConfigManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Caches the stored value on first call. When FeatureSwitches.enabled is set, the result is forced
     * to 1 and the cache is overwritten.
     */
    public boolean isExploreAsApp() {
        if (exploreAsApp == -1) {
            exploreAsApp = prefs.getInt("explore_as_app", 0);
        }
        if (FeatureSwitches.enabled ) {
            exploreAsApp = 1;
        }
        return exploreAsApp == 1;
    }

    /**
     * -1 until a response carrying a bucket has been stored.
     */
    public int getBucketId() {
        return prefs.getInt("bucket_id", -1);
    }

    public boolean isSmartPrefetchEnabled() {
        return  prefs.getInt("smart_prefetch", 0) == 1;
    }

    public void requestConfig() {
        new AbTestRequest(configListener).send();
    }

    /**
     * Reads the preference on each call, so the field only mirrors the last value returned.
     */
    public int getRelatedDoc() {
        relatedDoc = prefs.getInt("relateddoc", 1);
        return relatedDoc;
    }

    public boolean isSplashInterestEnabled(){
        return prefs.getInt("splash_interest_enable", 0) != 0;
    }

    public int getNotificationTest() {
         return prefs.getInt("notificaiton_test", 0);
    }

    /**
     * Same read as getUiTypeValue; the value is written by applySplashInterestConfig and reset by
     * clearSplashInterest.
     */
    public int getUiType() {
        return prefs.getInt("ui_type", 0);
    }

    public int getUiTypeValue(){
        return prefs.getInt("ui_type", 0);
    }

    /**
     * Checks run in a fixed order and each later hit overrides the name choice. Example:
     * barEnable_app=1 and barUnable_lapp=1 end with useDefaultBarName false and hideBottomBar
     * true. Each inner key is read with optInt, which gives 0 when missing, so only 1 counts.
     */
    private void applyBottomBarConfig(JSONObject json){
        boolean useDefaultBarName = false;
        boolean hideBottomBar = false;

        JSONObject appJson = json.optJSONObject("barEnable_app");
        if (appJson != null){
            boolean show = appJson.optInt("barEnable_app") == 1;
            if(show){
                useDefaultBarName = true;
            }
        }
        JSONObject lappJson = json.optJSONObject("barEnable_lapp");
        if (lappJson != null){
            boolean show = lappJson.optInt("barEnable_lapp") == 1;
            if(show){
                useDefaultBarName = false;
            }
        }

        JSONObject disableAppJson = json.optJSONObject("barUnable_app");
        if (disableAppJson != null){
            boolean hide = disableAppJson.optInt("barUnable_app") == 1;
            if(hide){
                useDefaultBarName = true;
                hideBottomBar = true;
            }
        }

        JSONObject disableLAppJson = json.optJSONObject("barUnable_lapp");
        if (disableLAppJson != null){
            boolean hide = disableLAppJson.optInt("barUnable_lapp") == 1;
            if(hide){
                useDefaultBarName = false;
                hideBottomBar = true;
            }
        }

        // Subscribers get both values in the event; the stored copies are written after the post.
        EventBus.getDefault().post(new EnabledAnimatedEvent(hideBottomBar, useDefaultBarName));
        prefs.edit().putBoolean("hide_bottom_bar", hideBottomBar).apply();
        prefs.edit().putBoolean("use_default_bottom_bar_name", useDefaultBarName).apply();
    }

    /**
     * The ranking tab is shown only when the rank flag is 1 and the recommend flag is not; both at
     * 1 gives false. The key is stored with the spelling "sow_ranking_tab".
     */
    private void applyAppStoreRankConfig(JSONObject json) {
        JSONObject rankingJson = json.optJSONObject("appstore_rank");
        boolean showRankingTab = (null != rankingJson) && (rankingJson.optInt("appstore_rank", 0) == 1);
        JSONObject searchgeJson = json.optJSONObject("appstore_recommend");
        boolean recommend = (null != searchgeJson) && (searchgeJson.optInt("appstore_recommend", 0) == 1);

        showRankingTab = showRankingTab && !recommend;
        prefs.edit().putBoolean("sow_ranking_tab", showRankingTab).apply();

    }

    private void applyPlayVideoConfig(JSONObject json) {
        JSONObject inlineObj = json.optJSONObject("inline_play");
        boolean isInlineDetail = (null != inlineObj && inlineObj.optInt("inline_play", 0) == 1);

        JSONObject detailObj = json.optJSONObject("detail_page_play");
        // True unless detail_page_play is present and exactly 1.
        boolean isPlayVideoLocation = (detailObj == null || detailObj.optInt("detail_page_play", 0) != 1);

        prefs.edit().putBoolean("KEY_PLAY_VIDEO_LOCATION", isPlayVideoLocation).apply();
    }

    /**
     * A missing object writes 0 for all three keys, clearing earlier values. The splash flow
     * starts only when enable is nonzero and ui_type is not 1; for example enable=1, ui_type=2
     * starts it. The "deeplinkFirst" input is stored as "deep_link_first".
     */
    private void applySplashInterestConfig(JSONObject json){
        JSONObject splashInterestObj = json.optJSONObject("SPLASH_INTEREST_QUESTION");
        int enable = 0;
        int defferdFirst = 0 ;
        int uiType=0;
        if(splashInterestObj != null){
            enable = splashInterestObj.optInt("enable");
            defferdFirst = splashInterestObj.optInt("deeplinkFirst");
            uiType = splashInterestObj.optInt("ui_type");
            Log.d(TAG,"enable="+ enable +"  deeplinkFirst " + defferdFirst);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("splash_interest_enable", enable);
        editor.putInt("deep_link_first",defferdFirst);
        editor.putInt("ui_type",uiType);
        editor.apply();
        if(enable != 0 && uiType !=1){
            Log.v(TAG,"getSplashInfo");
            SplashLauncher.showSplashIfEligible();
        }
    }

    /**
     * Writes the same zeros as a response without the splash-interest object.
     */
    public void clearSplashInterest(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("splash_interest_enable",0 );
        editor.putInt("deep_link_first",0);
        editor.putInt("ui_type",0);
        editor.apply();
    }

    public boolean isUsingTingyun(){
        return prefs.getInt("using_tingyun", 0) == 1;
    }

    /**
     * bubble02 is read with getString, so a missing value throws and also skips the search tip in
     * the same try; bubble05 uses optString, which does not throw. Each tip is requested only
     * while PopupTipManager says it has not been shown.
     */
    private void applyBubbleConfig(final JSONObject jsonObject) {
        if(jsonObject != null){
            try{
                if(!PopupTipManager.getInstance().isVideoAppTipShown()){
                    String bubbleUrl = jsonObject.getString("bubble02");
                    ImageCacheManager.getInstance().show(ImageCacheManager.TipBubbleType.GotoVideoAppTip, bubbleUrl);
                }

                if(!PopupTipManager.getInstance().isSearchTipShown()){
                    String bubbleUrl = jsonObject.optString("bubble05");
                    ImageCacheManager.getInstance().show(ImageCacheManager.TipBubbleType.SearchTip, bubbleUrl);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
}
