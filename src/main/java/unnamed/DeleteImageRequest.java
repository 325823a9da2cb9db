/*
 * Posts a delete-image request whose JSON body carries the given image ids joined by commas. The
 * constructor joins the ids, and writeBody puts them into the params object only when the body is
 * written.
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
public class DeleteImageRequest
  extends ApiRequest
{
  private String imageIds;
  JSONObject params = new JSONObject();
  
  public DeleteImageRequest(List<String> ids, RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("ugc/delete-image");
    this.apiName = "ugc-delete-image";
    this.request.setMethod("POST");
    this.request.setCacheable(true);
    this.cacheEnabled = true;
    StringBuilder builder = new StringBuilder();
    if ((ids != null) && (ids.size() > 0))
    {
      for (String id : ids) {
        builder.append(id).append(",");
      }
      // Drops the trailing comma; for example [a, b] gives a,b. With a null or empty list,
      // imageIds stays null and the body goes out as an empty JSON object.
      this.imageIds = builder.substring(0, builder.length() - 1);
    }
  }
  
  @Override
  protected int writeBody(OutputStream stream)
    throws ExecutionLimitException
  {
    try
    {
      if (!TextUtils.isEmpty(this.imageIds)) {
        this.params.put("image_ids", this.imageIds);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      // On a JSON error nothing is written to the stream and 0 is returned.
      return 0;
    }
    JSONObject body = this.params;
    return writeBytes(stream,
        (!(body instanceof JSONObject) ? body.toString() : NBSJSONObjectInstrumentation.toString(body))
        .getBytes());
  }
  
  @Override
  protected void parseResponse(JSONObject response) {}
}
