// Stand-in for the JPush SDK (cn.jpush.android.api.CustomPushNotificationBuilder): a notification look with its own layout.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {

    public int layout;
    public int layoutIconId;
    public int layoutTitleId;
    public int layoutContentId;
    public int layoutIconDrawable;

    public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int contentId) {
        super(context);
        this.layout = layout;
        this.layoutIconId = iconId;
        this.layoutTitleId = titleId;
        this.layoutContentId = contentId;
    }
}
