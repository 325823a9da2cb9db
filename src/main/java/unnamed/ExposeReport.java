/*
 * Sends an exposure hit to a caller-supplied full URL with cookies off, replaces the path-based
 * request built by the superclass, and ignores the response body.
 */
package unnamed;

/**
 * 汇报广告信息请求类
 *
 */
public class ExposeReport extends AdEventReport {
	
	public ExposeReport(String url, RequestCallback callback){
		super(url, callback);
		parseJson = false;
		request = new BaseRequest("");
		apiName = "adExposeUrl";
		request.setFullUrl(url);
		cookieEnabled = false;
		parseJson = false;
	}
	
	@Override
	protected int parseResponse(String body) throws ExecutionLimitException {
		return 0;
	}
}
