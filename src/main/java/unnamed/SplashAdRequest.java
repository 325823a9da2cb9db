/*
 * Sends one POST request for splash ads and turns the JSON reply into several ad lists: splash
 * screens, pull-to-refresh ads, floating ads, blossom cards and buoys. The request body is the
 * device info as JSON. parseResponse fills the fields, and the getters expose them once the
 * request has finished. AdConfigManager flags decide whether the ptr, floating and blossom lists
 * are read, while splash screens and buoys are always read. When useLocalData is true, the fixed
 * JSON in mockResponse is parsed instead of the server reply.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SplashAdRequest extends ApiRequest {

    /**
     * Starts as an empty array, so getSplashAds never returns null.
     */
    private SplashScreenConfig[] splashAds = new SplashScreenConfig[0];
    /**
     * ptrAds and buoyAds are only appended to, while floatingAds and blossomAds are cleared each
     * time they are parsed.
     */
    private ArrayList<PullRefreshAd> ptrAds = new ArrayList<>();
    private List<AdView> floatingAds = new ArrayList<>();
    private List<AdCard> blossomAds = new ArrayList<>();
    private List<AdView> buoyAds = new ArrayList<>();

    /**
     * cacheEnabled and apiName are inherited fields set next to the request settings.
     */
    public SplashAdRequest(RequestCallback callback) {
        super(callback);
        request = new BaseRequest("ads/get-splash-ads");
        request.setMethod("POST");
        request.setCacheable(true);
        request.setWithAdVersion(true);
        cacheEnabled = true;
        apiName = "get-splash-ads";
    }

    /**
     * Writes into the request params, so it must be called before the request is sent.
     */
    public void setAppId(String appId) {
        request.putParam("appid", appId);
        request.skipAppId = true;
    }

    @Override
    protected void parseResponse(JSONObject response) {
        // A null reply leaves every list as it was.
        if (response==null){
            return;
        }
        try {
            //设置测试者返回的假数据
            if(useLocalData) {
                // The whole server reply is replaced, so none of its keys are read.
                response = NBSJSONObjectInstrumentation.init(mockResponse);
            }

            // Without this key, splashAds keeps its earlier value; with the key present, the array
            // is replaced.
            JSONArray jsonArray = response.optJSONArray("splashscreens");
            if(jsonArray != null) {
                int len = jsonArray.length();
                ArrayList<SplashScreenConfig> list = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    SplashScreenConfig adConfig = SplashScreenConfig.parse(jsonArray
                            .getJSONObject(i));
                    // Entries that fail to parse, have click type 3 or use template 76 are
                    // dropped; three entries with one of click type 3 give an array of length 2.
                    if (adConfig != null && adConfig.getClickType() != 3 && adConfig.getTemplate()!=76) {
                        list.add(adConfig);
                    }
                }
                splashAds = new SplashScreenConfig[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    splashAds[i] = list.get(i);
                }
            }

            // optString gives "" for a missing key, so the earlier shared clientIp is kept.
            String clientIp = response.optString("client_ip");
            if(!TextUtils.isEmpty(clientIp)) {
                AdActionHelper.clientIp = clientIp;
            }

            if (AdConfigManager.getInstance().isPtrAdEnabled()) {
                JSONArray ptrArray = response.optJSONArray("ptrs");
                if (ptrArray != null && ptrArray.length() > 0) {

                    int len = ptrArray.length();

                    for (int i = 0; i < len; i++) {
                        PullRefreshAd pad = PullRefreshAd.fromPullRefreshJson(ptrArray.getJSONObject(i));
                        // Entries that fail to parse are skipped.
                        if (pad != null) {
                            ptrAds.add(pad);
                        }
                    }
                }
            }

            if (AdConfigManager.getInstance().isFloatingAdEnabled()) {
                JSONArray floatingArray = response.optJSONArray("floatingads");
                // Cleared whenever the flag is on, so a reply without floatingads empties the
                // list; with the flag off, the list is left untouched.
                floatingAds.clear();
                if (floatingArray != null && floatingArray.length() > 0) {
                    JSONObject json;
                    for (int i = 0; i < floatingArray.length(); i++) {
                        json = (JSONObject) floatingArray.get(i);
                        AdView card = AdView.fromJson(json);
                        floatingAds.add(card);
                    }
                }
            }

            if (AdConfigManager.getInstance().isBlossomAdEnabled()) {
                JSONArray blossomArray = response.optJSONArray("blossoms");
                blossomAds.clear();
                if (blossomArray != null && blossomArray.length() > 0) {
                    JSONObject json;
                    for (int i = 0; i < blossomArray.length(); i++) {
                        json = (JSONObject) blossomArray.get(i);
                        AdCard card = AdCard.fromBlossomJson(json);
                        blossomAds.add(card);
                    }
                }
            }

            // Read regardless of any flag; optJSONObject gives null for an element that is not an
            // object, and that null goes to fromJson.
            JSONArray buoyArray = response.optJSONArray("buoys");
            if (buoyArray != null && buoyArray.length() > 0) {
                JSONObject json;
                for (int i = 0; i < buoyArray.length(); i++) {
                    json = buoyArray.optJSONObject(i);
                    AdView card = AdView.fromJson(json);
                    buoyAds.add(card);
                }
            }

        } catch (JSONException e) {
            // A JSONException stops parsing where it happens, so lists already filled keep their
            // entries and later sections are skipped.
            e.printStackTrace();
        }
    }

    /**
     * The getters return the fields themselves, so a caller's changes show up here.
     */
    public SplashScreenConfig[] getSplashAds() {
        return splashAds;
    }

    public ArrayList<PullRefreshAd> getPtrAds() {
        return ptrAds;
    }

    public List<AdView> getFloatingAds() {
        return floatingAds;
    }

    public List<AdView> getBuoyAds() {
        return buoyAds;
    }


    /**
     * Each call adds a new random requestId, so call it once per request, before sending.
     */
    public void addDeviceParams() {
        request.putParam("width", ScreenUtil.getScreenWidth());
        request.putParam("height", ScreenUtil.getScreenHeight());
        request.putParam("requestId", UUID.randomUUID().toString());
    }

    @Override
    protected int writeBody(OutputStream out) {
        // The body is the device info serialized as JSON, and the byte count comes from
        // writeBytes.
        DeviceInfo dev = AdModuleContext.getInstance().getDeviceInfo();
        byte[] bytes = dev.toJsonString().getBytes();

        return writeBytes(out, bytes);
    }

    public List<AdCard> getBlossomAds() {
        return blossomAds;
    }

    //模拟假数据
    boolean useLocalData = false; //是否使用模拟数据
    /**
     * Holds ptrs, one splash screen and client_ip, but no floatingads, blossoms or buoys. With
     * those flags on, the floating and blossom lists end up empty and buoyAds is left as it was.
     */
    String mockResponse = "{\n" +
            "    \"status\": \"success\",\n" +
            "    \"code\": 0,\n" +
            "    \"ptrs\": [\n" +
            "        {\n" +
            "            \"adsfrom\": \"lingxi\",\n" +
            "            \"aid\": 1556799,\n" +
            "            \"image_urls\": [\n" +
            "                \"http://img.example/get-ads-image/sample1\",\n" +
            "                \"http://img.example/get-ads-image/sample2\"\n" +
            "            ],\n" +
            "            \"start_time\": \"2015-11-26 00:00:00\",\n" +
            "            \"end_time\": \"2016-07-31 00:00:00\",\n" +
            "            \"showTime\": 3000,\n" +
            "            \"tid\": \"\",\n" +
            "            \"eid\": \"\",\n" +
            "            \"fromId\": [\n" +
            "                \"promotion\",\n" +
            "                \"u7058\",\n" +
            "                \"u10301\",\n" +
            "                \"u636\"\n" +
            "            ],\n" +
            "            \"viewMonitorUrls\": [\n" +
            "                \"http://v.admaster.com.cn/i/a59589,b777982,c3149,i0,m202,h\",\n" +
            "                \"http://fw4.me/i/a59589,b777982,c3149,i0,m202,h\",\n" +
            "                \"http://fw4.me/i/a63198,b958105,c3149,i0,0a0,0d__AndroidID__,0c__IMEI__,f__IP__,t__TS__,r__TERM__,0u__UserAgent__\",\n" +
            "                \"http://g.cn.miaozhen.com/x/k=2014299&p=6xnAt&dx=0&rt=2&ns=__IP__&ni=__IESID__&v=__LOC__&nd=__DRA__&np=__POS__&nn=__APP__&o=\"\n" +
            "            ],\n" +
            "            \"ex\": \"t0IiovztzZT0pFnJ3I0FiTqfag2aYakB3AJU2HzwxaBl3NaF-vJ09IxkmpT4tfAoTOXKnM0LHAzBfWIxGJOMEsj3oBnfjxYWfjBYySRvRYH2pl_YqICjV9643agQUvCsfYWCFd4VrNq8HGoaymm5KOYwk4KrdkxT\",\n" +
            "            \"adType\": 2,\n" +
            "            \"template\": 18\n" +
            "        }\n" +
            "        \n" +
            "    ],\n" +
            "    \"splashscreens\":[\n" +
            "    {\n" +
            "            \"adsfrom\": \"lingxi\",\n" +
            "            \"aid\": 7646756,\n" +
            "            \"img_url\": \"http://static.example/s/ad/splash_iaAAktrpgBbamXFYa_1080x1920.jpg\",\n" +
            "            \"click_url\": \"http://test.example/2015/audio/A8L/index.php\",\n" +
            "            \"start_time\": \"2015-11-26 00:00:00\",\n" +
            "            \"end_time\": \"2016-01-31 00:00:00\",\n" +
            "            \"duration\": 5000,\n" +
            "            \"tid\": \"\",\n" +
            "            \"eid\": \"\",\n" +
            "            \"ex\": \"t0IiovztzZT0pFnJ3I0FiTqfag2aYakB3AJU2HzwxaBl3NaF-vJ09IxkmpT4tfAoTOXKnM0LHAzBfWIxGJOMEsj3oBnfjxYWfjBYySRvRYH2pl_YqICjV9643agQUvCsfYWCFd4VrNq8HGoaymm5KOYwk4KrdkxT\",\n" +
            "            \"displayProbability\": 1,\n" +
            "            \"viewMonitorUrls\": [\n" +
            "                \"http://v.admaster.com.cn/i/a59589,b777982,c3149,i0,m202,h\",\n" +
            "                \"http://fw4.me/i/a59589,b777982,c3149,i0,m202,h\",\n" +
            "                \"http://fw4.me/i/a63198,b958105,c3149,i0,0a0,0d__AndroidID__,0c__IMEI__,f__IP__,t__TS__,r__TERM__,0u__UserAgent__\",\n" +
            "                \"http://g.cn.miaozhen.com/x/k=2014299&p=6xnAt&dx=0&rt=2&ns=__IP__&ni=__IESID__&v=__LOC__&nd=__DRA__&np=__POS__&nn=__APP__&o=\"\n" +
            "            ],\n" +
            "            \"clickMonitorUrls\": [\n" +
            "                \"http://c.admaster.com.cn/c/a59589,b777982,c3149,i0,m101,h\",\n" +
            "                \"http://fw4.me/c/a59589,b777982,c3149,i0,m101,h\",\n" +
            "                \"http://fw4.me/c/a63198,b958105,c3149,i0,0a0,0d__AndroidID__,0c__IMEI__,f__IP__,t__TS__,r__TERM__,0u__UserAgent__\",\n" +
            "                \"http://c.admaster.com.cn/c/a61050,b843391,c3149,i0,m101,h,0a__OS__,0c__IMEI__,0d__AndroidID__,n__MAC__,o__OUID__,z__IDFA__,f__IP__,t__TS__,r__TERM__,l__LBS__\",\n" +
            "                \"http://e.cn.miaozhen.com/r/k=2014299&p=6xnAt&ro=sm&dx=0&rt=2&ns=__IP__&ni=__IESID__&v=__LOC__&nd=__DRA__&np=__POS__&nn=__APP__&o=http://m.advertiser.example/act/campaign2015/?utm_source=publisher&utm_medium=APP&utm_term=SP-XX1501863_HS201510045_INT1134-1_45941242&utm_content=ADV2015000215&utm_campaign=Campaign2015_publisher\"\n" +
            "            ],\n" +
            "            \"type\": 0,\n" +
            "            \"adType\": 2,\n" +
            "            \"play_sound\": 1,\n" +
            "            \"template\": 6\n" +
            "        }\n" +
            "    ],\n" +
            "    \"client_ip\": \"203.0.113.1\"\n" +
            "}";

}
