/*
 * Supplies the app's generic share content, the share title and message strings plus a fixed
 * download link and logo URL, in the form each share channel expects. The build methods return
 * Bundles for QZone and QQ, Intents for mail, one target package, a chooser and SMS, and a
 * WXMediaMessage, and each passes downloadUrl along. getShareText and getWeiboText(int) join the
 * strings into one text, while the other per-network text getters return null. The fields are read
 * from HipuApplication when the instance is built, so the application must already be set up.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ShareContentProvider extends ShareContent {

    /**
     * Field initializers run on construction, so these strings come from the application's
     * resources at that moment.
     */
    String shareTitle = HipuApplication.getInstanceApplication().getString(R.string.share_title);

    String shareText = HipuApplication.getInstanceApplication().getString(R.string.share_app_message);

    String downloadUrl = "http://www.newsapp.example/download";

    String logoUrl = "http://static.newsapp.example/img/logo_144.png";


    public String getDoubanText() {
        return null;
    }



    @Override
    public Bundle buildQZoneBundle() {
        final Bundle params = new Bundle();

        params.putString("targetUrl", downloadUrl);
        params.putString("title", shareTitle);
        params.putString("imageUrl", logoUrl);
        params.putString("summary", shareText);
        params.putString("appName", HipuApplication.getInstanceApplication().getResources().getString(com.jpush.lib.R.string.app_name));

        params.putInt("req_type", 1);
        params.putInt("cflag", 2);
        return params;
    }

    @Override
    public Bundle buildQqBundle() {
        final Bundle params = new Bundle();

        params.putString("targetUrl", downloadUrl);
        params.putInt("req_type", 1);
        params.putString("summary", shareText);
        params.putString("title", shareTitle);

        ArrayList<String> logoArray = new ArrayList<String>();
        logoArray.add(logoUrl);
        // This bundle takes imageUrl as a list holding the one logo URL, while buildQZoneBundle
        // passes it as a plain string.
        params.putStringArrayList("imageUrl", logoArray);
        return params;
    }

    @Override
    public Intent buildMailIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setType("message/rfc822");
        // An empty recipient, so the mail app opens with no To address filled in.
        Uri uri = Uri.parse("mailto:" + Uri.encode("")); // to 邮箱
        intent.setData(uri);
        // The local shareText hides the field; the field's message is what gets passed in.
        String shareText = ShareContentUtil.getShareText(this.shareText,shareTitle,"","",downloadUrl).toString();
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
        return intent;
    }

    public String getWeiboText() {
        return null;
    }

    public String getFacebookText() {
        return null;
    }

    public String getTwitterText() {
        return null;
    }

    public String getRenrenText() {
        return null;
    }

    public String getLinkedInText() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return logoUrl;
    }

    @Override
    public Intent buildYoudaoIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/*");
        // setPackage limits the send to that one app; if none matches, starting the intent throws
        // ActivityNotFoundException.
        intent.setPackage(ShareChannel.YOUDAO.packageName);
        intent.putExtra(Intent.EXTRA_TEXT, ShareContentUtil.buildShareHtml(shareText, shareTitle, "", "", downloadUrl));
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        return intent;
    }

    @Override
    public Intent buildChooserIntent() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/html");

        String packageName = HipuApplication.getInstanceApplication().getPackageName();
        // Lists every activity that accepts a text/html ACTION_SEND.
        List<ResolveInfo> resInfo = HipuApplication.getInstanceApplication().getPackageManager().queryIntentActivities(intent, 0);
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                String infoPackageName = info.activityInfo.packageName;
                // Leaves out this app's own activities so it is not offered as a share target.
                if (!packageName.equals(infoPackageName)) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/html");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, ShareContentUtil.buildShareHtml(shareText, shareTitle, "", "", downloadUrl));
                    shareIntent.setPackage(infoPackageName);
                    targetedShareIntents.add(shareIntent);
                }
            }

            if (!targetedShareIntents.isEmpty()) {
                // The first targeted intent becomes the chooser's main intent and the rest go into
                // EXTRA_INITIAL_INTENTS; three targets give one main and two extra, and a single
                // target adds no extra.
                Intent chooser = Intent.createChooser(targetedShareIntents.remove(0), HipuApplication.getInstanceApplication().getString(R.string.share_link));
                if (!targetedShareIntents.isEmpty()) {
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
                }
                return chooser;
            }
        }
        // Null when no other app accepts text/html.
        return null;
    }

    @Override
    public Intent buildSmsIntent() {
        // A bare smsto: leaves the recipient for the user to fill in.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

        if (!TextUtils.isEmpty(shareText)) {
            shareText = shareText + "\n" + downloadUrl;
            intent.putExtra("sms_body", shareText + " " + HipuApplication.getInstanceApplication().getString(R.string.share_title));
        }
        return intent;
    }

    @Override
    public String getShareText() {
        // Returns message, newline, link, space, title only when both message and link are
        // non-empty; otherwise null.
        if (!TextUtils.isEmpty(shareText) && !TextUtils.isEmpty(downloadUrl)) {
            return shareText + "\n" + downloadUrl + " " + HipuApplication.getInstanceApplication().getString(R.string.share_title);
        }
        return null;
    }

    @Override
    public WXMediaMessage buildWeixinMessage(boolean isTimelineCb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = downloadUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareText;

        // Thumbnail decoded from logo_share through the NBS wrapper around
        // BitmapFactory.decodeResource.
        Bitmap thumb =  NBSBitmapFactoryInstrumentation.decodeResource(HipuApplication.getInstanceApplication().getResources(), R.drawable.logo_share);
        msg.setThumbImage(thumb);
        return msg;
    }

    @Override
    public String getWeiboText(int type) {
            StringBuilder sb = new StringBuilder();
            // Title and message are joined with no separator, followed by a newline and the link;
            // the type argument does not change the text.
            sb.append(shareTitle).append(shareText).append("\n" + downloadUrl);
        return sb.toString();
    }


}
