package unnamed;

import org.json.JSONObject;

public class YesNoQuestionApi extends ApiRequest
{
  private int yesCount = 0;
  private int noCount = 0;

  public YesNoQuestionApi(RequestCallback paramRequestCallback)
  {
    super(paramRequestCallback);
    this.request = new BaseRequest("interact/yes-no-question");
    this.apiName = "yes-no-question";
  }

  /**
   * Missing counts default to zero.
   */
  @Override
  protected void parseResponse(JSONObject paramJSONObject)
  {
    this.yesCount = JsonHelper.getJsonInt(paramJSONObject, "yes", 0);
    this.noCount = JsonHelper.getJsonInt(paramJSONObject, "no", 0);
  }

  public void submitAnswer(String paramString, boolean paramBoolean)
  {
    this.request.putParam("docid", paramString);
    // The same id is sent as both docid and itemid.
    this.request.putParam("itemid", paramString);
    // Exactly one answer value is put: "yes" for true, "no" otherwise.
    if (paramBoolean)
    {
      this.request.putParam("answer", "yes");
      return;
    }
    this.request.putParam("answer", "no");
  }
}
