/*
 * Pairs a resource id with a count, and turns a list of them into a JSON array string of objects
 * with rid and count keys.
 */
package unnamed;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ResourceCount {
    public String resourceId;
    public int count;

    public ResourceCount(String resourceId, int count) {
        this.resourceId = resourceId;
        this.count = count;
    }

    /**
     * A JSONException from put is swallowed, and the object is returned with whatever entries were
     * added.
     */
    private JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rid", resourceId);
            jsonObject.put("count", count);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    public static String toJsonString(List<? extends ResourceCount> resourceCounts) {
        JSONArray jsonArray = new JSONArray();
        for (ResourceCount resourceCount : resourceCounts) {
            jsonArray.put(resourceCount.toJsonObject());
        }
        // The instanceof test holds for the new, non-null array, so the instrumentation's toString
        // is always used. An empty list gives an empty array.
        return jsonArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(jsonArray) : jsonArray.toString();
    }
}
