package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PaidDocInfo implements Serializable
{
    @Exposed
    @SerializedName("docid")
    public String docId;

    @Exposed
    @SerializedName("mediaId")
    public String mediaId;

    @Exposed
    @SerializedName("target_avatar")
    public String targetAvatar;

    @Exposed
    @SerializedName("target_nickname")
    public String targetNickname;

    @SerializedName("target_avatar_plus_v")
    public int targetAvatarPlusV;

    @Exposed
    @SerializedName("doc_title")
    public String docTitle;

    @Exposed
    @SerializedName("doc_publish_time")
    public String docPublishTime;

    @SerializedName("def_fee")
    public List<Double> defaultFees;
}
