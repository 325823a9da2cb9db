/*
 * Serializable model of a paid document, filled from JSON by Gson using the serialized names.
 * Fields without @Expose, namely the plus-v flag, default fees and order extra, are skipped by any
 * Gson instance set to honour only @Expose fields.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PaidDocInfo implements Serializable
{
    @Expose
    @SerializedName("docid")
    public String docId;

    @Expose
    @SerializedName("mediaId")
    public String mediaId;

    @Expose
    @SerializedName("target_avatar")
    public String targetAvatar;

    @Expose
    @SerializedName("target_nickname")
    public String targetNickname;

    @SerializedName("target_avatar_plus_v")
    public int targetAvatarPlusV;

    @Expose
    @SerializedName("doc_title")
    public String docTitle;

    @Expose
    @SerializedName("doc_publish_time")
    public String docPublishTime;

    @SerializedName("def_fee")
    public List<Double> defaultFees;

    // Passed with the order to the payment (PayFeeActivity).
    @SerializedName("order_extra")
    public String orderExtra;
}
