/*
 * Request whose path is picked once, in the constructor: the test URL when debuggable, otherwise
 * the production URL. buildUrl passes that path through ServerSetting.serverUrl.
 */
package unnamed;

public class RlServerConfig  extends BaseRequest {
    private String baseUrl = null;
    public RlServerConfig(){
        super(null);
        baseUrl = CommonBusinessModule.getInstance().isDebuggable() ? "http://test.rl.feed.example/android" : "http://rl.feed.example/android/";
    }
    @Override
    public String getPath() {
        return baseUrl;
    }

    @Override
    public String buildUrl() {
        return ServerSetting.serverUrl(baseUrl);
    }
}
