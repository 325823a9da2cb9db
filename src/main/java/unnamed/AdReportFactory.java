/*
 * Picks the upload request by the ad's source string, falling back to AppxLogUpload for any other
 * or null source; with no view, the debug flag decides.
 */
package unnamed;

/**
 * 汇报广告信息请求工厂类
 *
 */
public class AdReportFactory {
	public static AdEventReport create(RequestCallback callback, AdView adView){
		if(adView == null){
			if(AdModuleContext.getInstance().isDebug()){
				return new XiaomiLogUpload(callback);
			}
			return new LingxiLogUpload(callback);
		}
		if("xiaomi".equals(adView.getAdsFrom())){
			return new XiaomiLogUpload(callback);
		}else if("lingxi".equals(adView.getAdsFrom())){
			return new LingxiLogUpload(callback);
		}
	   return new AppxLogUpload(callback);
	}
}
