/*
 * Builds the delete-joke API call with the given ids joined into a single comma-separated joke_ids
 * parameter; the response body is not read.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * Deletes jokes the user published (ids joined by commas).
 */
public class DeleteJokeRequest extends ApiRequest {

    public DeleteJokeRequest(RequestCallback requestCallback, List<String> jokeIds) {
        super(requestCallback);
        request = new BaseRequest("joke/delete-joke");
        apiName = "delete-joke";
        // For ids a, b and c the parameter is "a,b,c"; an empty list gives an empty string.
        request.putParam("joke_ids", TextUtils.join(",", jokeIds));
    }

    @Override
    protected void parseResponse(JSONObject json) {
    }
}
