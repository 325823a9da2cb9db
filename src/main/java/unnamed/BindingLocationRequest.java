/*
 * Builds a POST request that sends the device's latitude and longitude, optional geo data, a
 * location-authorization flag and, when it can be read, serving and neighbouring cell-tower data
 * as one form-style body, and keeps the raw JSON reply. setLocation must run before the body is
 * written, because writeBody encodes the params string that setLocation fills in.
 * buildCellInfoJson is called from setLocation and reads the context inherited from ApiRequest.
 * The reply is stored by parseResponse and returned unchanged by getJson.
 */
package unnamed;

import android.telephony.NeighboringCellInfo;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;

import java.io.OutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * request for binding location
 */
@NBSInstrumented
public class BindingLocationRequest extends ApiRequest implements AccountApi.DnsResultSource {
    /**
     * Form-style body built by setLocation; it stays null until then, and writeBody calls getBytes
     * on it.
     */
    String params = null;
    private JSONObject response = null;

    /**
     * Constructor
     */
    public BindingLocationRequest(RequestCallback requestCallback) {
        super(requestCallback);
        apiName = "binding-location";
        request = new BaseRequest("user/binding-location");
        request.setMethod("POST");
        request.setCacheable(true);
        request.setWithAdVersion(true);
    }

    /**
     * set location and geo data
     *
     * @param lat     the latitude
     * @param lng     the longitude
     * @param geoData the geo data
     */
    public void setLocation(float lat, float lng, String geoData) {
        StringBuilder buffer = new StringBuilder();
        // Floats are written with String.valueOf, so lat 39.9f gives "latitude=39.9"; no value in
        // this body is URL-encoded, so geoData and the cell JSON go in exactly as given.
        buffer.append("latitude=").append(String.valueOf(lat));
        buffer.append("&longitude=").append(String.valueOf(lng));
        if (!TextUtils.isEmpty(geoData)) {
            buffer.append("&geo_data=").append(geoData);
        }
        //授权返回1
        if (HipuApplication.getInstance().authorizeLocation()){
            buffer.append("&locauthstatus=").append(1);
        }
        // 关于基站信息的提交
        String cell_info = buildCellInfoJson();
        // Cell data is left out when the helper throws, returns null or the JSON cannot be built.
        if (!TextUtils.isEmpty(cell_info)) {
            buffer.append("&cell_info=").append(cell_info);
        }
        params = buffer.toString();
    }

    /**
     * Returns JSON such as
     * {"mcc":..,"mnc":..,"lac":..,"cid":..,"sid":..,"neighbors":[{"lac":..,"cid":..,"rssi":..}]},
     * or null when CellInfoHelper throws a RuntimeException, returns null, or any step of building
     * the JSON throws.
     */
    private String buildCellInfoJson() {
        CellInfoHelper.CellInfoResult result = null;
        try {
            result = CellInfoHelper.getCellInfo(context);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (result == null) {
            return null;
        }
        String ret = null;
        try {
            // 创建一个JSON实例
            JSONObject json_res = new JSONObject();
            // 添加新产生的地址信息
            json_res.put("mcc", result.getMcc());
            json_res.put("mnc", result.getMnc());
            json_res.put("lac", result.getLac());
            json_res.put("cid", result.getCid());
            json_res.put("sid", result.getSid()); // 仅适用于CDMA

            // 获取最相近的基站信息(可能没有)
            List<NeighboringCellInfo> neighboringCellInfoList = result.getNeighbors();
            // With no neighbours, the JSON is returned without a "neighbors" key rather than with
            // an empty array.
            if (null == neighboringCellInfoList || 0 >= neighboringCellInfoList.size()) {
                return json_res.toString();
            }
            // 若存在邻近基站信息，则添加到Json列表
            JSONArray json_neighbor = new JSONArray();
            for (NeighboringCellInfo ncell : neighboringCellInfoList) {
                // Null entries are skipped; if every entry is null, an empty "neighbors" array is
                // still added.
                if (null == ncell) {
                    continue;
                }

                // 获取邻近基站CID和信号强度
                JSONObject json_subNeighbor = new JSONObject();
                json_subNeighbor.put("lac", ncell.getLac());
                json_subNeighbor.put("cid", ncell.getCid());
                json_subNeighbor.put("rssi", ncell.getRssi());
                json_neighbor.put(json_subNeighbor);
            }
            json_res.put("neighbors", json_neighbor);
            ret = json_res.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected int writeBody(OutputStream os) throws ExecutionLimitException {
        // getBytes uses the platform default charset.
        return writeBytes(os, params.getBytes());
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // The reply is kept as is; nothing is validated here.
        response = json;
    }

    @Override
    public JSONObject getJson() {
        return response;
    }
}
