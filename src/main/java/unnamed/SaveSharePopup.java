/*
 * A SharePopup variant that narrows the inherited channel list to five social channels plus a save
 * entry. After each share it logs a pick event when the inherited channel string is non-empty.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.PopupWindow;

import java.util.Iterator;
import java.util.List;

public class SaveSharePopup extends SharePopup {

    public SaveSharePopup(Activity context, ShareContent content,
            int width,
            PopupWindow.OnDismissListener listener,
            ShareCallback callback,
            boolean isScreenLandscape,
            boolean supportDislike,
            int leftUnlikeImageResId,
            String channelId,
            String channelName) {
        super(context, content, width, listener, callback, isScreenLandscape,supportDislike, leftUnlikeImageResId,
                channelId, channelName);
    }

    @Override
    protected List<ShareChannel> buildItems() {
        // Removes through the iterator so the list is filtered in place, which needs a list from
        // super that allows removal. The kept channels stay in super's order. SAVE, dropped by the
        // filter if super listed it, is appended once at the end.
        List<ShareChannel> items = super.buildItems();
        Iterator<ShareChannel> it = items.iterator();
        while (it.hasNext()) {
            ShareChannel s = it.next();
            if(!s.equals(ShareChannel.MOMENTS) && !s.equals(ShareChannel.QQ) 
                    && !s.equals(ShareChannel.QQ_ZONE) && !s.equals(ShareChannel.WECHAT)
                    && !s.equals(ShareChannel.WEIBO)) {
                it.remove();
            }
        }
        items.add(ShareChannel.SAVE);
        return items;
    }

	@Override
	protected void performShare(ShareChannel channel) {
		super.performShare(channel);
		if(!TextUtils.isEmpty(this.channel)){
			ReportTracker.onEvent(this.getActivity(), "sharePickWord");
		}
	}
}
