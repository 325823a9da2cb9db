/*
 * Loads the navigation columns of a vertical channel for a template and interest id, and parses
 * them into NavigationItems. The public constructor sends the template and the URL-encoded
 * interest id. parseResponse reads only the first document, takes its columns and use_name_index
 * flag, and appends items.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationRequest extends ApiRequest {
    /**
     * Created with room for 50 and grown to the column count; parseResponse adds to it without
     * clearing.
     */
    ArrayList<NavigationItem> items = new ArrayList<>(50);
    private boolean useNameIndex = false;
    public NavigationItem.TemplateType template;
    public String interestId;

    /**
     * Private, so every request is built with a template and a category.
     */
    private NavigationRequest(RequestCallback r) {
        super(r);
        request = new BaseRequest("channel/navigation-for-vertical");
        apiName = "navigation-for-vertical";
    }

    public NavigationRequest(RequestCallback r, NavigationItem.TemplateType t, String category) {
        this(r);
        template = t;
        interestId = category;
        request.putParam("template", t.toString());

        try {
            // The category is URL-encoded with UTF-8 before being added. UTF-8 is always available
            // in Java, so the empty catch is not reached.
            String categoryEncoded = URLEncoder.encode(category, "utf-8");
            request.putParam("interest_id", categoryEncoded);
        } catch (UnsupportedEncodingException e) {
        }
    }

    @Override
    protected void parseResponse(JSONObject data) {
        if (data != null) {
            JSONArray array = data.optJSONArray("documents");
            if (array != null && array.length() > 0) {
                JSONObject dataObj = array.optJSONObject(0);
                if (dataObj != null) {
                    JSONArray columns = dataObj.optJSONArray("columns");
                    // Defaults to false when the flag is missing.
                    useNameIndex = dataObj.optBoolean("use_name_index", false);
                    if (columns != null && dataObj.length() > 0) {
                        int len = columns.length();
                        items.ensureCapacity(len);
                        for (int i = 0; i < len; i++) {
                            JSONObject item = columns.optJSONObject(i);
                            if (item != null) {
                                // Columns that are not objects, or that fromJson rejects, are
                                // skipped.
                                NavigationItem loc = NavigationItem.fromJson(item);
                                if (loc != null) {
                                    items.add(loc);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean isUseNameIndex() {
        return useNameIndex;
    }

    public ArrayList<NavigationItem> getItems() {
        return items;
    }
}
