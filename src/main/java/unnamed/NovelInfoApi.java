package unnamed;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.ui.novel.BookInfoData;

import org.json.JSONObject;

@NBSInstrumented
public class NovelInfoApi extends ApiRequest
{
  private BookInfoData bookInfo;
  private int chapterSkip;
  private String uuid;

  /**
   * paramString is used both as the uuids parameter and as the response key for this book.
   */
  public NovelInfoApi(String paramString, RequestCallback paramRequestCallback)
  {
    super(paramRequestCallback);
    this.request = new BaseRequest("novel/novel-info");
    this.request.putParam("uuids", paramString);
    this.apiName = "novel/novel-info";
    // Marked as a batch request, so the response is keyed by uuid.
    this.batch = true;
    this.uuid = paramString;
    this.chapterSkip = 0;
  }

  public void setChapterSkip(int paramInt)
  {
    this.chapterSkip = paramInt;
    this.request.putParam("chapskip", paramInt);
    // The chapter page size is fixed at 20 and is sent only after a skip is set.
    this.request.putParam("chaplimit", 20);
  }

  @Override
  protected void parseResponse(JSONObject paramJSONObject)
  {
    // A response without this uuid leaves bookInfo unchanged.
    JSONObject localJSONObject = paramJSONObject.optJSONObject(this.uuid);
    if (localJSONObject != null)
    {
      Gson localGson = new Gson();
      String str;
      // This check is always false for a JSONObject, so the instrumented serialiser is used; the
      // Gson branch below likewise always takes the instrumented path.
      if (!(localJSONObject instanceof JSONObject))
        str = localJSONObject.toString();
      else
        str = NBSJSONObjectInstrumentation.toString(localJSONObject);
      this.bookInfo = !(localGson instanceof Gson) ? localGson.fromJson(str, BookInfoData.class) : NBSGsonInstrumentation.fromJson(localGson, str, BookInfoData.class);
    }
  }

  public BookInfoData getBookInfo()
  {
    return this.bookInfo;
  }
}
