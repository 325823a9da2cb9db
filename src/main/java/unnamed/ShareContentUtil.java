/*
 * Builds the parts of a share: per-platform link parameters, channel and article URLs, the
 * thumbnail bitmap, and plain or HTML message text. buildShareUrlWithScheme joins
 * getPlatformParam, getUtkParam and the app version into one query string. decodeShareBitmap falls
 * back from a share image file to the image cache to a bundled logo, shrinking found images with
 * compressBitmap. The methods are static and keep no state of their own, reading the account and
 * resources from application singletons.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

@NBSInstrumented
public class ShareContentUtil {
    public static String getPlatformParam(SharePlatform platform) {
        // Unmapped platforms and null give an empty string, which buildShareUrlWithScheme still
        // joins with a separator.
        return platform == SharePlatform.PENGYOUQUAN ? "s=8" : (platform == SharePlatform.WEIXIN ? "s=3" : (platform == SharePlatform.QZONE ? "s=10" : (platform == SharePlatform.WEIBO ? "s=1" : (platform == SharePlatform.QQ ? "s=9" : (platform == SharePlatform.EVERNOTE ? "s=7" : (platform == SharePlatform.YOUDAO ? "s=12" : (platform == SharePlatform.MAIL ? "s=4" : (platform == SharePlatform.SMS ? "s=6" : (platform == SharePlatform.COPY_TO_CLIPBOARD ? "s=13" : "")))))))));
    }

    /**
     * Gives "&utk=" plus the account token, ready to go last after other parameters, or an empty
     * string when there is no account or token.
     */
    public static String getUtkParam() {
        String utk = "";
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        if (userInfo != null && userInfo.utk != null) {
            return "&utk=" + userInfo.utk;
        }

        return utk;
    }

    public static String getChannelUrl(String id) {

        if (TextUtils.isEmpty(id))
            return null;
        return "http://www.newsapp.example/channel/" + id;
    }

    /**
     * Percent-encodes the keyword as UTF-8 before appending it, so "a b" becomes "a+b"; an empty
     * keyword or a failed encoding gives null.
     */
    public static String getChannelSearchUrl(String keyword) {

        if (TextUtils.isEmpty(keyword))
            return null;
        String id = null;
        try {
            id = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (id != null) {
            return "http://www.newsapp.example/channel/w/" + id;
        } else {
            return null;
        }
    }

    public static String getShareChannelMessage(String fromName, String shareUrl) {
        return HipuApplication.getInstanceApplication().getString(R.string.share_channel_message_find, fromName, shareUrl);
    }

    public static String getArticleShareUrl(String itemId, int sourceType) {
        if (TextUtils.isEmpty(itemId))
            return null;

        return "https://www.newsapp.example/article/" + itemId + "?title_sn/" + sourceType;

    }

    public static String getArticleUrl(String itemId) {
        if (TextUtils.isEmpty(itemId))
            return null;
        return "https://www.newsapp.example/article/" + itemId;
    }


    public static Bitmap loadShareBitmap(String orginal_url) {
        return decodeShareBitmap(orginal_url, false);
    }

    public static Bitmap decodeShareBitmap(String orginal_url, boolean useMD5Name) {
        Bitmap b = null;
        // An empty URL or the default share image URL uses the bundled logo, decoded from
        // resources without going through compressBitmap.
        if (TextUtils.isEmpty(orginal_url) || orginal_url.equals("http://static.newsapp.example/img/app_share.jpg")) {
            b = NBSBitmapFactoryInstrumentation.decodeResource(HipuApplication.getInstanceApplication().getResources(), R.drawable.logo_share);
        } else {
            // A local share image file takes precedence over the image cache; if the file exists
            // but cannot be decoded, the logo is used.
            String imagePath = ShareHelper.getShareImagePath(orginal_url, useMD5Name);
            if (imagePath != null) {
                Bitmap bm = NBSBitmapFactoryInstrumentation.decodeFile(imagePath);
                if (bm != null) {
                    b = compressBitmap(bm);
                } else {
                    Drawable _d = HipuApplication.getInstanceApplication().getResources().getDrawable(R.drawable.logo_share);
                    b = ((BitmapDrawable) _d).getBitmap();
                }
            } else {
                // Tries three cache file names built from the same URL, in the order 3, 7, 4, and
                // keeps the first one the cache holds.
                String fileName = ImageCache.buildFileName(orginal_url, 3);
                if (!ImageCacheDb.hasImage(fileName)) {
                    fileName = ImageCache.buildFileName(orginal_url, 7);
                }
                if (!ImageCacheDb.hasImage(fileName)) {
                    fileName = ImageCache.buildFileName(orginal_url, 4);
                }
                if (ImageCacheDb.hasImage(fileName)) {
                    byte[] imageBytes = ImageCacheDb.loadImage(fileName);
                    // If the cache returns null bytes, reading their length throws and is caught,
                    // giving the logo; a decode that returns null instead gives a null result,
                    // since compressBitmap passes null through.
                    try {
                        Bitmap bm = NBSBitmapFactoryInstrumentation.decodeByteArray(imageBytes, 0, imageBytes.length);
                        b = compressBitmap(bm);
                    } catch (Exception e) {
                        e.printStackTrace();
                        b = ((BitmapDrawable) HipuApplication.getInstanceApplication().getResources().getDrawable(R.drawable.logo_share)).getBitmap();
                    }
                } else {
                    b = ((BitmapDrawable) HipuApplication.getInstanceApplication().getResources().getDrawable(R.drawable.logo_share)).getBitmap();
                }
            }
        }
        return b;
    }

    /**
     * Null input gives null.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if (bitmap == null) {
            return null;
        }
        // crop to at most a square, then downsample until the JPEG is small enough
        Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {

            b.compress(format, 85, baos);
            byte[] bitmapbitte0 = baos.toByteArray();
            baos.reset();

            baos.close();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
            // Each pass raises the sample size by one and decodes the previous pass's JPEG rather
            // than the first one, so shrinking compounds; the loop ends once an encode at quality
            // 85 is at most 30000 bytes.
            while (bitmapbitte0.length > 30000.0F) {
                opt.inSampleSize++;
                b = NBSBitmapFactoryInstrumentation.decodeByteArray(bitmapbitte0, 0, bitmapbitte0.length, opt);
                b.compress(format, 85, baos);
                bitmapbitte0 = baos.toByteArray();
                baos.reset();
                baos.close();

            }


        } catch (Exception e) {
            // On any failure the last bitmap produced is returned, which may still be above the
            // size target.
            e.printStackTrace();
        }

        return b;
    }

    /**
     * Decodes a file with a power-of-two sample size chosen so that width × height × 4 bytes stays
     * at or under 10,000,000.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills in the dimensions in options; no pixels are decoded.
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);

        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Example: 4000×3000 gives 48,000,000, then 2000×1500 gives 12,000,000, then 1000×750
        // gives 3,000,000, so inSampleSize ends at 4.
        while ((height * width * 4) > 10000000) {
            height /= 2;
            width /= 2;
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, options);

        return bitmap;
    }

    public static String appendStypeParam(String url, ShareStype stype) {
        // A null or empty URL, a null type, or a type with an empty code gives null rather than
        // the unchanged URL.
        if (TextUtils.isEmpty(url) || stype == null || TextUtils.isEmpty(stype.toString())) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Set<String> names = uri.getQueryParameterNames();
        String result = url;
        // If wellatro_stype is already present, the URL is returned unchanged. Otherwise it is
        // rebuilt with each existing name added once, using its first value, and wellatro_stype
        // last.
        if (!names.contains("wellatro_stype")) {
            Uri.Builder builder = new Uri.Builder().scheme(uri.getScheme())
                    .path(uri.getPath())
                    .authority(uri.getAuthority())
                    .fragment(uri.getFragment());
            for (String name : names) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
            result = builder.appendQueryParameter("wellatro_stype", stype.toString())
                    .build().toString();
        }
        return result;
    }

    public static String buildShareUrl(String url, SharePlatform platform) {
        return buildShareUrlWithScheme(url, platform, true);
    }

    /**
     * An empty URL gives null. Otherwise the platform code is added after "?" or "&", depending on
     * whether a query exists, followed by the app id, version and user token; isHttps then forces
     * the https scheme.
     */
    public static String buildShareUrlWithScheme(String url, SharePlatform platform, boolean isHttps) {
        String s = null;
        if ((!TextUtils.isEmpty(url))) {
            String platformParam = getPlatformParam(platform);
            String userToken = getUtkParam();
            String iFengDiaoDeng = "diantai.ifeng";
            // Links containing this host get the code prefixed, e.g. "wellatro_s=3" in place of
            // "s=3".
            if (url.contains(iFengDiaoDeng)) {
                platformParam = "wellatro_" + platformParam;
            }

            // A platform with no code leaves a bare separator, so "u" becomes "u?" and then
            // "u?&appid=...".
            s = url.contains("?") ? url + "&" + platformParam : url + "?" + platformParam;

            s += "&appid=design&ver=" + AppChannelUtil.getAppVersion() + userToken;

            if (!TextUtils.isEmpty(s) && isHttps) {
                if (!s.startsWith("https") && s.startsWith("http:")) {
                    String str__ = "http";
                    s = "https" + s.substring(str__.length(), s.length());
                } else if (!s.startsWith("https")) {
                    s = "https://" + s;
                }
            }
        }
        return s;
    }

    public static String getShareImageUrl(String imageUrl) {
        // An empty URL or the default share image, compared ignoring case, is replaced by the logo
        // image URL.
        if (TextUtils.isEmpty(imageUrl) || "http://static.newsapp.example/img/app_share.jpg".equalsIgnoreCase(imageUrl))
            return "http://static.newsapp.example/img/logo_144.png";
        else if (!imageUrl.toLowerCase().startsWith("http")) {
            return "http://i3.newsimg.example/image/" + imageUrl;
        }
        return imageUrl;
    }

    /**
     * With a null title or body, builds simple lines from whichever fields are non-empty, body
     * first, then title, source and link; otherwise renders buildShareHtml output with its image
     * tags removed.
     */
    public static Spanned getShareText(String title, String body, String publishTime, String source, String url) {

        if (title == null || body == null) {
            StringBuffer description = new StringBuffer();
            if (!TextUtils.isEmpty(body)) {
                description.append(body + "\r\n");
            }

            if (!TextUtils.isEmpty(title)) {
                description.append(title + "\r\n");

            }

            if (!TextUtils.isEmpty(source)) {
                description.append("来源：" + source + "\r\n");

            }
            if (!TextUtils.isEmpty(url)) {
                description.append("原文链接：" + url + "\r\n");
            }

            return Html.fromHtml(description.toString());
        }

        String s = buildShareHtml(title, body, publishTime, source, url);
        if (s == null)
            return null;
        else
            return Html.fromHtml(stripImgTags(s));
    }

    public static String optimizeImageUrl(String url) {
        String imagePathTemplate = "http://static.newsapp.example/img/logo_144.png";
        if (TextUtils.isEmpty(url)) {
            return imagePathTemplate;
        }
        if (url.startsWith("http://static") || url.startsWith("http://s")) {
            imagePathTemplate = url;
        } else if (url.startsWith("http://i3") || url.startsWith("http://i1")) {
            imagePathTemplate = url + "&type=jpeg_180x120";
        } else if (url.startsWith("http://")) {
            imagePathTemplate = url;
        } else {
            String __img_url = url;
            try {
                __img_url = ImageDownloadManager.buildRequestUrl(url, ImageFormat.JPEG, 3, null, false);
            } catch (Exception e) {
                Log.d("ShareContentUtil", "ShareContentUtilbuildOptimalImageURL():UnsupportedEncodingException");
                e.printStackTrace();
                // A failed build gives an empty string, which is returned as it is, since only
                // null or the default share image are replaced below.
                __img_url = "";
            }
            imagePathTemplate = __img_url;
        }
        // Null, or a result equal to the default share image in any case, is swapped for the logo
        // URL.
        if (imagePathTemplate == null || (!TextUtils.isEmpty(url) && "http://static.newsapp.example/img/app_share.jpg".equalsIgnoreCase(imagePathTemplate)))
            imagePathTemplate = "http://static.newsapp.example/img/logo_144.png";
        return imagePathTemplate;
    }

    /**
     * Null title or summary gives null. Otherwise builds an HTML message: a download notice, the
     * summary, source and short time, a divider, the title and link, the sender line from
     * resources, and a closing download link.
     */
    public static String buildShareHtml(String title, String summary, String publishTime, String source, String url) {
        if (title == null || summary == null)
            return null;
        String from = HipuApplication.getInstanceApplication().getString(R.string.share_mail_from);
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("(想看更多你关心的内容，马上下载「<a href=\"http://www.newsapp.example/download\">晨读新闻</a>」http://www.newsapp.example/download)");
        sb.append("<p>");
        sb.append(summary);
        sb.append("<br/>");
        if (source != null) {
            sb.append(source);
            sb.append("&nbsp;");
        }
        try {
            // Parses publishTime as "yyyy-MM-dd HH:mm:ss" and appends it as "MM-dd HH:mm"; a null
            // or unparsable value throws, is caught, and the time is left out.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(publishTime);
            format = new SimpleDateFormat("MM-dd HH:mm");
            sb.append(format.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb.append("<BR/>-----------------------------</p>");
        sb.append(title);
        sb.append("<p>原文链接：").append(url).append("</p>");

        sb.append("<p>-----------------------------</p>");
        if (from != null)
            sb.append("<p>").append(from).append("</p>");
        sb.append("<p>「晨读新闻」是一款全球高品位高效能人士都在使用的个性化新闻应用，依照你的新闻口味、给你独家阅读体验！</p>");
        sb.append("点击下载<a href=\"http://www.newsapp.example/download\">  晨读新闻  </a>：")
                .append("http://www.newsapp.example/download").append("</body></html>");
        return sb.toString();
    }

    // removes every self-closing <img .../> tag
    private static String stripImgTags(String html) {
        // Each pass removes every copy of the first tag found, so the loop ends; an "<img" with no
        // later "/>" stops it and is kept, along with any tags after it.
        while (true) {
            int i = html.indexOf("<img", 0);
            if (i == -1) {
                break;
            }
            int j = html.indexOf("/>", i);
            if (j == -1) {
                break;
            }

            html = html.replace(html.substring(i, j + 2), "");
        }
        return html;
    }

    public static String getWeiboSnapUrl(String docId) {
        if (docId == null || docId.equals(""))
            return null;
        return "http://m.newsimg.example/weibo/snapjoke?docid=" + docId;
    }

    /**
     * Only ten of these twelve values have a code in getPlatformParam; TENCENT and MILIAO get
     * none.
     */
    public static enum SharePlatform {
        WEIBO,
        QQ,
        QZONE,
        TENCENT,
        WEIXIN,
        PENGYOUQUAN,
        MILIAO,
        EVERNOTE,
        YOUDAO,
        SMS,
        MAIL,
        COPY_TO_CLIPBOARD;

        private SharePlatform() {
        }
    }

    /**
     * toString returns the short code, and appendStypeParam writes that code as the value of its
     * type parameter.
     */
    public static enum ShareStype {
        SELECT_TEXT("st");

        private final String code;

        private ShareStype(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return this.code;
        }
    }

}
