/*
 * Carries a script-bridge result as a fixed bundle: every field is final and set once by the
 * constructor. The constructor stores the JSONObject and the list by reference, so later changes
 * made through those references show up in the event. activityHash is a plain int, so matching an
 * event to its activity is a comparison of hash values.
 */
package unnamed;

import com.wellatro.news.event.IBaseEvent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Posted by a page's script bridge for the article toolbar of the activity whose hash it carries:
 * view type 4 shows the empty bar, any other type hands the channel section (command), the shown
 * items (data), the section name (callback) and whether it is a refresh (extra) to the parser.
 */
public class JsCallbackEvent implements IBaseEvent {
    public final int activityHash;
    public final JSONObject command;
    public final ArrayList<DisplayItem> data;
    public final String callback;
    public final boolean extra;
    public final int viewType;

    public JsCallbackEvent(int activityHash, JSONObject command, ArrayList<DisplayItem> data, String callback,
                           boolean extra, int viewType) {
        this.activityHash = activityHash;
        this.command = command;
        this.data = data;
        this.callback = callback;
        this.extra = extra;
        this.viewType = viewType;
    }
}
