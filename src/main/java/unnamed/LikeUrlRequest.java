/*
 * Sends a like for a web page URL and its title as a plain HTTP text task, and keeps the code
 * field of the JSON reply. likeUrl returns false at once for an empty URL; otherwise it returns
 * the result of request. onSuccess records the code, which stays -1 if no reply arrives or the
 * reply lacks it.
 */
package unnamed;

import android.text.TextUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class LikeUrlRequest extends HttpTextTask
{
  private static final String TAG4 = LikeUrlRequest.class.getSimpleName();
  private int resultCode = -1;

  public boolean likeUrl(String url, String title)
  {
    boolean result;
    if (TextUtils.isEmpty(url))
    {
      result = false;
    }
    else
    {
      if (title != null)
      {
        try
        {
          title = URLEncoder.encode(title, "UTF-8");
          url = URLEncoder.encode(url, "UTF-8");
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      String requestUrl = "http://a1.newsapi.example/Website/" + "interact/like-url" + "?url=" + url + "&title=" + title + "&version=" + "020124";
      LogUtils.v(TAG4, "url:\n" + requestUrl);
      result = request(requestUrl);
    }
    return result;
  }

  @Override
  protected void onSuccess(JSONObject json)
  {
    if (json != null)
      this.resultCode = json.optInt("code", -1);
  }

  public int getResultCode()
  {
    return this.resultCode;
  }
}
