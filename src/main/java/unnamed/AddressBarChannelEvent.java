/*
 * An immutable bundle of what the address bar needs: every field is final and set once by the
 * constructor, and the channel arrives as raw JSON for the receiver to read.
 */
package unnamed;

import android.content.Context;

import com.wellatro.news.event.IBaseEvent;

import org.json.JSONObject;

/**
 * Tells the address bar which channel the shown doc belongs to (e.g. a web picture gallery):
 * the channel as JSON, the doc id, whether it is shown at once, and the bar's style.
 */
public class AddressBarChannelEvent implements IBaseEvent {
    public final Context context;
    public final JSONObject channelJson;
    public final String fromId;
    public final String docId;
    public final boolean showNow;
    public final int style;

    public AddressBarChannelEvent(Context context, JSONObject channelJson, String fromId, String docId,
                                  boolean showNow, int style) {
        this.context = context;
        this.channelJson = channelJson;
        this.fromId = fromId;
        this.docId = docId;
        this.showNow = showNow;
        this.style = style;
    }
}
