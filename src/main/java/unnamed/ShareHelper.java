/*
 * Dispatches a ShareContent to QQ, Qzone, SMS, mail, WeChat, a system chooser or the clipboard,
 * and draws a standalone share picture with a QR code. Each share method first drops the call when
 * the content or activity is null or the activity is finishing. It then asks ShareContent for a
 * channel-specific bundle, intent or message and hands that to the SDK or the activity. Most
 * methods then log through ReportTracker, keeping ChannelShareData apart from other content. The
 * image helpers form a chain: getFullImageUrl builds a remote URL, and getShareImagePath finds its
 * cached file and copies it with copyFile to one fixed share file name.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.google.zxing.WriterException;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 分享辅助类
 */
public class ShareHelper {

    /**
     * 分享到手机QQ
     * @param activity
     * @param data
     */
    public static void shareToQq(final Activity activity, ShareContent data) {
        // The early exit stops the QQ share UI from opening on an activity that is gone, and
        // nothing is reported in that case.
        if (data == null || activity == null || activity.isFinishing()) {
            return;
        }

        // A Tencent instance is created on each call; the listener turns success and error into
        // toasts, and a cancel is silent.
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        try {
            tencent.shareToQQ(activity, data.buildQqBundle(), new IUiListener() {

                @Override
                public void onComplete(Object arg0) {
                    ToastUtils.showToastRes(R.string.share_success, true);
                }

                @Override
                public void onError(UiError arg0) {
                    ToastUtils.showToast(arg0.errorMessage, false);
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (Exception e) {
            // SDK exceptions are only printed, and the report below still runs.
            e.printStackTrace();
        }

        // Only non-channel content is reported for QQ; ChannelShareData sends no report here.
        if ( !(data instanceof ChannelShareData) ) {
            ReportTracker.shareTo(activity, ShareChannel.QQ.id);
        }

    }

    /**
     * 分享到Qzone
     * @param activity
     * @param data
     */
    public static void shareToQzone(final Activity activity, ShareContent data) {
        if (data == null || activity == null || activity.isFinishing()) {
            return;
        }

        // Handles the instance and listener as shareToQq does, but sends no report for Qzone.
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);

        IUiListener listener = new IUiListener() {

            @Override
            public void onComplete(Object arg0) {
                ToastUtils.showToastRes(R.string.share_success, true);
            }

            @Override
            public void onError(UiError arg0) {
                ToastUtils.showToast(arg0.errorMessage, false);
            }

            @Override
            public void onCancel() {
            }
        };

        // Image content goes through publishToQzone and every other content type through
        // shareToQzone, both with the same bundle builder.
        if(data instanceof ImageShareContent)
            tencent.publishToQzone(activity, data.buildQZoneBundle(), listener);
        else
        tencent.shareToQzone(activity, data.buildQZoneBundle(), listener);
    }

    /**
     * 通过短信分享
     * @param activity
     * @param data
     */
    public static void shareBySms(final Activity activity,  ShareContent data) {
        if (data == null || activity == null || activity.isFinishing()) {
            return;
        }


        // The intent built by ShareContent is launched directly, and the report below runs only
        // once startActivity returns.
        activity.startActivity(data.buildSmsIntent());

        if ( !(data instanceof ChannelShareData) ) {
            ReportTracker.shareTo(activity, ShareChannel.SMS.id);
        } else {
            ReportTracker.shareChannel(activity, ShareChannel.SMS.id);
        }
    }

    /**
     * 通过网易邮箱大师分享
     * @param activity
     * @param data
     */
    public static void shareByMail(final Activity activity,  ShareContent data) {
        if (data == null || activity == null || activity.isFinishing()) {
            return;
        }

        // A failed launch, for example when no app handles the intent, shows the not-found toast;
        // the report below still runs either way.
        try {
            activity.startActivity(data.buildYoudaoIntent());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastRes(R.string.share_mail_not_found, false);
        }

        if ( !(data instanceof ChannelShareData) ) {
            ReportTracker.shareTo(activity, ShareChannel.YOUDAO.id);
        } else {
            ReportTracker.shareChannel(activity, ShareChannel.YOUDAO.id);
        }
    }

    public static void shareByMailFallback(final Activity activity,  ShareContent data) {
        // Uses the generic mail intent from ShareContent and, unlike shareByMail, sends no report.
        if (data == null || activity == null || activity.isFinishing()) {
            return;
        }

        // 通过原生的邮箱分享
        try {
            activity.startActivity(data.buildMailIntent());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastRes(R.string.share_mail_not_found, false);
        }
    }

    /**
     * 分享到微信
     * @param activity
     * @param data
     * @param isMoments true 分享到朋友圈，否则为微信聊天界面
     */
    public static void shareToWeChat(final Activity activity, ShareContent data, boolean isMoments) {
        if (data == null || activity == null || activity.isFinishing()) {
            return;
        }

        // registerApp must succeed before sendReq; if it throws, the user sees a generic failure
        // toast and the method returns without reporting.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        try {
            api.registerApp("YOUR_WECHAT_APP_ID");
        } catch (Exception e) {
            ToastUtils.showToastRes(R.string.operation_fail, false);
            return;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "text" followed by the current milliseconds, so each request gets
        // a distinct id.
        req.transaction = ShareHelper.appendTimestamp("text");
        req.message = data.buildWeixinMessage(isMoments);
        // isMoments picks both the message variant and the scene, so timeline and chat requests
        // are built consistently.
        req.scene = isMoments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        boolean s = api.sendReq(req);

        // A false result from sendReq leads to one of two toasts: an install prompt when the
        // package com.tencent.mm is absent, otherwise a generic failure. The failure is also
        // logged with the article id.
        if (!s) {
            if (!PackageUtil.isAppInstalled("com.tencent.mm")) {
                ToastUtils.showToastRes(R.string.hint_download_weichat_at_login, false);
            } else
                ToastUtils.showToastRes(R.string.share_fail, false);

            ReportTracker.reportEvent(activity, "shareFail", data.getArticleId());
        }

        // The share is reported even after a failed send, as MOMENTS or WECHAT according to
        // isMoments.
        String sType = isMoments ? ShareChannel.MOMENTS.id : ShareChannel.WECHAT.id;
        if ( !(data instanceof ChannelShareData) ) {
            ReportTracker.shareTo(activity, sType);
        } else {
            ReportTracker.shareChannel(activity, sType);
        }
    }

    // 附加时间戳
    static String appendTimestamp(String s) {
        // A null input yields only the millisecond digits, not the text "null" followed by them.
        if (s == null)
            return String.valueOf(System.currentTimeMillis());
        return s + System.currentTimeMillis();
    }

    /** 获取发送到接口的图片路径 */
    public static String getFullImageUrl(String imageUrl, boolean isCache) {
        // Returns "" for empty input and also when URL encoding fails, so callers test for
        // emptiness rather than null.
        String picURL = "";
        if (TextUtils.isEmpty(imageUrl)) {
            return picURL;
        } else if (ImageCache.isYdImageUrl(imageUrl)) {
            picURL = imageUrl;
        } else if (isCache) {
            picURL = imageUrl;
        } else {
            // Values starting with http are UTF-8 percent-encoded and appended to the fixed image
            // prefix, so a colon becomes %3A and each slash %2F. Any other value is appended
            // without encoding.
            if (imageUrl.startsWith("http")) {
                try {
                    picURL = "http://img.example/image/"
                            + URLEncoder.encode(imageUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtils.d2("ShareContentTool",
                        "ShareContentToolgetFullImageUrl():UnsupportedEncodingException");
                }
            } else {
                picURL = "http://img.example/image/" + imageUrl;
            }
        }
        return picURL;
    }

    /**
     * fromBook is passed to getFullImageUrl as isCache; the result is null for empty input, for an
     * empty URL, or when no cached file exists.
     */
    public static String getShareImagePath(String imagePath, boolean fromBook) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        String picURL = ShareHelper.getFullImageUrl(imagePath, fromBook);
        if (TextUtils.isEmpty(picURL)) {
            return null;
        }
        // The cache is probed with the second argument 3 first; the path for 0 is used only when
        // that first file is missing.
        String copyImagePath = ImageCache.getImagePath(picURL, 3);
        File file = new File(copyImagePath);
        if (!file.exists()) {
            copyImagePath = ImageCache.getImagePath(picURL, 0);
            file = new File(copyImagePath);
        }
        if (file.exists()) {
            String cacheImage = String.format("%s/app_image_share.jpg", ImageCache.getImageDir());
            File shareCopy = new File(cacheImage);
            // The old copy is deleted first because copyFile returns without writing when its
            // target already exists, which would leave a stale image.
            if (shareCopy.exists()) {
                shareCopy.delete();
            }
            copyFile(copyImagePath, cacheImage);
            shareCopy = new File(cacheImage);
            // If the copy did not appear, the original cache file path is returned so the caller
            // still gets a readable image.
            if (shareCopy.exists()) {
                return cacheImage;
            } else {
                return copyImagePath;
            }
        }
        return null;
    }

    public static String saveBitmapToSdCard(Bitmap bitmap) {
        String imagePath = null;
        // Writes only when external storage is mounted; otherwise, or on a write error, the result
        // is null.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // The fixed name cache.jpg at the storage root means each call overwrites the previous
            // image.
            imagePath = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/cache.jpg");
            File file = new File(imagePath);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // JPEG at quality 100 is the highest setting the encoder accepts.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                imagePath = null;
                LogUtils.e2("Share", "File not found: " + e.getMessage());
            } catch (IOException e) {
                imagePath = null;
                LogUtils.e2("Share", "Error accessing file: " + e.getMessage());
            }
        }
        return imagePath;
    }

    /**
     * 通过其它应用分享链接
     * @param shareContent
     */
    public static void shareByLink(Activity activity, ShareContent shareContent) {
        if (shareContent == null || activity == null || activity.isFinishing()) {
            return;
        }

        try {
            // Launch failures are ignored silently, and the event is still reported.
            activity.startActivity(shareContent.buildChooserIntent());
        } catch (Exception e) {}

        if ( !(shareContent instanceof ChannelShareData) ) {
            ReportTracker.reportEventPair(activity, "share", "destination", "link");
        } else {
            // Channel shares report the channel name and a group flag that is "1" only when the
            // channel description equals "group", ignoring case. They also report the device and
            // push tokens as groupId and groupFromId.
            ContentValues values = new ContentValues();
            values.put("destination", "link");
            values.put("channel_name", ((ChannelShareData) shareContent).shareData.name);
            values.put("group", "group".equalsIgnoreCase(((ChannelShareData) shareContent).shareData.description) ? "1" : "0");
            values.put("groupId", CommonBusinessModule.getInstance().deviceToken);
            values.put("groupFromId", CommonBusinessModule.getInstance().pushToken);
            ReportTracker.reportEventWithValues(activity, "share_channel",
                    "shareChannel", values);
        }
    }

    /**
     * 复制分享链接
     * @param mActivity
     * @param shareContent
     */
    public static void copyShareLink(Activity mActivity, ShareContent shareContent ) {
        // The plain text from ShareContent is what gets copied; empty text stops with a failure
        // toast and no report.
        String text = shareContent.getPlainText();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast("复制失败", false);
            return;
        }

        // Below Honeycomb only the older text ClipboardManager exists, so the API is chosen by SDK
        // level; both branches use the application context, not the activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cm = (ClipboardManager) HipuApplication
                    .getInstanceApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        } else {
            android.content.ClipboardManager cm = (android.content.ClipboardManager)
                    HipuApplication.getInstanceApplication().getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData clipData = ClipData.newPlainText("text label", text);
            cm.setPrimaryClip(clipData);
        }
        ToastUtils.showToast("复制成功", true);

        // mActivity is used only for reporting, with the same channel fields as shareByLink but
        // with the destination copy_url.
        if ( !(shareContent instanceof ChannelShareData) ) {
            ReportTracker.reportEventPair(mActivity, "share", "destination", "copy_url");
        } else {
            ContentValues values = new ContentValues();
            values.put("destination", "copy_url");
            values.put("channel_name", ((ChannelShareData) shareContent).shareData.name);
            values.put("group", "group".equalsIgnoreCase(((ChannelShareData) shareContent).shareData.description) ? "1" : "0");
            values.put("groupId", CommonBusinessModule.getInstance().deviceToken);
            values.put("groupFromId", CommonBusinessModule.getInstance().pushToken);
            ReportTracker.reportEventWithValues(mActivity, "share_channel",
                    "shareChannel", values);
        }

    }
    static public void copyFile(String in_file_path, String out_file_path) {
        // An existing output file is left untouched and the method returns at once, so callers
        // must delete it first to refresh it.
        File out_file = new File(out_file_path);
        if (out_file.exists())
            return;
        try {
            out_file.createNewFile();

            FileOutputStream out = new FileOutputStream(out_file_path);
            InputStream inputstream = null;
            // Paths under the android_asset file URL are read through the AssetManager after that
            // prefix is stripped; any other path is opened as an ordinary file.
            if (in_file_path.startsWith("file:///android_asset/")) {
                inputstream = HipuApplication.getInstanceApplication().getApplicationContext().getResources().getAssets().
                        open(in_file_path.substring("file:///android_asset/".length()));
            } else {
                inputstream = new FileInputStream(in_file_path);
            }

            // Copies in chunks of 4960 bytes until read reports no more data.
            byte temp[] = new byte[2480 * 2];
            if ( (inputstream == null)
                    || (out == null)) {
                return;
            }
            while (true) {
                int len = inputstream.read(temp);
                if (len <= 0)
                    break;
                out.write(temp, 0, len);
            }
            out.flush();
            out.close();
            inputstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap createShareImage(String title, String summary, String shareUrl, Context context) {
        // Draws a bitmap 1080 pixels wide: a header image holding the title, the summary below it,
        // then a footer. The footer is either a row with logo, hint and QR, or a centred stack
        // when the picture is tall.
        String hint = context.getString(R.string.press_share);
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.match_text_black));
        paint.setTextSize(60);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        int titleTop = 0;
        StaticLayout titleLayout = null;
        if (!TextUtils.isEmpty(title)) {
            // The title is first cut with an ellipsis to 2375 pixels of one-line width, then
            // wrapped at 825 pixels with 1.2 line spacing.
            title = TextUtils.ellipsize(title, paint, 2375, TextUtils.TruncateAt.END).toString();
            titleLayout = new StaticLayout(title, paint, 825, Layout.Alignment.ALIGN_NORMAL, 1.2F, 1.0F, false);

            // The header height is the title height plus 162, with a floor of 360; for a 150-pixel
            // title, 150 + 162 = 312, so the header stays 360.
            titleTop = Math.max(360, titleLayout.getHeight() + 222 - 60);
        } else {
            titleTop = 360;
        }

        // The summary starts at titleTop, so the extra 369 pixels end up below it as footer space;
        // with a 360 header, contentTop is 729.
        int contentTop = titleTop + 370 - 1;

        TextPaint paint2 = new TextPaint();
        paint2.setAntiAlias(true);
        paint2.setColor(context.getResources().getColor(R.color.match_text_black));
        paint2.setTextSize(51);
        // The summary is drawn at 51 pixels with 1.4 line spacing in the same 825-pixel column.
        StaticLayout summaryLayout = new StaticLayout(summary, paint2, 825, Layout.Alignment.ALIGN_NORMAL, 1.4F, 1.0F, false);

        // 二维码图像边长
        int qrCodeLength = 225;
        int height = contentTop + summaryLayout.getHeight();
        // The three checks share one threshold. Above 1920 pixels, the QR grows from 225 to 300,
        // 400 pixels are added for the stacked footer, and the hint font rises from 30 to 33. For
        // example, a 360 header and a 1000-pixel summary give 1729, which keeps the short layout.
        if (height > 1920) {
            qrCodeLength += 75;
        }
        if (height > 1920) {
            height += 400;
        }
        int hint_font = 30;
        if (height > 1920) {
            hint_font = 33;
        }

        Bitmap bm = Bitmap.createBitmap(1080 , height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        // background
        canvas.drawColor(Color.WHITE);

        Drawable drawable = context.getResources().getDrawable(
            titleTop <= 200 ? R.drawable.share_image_background
                    : R.drawable.share_image_background_big);
        // The header background is stretched over the full width, down to titleTop.
        drawable.setBounds(0, 0, 1080, titleTop);
        drawable.draw(canvas);

        //title
        if (titleLayout != null) {
            canvas.save();
            // The title is centred vertically in the header and shares the 165-pixel left offset
            // with the summary.
            canvas.translate(189 - 24, (titleTop - titleLayout.getHeight()) / 2);
            titleLayout.draw(canvas);
            canvas.restore();//别忘了restore哇
        }

        //content
        canvas.save();
        canvas.translate(189 - 24, titleTop);
        summaryLayout.draw(canvas);
        canvas.restore();//别忘了restore哇

        // 引用mark
        drawable = context.getResources().getDrawable(R.drawable.share_image_mark);
        int markWidth = drawable.getIntrinsicWidth();
        int markHeight = drawable.getIntrinsicHeight();
        // The quote mark is centred on x = 82 and sits 30 pixels above the lower edge of the
        // header.
        drawable.setBounds(82 - markWidth / 2, titleTop - 30 - markHeight, 82 + markWidth / 2, titleTop - 30);
        drawable.draw(canvas);

        Paint paint3 = new Paint();
        paint3.setAntiAlias(true);
        paint3.setARGB(255, 239, 246, 255);   // #EFF6FF
        // A 6-pixel light blue bar runs beside the summary from x = 79 to 85, over its full
        // height.
        canvas.drawRect(79 , titleTop, 79 + 6 , titleTop + summaryLayout.getHeight(), paint3);


        Bitmap codeImage = null;
        // With an empty URL no QR is drawn, while an encoding failure makes the whole method
        // return null.
        if (!TextUtils.isEmpty(shareUrl)) {
            // generate qrcode
            try {
                codeImage = QrCodeGenerator.encodeQrCode(shareUrl, qrCodeLength);
            } catch (WriterException e) {
                e.printStackTrace();
                return null;
            }
        }

        //hint
        //draw app logo
        drawable = context.getResources().getDrawable(R.drawable.app_full_logo);
        int logoWidth = drawable.getIntrinsicWidth();
        int logoHeight = drawable.getIntrinsicHeight();

        Rect rect = new Rect();
        paint2.setColor(context.getResources().getColor(R.color.text_grey));
        paint2.setTextSize(hint_font);
        // The hint's text bounds at the chosen font size set the spacing in both layouts.
        paint2.getTextBounds(hint, 0, hint.length(), rect);

        if (height <= 1920) { // 短图布局
            // In the short layout, the logo and hint column is centred to the left of the QR,
            // which sits 45 pixels from the right and bottom edges. With a 200-pixel logo, a
            // 180-pixel hint and a 225 QR, the centre is 1080 - (100 + 30 + 225 + 45) = 680.
            int centralLineX = 1080 - ( Math.max(logoWidth, rect.width()) / 2 + 30 + qrCodeLength + 45 ); // 一行的中心线
            int blockHeight = rect.height() + logoHeight + 15; // logo与hint组成的块高度
            // The row's vertical centre uses the taller of the logo-and-hint block and the QR,
            // which keeps both 45 pixels above the bottom.
            int centralLineY = height - ( Math.max(blockHeight, qrCodeLength) / 2 + 45 ); // 一行的中心线

            drawable.setBounds(centralLineX - logoWidth / 2, centralLineY - blockHeight / 2,
                    centralLineX + logoWidth / 2, centralLineY - blockHeight / 2 + logoHeight);
            drawable.draw(canvas);
            canvas.drawText(hint, centralLineX - rect.width() / 2,
                    centralLineY + blockHeight / 2, paint2);

            if (codeImage != null) {
                canvas.drawBitmap(codeImage, 1080 - 45 - qrCodeLength, height - 45 - qrCodeLength, paint2);
            }
        } else { // 长图布局

            // The stacked block is measured with the hint bounds taken earlier. The QR is on top
            // with the hint below it, and the logo sits 87 pixels above the bottom edge, all
            // centred at x = 540.
            paint2.setTextSize(33);
            int blockHeight = rect.height() + logoHeight + qrCodeLength + 111 + 87; // logo、hint与二维码组成的块高度

            if (codeImage != null) {
                canvas.drawBitmap(codeImage, 1080 / 2 - qrCodeLength / 2,
                        height - blockHeight, paint2);
            }

            canvas.drawText(hint, 1080 / 2 - rect.width() / 2,
                    height - blockHeight + qrCodeLength + rect.height(), paint2);

            drawable.setBounds(1080 / 2 - logoWidth / 2,
                    height - 87 - logoHeight, 1080 / 2 + logoWidth / 2, height - 87);
            drawable.draw(canvas);
        }

        return bm;
    }
}
