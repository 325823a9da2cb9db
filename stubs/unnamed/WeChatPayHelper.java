// Stand-in for the WeChat Pay SDK wrapper (com.tencent.mm.opensdk pay request): WeChat is not installed here,
// and a payment that is sent answers unpaid (PayResultEvent(false)), as the SDK's cancel/fail callback would.
package unnamed;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

public class WeChatPayHelper {

    public static boolean isWechatInstalled(Context context) {
        return false;
    }

    public static void sendWxPayRequest(Context context, String appId, String partnerId, String prepayId,
                                        String packageValue, String nonceStr, String timeStamp, String sign) {
        EventBus.getDefault().post(new PayResultEvent(false));
    }

    public static void startWxPayDefault(Context context, long userId, String docId, long targetId,
                                         String title, String nickname, int fen, boolean anonymous, String extra) {
        EventBus.getDefault().post(new PayResultEvent(false));
    }
}
