/*
 * Builds four notification builders once, when the class is loaded. They pair a detailed or
 * compact layout with either the default sound or no default setting. The layouts are chosen from
 * the device brand, and all four builders share the same image, title and text view ids and the
 * same icon.
 */
package unnamed;

import android.app.Notification;
import android.os.Build;

import cn.jpush.android.api.CustomPushNotificationBuilder;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

public class PushNotificationBuilders {
	public static CustomPushNotificationBuilder detailSoundBuilder = null;
	public static CustomPushNotificationBuilder compactSoundBuilder = null;
	public static CustomPushNotificationBuilder detailBuilder = null;
	public static CustomPushNotificationBuilder compactBuilder = null;

	static {
		// "huawei" and "ZTE" share one pair of layouts, "meizu" and "nubia" each have their own,
		// and every other brand gets the generic pair. Brand matching ignores case.
		int newsLayout = 0;
		int compactLayout = 0;
		String brand = Build.BRAND;
		if ("huawei".equalsIgnoreCase(brand) || "ZTE".equalsIgnoreCase(brand)) {
			newsLayout = R.layout.push_notification_huawei_item;
			compactLayout = R.layout.push_notification_without_detail_huawei_item;
		} else if ("meizu".equalsIgnoreCase(brand)) {
			newsLayout = R.layout.push_notification_meizu_item;
			compactLayout = R.layout.push_notification_without_detail_meizu_item;
		} else if ("nubia".equalsIgnoreCase(brand)) {
			newsLayout = R.layout.push_notification_nubia_item;
			compactLayout = R.layout.push_notification_without_detail_nubia_item;
		} else {
			newsLayout = R.layout.push_notification_item;
			compactLayout = R.layout.push_notification_without_detail_item;
		}
		// The application instance must already exist when this class is first used, because every
		// builder is created with its context.
		detailSoundBuilder = new CustomPushNotificationBuilder(HipuApplication.getInstanceApplication()
				.getApplicationContext(), newsLayout, com.wellatro.ad.R.id.image, R.id.title, com.wellatro.ad.R.id.text);
		detailSoundBuilder.layoutIconDrawable = R.drawable.hipu_push;
		// Only the two sound builders set DEFAULT_SOUND. The other two keep whatever notification
		// defaults the builder starts with.
		detailSoundBuilder.notificationDefaults = Notification.DEFAULT_SOUND;

		detailBuilder = new CustomPushNotificationBuilder(HipuApplication.getInstanceApplication()
				.getApplicationContext(), newsLayout, com.wellatro.ad.R.id.image, R.id.title, com.wellatro.ad.R.id.text);
		detailBuilder.layoutIconDrawable = R.drawable.hipu_push;

		compactSoundBuilder = new CustomPushNotificationBuilder(HipuApplication.getInstanceApplication()
				.getApplicationContext(), compactLayout, com.wellatro.ad.R.id.image, R.id.title, com.wellatro.ad.R.id.text);
		compactSoundBuilder.layoutIconDrawable = R.drawable.hipu_push;
		compactSoundBuilder.notificationDefaults = Notification.DEFAULT_SOUND;

		compactBuilder = new CustomPushNotificationBuilder(HipuApplication.getInstanceApplication()
				.getApplicationContext(), compactLayout, com.wellatro.ad.R.id.image, R.id.title, com.wellatro.ad.R.id.text);
		compactBuilder.layoutIconDrawable = R.drawable.hipu_push;
	}
}
