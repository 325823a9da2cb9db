/*
 * Uploads one image file as the pic form field together with a token and the device id.
 * checkSuccess accepts a response only when status is success and image_urls is present.
 * parseResult turns image_urls and img_scores into NORMAL PublishItem entries kept in results, and
 * it always returns null.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadImageRequest
  extends FileUploadTask
{
  private List<PublishItem> results = new ArrayList<>();
  
  public UploadImageRequest(String filePath, String token, FileUploadTask.UploadListener listener)
  {
    super(filePath, "pic", listener);
    // The token and device id are added only if the superclass created formFields.
    if (this.formFields != null)
    {
      this.formFields.put("token", token);
      this.formFields.put("deviceId", DeviceIdentity.getAndroidId());
    }
  }
  
  @Override
  protected boolean checkSuccess(JSONObject response)
  {
    boolean success = false;
    if (response != null)
    {
      String status = response.optString("status");
      if ((response.has("image_urls")) && (!TextUtils.isEmpty(status)) && (status.equals("success"))) {
        success = true;
      }
    }
    return success;
  }
  
  @Override
  protected String getUploadUrl()
  {
    return "https://a1.upload.example/Website/ugc/upload-image";
  }
  
  public List<PublishItem> getResults()
  {
    return this.results;
  }
  
  @Override
  protected String parseResult(JSONObject response)
  {
    if (response != null)
    {
      JSONArray imageUrls = response.optJSONArray("image_urls");
      JSONObject imageScores = response.optJSONObject("img_scores");
      // Both fields are needed: if img_scores is missing, no items are added even when URLs are
      // present. Each URL is looked up as a key in img_scores; for example URL u1 takes the object
      // stored under u1.
      if ((imageUrls != null) && (imageScores != null))
      {
        for (int i = 0; i < imageUrls.length(); i++)
        {
          PublishItem item = new PublishItem();
          item.type = PublishItem.ItemType.NORMAL;
          item.text = imageUrls.optString(i);
          Logger.assertTrue(!TextUtils.isEmpty(item.text), "Url is empty!");
          item.extra = imageScores.optJSONObject(item.text);
          Logger.assertTrue(item.extra != null, "score is empty!");
          // Items keep the order of image_urls.
          this.results.add(i, item);
        }
      }
    }
    return null;
  }
}
