/*
 * Gson model of a program's details: price and purchase flag, descriptive text, a cover image and
 * a list of its expected entries in SubInfo. Each field takes the JSON key named in its
 * annotation.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 节目信息实体
 */
public class ProgramInfo {
    @SerializedName("rid")
    public String resourceId;
    @SerializedName("global_id")
    public String globalId;
    @SerializedName("cp_number")
    public String cpNumber;
    @SerializedName("price")
    public double price;
    @SerializedName("is_user_need_buy")
    public boolean userNeedBuy;
    @SerializedName("programName")
    public String programName;  //节目名
    @SerializedName("programDetails")
    public String programDetails;   //节目详情
    @SerializedName("recommendedReason")
    public String recommendedReason;    //推荐理由
    @SerializedName("presenter")
    public String presenter;    //主讲人
    @SerializedName("expectResNum")
    public int expectResNum;    //预期节目数量
    @SerializedName("ratingStar")
    public int ratingStar;  //节目评星
    @SerializedName("reward")
    public String reward;
    /**
     * The cover URL comes from the img640_640 key.
     */
    @SerializedName("img640_640")
    public String coverImageUrl;
    @SerializedName("suitable")
    public String suitable; //适宜人群
    @SerializedName("purchaseNotes")
    public String purchaseNotes;    //购买须知
    /**
     * Stays null when sub_info is absent from the JSON, so callers must check it before iterating.
     */
    @SerializedName("sub_info")
    public List<SubInfo> subInfo;   //预期节目单
    /**
     * Each entry keeps its update time and duration as strings, just as they arrive in the JSON.
     */
    public static class SubInfo{
        @SerializedName("title")
        public String title; //标题
        @SerializedName("is_resource_free")
        public boolean resourceFree;    //是否免费
        @SerializedName("updateTime")
        public String updateTime; //更新时间
        @SerializedName("duration")
        public String duration; //时长
    }
}
