/*
 * Sends a request that adds channels to the user's list, either by existing channel ids or by a
 * single search word. setChannels or setWord chooses the mode and stores the inputs, and
 * setBookPosition and setCreateStatus add optional fields. writeBody then builds the JSON from the
 * mode set last, and the insert position and book position are shared by both modes. The channels
 * the server reports as created are parsed into createdChannels for getCreatedChannels.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.OutputStream;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CreateChannelApi extends ApiRequest {
    private static final String TAG = CreateChannelApi.class.getSimpleName();
    String position = null;
    /**
     * Negative means unset; the body then sends insert_at as 2.
     */
    int insertAt = -1;
    LinkedList<ChannelInfo2> createdChannels = null;
    private int bookPosition;
    private JSONArray presetChannels;
    private String word;
    private String wordId;
    private String groupId = null;
    private String[] channelIds;
    /**
     * Zero means unset; create_status is sent only when this is non-zero.
     */
    private int createStatus = 0;
    /**
     * Set by whichever of setChannels or setWord ran last; writeBody branches on it.
     */
    private CreateMode mode = CreateMode.BY_CHANNEL;

    enum CreateMode {
        BY_CHANNEL,
        BY_WORD, BOTH
    }

    public CreateChannelApi(RequestCallback callback) {
        super(callback);
        this.request = new BaseRequest("channel/create");
        this.apiName = "create-channel";
        this.request.setMethod("POST");
        this.request.setCacheable(true);
        needsAuth = (true);
    }

    public LinkedList<ChannelInfo2> getCreatedChannels() {
        return this.createdChannels;
    }

    public void setChannels(String[] ids, String position, String groupId, int insertAt) {
        int chn_count;
        this.channelIds = ids;
        this.mode = CreateMode.BY_CHANNEL;
        this.insertAt = insertAt;
        this.position = position;
        this.groupId = groupId;
        // Bumps a stored counter that stops at 3. A stored 0 becomes 1, 2 becomes 3, and 3 is
        // written back as 3. A value above 3 is left untouched because chn_count then stays at 4
        // or more.
        int book_mode = PrefsStore.getInt("book_chn_count");
        if (book_mode < 3) {
            chn_count = book_mode + 1;
        } else {
            chn_count = book_mode;
        }
        if (chn_count < 4) {
            PrefsStore.putInt("book_chn_count", chn_count);
        }
    }

    /**
     * Unlike setChannels, this does not touch the stored counter; channelIds keep whatever value
     * they had.
     */
    public void setWord(String word, String wordId, String position, String groupId, int ins) {
        this.word = word;
        this.wordId = wordId;
        this.position = position;
        this.groupId = groupId;
        this.insertAt = ins;
        this.mode = CreateMode.BY_WORD;
    }

    @Override
    protected int writeBody(OutputStream out) throws ExecutionLimitException {
        JSONObject json = new JSONObject();
        try {
            switch (this.mode) {
                case BY_CHANNEL:
                    json.put("created_channels", buildChannelsById());
                    break;
                case BY_WORD:
                    json.put("created_channels", buildWordChannel());
                    break;
                case BOTH:
                    // BOTH sends presetChannels as they are; if it is null, the body has no
                    // created_channels key at all.
                    if (this.presetChannels != null) {
                        json.put("created_channels", this.presetChannels);
                        break;
                    }
                    break;
            }
            // position is included only when non-empty, for either mode.
            if (!TextUtils.isEmpty(this.position)) {
                json.put("position", this.position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content;
        if (json instanceof JSONObject) {
            content = NBSJSONObjectInstrumentation.toString(json);
        } else {
            content = json.toString();
        }
        LogUtils.v("createchannelapi", "request:\n" + content);
        return writeBytes(out, content.getBytes());
    }

    /**
     * Builds a one-element array whose single entry is named after the word; selected_words is an
     * empty array when the word is empty. On a JSON error it returns the array unchanged, which is
     * still empty because the entry is appended only at the end.
     */
    private JSONArray buildWordChannel() {
        JSONArray array = new JSONArray();
        try {
            JSONObject json = new JSONObject();
            json.put("name", this.word);
            JSONArray wordArray = new JSONArray();
            if (!TextUtils.isEmpty(this.word)) {
                JSONObject wordJson = new JSONObject();
                wordJson.put("display", this.word);
                wordJson.put("type", "token");
                wordJson.put("word_id", this.wordId);
                wordArray.put(wordJson);
            }
            json.put("selected_words", wordArray);
            if (!TextUtils.isEmpty(this.groupId)) {
                json.put("group_id", this.groupId);
            }
            // Example: insertAt -1 sends 2, while 0 sends 0.
            json.put("insert_at", this.insertAt < 0 ? 2 : this.insertAt);
            json.put("book_position", this.bookPosition);
            array.put(json);
            return array;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.v(TAG, "create word json for new channel failed");
            return array;
        }
    }

    private JSONArray buildChannelsById() {
        JSONArray channelArray = new JSONArray();
        try {
            int i = 0;
            // Empty ids are skipped, so ["a", "", "b"] yields two entries, each with the same
            // group, insert_at and book_position. A JSON error stops the loop and returns the
            // entries added so far.
            while (i < this.channelIds.length) {
                if (!TextUtils.isEmpty(this.channelIds[i])) {
                    JSONObject channel = new JSONObject();
                    channel.put("channel_id", this.channelIds[i]);
                    if (!TextUtils.isEmpty(this.groupId)) {
                        channel.put("group_id", this.groupId);
                    }
                    channel.put("insert_at", this.insertAt < 0 ? 2 : this.insertAt);
                    channel.put("book_position", this.bookPosition);
                    if (this.createStatus != 0) {
                        channel.put("create_status", this.createStatus);
                    }
                    channelArray.put(channel);
                }
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.v(TAG, "build create channel json data failed");
        }
        return channelArray;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json != null) {
            try {
                // Each returned object becomes a ChannelInfo2; a missing key or a non-object
                // element ends parsing and keeps only the channels added before it.
                JSONArray array = json.getJSONArray("created_channels");
                int count = array != null ? array.length() : 0;
                this.createdChannels = new LinkedList();
                for (int i = 0; i < count; i++) {
                    this.createdChannels.add(ChannelInfo2.fromJson((JSONObject) array.get(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.d2(TAG, "parse user channels failed");
            }
        }
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setBookPosition(int bookPosition) {
        this.bookPosition = bookPosition;
    }

    public void setCreateStatus(int createStatus) {
        this.createStatus = createStatus;
    }
}
