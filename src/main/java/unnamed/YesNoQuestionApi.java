/*
 * Submits a yes or no answer for a document and reads back the yes and no counts.
 */
package unnamed;

import org.json.JSONObject;

public class YesNoQuestionApi extends ApiRequest
{
  private int yesCount = 0;
  private int noCount = 0;

  public YesNoQuestionApi(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("interact/yes-no-question");
    this.apiName = "yes-no-question";
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    // Missing counts read as 0.
    this.yesCount = JsonHelper.getJsonInt(json, "yes", 0);
    this.noCount = JsonHelper.getJsonInt(json, "no", 0);
  }

  public void submitAnswer(String docId, boolean votedYes)
  {
    // The document id is sent under both docid and itemid.
    this.request.putParam("docid", docId);
    this.request.putParam("itemid", docId);
    if (votedYes)
    {
      this.request.putParam("answer", "yes");
      return;
    }
    this.request.putParam("answer", "no");
  }
}
