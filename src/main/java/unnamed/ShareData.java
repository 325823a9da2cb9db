/*
 * Packages one shared article (title, summary, target URL and image URL) into the intent, bundle,
 * string or message each share channel needs. Construction starts a background thread that
 * downloads the share image to the path ImageCache gives for it, unless that file already exists.
 * With a non-null AdView tracker the object is tracked. Each channel method other than
 * toChooserIntent, getImageUrl and the reserved getters then first reports the share with a
 * channel code. The link is passed on with false as the URL builders' last argument, or left raw
 * in buildLink.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jpush.lib.R;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.wellatro.news.HipuApplication;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareData extends ShareContent implements Serializable {
    private String title;
    private String imageUrl;
    private String targetUrl;
    private String summary;
    private AdView tracker;
    /**
     * Assigned only in the constructor: true exactly when a non-null tracker was passed.
     */
    private boolean tracked = false;

    public ShareData(String title, String summary, String target, String imageUrl,
                     AdView tracker) {
        this.title = title;
        // Only a title containing 一点号 has 订阅 replaced with 关注; a null or empty title is kept as
        // is.
        if(!TextUtils.isEmpty(this.title) && this.title.contains("一点号")) {
            this.title = this.title.replace("订阅", "关注");
        }

        this.summary = summary;
        this.targetUrl = target;
        this.imageUrl = imageUrl;
        // The download runs on its own thread, so the constructor returns without waiting for it.
        cacheImage(imageUrl, tracked);
        this.shareType = 702;

        this.tracker = tracker;
        if(tracker != null) {
            tracked = true;
        }
    }

    @Override
    public Bundle toQqBundle() {
        if(tracked) {
            AdActionHelper.reportShareAction(tracker, System.currentTimeMillis(), targetUrl, 9);
        }

        Bundle params = new Bundle();
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("title", title);
        params.putString("imageUrl", imageUrl);
        params.putString("appName",
                HipuApplication.getInstanceApplication().getResources().getString(R.string.app_name)); // 标识该消息的来源应用，值为应用名称
        params.putInt("req_type", 1);
        params.putInt("cflag", 2);
        return params;
    }

    /**
     * Targets one package only. With a non-empty summary buildShareHtml builds the text. Otherwise
     * the text is the bracketed title, the URL and the suffix on CRLF lines, e.g. title "A" gives
     * "【A】\r\n<url>\r\n<suffix>".
     */
    @Override
    public Intent toYoudaoIntent() {
        if(tracked) {
            AdActionHelper.reportShareAction(tracker, System.currentTimeMillis(), targetUrl, 12);
        }

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.setPackage(ShareChannel.YOUDAO.packageName);
        // The last argument is true for untracked shares and false for tracked ones.
        String shareUrl = ShareContentUtil.buildShareUrlWithScheme(targetUrl,
                ShareContentUtil.SharePlatform.YOUDAO, !tracked);
        String shareContent = summary;
        String text;
        if(TextUtils.isEmpty(shareContent)) {
            String shareSuffix = HipuApplication.getInstanceApplication().getString(com.wellatro.news.R.string.share_suffix);
            String shareTitle = TextUtils.isEmpty(title) ? "" : "【" + title + "】";
            text = shareTitle + "\r\n" + shareUrl + "\r\n" + shareSuffix;
        } else {
            text = ShareContentUtil.buildShareHtml(shareContent, title, "", "", shareUrl);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The subject is the share title string, a space and the title; a null title appends the
        // text "null" through string concatenation.
        intent.putExtra(Intent.EXTRA_SUBJECT, HipuApplication.getInstanceApplication().getString(com.wellatro.news.R.string.share_title) + " " + title);
        return intent;
    }

    @Override
    public Bundle toQzoneBundle() {
        if(tracked) {
            AdActionHelper.reportShareAction(tracker, System.currentTimeMillis(), targetUrl, 10);
        }

        Bundle params = new Bundle();
        params.putString("targetUrl",
                ShareContentUtil.buildShareUrlWithScheme(targetUrl, ShareContentUtil.SharePlatform.QZONE, !tracked));
        // Appends the share title string to the title field itself, with no separator, so later
        // channel calls on this object see the longer title and a second call appends it again.
        title += HipuApplication.getInstanceApplication().getString((com.wellatro.news.R.string.share_title));
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        ArrayList<String> imageUrls = new ArrayList<String>();
        String url = ShareContentUtil.getShareImageUrl(imageUrl);
        // A null image URL or the generic app-share picture is replaced by the logo image, so
        // Qzone always receives exactly one image URL.
        if(url == null || "http://static.news.example/img/app_share.jpg".equalsIgnoreCase(url)) {
            imageUrls.add("http://static.news.example/img/logo_144.png");
        } else {
            imageUrls.add(url);
        }

        params.putStringArrayList("imageUrl", imageUrls);
        return params;
    }

    @Override
    public Intent toMailIntent() {
        if(tracked) {
            AdActionHelper.reportShareAction(tracker, System.currentTimeMillis(), targetUrl, 4);
        }

        String shareUrl = ShareContentUtil.buildShareUrlWithScheme(targetUrl, ShareContentUtil.SharePlatform.MAIL, !tracked);
        Intent intent = new Intent();
        // SENDTO with the mailto: data set below limits the handlers to mail apps.
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setType("message/rfc822");
        // Reassigns the title field: title "A" becomes the share title string plus " A", and an
        // empty title becomes the share title string alone.
        if(TextUtils.isEmpty(title)) {
            title = HipuApplication.getInstanceApplication().getString(com.wellatro.news.R.string.share_title);
        } else {
            title = HipuApplication.getInstanceApplication().getString(com.wellatro.news.R.string.share_title) + " " + title;
        }

        intent.setData(Uri.parse("mailto:" + Uri.encode("")));
        intent.putExtra(Intent.EXTRA_TEXT,
                ShareContentUtil.getShareText(summary, title, "", "", shareUrl).toString());
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        return intent;
    }

    @Override
    public Intent toChooserIntent() {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.setType("text/html");

        String subject;
        if(TextUtils.isEmpty(title)) {
            subject = HipuApplication.getInstanceApplication().getString(com.wellatro.news.R.string.share_title);
        } else {
            subject = HipuApplication.getInstanceApplication().getString(com.wellatro.news.R.string.share_title) + " " + title;
        }

        String myPackageName = HipuApplication.getInstanceApplication().getPackageName();
        // Lists every activity that handles a text/html SEND and builds one targeted intent per
        // app, skipping this app's own package.
        List<ResolveInfo> ris = HipuApplication.getInstanceApplication().getPackageManager().queryIntentActivities(intent, 0);
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        if(!ris.isEmpty()) {
            for(ResolveInfo ri:ris) {
                String packageName = ri.activityInfo.packageName;
                if(myPackageName.equals(packageName)) {
                    continue;
                }

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/html");
                // A null summary leaves out the text extra; otherwise the text is summary, target
                // URL and share title joined with no separators.
                if(summary != null) {
                    i.putExtra(Intent.EXTRA_TEXT, summary + targetUrl + HipuApplication.getInstanceApplication().getResources().getString(com.wellatro.news.R.string.share_title));
                }

                i.putExtra(Intent.EXTRA_SUBJECT, subject);
                i.setPackage(packageName);
                targetedShareIntents.add(i);
            }
        }

        String chooserTitle = HipuApplication.getInstanceApplication().getString(com.wellatro.news.R.string.share_link);
        Intent target = null;
        // The first targeted intent becomes the chooser's base and the rest go in
        // EXTRA_INITIAL_INTENTS; with no other app found, null is returned.
        if(!targetedShareIntents.isEmpty()) {
            target = Intent.createChooser(targetedShareIntents.remove(0), chooserTitle);
            if(!targetedShareIntents.isEmpty()) {
                target.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents
                        .toArray(new Parcelable[]{}));
            }
        }
        return target;
    }

    @Override
    public Intent toSmsIntent() {
        if(tracked) {
            AdActionHelper.reportShareAction(tracker, System.currentTimeMillis(), targetUrl, 6);
        }

        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // Only a non-empty summary gets the SMS link after a newline and the share title after a
        // space. The summary field itself is rewritten, so a second call appends the link again.
        if(!TextUtils.isEmpty(summary)) {
            if(summary != null) {
                summary = summary
                        + "\n"
                        + ShareContentUtil.buildShareUrlWithScheme(targetUrl,
                        ShareContentUtil.SharePlatform.SMS, tracked ? false : true);
            } else if(title != null) {
                summary = title
                        + ShareContentUtil.buildShareUrlWithScheme(targetUrl,
                        ShareContentUtil.SharePlatform.SMS, tracked ? false : true);
            }

            intent.putExtra("sms_body",
                    summary + " " + HipuApplication.getInstanceApplication().getString(com.wellatro.news.R.string.share_title));
        } else {
            intent.putExtra("sms_body",
                    HipuApplication.getInstanceApplication().getString(com.wellatro.news.R.string.share_suffix));
        }

        return intent;
    }

    @Override
    public String getShareText() {
        // An empty target URL returns null before any share is reported.
        if(TextUtils.isEmpty(targetUrl)) {
            return null;
        }

        if(tracked) {
            AdActionHelper.reportShareAction(tracker, System.currentTimeMillis(), targetUrl, 0);
        }

        String shareBody = null;
        // The title wins over the summary, and with neither, null is returned. Example: title "A"
        // and URL "u" give "A\nu " followed by the share title string.
        if(!TextUtils.isEmpty(this.title)) {
            shareBody = this.title;
        } else if(!TextUtils.isEmpty(summary)) {
            shareBody = summary;
        } else {
            return null;
        }

        return shareBody + "\n" + targetUrl + " "
                + HipuApplication.getInstanceApplication().getString(com.wellatro.news.R.string.share_title);
    }

    @Override
    public WXMediaMessage toWeixinMessage(boolean pengyouquan) {
        if(tracked) {
            if(pengyouquan) {
                AdActionHelper.reportShareAction(tracker, System.currentTimeMillis(), targetUrl, 8);
            } else {
                AdActionHelper.reportShareAction(tracker, System.currentTimeMillis(), targetUrl, 3);
            }
        }

        WXWebpageObject webpage = new WXWebpageObject();
        // The moments link is built even for a chat share; with tracking on, buildLink returns the
        // raw target URL for both.
        String pyqLink = buildLink(targetUrl, ShareContentUtil.SharePlatform.PENGYOUQUAN);
        String wxLink = (pengyouquan) ? pyqLink : buildLink(targetUrl, ShareContentUtil.SharePlatform.WEIXIN);
        webpage.webpageUrl = wxLink;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = summary;
        Bitmap thumb = ShareContentUtil.decodeShareBitmap(this.imageUrl, tracked);
        msg.setThumbImage(thumb);

        return msg;
    }

    @Override
    public String getWeiboText(int type) {
        if(tracked) {
            AdActionHelper.reportShareAction(tracker, System.currentTimeMillis(), targetUrl, 1);
        }

        StringBuilder b = new StringBuilder();
        if(!TextUtils.isEmpty(title)) {
            b.append(title);
        }

        // Type 0 picks the Weibo link and any other value the Tencent one; an empty title makes
        // the text start with a newline.
        if(type == 0) {
            b.append("\n" + buildLink(targetUrl, ShareContentUtil.SharePlatform.WEIBO));
        } else {
            b.append("\n" + buildLink(targetUrl, ShareContentUtil.SharePlatform.TENCENT));
        }

        return b.toString();
    }

    @Override
    public String getImageUrl() {
        return ShareContentUtil.getShareImageUrl(imageUrl);
    }

    /**
     * Tracked shares keep the raw target URL; untracked ones get the platform-specific form from
     * buildShareUrl.
     */
    private String buildLink(String targetUrl, ShareContentUtil.SharePlatform type) {
        return tracked ? targetUrl : ShareContentUtil.buildShareUrl(targetUrl, type);
    }

    private void cacheImage(final String url, boolean tracked) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Skips the download when the file for this URL is already at the cache path; each
                // ShareData starts its own thread for the check.
                String shareImagePath = ImageCache.getImagePath(url, 3);
                if(new File(shareImagePath).exists()) {
                    return;
                }

                FileDownloadTask fileDownloadTask = new FileDownloadTask();
                fileDownloadTask.start(url, shareImagePath, false);
            }
        }).start();
    }

    /**
     * Each of the six reserved getters returns null.
     */
    @Override
    public String getReservedA() { return null; }

    @Override
    public String getReservedB() { return null; }

    @Override
    public String getReservedC() { return null; }

    @Override
    public String getReservedD() { return null; }

    @Override
    public String getReservedE() { return null; }

    @Override
    public String getReservedF() { return null; }
}
