/*
 * Requests a page of joke cards from the ugc/news-list endpoint and parses the response into
 * UgcItem objects. It also keeps a load_more flag and the id of the last parsed card. The lastId
 * parameter is sent as last_id only when isUgc is true. The one-argument constructor asks without
 * it.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UgcNewsListRequest extends ApiRequest {
    String lastId;
    boolean hasMore;

    public String getLastId() {
        return lastId;
    }

    public boolean hasMore() {
        return hasMore;
    }

    ArrayList<UgcItem> jokeCards = new ArrayList<>();


    boolean ugc;

    public UgcNewsListRequest(RequestCallback requestCallback, String lastId, boolean isUgc) {
        super(requestCallback);
        this.ugc = isUgc;

        // Both branches use the same path and api name; only the ugc branch adds last_id.
        if (isUgc) {
            this.request = new BaseRequest("ugc/news-list");
            this.request.putParam("last_id", lastId);
            this.apiName = "ugc_duanzi";
        } else {
            this.request = new BaseRequest("ugc/news-list");
            this.apiName = "ugc_duanzi";
        }

    }

    public boolean isUgc(){
        return ugc;
    }

    public UgcNewsListRequest(RequestCallback requestCallback) {
        this(requestCallback, null, false);
    }

    @Override
    protected void parseResponse(JSONObject jsObj) {
        if (jsObj != null) {
            // A missing load_more counts as no more pages.
            hasMore = jsObj.optBoolean("load_more", false);
            JSONArray cardArr = jsObj.optJSONArray("result");
            // A missing result array parses nothing. Elements that throw or parse to null are
            // skipped, and the rest keep their order.
            for (int i = 0; cardArr != null && i < cardArr.length(); ++i) {
                try {
                    UgcItem jokeCard = UgcItem.fromJson(cardArr.getJSONObject(i));
                    if (jokeCard != null) {
                        jokeCards.add(jokeCard);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (jokeCards != null && jokeCards.size() > 0) {
                // Taken from the last parsed card. When nothing parses, lastId keeps its earlier
                // value.
                lastId = jokeCards.get(jokeCards.size() - 1).id;
            }
        }
    }

    public ArrayList<UgcItem> getJokeCards() {
        return jokeCards;
    }
}
