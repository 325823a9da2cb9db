// Stand-in for the Alipay SDK wrapper (com.alipay.sdk PayTask): every payment answers unpaid
// (PayResultEvent(false)), as the SDK does when the user cancels or the payment fails.
package unnamed;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;

public class AlipayPayHelper {

    public static void executeAlipay(Activity activity, String orderInfo) {
        EventBus.getDefault().post(new PayResultEvent(false));
    }

    public static void startAlipayOrderDefault(Activity activity, long userId, String docId, long targetId,
                                               String title, String nickname, int fen, boolean anonymous, String extra) {
        EventBus.getDefault().post(new PayResultEvent(false));
    }
}
