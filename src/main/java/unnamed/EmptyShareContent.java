/*
 * A ShareContent with nothing to share: every builder and getter returns null, so each channel
 * receives null instead of a payload. Callers can still store a title, url, text and mediaInfo in
 * its fields, but the overrides return null whatever those fields hold.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class EmptyShareContent extends ShareContent {

	public String title = null;
	public String url = null;
	public String text = null;

	/**
	 * Package-private, unlike the public text fields, so only code in this package can set it.
	 */
	ChannelGroup mediaInfo = null;

    @Override
    public Bundle buildQqBundle() {
        return null;
    }

    @Override
    public Intent buildYoudaoIntent() {
        return null;
    }

    @Override
    public Bundle buildQZoneBundle() {
        return null;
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
        return null;
    }

    @Override
    public String getWeiboText(int channelId) {
		return null;
    }

    @Override
    public String getImageUrl() {
		return null;
    }

    @Override
    public String getLocalImage() {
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
