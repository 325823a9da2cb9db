/*
 * Debug screen that shows build and configuration values as plain text rows. It gathers the
 * version and channel from AppChannelUtil and the versionCode from PackageManager, then adds fixed
 * strings, the current API, a log level name and selected manifest meta-data values. The rows are
 * added to a LinkedList in display order and shown through an ArrayAdapter using
 * simple_list_item_1.
 */
package com.wellatro.design.test;

import android.app.ListActivity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import unnamed.ApiConfig;
import unnamed.AppChannelUtil;
import unnamed.AppConfig;

import java.util.LinkedList;

public class InternalVersionInfoActivity extends ListActivity {

	/** Called when the activity is first created. */
	@Override

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ListView v = getListView();

		// Stays null if the lookup throws, in which case the VersionCode row is left out entirely.
		PackageInfo packageInfo = null;

		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		LinkedList<String> list = new LinkedList<String>();
		list.add("版本: " + AppChannelUtil.getAppVersion());
		if (packageInfo != null)
			list.add("VersionCode: " + packageInfo.versionCode);
		list.add("发行渠道: " + AppChannelUtil.getChannelName());
		list.add("APPID: design");
		list.add("缓存PATH: .design");
		list.add("API: http://a1.service.example/Website/");
		list.add("MAA ENABLED :" + false);
		list.add("当前API: " + ApiConfig.getCurrentApi());
		list.add("当前LOG LEVEL: " + getLogLevelName());

		list.add("AndroidManifest配置：");
		// Each value starts as null, so a failed lookup or missing key shows up as "null" in its
		// row.
		String uemngAppkey = null;
		String uemngChannel = null;
		String umegMsgSecret = null;
		String iflytekAppkey = null;
		String iflytekChannel = null;
		String igetuiAppid = null;
		String igetuiAppkey = null;
		String igetuiAppsecret = null;
		String tencentAppkey = null;
		try {
			// GET_META_DATA is needed for metaData to be filled in. If metaData is null, or a
			// value is not a String, the exception lands in the empty catch and every later value
			// stays null.
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			uemngAppkey = (String) applicationInfo.metaData.get("UMENG_APPKEY");
			uemngChannel = (String) applicationInfo.metaData.get("UMENG_CHANNEL");
			umegMsgSecret = (String) applicationInfo.metaData.get("UMENG_MESSAGE_SECRET");
			iflytekAppkey = (String) applicationInfo.metaData.get("IFLYTEK_APPKEY");
			iflytekChannel = (String) applicationInfo.metaData.get("IFLYTEK_CHANNEL");
			igetuiAppid = (String) applicationInfo.metaData.get("PUSH_APPID");
			igetuiAppkey = (String) applicationInfo.metaData.get("PUSH_APPKEY");
			igetuiAppsecret = (String) applicationInfo.metaData.get("PUSH_APPSECRET");
			tencentAppkey = (String) applicationInfo.metaData.get("UMENG_APPKEY");
		} catch (Exception e) {
		}

		list.add("   Umeng id: " + uemngAppkey);
		list.add("   Umeng 渠道号: " + uemngChannel);
		list.add("   Umeng PUSH SECRET: " + umegMsgSecret);
		list.add("   讯飞ID：" + iflytekAppkey);
		list.add("   讯飞渠道：" + iflytekChannel);
		list.add(" ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		list.add("umeng log打开: true");
		list.add("umeng push打开: " + AppConfig.umengPushEnabled);
		list.add("友盟APPKEY: " + tencentAppkey);
		list.add("           ");
		list.add("个推 app_id: " + igetuiAppid);
		list.add("个推 appkey: " + igetuiAppkey);
		list.add("个推 app_secret: " + igetuiAppsecret);
		list.add("个推 push打开: " + false /* the current version has no getui push */);
		list.add("           ");
		list.add("小米PUSH打开: true");
		list.add("小米ID: YOUR_XIAOMI_APP_ID");
		list.add("小米APPKEY: YOUR_XIAOMI_APP_KEY");
		list.add("小米SECRET:YOUR_XIAOMI_APP_SECRET");
		list.add("小米 CallBack URL:http://www.news.example");
		list.add("           ");
		list.add("新浪APPID: YOUR_SINA_APP_ID");
		list.add("新浪CallBack Url:http://www.news.example");
		list.add("           ");
		list.add("微信APPID：YOUR_WECHAT_APP_ID");
		list.add("           ");

		String[] entries = new String[list.size()];
		int i = 0;
		for (String s : list) {
			entries[i++] = s;
		}
		// The adapter shows the list's rows in the order they were added.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(InternalVersionInfoActivity.this,
				android.R.layout.simple_list_item_1, list);
		v.setAdapter(adapter);

	}

	/**
	 * The case labels follow the android.util.Log priority values, from VERBOSE 2 to ASSERT 7, and
	 * any other value would give "unknown".
	 */
	private String getLogLevelName() {

		String result = null;

		// the log level is fixed at debug (3)
		switch (3) {

		case 3:
			result = "debug";
			break;

		case 7:
			result = "assert";
			break;

		case 6:
			result = "error";
			break;

		case 4:
			result = "info";
			break;

		case 2:
			result = "verbose";
			break;

		case 5:
			result = "warning";
			break;

		default:
			result = "unknown";
			break;

		}

		return result;

	}

}
