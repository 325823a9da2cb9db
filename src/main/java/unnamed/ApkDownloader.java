/*
 * Hands a URL wrapped in an AdView to AdActionHelper. URLs ending in ".apk" go to downloadApk and
 * all others go to openDownload; the method returns false on every path, including an empty URL.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class ApkDownloader {

    public static boolean downloadApk(Context context, String apkUrl, String title, String filename, String orig_url) {
        if (TextUtils.isEmpty(apkUrl)) {
            return false;
        }

        AdView adView = new AdView();
        adView.summary = "";
        adView.actionUrl = apkUrl;

        String defaultTitle = AdActionHelper.getDownloadFileName(apkUrl);
        // A blank title or filename falls back to the name derived from the URL. For example,
        // "game" gives the title "game" and the file "game.apk".
        if (TextUtils.isEmpty(title)) {
            title = defaultTitle;
        }
        if (TextUtils.isEmpty(filename)) {
            filename = defaultTitle + ".apk";
        }

        if (apkUrl.endsWith(".apk")) {
            AdActionHelper.downloadApk(context, adView, title, filename, false);
        } else {
            AdActionHelper.openDownload(context, adView, false, true);
        }
        return false;
    }
}
