/*
 * Posts a joke with optional images as a JSON body. The token is fixed at construction, setContent
 * fills the params object, and writeBody serializes whatever params holds at send time. setContent
 * must run before the body is written; otherwise only an empty object is sent.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PublishJokeRequest
  extends ApiRequest
{
  JSONObject params = new JSONObject();
  private String token;
  
  public PublishJokeRequest(String token, RequestCallback callback)
  {
    super(callback);
    this.token = token;
    this.request = new BaseRequest("ugc/publish-joke");
    this.apiName = "ugc-publish-joke";
    this.cacheEnabled = true;
    this.request.setMethod("POST");
    this.request.setCacheable(true);
  }
  
  @Override
  protected int writeBody(OutputStream stream)
    throws ExecutionLimitException
  {
    JSONObject body = this.params;
    return writeBytes(stream,
        (!(body instanceof JSONObject) ? body.toString() : NBSJSONObjectInstrumentation.toString(body))
        .getBytes());
  }
  
  @Override
  protected void parseResponse(JSONObject response) {}
  
  public void setContent(String content, List<PublishItem> items)
  {
    try
    {
      boolean valid;
      // Content is required unless at least one item is given. With neither, the assertion reports
      // it, content and deviceId are left out, and token is still added.
      if ((TextUtils.isEmpty(content)) && ((items == null) || (items.size() <= 0))) {
        valid = false;
      } else {
        valid = true;
      }
      Logger.assertTrue(valid, "发布段子content不能为空串或者要带图");
      if (valid)
      {
        this.params.put("content", content);
        this.params.put("deviceId", DeviceIdentity.getAndroidId());
      }
      this.params.put("token", this.token);
      if ((items != null) && (items.size() > 0))
      {
        JSONObject imageUrls = new JSONObject();
        for (PublishItem item : items) {
          // Only NORMAL items with non-empty text and a non-null extra become entries of
          // image_urls, keyed by text, and image_urls is omitted if none qualify.
          // UploadImageRequest builds its results in this shape, with the URL in text and its
          // score object in extra.
          if ((item.type == PublishItem.ItemType.NORMAL) && (!TextUtils.isEmpty(item.text)) && (item.extra != null)) {
            imageUrls.put(item.text, item.extra);
          }
        }
        if (imageUrls.length() != 0) {
          this.params.put("image_urls", imageUrls);
        }
      }
    }
    catch (JSONException e)
    {
      // A JSON error stops filling params partway and is only printed, so the body may lack later
      // fields.
      e.printStackTrace();
    }
  }
}
