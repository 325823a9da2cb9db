// Stand-in for the Xiaomi account SDK (com.xiaomi.auth.XiaomiAuthUtil): no Xiaomi account service on this device.
package com.xiaomi.auth;

import android.content.Context;

public class XiaomiAuthUtil {

    public static boolean isServiceSupport(Context context) {
        return false;
    }
}
