/*
 * Fetches the channel category list from the "config/channel-categories" endpoint and keeps the
 * parsed result, which callers read through getCategories once the response has arrived.
 */
package unnamed;

import org.json.JSONObject;

public class ChannelCategoriesRequest extends ApiRequest {
  private static final String TAG = ChannelCategoriesRequest.class.getSimpleName();

  public ChannelCategoriesRequest(RequestCallback callback) {
    super(callback);
    request = new BaseRequest("config/channel-categories");
    apiName = "channel-categories";
  }

  CategoryListResponse categories = null;
  private String selectedCategory = null;
  
  public CategoryListResponse getCategories() {
    return categories;
  }

  /**
   * The choice is sent as the "selected" query parameter, so it has to be set before the request
   * executes to have any effect.
   */
  public void setSelectedCategory(String cat) {
    request.putParam("selected", cat);
    selectedCategory = cat;
  }

  @Override
  protected void parseResponse(JSONObject json) {
    if (json == null)
      return;
    categories = CategoryListResponse.parse(json);
  }
}
