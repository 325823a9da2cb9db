/*
 * Resolves and caches, in static fields, the app version, a build number cut from that version
 * string, and a channel name. The channel name comes from the preference store, or else from a
 * fixed value when the fallback base URL has a given prefix, or else from a META-INF entry name
 * inside the installed APK. The result is written back to preferences. init() must run before the
 * first channel lookup because the APK read needs the context it stores.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppChannelUtil {

    static String appVersion;
    private static Context context;


    public static void setAppVersion(String appVersion) {
        AppChannelUtil.appVersion = appVersion;
    }

    public static void init() {
        context = CommonBusinessModule.getInstance().getContext();
    }

    public static String getAppVersion() {
        PermissionRequester.checkNotEmpty(appVersion, "App version should not be empty");
        return appVersion;
    }
    static String sourceChannel = null;
    static String channelName = null;
    public static String getChannelName() {
        // A cached empty string also counts as resolved here, so an APK read that gave "" is not
        // retried. Only a null result, which happens when init() has not yet set the context,
        // leads to another attempt on the next call.
        if (AppChannelUtil.channelName != null) return AppChannelUtil.channelName;
        AppChannelUtil.channelName = PrefsStore.getString("channelName");
        if(TextUtils.isEmpty(AppChannelUtil.channelName)) {
            try {
                // Any exception from the URL lookup, the APK read or the store is swallowed, and
                // channelName keeps whatever value it held at that point.
                if(BaseRequest.getFallbackBaseUrl().startsWith("http://a3.newsapp.example")) {
                    AppChannelUtil.channelName = "newsapp";
                }
                else {
                    AppChannelUtil.channelName = readChannelFromApk();
                }
                if (AppChannelUtil.channelName != null) {
                    PrefsStore.setString("channelName", AppChannelUtil.channelName);
                }
            } catch (Exception e) {

            }
        }
        return AppChannelUtil.channelName;
    }


    static String cachedChannel = null;
    static String buildNumber = null;

    public static String getBuildNumber() {

        if (AppChannelUtil.buildNumber != null) {
            return AppChannelUtil.buildNumber;
        }

        String versionName = getAppVersion();
        if (versionName == null) {
            AppChannelUtil.buildNumber = null;
            return null;
        }

        // The text between the first "(" and the first ")" becomes the build number: "5.2.1(1234)"
        // gives start 5, end 10 and "1234". If either parenthesis is missing, or "(" sits at index
        // 0, "0:0" is cached instead.
        int start = versionName.indexOf("(");
        int end = versionName.indexOf(")");

        if (start > 0 && end > 0 && end > start) {
            AppChannelUtil.buildNumber = versionName.substring(start + 1, end);
        } else {
            AppChannelUtil.buildNumber = "0:0";
        }

        return AppChannelUtil.buildNumber;
    }




    static String TAG = "ReportVersionUtil";

    /**
     * 从APK中META-INF/channel开头的文件名读取渠道名，读取失败时返回空串
     */
    private static String readChannelFromApk() {
        String channelName = null;
        if(context!=null) {
            String sourceDir = context.getApplicationInfo().sourceDir;
            ZipFile zipfile = null;
            String channel = "";
            try {
                zipfile = new ZipFile(sourceDir);
                Enumeration<?> entries = zipfile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String entryName = entry.getName();
                    // Only the first entry whose name starts with the prefix is used, so zip entry
                    // order decides when there are several.
                    if (entryName.startsWith("META-INF/channel")) {

                        channel = entryName;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                channel = "";
            } finally {
                if (zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Everything after the first underscore is the channel: "META-INF/channel_abc_def"
            // splits into three parts and substring(17) yields "abc_def". A name without an
            // underscore, or an I/O failure, yields "".
            String[] name = channel.split("_");
            if (name != null && name.length >= 2) {
                channelName = channel.substring(name[0].length() + 1);
            }
            else
                channelName = "";
            LogUtils.d(TAG,"channelName="+channelName);
        }

        return channelName;
    }

    public static void setMarket(String mode) {
        AppChannelUtil.market = mode;
        PrefsStore.setString("market",AppChannelUtil.market);
    }

    static String market = null;
}
