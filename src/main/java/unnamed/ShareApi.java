/*
 * Fetches share text for a group or a channel with a GET request and copies it into the share
 * target. The constructor picks the endpoint and parameter from channelType: 0 sends group_id and
 * 1 sends channel_id, both read from target.getArticleId(). parseResponse reads the result object.
 * When the target is ChannelShareData, it passes the title, summary and optionally the image on as
 * a ChannelInfo2.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareApi extends ApiRequest {
    private static final String TAG = ShareApi.class.getSimpleName();
    /**
     * When false, the image field of the response is ignored.
     */
    private boolean withImage = true;
    private ShareContent shareTarget;

    public ShareApi(RequestCallback callback, int channelType, ShareContent target, boolean withImage) {
        super(callback);
        this.shareTarget = target;
        switch (channelType) {
            case 0:
                this.apiName = "share-group";
                this.request = new BaseRequest("interact/share-group");
                this.request.putParam("group_id", target.getArticleId());
                break;
            case 1:
                this.apiName = "share-channel";
                this.request = new BaseRequest("interact/share-channel");
                this.request.putParam("channel_id", target.getArticleId());
                break;
        }
        this.request.setMethod("GET");
        this.withImage = withImage;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        try {
            // A response without a result object throws here, and the target is left unchanged.
            json = json.getJSONObject("result");
            if (this.shareTarget instanceof ChannelShareData) {
                ChannelInfo2 info = new ChannelInfo2();
                info.name = json.optString("title");
                info.summary = json.optString("summary");
                if (this.withImage) {
                    info.image = json.optString("image");
                }
                ((ChannelShareData) this.shareTarget).updateShareData(info);
            }
            if (this.shareTarget instanceof EmptyShareContent) {
                ChannelGroup group = new ChannelGroup();
                group.name = json.optString("title");
                group.summary = json.optString("summary");
                if (this.withImage) {
                    group.imageUrl = json.optString("image");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ShareContent getShareTarget() {
        return this.shareTarget;
    }
}
