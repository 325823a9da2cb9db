/*
 * Order fields plus a nested payment_info object, which Gson fills into PaymentInfo. Each Java
 * field name is mapped from its JSON key by its annotation.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class PayOrder extends OrderSummary {
    @SerializedName("payment_info")
    public PaymentInfo paymentInfo;

    public static class PaymentInfo {
        @SerializedName("sign")
        public String sign;
        @SerializedName("appid")
        public String appId;
        @SerializedName("noncestr")
        public String nonceStr;
        /**
         * The JSON key package cannot be a Java field name, so it maps to packageName.
         */
        @SerializedName("package")
        public String packageName;
        @SerializedName("partnerid")
        public String partnerId;
        @SerializedName("prepayid")
        public String prepayId;
        @SerializedName("timestamp")
        public int timestamp;
        @SerializedName("order_str")
        public String orderStr;
    }
}
