/*
 * Adapts ArticleShareContent to a JokeItem: the source line becomes the joke text. WeChat shares
 * get a thumbnail from getJokeBitmap, which falls back to a bundled joke drawable whenever no
 * image can be loaded. The other channel builders are inherited and pick up the new source text.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

@NBSInstrumented
public class JokeShareContent extends ArticleShareContent {

    public JokeShareContent(JokeItem item) {
        super(item);
    }

    @Override
    protected String getSource() {
        // Prefixes the joke content with a bracketed label; null only when there is no item.
        return item != null ? "【段子】" + ((JokeItem)item).content : null;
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
        Bitmap thumb = getJokeBitmap(imageUrl);
        msg.setThumbImage(thumb);
        return msg;
    }
    /**
     * Tries, in order, the shared image file, then the image cache database, then the
     * share_image_joke resource. An empty URL or the default share image goes straight to the
     * resource and is returned uncompressed. Every other result, fallbacks included, passes
     * through compressBitmap at the end.
     */
    public static Bitmap getJokeBitmap(String imageUrl) {
        Bitmap bitmap = null;
        if(TextUtils.isEmpty(imageUrl) || imageUrl.equals("http://static.newsapp.example/img/app_share.jpg")) {
            bitmap = NBSBitmapFactoryInstrumentation.decodeResource(HipuApplication.getInstanceApplication().getResources(),
                    R.drawable.share_image_joke);
        }
        else {
            String imagePath = ShareHelper.getShareImagePath(imageUrl, false);
            Bitmap bmp = null;
            if(imagePath != null) {
                bmp = NBSBitmapFactoryInstrumentation.decodeFile(imagePath);
                // A file that exists but fails to decode falls back to the drawable's bitmap.
                if(bmp == null) {
                    bitmap = ((BitmapDrawable)HipuApplication.getInstanceApplication().getResources().getDrawable(
                            R.drawable.share_image_joke)).getBitmap();
                }
                else {
                    bitmap = ShareContentUtil.compressBitmap(bmp);
                }
            }
            else {
                // Fall back to the image cache database
                String key = ImageCache.buildFileName(imageUrl, 3);
                if(ImageCacheDb.hasImage(key)) {
                    byte[] data = ImageCacheDb.loadImage(key);

                    // Any exception while decoding or compressing the stored bytes switches to the
                    // drawable instead of failing the share.
                    try {
                        bmp = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
                        bmp = ShareContentUtil.compressBitmap(bmp);
                        bitmap = bmp;
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        bitmap = ((BitmapDrawable)HipuApplication.getInstanceApplication().getResources().getDrawable(
                                R.drawable.share_image_joke)).getBitmap();
                    }
                }
                else {
                    bitmap = ((BitmapDrawable)HipuApplication.getInstanceApplication().getResources().getDrawable(
                            R.drawable.share_image_joke)).getBitmap();
                }
            }
            bitmap = ShareContentUtil.compressBitmap(bitmap);
        }
        return bitmap;
    }
}
