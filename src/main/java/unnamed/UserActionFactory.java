/*
 * Builds the base UserAction record that reports start from. It fills in app and device metadata,
 * the user identity, a timestamp, a unique raw log id and the network type. Each call creates
 * fresh AppMeta, UID and ActionNetwork objects.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.wellatro.news.report.protoc.ActionNetwork;
import com.wellatro.news.report.protoc.AppMeta;
import com.wellatro.news.report.protoc.UID;
import com.wellatro.news.report.protoc.UserAction;

public class UserActionFactory {
	/**
	 * The last raw log id handed out. It starts at 0 and is guarded by the class lock.
	 */
	private static Long lastRawLogId = 0l;

	private static AppMeta buildAppMeta() {
		AppMeta appp = new AppMeta();
		appp.appId = CommonBusinessModule.getInstance().getSessionToken();
		appp.buildNumber = AppChannelUtil.getBuildNumber();
		appp.bundleVersion = AppChannelUtil.getAppVersion();
		appp.distributionChannel = AppChannelUtil.getChannelName();
		appp.market = 0;
		appp.udid = DeviceIdentity.getDeviceHash();
		appp.androidId = DeviceIdentity.getHashedAndroidId();
		appp.deviceName = Build.MODEL;
		appp.brand = Build.BRAND;
		appp.screenWidth = ScreenUtil.getWidth();
		appp.screentHeight = ScreenUtil.getHeight();
		appp.screenDensity = ScreenUtil.getDensity() + "";
		appp.platform = 0;
		appp.operatingSystem = Build.VERSION.RELEASE;
		appp.brand = Build.BRAND;
		return appp;
	}

	private static UID buildUid() {
		// Reads the account from the global cache, so an account must be set before an action is
		// built.
		UserInfo user = GlobalDataCache.getInstance().getAccount();
		UID uid = new UID();
		uid.userId = String.valueOf(user.userId);// user id
		uid.macId = DeviceIdentity.getHashedMac();// mac id
		uid.deviceId = DeviceIdentity.getHashedImei();
		uid.bucketId = CommonBusinessModule.getInstance().getRetryCount();// bucket id
		uid.type = 1;
		return uid;
	}

	public static UserAction buildUserAction() {
		UserAction action = new UserAction();
		action.appMeta = buildAppMeta();
		action.uid = buildUid();
		action.logVersion = 6;
		action.actionTimestampMs = TimeFormatter.format(System.currentTimeMillis());
		action.rawLogId = nextRawLogId();
		ActionNetwork network = new ActionNetwork();
		String name = NetworkUtils.getNetworkName();
		// "wifi" gives type 2. Any other name containing "g", such as "4g", gives type 3 and keeps
		// the name. Anything else gives type 0, with the name left unset.
		if (TextUtils.equals(name, "wifi")) {
			network.type = 2;
			network.name = "wifi";
		} else if (name.contains("g")) {
			network.type = 3;
			network.name = name;
		} else {
			network.type = 0;
		}
		action.network = network;
		action.network.carrierName = CommonBusinessModule.getInstance().getServiceProvider();
		return action;
	}

	/**
	 * The first call seeds the id from the clock, at time T. Later calls return T+1, T+2 and so
	 * on, so the ids keep increasing even when the clock does not move. The lock makes each caller
	 * get a distinct id.
	 */
	static long nextRawLogId() {
		synchronized (UserActionFactory.class) {
			if (lastRawLogId < 1) {
				lastRawLogId = System.currentTimeMillis();
			} else {
				lastRawLogId++;
			}
			return lastRawLogId;
		}
	}
}
