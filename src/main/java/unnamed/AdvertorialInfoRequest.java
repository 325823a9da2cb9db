/*
 * Fetches the click URLs for an advertorial document, identified by docid.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 获取软文广告点击链接
 *
 */
public class AdvertorialInfoRequest extends ApiRequest {
	String[] clickUrls;
	String docId;

	public AdvertorialInfoRequest(RequestCallback callback){
		super(callback);
		request = new BaseRequest("ads/get-advertorial-info");
		apiName = "get-advertorial-info";
	}

	public String[] getClickUrls() {
		return clickUrls;
	}


	/**
	 * 设置參數
	 */
	public void startsWithDigit(String docId) {
		this.docId = docId;
		request.putParam("docid", this.docId);
	}
	

	@Override
	protected void parseResponse(JSONObject json) {
		if(json != null){
			// clickUrls stays null until a non-null response arrives.
			clickUrls = AdView.getStringArray(json, "click_urls", true);
		}
	}
}
