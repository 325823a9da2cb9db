/*
 * Fetches media categories over GET and keeps the result array as a JSON string. Which field
 * receives it depends on whether setCategoryIds was called first. Without that call, the array
 * goes to categoryData, and only if it is non-empty. After it, the request sends the comma-joined
 * category ids, and the array goes to selectedData even if it is empty.
 */
package unnamed;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class WemediaCategoryRequest
  extends ApiRequest
{
  private String categoryData;
  // 0 until setCategoryIds is called, then 1
  private int mode = 0;
  private String selectedData;
  
  public WemediaCategoryRequest(RequestCallback callback)
  {
    super(callback);
    this.apiName = "wemedia-category";
    this.request = new BaseRequest("wemedia/wemedia-category");
    this.request.setMethod("GET");
  }
  
  public String getCategoryData()
  {
    return this.categoryData;
  }
  
  public String getSelectedData()
  {
    return this.selectedData;
  }
  
  @Override
  protected void parseResponse(JSONObject response)
  {
    try
    {
      // getJSONArray throws when result is absent or not an array. The exception is printed, and
      // neither field changes.
      JSONArray result = response.getJSONArray("result");
      if (result != null)
      {
        if (this.mode == 0)
        {
          if (result.length() >= 1) {
            this.categoryData = !(result instanceof JSONArray) ? result.toString()
                : NBSJSONArrayInstrumentation.toString(result);
          }
        }
        else if (this.mode == 1)
        {
          this.selectedData = !(result instanceof JSONArray) ? result.toString()
              : NBSJSONArrayInstrumentation.toString(result);
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  public void setCategoryIds(List<Category> categories)
  {
    this.mode = 1;
    // mode switches to 1 even for a null or empty list, in which case no categoryids parameter is
    // added.
    if ((categories != null) && (categories.size() >= 1))
    {
      StringBuilder builder = new StringBuilder();
      for (Category category : categories)
      {
        builder.append(category.getId());
        builder.append(",");
      }
      // Drops the trailing comma; for example ids 3 and 7 give 3,7.
      this.request.putParam("categoryids", builder.substring(0, builder.length() - 1));
    }
  }
}
