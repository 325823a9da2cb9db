// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent): no push server and no native code here;
// register/enable/disable/addAlias succeed locally with a device token made once and kept in preferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {

    private static final String PREFS = "umeng_push_standin";

    private static PushAgent sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler mMessageHandler;
    private UmengNotificationClickHandler mNotificationClickHandler;
    private boolean mEnabled = true;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    /**
     * Does nothing here, while in the Umeng SDK it records the app start for the push statistics.
     */
    public void onAppStart() {
    }

    public void setDebugMode(boolean debug) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return mNotificationClickHandler;
    }

    /**
     * This and the three setters below ignore their arguments here. The Umeng SDK uses them to
     * limit how many notifications are shown, choose the sound mode, keep quiet hours, and decide
     * whether notifications show while the app is in the foreground.
     */
    public void setDisplayNotificationNumber(int number) {
    }

    public void setNotificationPlaySound(int mode) {
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    public void setNotificaitonOnForeground(boolean show) {
    }

    /** The registration id, made on first use and kept. */
    public String getRegistrationId() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    public void register(final IUmengRegisterCallback callback) {
        final String token = getRegistrationId();
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(token);
                }
            });
        }
    }

    public void enable(final IUmengCallback callback) {
        mEnabled = true;
        postSuccess(callback);
    }

    public void disable(final IUmengCallback callback) {
        mEnabled = false;
        postSuccess(callback);
    }

    public void addAlias(String alias, String type, final UTrack.ICallBack callback) {
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMessage(true, "");
                }
            });
        }
    }

    private void postSuccess(final IUmengCallback callback) {
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }
}
