/*
 * Wraps the Umeng PushAgent singleton for the application context. initPush configures and
 * registers the agent, and enablePush and disablePush turn delivery on and off. The application
 * context is kept rather than the passed one, so this object doesn't hold an activity. After a
 * successful enable, a non-empty registration id is passed through UmengRegisterCallback again.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

public class PushManager {
    private Context appContext;

    public PushManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public void initPush() {
        PushAgent instance = PushAgent.getInstance(appContext);
        instance.onAppStart();
        instance.setDebugMode(false);
        instance.setMessageHandler(new UmengPushHandler(appContext.getMainLooper()));
        instance.setNotificationClickHandler(new PushClickHandler());
        instance.setDisplayNotificationNumber(0);
        instance.setNotificationPlaySound(0);
        // Sets a quiet window from 23:00 to 07:00, after the count and sound settings and before
        // register is called.
        instance.setNoDisturbMode(23, 0, 7, 0);
        instance.setNotificaitonOnForeground(true);
        instance.register(new UmengRegisterCallback());
    }

    public void enablePush() {
        final PushAgent pushAgent = PushAgent.getInstance(appContext);
        pushAgent.enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                String token = pushAgent.getRegistrationId();
                // Replaying onSuccess runs the alias binding again after push is re-enabled, and
                // an empty id skips it.
                if (!TextUtils.isEmpty(token)) {
                    new UmengRegisterCallback().onSuccess(token);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }

    public void disablePush() {
        PushAgent.getInstance(appContext).disable(new IUmengCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }
}
