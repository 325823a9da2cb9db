/*
 * Shows a row of four share buttons for one news item and sends that item to the chosen channel.
 * Each button's click maps its view id to a ShareChannel value and calls share. share wraps the
 * item as share content, sends it through ShareHelper, reports the share and then dispatches an
 * ActionReporter event. setItem must be called before any button is clicked, because share reads
 * the item's fields.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.NewsActivity;

@NBSInstrumented
public class ShareButtonsViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener{

    /**
     * The button fields are public and each is wired to this holder's onClick in the constructor.
     */
    public View momentsButton;
    public View wechatButton;
    public View qqButton;
    public View qqZoneButton;
    public NewsItem item;

    public ShareButtonsViewHolder(View itemView) {
        super(itemView);
        momentsButton = itemView.findViewById(R.id.btnPengyouquan);
        momentsButton.setOnClickListener(this);
        wechatButton = itemView.findViewById(R.id.btnWechatFriends);
        wechatButton.setOnClickListener(this);
        qqButton = itemView.findViewById(R.id.btnQQFriends);
        qqButton.setOnClickListener(this);
        qqZoneButton = itemView.findViewById(R.id.btnQQZone);
        qqZoneButton.setOnClickListener(this);
    }

    public void setItem(NewsItem item) {
        this.item = item;
    }

    /**
     * Nothing happens unless the view's context is an Activity, because both ShareHelper and the
     * page lookups need one.
     */
    public void share(ShareChannel channel) {
        // 分享文章
        Context context = itemView.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            ShareContent content = ItemWrapperFactory.wrap(item);

            // The page id and source type both stay 0 when the activity is not of the matching
            // subclass.
            int source = 0;
            if (activity instanceof HipuBaseAppCompatActivity) {
                source = ((HipuBaseAppCompatActivity)activity).getPageEnumid();
            }
            int rt = 0;
            if (activity instanceof NewsActivity) {
                NewsActivity na = (NewsActivity) activity;
                rt = na.getSourceType();
            }
            // Only source types 11, 16, 17 and 30 mark the content as a special source; every
            // other value, including the default 0, leaves it as it is.
            if (rt == 11 || rt == 17 || rt == 16 || rt == 30) {
                content.setSpecialSource(true);
            }
            // MOMENTS and WECHAT share through the same shareToWeChat call and differ only in its
            // last flag. Each channel reports with its own number (1, 2, 3 or 9), while the last
            // argument is 115 in all four cases.
            switch (channel) {
                case WECHAT:
                    ShareHelper.shareToWeChat(activity, content, false);
                    UserActionReporter.reportShare(content.docId, 1, source, 115);
                    break;
                case QQ:
                    ShareHelper.shareToQq(activity, content);
                    UserActionReporter.reportShare(content.docId, 2, source, 115);
                    break;
                case QQ_ZONE:
                    ShareHelper.shareToQzone(activity, content);
                    UserActionReporter.reportShare(content.docId, 3, source, 115);
                    break;
                case MOMENTS:
                    ShareHelper.shareToWeChat(activity, content, true);
                    UserActionReporter.reportShare(content.docId, 9, source, 115);
                    break;
                default:
                    break;
            }

            // The report is dispatched whatever the switch did, including the default branch, and
            // it reads item.logMeta, so item must not be null.
            ActionReporter reporter = new ActionReporter(null);
            reporter.setShareParams(content.getShareId(), content, rt, "newsContentView", channel.id, item.logMeta);
            reporter.dispatch();
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.btnPengyouquan:
                share(ShareChannel.MOMENTS);
                break;
            case R.id.btnWechatFriends:
                share(ShareChannel.WECHAT);
                break;
            case R.id.btnQQFriends:
                share(ShareChannel.QQ);
                break;
            case R.id.btnQQZone:
                share(ShareChannel.QQ_ZONE);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
