// Stand-in for the Umeng push SDK (com.umeng.message.UTrack): message tracking, which reports nothing here.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static UTrack sInstance;

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UTrack();
        }
        return sInstance;
    }

    public void trackMsgClick(UMessage message) {
    }

    public void trackMsgDismissed(UMessage message) {
    }
}
