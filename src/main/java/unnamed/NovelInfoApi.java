/*
 * Requests information for one novel by uuid and turns the entry under that uuid in the response
 * into a BookInfoData with Gson; setChapterSkip adds chapter paging before the request is sent.
 */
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
   * uuid is used both as the uuids parameter and as the response key for this book.
   */
  public NovelInfoApi(String uuid, RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("novel/novel-info");
    this.request.putParam("uuids", uuid);
    this.apiName = "novel/novel-info";
    // parseResponse looks up the book under this same uuid.
    this.batch = true;
    this.uuid = uuid;
    this.chapterSkip = 0;
  }

  /**
   * Pages the chapters: the request skips chapterSkip chapters and always asks for at most 20.
   */
  public void setChapterSkip(int chapterSkip)
  {
    this.chapterSkip = chapterSkip;
    this.request.putParam("chapskip", chapterSkip);
    this.request.putParam("chaplimit", 20);
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    // If the uuid key is missing, bookInfo keeps its previous value, which is null by default.
    JSONObject bookJson = json.optJSONObject(this.uuid);
    if (bookJson != null)
    {
      Gson gson = new Gson();
      String bookJsonText;
      // Both type checks hold for the non-null values here, so the instrumented toString and
      // fromJson helpers are the ones used.
      if (!(bookJson instanceof JSONObject))
        bookJsonText = bookJson.toString();
      else
        bookJsonText = NBSJSONObjectInstrumentation.toString(bookJson);
      this.bookInfo = !(gson instanceof Gson) ? gson.fromJson(bookJsonText, BookInfoData.class) : NBSGsonInstrumentation.fromJson(gson, bookJsonText, BookInfoData.class);
    }
  }

  public BookInfoData getBookInfo()
  {
    return this.bookInfo;
  }
}
