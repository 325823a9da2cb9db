/*
 * Turns one NewsItem into the payload each share channel expects: Bundles for the QQ and QZone
 * builders, Intents for Youdao, mail, chooser and SMS, a WXMediaMessage for WeChat, and plain or
 * Weibo text. Every builder draws on the same helpers (getTitle, getSource, getUrl and the item's
 * image URL), and most pass getUrl through ShareContentUtil.buildShareUrl with their own
 * SharePlatform. Subclasses therefore change the output of every channel by overriding just those
 * helpers. The constructor starts a background download of the article image when no decodable
 * copy exists at its cache path.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ArticleShareContent extends ShareContent implements Serializable {

    /**
     * Extra text that only buildMailIntent reads, passing it to getShareText for the mail body;
     * null by default.
     */
    public String description = null;

    /**
     * The item being shared. Subclasses cast it to their own item type, and most methods here
     * return null or a fallback when it is null.
     */
    protected NewsItem item = null;

    /**
     * item must be non-null here because item.imageUrl is read before any check. The inherited
     * shareType is set to 20 for every article share.
     */
    public ArticleShareContent(NewsItem item) {
        this.item = item;
        shareType = 20;
        final String url = ShareHelper.getFullImageUrl(item.imageUrl, false);
        if(!TextUtils.isEmpty(url)) {
            final String path = ImageCache.getImagePath(url, 3);
            // Fetch the image in the background when no decodable local copy exists
            if(!isValidImage(path)) {
                // The download runs on a new thread that is not kept anywhere, so the constructor
                // returns at once and nothing here waits for the download or sees its result.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileDownloadTask task = new FileDownloadTask();
                        // Writes to the same cache path that isValidImage just checked, so once
                        // the download succeeds, a later construction for this URL finds a
                        // decodable file and skips the download.
                        task.start(url, path, false);
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Used as the summary or lead line by most builders. It is the source of an ArticleItem2 or
     * PKItem; a null item, another item type or an empty source all end at the share_mail_from
     * string.
     */
    protected String getSource() {
        String source = null;
        if(item == null) {
            source = HipuApplication.getInstanceApplication().getResources().getString(R.string.share_mail_from);
        } else {
            if(item instanceof ArticleItem2) {
                source = ((ArticleItem2)item).source;
                if(TextUtils.isEmpty(source)) {
                    source = HipuApplication.getInstanceApplication().getResources().getString(R.string.share_mail_from);
                }
            }
            else if(item instanceof PKItem) {
				source = ((PKItem) item).source;
			}
            
            // Covers a PKItem with no source and item types that set no source at all.
            if(TextUtils.isEmpty(source)) {
                source = HipuApplication.getInstanceApplication().getResources().getString(R.string.share_mail_from);
            }
        }
        return source;
    }

    /**
     * Returns item.title when set, else the share_title string. Subclasses override this, and
     * every builder that calls it picks up the change.
     */
    protected String getTitle() {
        String title;
        if (item != null && !TextUtils.isEmpty(item.title)) {
            title = item.title;
        } else {
            title = HipuApplication.getInstanceApplication().getString(R.string.share_title);
        }
        return title;
    }

    /**
     * 0 when there is no item.
     */
    public int getCount() {
        return item!=null ? item.count : 0;
    }

    /**
     * Builds the title for buildWeixinMessage. itemType 11, 42 and 6 each get a category prefix
     * and a bracketed suffix; any other type is wrapped in 【】, so "Foo" becomes "【Foo】". item must
     * be non-null because itemType is read without a check.
     */
    protected String getTypedTitle() {
        StringBuilder sb = new StringBuilder();
        switch (item.itemType) {
            case 11:
                sb.append("图片 | ").append(getTitle()).append("【晨星快报】");
                break;
            case 42:
                sb.append("图集 | ").append(getTitle()).append("【晨星快报】");
                break;
            case 6:
                sb.append("段子 | ").append(getTitle()).append("【晨星快报】");
                break;
            default:
                sb.append("【").append(getTitle()).append("】");
                break;
        }
        return sb.toString();
    }

    protected String getAuthor() {
        if(item != null && (item instanceof ArticleItem2)) {
            return ((ArticleItem2)item).author;
        }
        return null;
    }

    /**
     * Order matters. An AudioItem2 whose audioSrc is SOURCE_IFENG keeps its own url; otherwise a
     * non-empty articleId wins over item.url. Returns null when neither is set.
     */
    public String getUrl() {
        if(this.item == null) {
            return null;
        }
        if(this.item instanceof AudioItem2) {
            AudioItem2 audio = (AudioItem2)this.item;
            if(AudioItem2.SOURCE_IFENG.equalsIgnoreCase(audio.audioSrc) && !TextUtils.isEmpty(this.item.url)) {
                return this.item.url;
            }
        }

        // Example: articleId "abc" with count 3 goes to getArticleShareUrl("abc", 3), even when
        // item.url is also set.
        if(!TextUtils.isEmpty(this.item.articleId)) {
            return ShareContentUtil.getArticleShareUrl(this.item.articleId, this.item.count);
        }

        if(!TextUtils.isEmpty(this.item.url)) {
            return this.item.url;
        }
        else {
            return null;
        }
    }

    @Override
    public Bundle buildQqBundle() {
        Bundle params = new Bundle();
        if(item != null) {
            params.putString("summary", getSource()); // 摘要
            String title = getTitle();
            if (TextUtils.isEmpty(title)) {
                title = HipuApplication.getInstanceApplication().getString(R.string.share_title);
            }
            params.putString("targetUrl", ShareContentUtil.buildShareUrl(getUrl(), ShareContentUtil.SharePlatform.QQ));
            params.putString("title", title); // 标题
            // The image URL is normalised by getShareImageUrl and then passed through
            // optimizeImageUrl before it is stored.
            String imageUrl = ShareContentUtil.getShareImageUrl(item.imageUrl);
            params.putString("imageUrl", ShareContentUtil.optimizeImageUrl(imageUrl));
        }
        params.putString("appName", HipuApplication.getInstanceApplication().getResources().getString(com.jpush.lib.R.string.app_name));
        params.putInt("req_type", 1);
        params.putInt("cflag", 2);
        return params;
    }

    @Override
    public Intent buildYoudaoIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.setPackage(ShareChannel.YOUDAO.packageName);
        String url = ShareContentUtil.buildShareUrl(getUrl(), ShareContentUtil.SharePlatform.YOUDAO);
        String source = getSource();
        if(item != null) {
            String body;
            // An empty source builds an HTML body from title, summary, author and URL. A non-empty
            // source is replaced by the bracketed title, the URL and share_suffix on
            // CRLF-separated lines, e.g. "【Foo】\r\nURL\r\nsuffix"; with no title the body starts
            // with the CRLF.
            if(TextUtils.isEmpty(source)) {
                source = ShareContentUtil.buildShareHtml(source, getTitle(), item.summary, getAuthor(), url);
            } else {
                String suffix = HipuApplication.getInstanceApplication().getString(R.string.share_suffix);
                String strTitle = "";
                if(!TextUtils.isEmpty(item.title)){
                    strTitle = "【" + item.title + "】";
                }
                source = strTitle + "\r\n" + url + "\r\n" + suffix;
            }
            body = source;
            intent.putExtra(Intent.EXTRA_TEXT, body);
            // The subject reads item.title directly, not getTitle, so a subclass's title override
            // does not reach it.
            intent.putExtra(Intent.EXTRA_SUBJECT,HipuApplication.getInstanceApplication().getString(R.string.share_title) + " " + item.title);
        }
        return intent;
    }

    @Override
    public Bundle buildQZoneBundle() {
        if(item == null) {
            return null;
        }
        String imagePath;
        String imageUrl;
        String title;
        Bundle params = new Bundle();
        params.putString("targetUrl", ShareContentUtil.buildShareUrl(getUrl(), ShareContentUtil.SharePlatform.QZONE));
        params.putInt("req_type", 1); // 分享的内容类型（表情、图文等）
        title = getTitle();
        if (title == null) {
            title = HipuApplication.getInstanceApplication().getString(R.string.share_title);
        } else {
            title = title+HipuApplication.getInstanceApplication().getString(R.string.share_title);
        }
        params.putString("title", title); // 标题
        params.putString("summary", getSource());
        ArrayList<String> list = new ArrayList<String>();
        imageUrl = ShareContentUtil.getShareImageUrl(item.imageUrl);
        // A null share image, or the app's default share image, is replaced by the logo image. The
        // chosen URL is the only entry in the imageUrl list.
        if(imageUrl == null || "http://static.newsapp.example/img/app_share.jpg".equalsIgnoreCase(imageUrl)) {
            imagePath = "http://static.newsapp.example/img/logo_144.png";
        } else {
            imagePath = imageUrl;
        }
        list.add(imagePath);
        params.putStringArrayList("imageUrl", list);
        return params;
    }

    @Override
    public Intent buildMailIntent() {
        Intent it;
        if (item == null) {
            it = null;
        } else {
            String title = getTitle();
            String url = ShareContentUtil.buildShareUrl(getUrl(), ShareContentUtil.SharePlatform.MAIL);
            it = new Intent();
            it.setAction(Intent.ACTION_SENDTO);
            it.setType("message/rfc822");
            String strTitle;
            if (TextUtils.isEmpty(title)) {
                strTitle = HipuApplication.getInstanceApplication().getString(R.string.share_title);
            } else {
                strTitle = HipuApplication.getInstanceApplication().getString(R.string.share_title) + " " + title ;
            }

            // The mailto URI carries no address, leaving the recipient for the user to fill in.
            it.setData(Uri.parse("mailto:" + Uri.encode("")));
            CharSequence text = ShareContentUtil.getShareText(getSource(), strTitle, description, getAuthor(), url);
            it.putExtra(Intent.EXTRA_TEXT, text.toString());
            it.putExtra(Intent.EXTRA_SUBJECT, strTitle);
        }
        return it;
    }

    @Override
    public Intent buildChooserIntent() {
        if (item == null) {
            return null;
        }
        final Intent fullIntent = new Intent();
        fullIntent.setAction(Intent.ACTION_SEND);
        fullIntent.setType("text/html");
        String title = getTitle();
        String strTitle;
        if (TextUtils.isEmpty(title)) {
            strTitle = HipuApplication.getInstanceApplication().getString(R.string.share_title);
        } else {
            strTitle = HipuApplication.getInstanceApplication().getString(R.string.share_title) + " " + title ;
        }

        Intent textIntent = new Intent();
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_SUBJECT, strTitle);
        // Here getUrl is used as is, without buildShareUrl.
        textIntent.putExtra(
                Intent.EXTRA_TEXT,
                getSource() + getUrl()
                        + HipuApplication.getInstanceApplication().getResources().getString(R.string.share_title));
        final Intent chooserIntent = Intent.createChooser(
                textIntent,
                HipuApplication.getInstanceApplication().getString(R.string.share_link));

        final String packageName = HipuApplication.getInstanceApplication().getPackageName();
        final List<ResolveInfo> activityList = HipuApplication.getInstanceApplication()
                .getPackageManager().queryIntentActivities(fullIntent, 0);
        final List<LabeledIntent> intents = new ArrayList<LabeledIntent>();
        return chooserIntent;
    }

    @Override
    public Intent buildSmsIntent() {
        Uri smsToUri = Uri.parse("smsto:");
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        String content = getSource();
        if (!TextUtils.isEmpty(content)) {
            StringBuilder builder = new StringBuilder();
            builder.append(content).append("\n");
            // The body is source, newline, SMS share URL, a space and share_title.
            builder.append(ShareContentUtil.buildShareUrl(getUrl(), ShareContentUtil.SharePlatform.SMS));
            builder.append(" ").append(HipuApplication.getInstanceApplication().getString(
                    R.string.share_title));
            smsIntent.putExtra("sms_body", builder.toString());
        }
        return smsIntent;
    }

    @Override
    public String getPlainText() {
        String title = getTitle();
        String url = getUrl();
        String text = null;
        if(!TextUtils.isEmpty(url)){
            text = url + " " + HipuApplication.getInstanceApplication().getString(
                    R.string.share_title);
            if(!TextUtils.isEmpty(title)){
                text = title + " " + text;
            }
        }
        return text;
    }

    @Override
    public WXMediaMessage buildWeixinMessage(boolean isTimeLine) {
        if (item == null) {
            return null;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        String pengyouquanUrl = ShareContentUtil.buildShareUrl(getUrl(), ShareContentUtil.SharePlatform.PENGYOUQUAN);
        webpage.webpageUrl = isTimeLine 
                ? pengyouquanUrl : ShareContentUtil.buildShareUrl(getUrl(),
                ShareContentUtil.SharePlatform.WEIXIN);
        String imageUrl = item.imageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getTypedTitle();
        msg.description = getSource();
        Bitmap thumb = ShareContentUtil.loadShareBitmap(imageUrl);
        msg.setThumbImage(thumb);
        return msg;
    }

    @Override
    public String getWeiboText(int weiboChannelId) {
        if (item == null) {
            return null;
        }
        StringBuilder contentBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(getTitle())) {
            contentBuilder.append("【").append(getTitle()).append("】");
        }
        contentBuilder.append(HipuApplication.getInstanceApplication().getString(R.string.share_from_wellatro));
        if(weiboChannelId == 0) {
            String weiboUlr = ShareContentUtil.buildShareUrl(getUrl(), ShareContentUtil.SharePlatform.WEIBO);
            contentBuilder.append("\n" + weiboUlr);
        }
        else {
            String tencentUrl = ShareContentUtil.buildShareUrl(getUrl(), ShareContentUtil.SharePlatform.TENCENT);
            contentBuilder.append("\n" + tencentUrl);
        }
        return contentBuilder.toString();
    }

    @Override
    public String getImageUrl() {
        // Normalised by getShareImageUrl, the same call the QQ and QZone bundles use.
        return item == null ? null : ShareContentUtil.getShareImageUrl(item.imageUrl);
    }

    @Override
    public String getLocalImage() {
        return null;
    }

    @Override
    public String getSourceName() {
        return item != null ? item.sourceName : null;
    }

    @Override
    public String getTags() {
        // Joins tags with commas, so ["a","b"] gives "a,b". Returns null when the item or its tags
        // are null.
        return item != null && item.tags != null ? TextUtils.join(",", item.tags) : null;
    }

    @Override
    public String getSubtitle() {
        return item != null ? item.subtitle : null;
    }

    @Override
    public String getShareUrl() {
        return item != null ? item.shareUrl : null;
    }

    @Override
    public String getArticleId() {
        return item != null ? item.articleId : null;
    }

    /**
     * A path counts as valid only when it decodes into a bitmap. An empty path, a missing file or
     * an undecodable file all give false, which makes the constructor start a download.
     */
    private boolean isValidImage(String path) {
        if(TextUtils.isEmpty(path)) {
            return false;
        }

        Bitmap bmp = NBSBitmapFactoryInstrumentation.decodeFile(path);
        if(bmp != null) {
            return true;
        }
        return false;
    }
}
