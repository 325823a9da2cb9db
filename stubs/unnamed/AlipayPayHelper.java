// Stand-in for the Alipay SDK wrapper (com.alipay.sdk PayTask): every payment answers unpaid
// (PayResultEvent(false)), as the SDK does when the user cancels or the payment fails. It keeps the
// amount of the last order it was handed.
package unnamed;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;

public class AlipayPayHelper {

    /** The amount in fen of the last order started with startAlipayOrderDefault. */
    public static int lastFen;

    public static void executeAlipay(Activity activity, String orderInfo) {
        EventBus.getDefault().post(new PayResultEvent(false));
    }

    public static void startAlipayOrderDefault(Activity activity, long userId, String docId, long targetId,
                                               String title, String nickname, int fen, boolean anonymous, String extra) {
        lastFen = fen;
        EventBus.getDefault().post(new PayResultEvent(false));
    }
}
