/*
 * Article share content for an AudioItem2 that keeps the item's url and passes WeChat message
 * building straight to the parent.
 */
package unnamed;

import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class WeixinShareData extends ArticleShareContent {
    
    String url = null;

    public WeixinShareData(AudioItem2 item) {
        super(item);
        url = item.url;
    }

    @Override
    public WXMediaMessage buildWeixinMessage(boolean friends) {
        return super.buildWeixinMessage(friends);
    }

}
