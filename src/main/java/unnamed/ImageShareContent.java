/*
 * Shares one local image rather than a link. imageItem.thumbData, a file path, goes to QQ as
 * imageLocalUrl, to QZone as the single imageUrl entry, and to WeChat as a decoded bitmap. Youdao,
 * mail, chooser, SMS and plain text get null. Only the Weibo text uses the item's title and url.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.util.ArrayList;

public class ImageShareContent extends ShareContent {

	private ImageShareItem imageItem = null;
	
	/**
	 * No null check is made here, and every builder except those returning null dereferences
	 * imageItem, so the item must be non-null.
	 */
	public ImageShareContent(ImageShareItem item) {
		this.imageItem = item;
	}

    @Override
    public Bundle buildQqBundle() {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", imageItem.thumbData);
        params.putInt("req_type", 5);
        return params;
    }

	@Override
	public Intent buildYoudaoIntent() {
		return null;
	}

	@Override
	public Bundle buildQZoneBundle() {
		Bundle params = new Bundle();
		params.putInt("req_type", 3);
		ArrayList<String> list = new ArrayList<String>();
		list.add(this.imageItem.thumbData);
		params.putStringArrayList("imageUrl", list);
		return params;
	}

	@Override
	public Intent buildMailIntent() {
		return null;
	}

	@Override
	public Intent buildChooserIntent() {
		return null;
	}

	@Override
	public Intent buildSmsIntent() {
		return null;
	}

	@Override
	public String getPlainText() {
		return null;
	}

	@Override
    public WXMediaMessage buildWeixinMessage(boolean isTimeLine) {
		String imagePath = this.imageItem.thumbData;
		Bitmap bmp = ShareContentUtil.decodeSampledBitmap(imagePath);
		WXImageObject imgObj = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.setThumbImage(ShareContentUtil.compressBitmap(bmp));
		// The thumbnail is compressed from bmp before bmp is recycled, so compressBitmap has to
		// stay ahead of recycle.
		bmp.recycle();
		return msg;
	}

	@Override
	public String getWeiboText(int channelId) {
		StringBuilder content = new StringBuilder();
		// Title, from-suffix and url are joined with no separators: the bracketed title, then the
		// suffix, then the url directly.
		content.append("【").append(this.imageItem.title).append("】");
		content.append(HipuApplication.getInstanceApplication().getString(R.string.share_from_wellatro));
        String url = this.imageItem.url;
        content.append(url);
		return content.toString();
	}

	@Override
	public String getLocalImage() {
		return this.imageItem.thumbData;
	}

	@Override
	public String getImageUrl() {
		return null;
	}

    @Override
    public String getSourceName() {
        return null;
    }

    @Override
    public String getTags() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getShareUrl() {
        return null;
    }

    @Override
    public String getArticleId() {
        return null;
    }
}
