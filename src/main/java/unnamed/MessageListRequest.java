/*
 * Polls message/get-message for entries newer than the last stored ids, inserting new messages
 * into MessageDb and notices into NoticeDb. The constructor reads the cursors from the databases,
 * and parseResponse records new cursors in PrefsStore and sets mbHasNewsMessage or mbHasNewsNotice
 * on the application instance when something was inserted.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.HipuApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MessageListRequest extends ApiRequest {
    public MessageListRequest(RequestCallback listener) {
        super(listener);
        request = new BaseRequest("message/get-message");
        apiName = "messageList";
        // Either cursor is left out when its database returns null, so the request goes without
        // it.
        String lastMsgId = MessageDb.getLastMessageId();
        if (lastMsgId != null)
            request.putParam("last_msgid", lastMsgId);

        String lastNoticeId = NoticeDb.getLastNoticeId();
        if (lastNoticeId != null)
            request.putParam("last_ntfid", lastNoticeId);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // Marked as soon as parseResponse runs, even for a null or malformed reply.
        RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.FETCH_MESSAGE_LIST);
        boolean hasNewMessage = false;
        boolean hasNewNotice = false;
        if (json != null) {
            try {
                BaseItem item;
                JSONObject o;
                // A missing messages key throws here and skips only the message half;
                // notifications are read in their own try below.
                JSONArray a = json.getJSONArray("messages");
                if (a != null) {
                    // the id of the last parsed item is stored, whether or not it was newly inserted
                    BaseItem lastParsedItem = null;
                    // Walks from the last element to the first, so index 0 is handled last.
                    for (int i = a.length() - 1; i >= 0; i--) {
                        o = a.getJSONObject(i);
                        item = null;
                        // Types 1, 2 and 7 create CommentItem, LikeItem and MentionItem; other
                        // types and entries without type are skipped and never become
                        // lastParsedItem.
                        switch (o.optInt("type", -1)) {
                            case 1:
                                item = new CommentItem();
                                break;
                            case 2:
                                item = new LikeItem();
                                break;
                            case 7:
                                item = new MentionItem();
                                break;
                            default:
                                break;
                        }
                        if (item != null) {
                            item.parse(o);
                            lastParsedItem = item;
                            if (TextUtils.isEmpty(item.msgId))
                                continue;
                            // A true result from insertMessage sets hasNewMessage; the entry is
                            // passed as its JSON text under its msgId.
                            if (MessageDb.insertMessage(item.msgId, NBSJSONObjectInstrumentation.toString(o))) {
                                hasNewMessage = true;
                            }
                        }
                    }

                    if (lastParsedItem != null)
                        PrefsStore.put("lass_message_id", lastParsedItem.msgId);
                    if (hasNewMessage)
                        HipuApplication.getInstance().mbHasNewsMessage = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject o;
                JSONArray a = json.getJSONArray("notifications");
                if (a != null) {
                    String lastAddNoticeId = null;
                    // lastAddNoticeId ends as the inserted notice nearest index 0. Example:
                    // entries n0, n1, n2 are visited as n2, n1, n0; if n1 and n0 are inserted,
                    // n0's id is saved.
                    for (int i = a.length() - 1; i >= 0; i--) {
                        o = a.getJSONObject(i);
                        switch (o.optInt("type", -1)) {
                            case 0:
                                // Only type 0 is handled; a type-0 entry without msgid throws
                                // JSONException, ending the loop before last_notice_id or the flag
                                // is written.
                                String id = o.getString("msgid");
                                if (TextUtils.isEmpty(id))
                                    continue;
                                if (NoticeDb.insertNotice(id, o)) {
                                    lastAddNoticeId = id;
                                    hasNewNotice = true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (lastAddNoticeId != null)
                        PrefsStore.put("last_notice_id", lastAddNoticeId);
                    if (hasNewNotice)
                        HipuApplication.getInstance().mbHasNewsNotice = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
