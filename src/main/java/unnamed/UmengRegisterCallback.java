/*
 * Handles Umeng registration results. On success it logs the device token and adds an alias built
 * from DeviceIdentity's umeng push token. When the alias call answers, it sends a
 * BindUmengTokenRequest and marks the push-token refresh time. Failures are only logged.
 */
package unnamed;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.wellatro.news.HipuApplication;

public class UmengRegisterCallback implements IUmengRegisterCallback {
    PushAgent pushAgent;

    {
        pushAgent = PushAgent.getInstance(HipuApplication.getInstanceApplication()
                .getApplicationContext());
    }

    private void onPushBound(Boolean isSuccess) {
        new BindUmengTokenRequest(null).dispatch();
        RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.BIND_UMENG_PUSH_TOKEN);
    }

    @Override
    public void onSuccess(String deviceToken) {
        LogUtils.e2("UmengRegistCallback",
                "UmengRegistCallback(onSuccess) - umeng device id : "
                        + deviceToken);
        // The alias uses DeviceIdentity's stored token, not the deviceToken argument.
        final String mToken = DeviceIdentity.getPushTokenForType("umeng");
        pushAgent.addAlias(mToken, "design", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                onPushBound(isSuccess);
            }
        });
    }

    @Override
    public void onFailure(String s, String s1) {
        LogUtils.v("UmengRegistCallback",
                "UmengRegistCallback(onFailure) - umeng device id :" + s);
    }
}
