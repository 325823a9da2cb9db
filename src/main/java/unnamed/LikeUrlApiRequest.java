/*
 * Sends a URL and title to the like-url endpoint and ignores the reply, since parseResponse is
 * empty.
 */
package unnamed;

import android.text.TextUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Likes an arbitrary URL with its title.
 */
public class LikeUrlApiRequest extends ApiRequest {
  public LikeUrlApiRequest(RequestCallback callback) {
    super(callback);
    request = new BaseRequest("interact/like-url");
    apiName = "like-url";
  }
  
  public void setUrlAndTitle(String url, String title) {
    // An empty url returns before any parameter is set.
    if (TextUtils.isEmpty(url)) return;
    try {
      // Both values are encoded only when a title is given; with a null title the URL is sent raw.
      if (title != null) {
        title = URLEncoder.encode(title, "UTF-8");
        url = URLEncoder.encode(url, "UTF-8");
      }
    } catch (Exception e) {
      // An encoding failure is only logged, and the parameters are still put as they stand.
      e.printStackTrace();
    }
    request.putParam("url", url);
    request.putParam("title", title);
  }

  @Override
  protected void parseResponse(JSONObject json) {
  }
}
