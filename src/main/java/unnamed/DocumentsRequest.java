/*
 * Fetches full document content by id from "contents/content", with chained setters that add flags
 * for related material to the query. Parsed documents are collected into a list and written to
 * DocStore as a batch. setupServerHost swaps the base URL to a fixed host and saves the previous
 * one, and restoreServerHost puts it back, so the two calls are meant to be paired. executeSync
 * records the start time before delegating.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentsRequest extends ApiRequest {
  private final String TAG = DocumentsRequest.class.getSimpleName();

  ArrayList<NewsItem> documents = null;
  private String[] docIds = null;

  private long requestStartTime = 0;
  private String sessionId;

  public DocumentsRequest(RequestCallback callback) {
    super(callback);
    request = new BaseRequest("contents/content");
    apiName = "doc-content";
  }

  public void setupServerHost() {
    // The field named sessionId holds the previous base URL here.
    sessionId = request.getPrimaryBaseUrl();
    request.setPrimaryBaseUrl("http://203.0.113.66:18001/Website/");
  }

  public void restoreServerHost() {
    // The URL is restored only when one was saved, so calling this without setupServerHost first
    // changes nothing.
    if (!TextUtils.isEmpty(sessionId)) {
      request.setPrimaryBaseUrl(sessionId);
    }
  }

  public ArrayList<NewsItem> getDocuments() {
    return documents;
  }

  public String[] getDocIds() {
    return docIds;
  }

  @Override
  public void executeSync() throws ExecutionLimitException, NetworkException {
    requestStartTime = System.currentTimeMillis();
    super.executeSync();
  }

  /**
   * Joins ids with commas, skipping nulls, e.g. {"a", null, "b"} gives "a,b" because a comma is
   * added whenever a later entry is non-null.
   */
  public DocumentsRequest setDocIds(String[] docIds) {
    this.docIds = docIds;
    if (docIds != null) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < docIds.length; ++i) {
        if (docIds[i] == null) {
          continue;
        }
        sb.append(docIds[i]);
        if (i < docIds.length - 1) {
          // 只在当前id和其后面还有id的情况下才加
          if (hasIdAfter(docIds, i)) {
            sb.append(",");
          }
        }
      }
      final String compactString = sb.toString();
      request.putParam("docid", compactString);
    }
    return this;
  }

  /**
   * Scans past the index for any non-null entry; for {"a","b",null} at index 1 it returns false,
   * so no trailing comma is written.
   */
  private static boolean hasIdAfter(String[] ids, int index) {
    for (int j = index + 1; j < ids.length; ++j) {
      if (ids[j] != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Turns on every related-content flag except recommend_audio.
   */
  public DocumentsRequest enableAllRelated() {
    setBottomChannels(true).setRelatedDocs(true).
        setRelatedWemedia(true).setRelatedNavigations(true).setVerticalCard(true);
    return this;
  }

  /**
   * Replaces docIds with a one-element array so getDocIds reflects the single id.
   */
  public DocumentsRequest setDocId(String docId) {
    request.putParam("docid", docId);
    docIds = new String[1];
    docIds[0] = docId;
    return this;
  }

  public DocumentsRequest setBottomChannels(boolean bottomChannels) {
    request.putParam("bottom_channels", bottomChannels);
    return this;
  }

  public DocumentsRequest setRelatedDocs(boolean relatedDocs) {
    request.putParam("related_docs", relatedDocs);
    return this;
  }

  public DocumentsRequest setRelatedWemedia(boolean relatedWemedia) {
    request.putParam("related_wemedia", relatedWemedia);
    return this;
  }

  public DocumentsRequest setRelatedNavigations(boolean relatedNavigations) {
    request.putParam("related_navigations", relatedNavigations);
    return this;
  }

  public DocumentsRequest setVerticalCard(boolean verticalCard) {
    request.putParam("vertical_card", verticalCard);
    return this;
  }

  public DocumentsRequest setRecommendAudio(boolean recommendAudio) {
    request.putParam("recommend_audio", recommendAudio);
    return this;
  }

  /**
   * Sets the id and asks for the docid, title, summary and image fields through repeated "fields"
   * parameters.
   */
  public void setDocIdAndFields(String id) {
    request.putParam("docid", id);
    request.putParam("fields", "docid");
    request.putParam("fields", "title");
    request.putParam("fields", "summary");
    request.putParam("fields", "image");
  }

  public void setOfflineDownload() {
    request.putParam("offline_download", true);
  }

  @Override
  protected void parseResponse(JSONObject json) {
    if (json == null)
      return;

    // The list is created before parsing, so a response with no documents yields an empty list,
    // not null; a JSONException partway through keeps the items parsed so far and skips the save.
    documents = new ArrayList<NewsItem>();
    try {
      JSONArray docArray = json.getJSONArray("documents");
      if (docArray == null || docArray.length() < 1) {
        return;
      }
      for (int i = 0; i < docArray.length(); ++i) {
        JSONObject docObj = docArray.getJSONObject(i);
        NewsItem newsItem = DocumentParser.parse(docObj);
        // Items the parser returns as null are dropped rather than stored.
        if (newsItem != null)
          documents.add(newsItem);
      }
      DocStore.saveContentBatch(documents);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
