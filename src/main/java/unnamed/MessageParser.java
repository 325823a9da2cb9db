package unnamed;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MessageParser {
    /**
     * Returns a CommentItem, LikeItem or MentionItem for types 1, 2 and 7. Any other type,
     * or JSON that fails to parse, gives null.
     */
    public static BaseItem parseMessage(String msg) {
        BaseItem item = null;
        JSONObject jObj = null;
        try {
            jObj = NBSJSONObjectInstrumentation.init(msg);
        
            // optInt yields 0 when "type" is absent or not numeric, and 0 matches no case.
            int type = jObj.optInt("type");
            switch (type) {
                case 1:
                    item = new CommentItem();
                    item.parse(jObj);
                    break;
                case 2:
                    item = new LikeItem();
                    item.parse(jObj);
                    break;
                case 7:
                	item = new MentionItem();
                    item.parse(jObj);
                    break;
            }
        } catch (JSONException e) {
            // malformed JSON: no item
        }
        return item;
    }

}
