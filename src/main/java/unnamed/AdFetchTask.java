/*
 * Requests recommended ads for a document and maps them back to the requested slot positions.
 * Callers set docid, positions and optional filters as request params before the request runs.
 * writeBody sends the client info string as the body. parseResponse looks up each stored position
 * in the response's ads object, so setPositions must be called first or no ad is kept.
 */
package unnamed;

import android.text.TextUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取推荐广告列表
 * 
 */
public class AdFetchTask extends ApiRequest {
	ArrayList<AdView> recommendAds = null;
	private HashMap<Integer, AdView> adsById = new HashMap<Integer, AdView>();
	private ArrayList<Integer> positions = new ArrayList<>();
	String docId = "";

	public AdFetchTask(RequestCallback callback){
		super(callback);
		request = new BaseRequest("contents/recommend-ads-list");
		request.setMethod("POST");
		request.setCacheable(true);
		request.setWithAdVersion(true);
		postMode = true;
		apiName = "recommend-ads-list";
	}
	
	/**
	 * 设置參數
	 */
	public void startsWithDigit(String docId){
		this.docId = docId;
		request.putParam("docid", this.docId);
	}

	/**
	 * 设置wemedia_id
	 */
	public void setWemediaId(String wemediaId) {
		request.putParam("wemediaid", wemediaId);
	}



	public void setPositions(ArrayList<Integer> positions) {
		this.positions = positions;
		// Joins positions as a bracketed list, so [3, 7] gives "[3,7]"; an empty list yields an
		// empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < positions.size(); i++) {
			if (i == 0) {
				sb.append("[");
			}
			sb.append(positions.get(i)).append(",");
			if (i == positions.size() - 1) {
				sb.deleteCharAt(sb.length() - 1).append("]");
			}
		}
		request.putParam("position", sb.toString());
	}

	public void setFromId(String id){
		if(!TextUtils.isEmpty(id)){
			request.putParam("from_id", id);
		}
	}

	public void setBusinessType(boolean businessType) {
		request.putParam("btype", businessType ? 1 : 0);
	}

	@Override
	protected void parseResponse(JSONObject json) {
		if(json != null){
			final JSONObject ads = json.optJSONObject("ads");
			// recommendAds stays null if json is null, and becomes an empty list if ads is absent.
			recommendAds = new ArrayList<AdView>();
			if (ads != null) {
				for (int i = 0; i < positions.size(); i++) {
					// Ads are keyed by position as a string. Positions missing from the response
					// are skipped, and each ad found gets the document id as localPath and keeps
					// the request order.
					final JSONObject adJson = ads.optJSONObject(String.valueOf(positions.get(i)));
					if(adJson != null){
						final AdView ad = AdView.fromJson(adJson);
						ad.localPath = docId;
						recommendAds.add(ad);
						adsById.put(positions.get(i), ad);
					}
				}
			}
		}
	}

	@Override
	protected int writeBody(OutputStream outStream){
		String clientInfo = AdModuleContext.getInstance().getConfig().getClientInfo();
		return writeBytes(outStream, clientInfo.getBytes());
	}

	public AdView getAd(int position) {
		// Returns null for positions with no ad in the parsed response.
		return adsById.get(position);
	}
}
