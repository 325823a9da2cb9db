// Stand-in for the JPush SDK (cn.jpush.android.api.BasicPushNotificationBuilder): how a push notification looks.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags = 16;
    public int notificationDefaults = -2;
    public String developerArg0;

    protected final Context mContext;

    public BasicPushNotificationBuilder(Context context) {
        mContext = context;
    }
}
