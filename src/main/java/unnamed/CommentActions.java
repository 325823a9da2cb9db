/*
 * Wraps one comment row of the comment-detail screen and turns its taps into calls on the hosting
 * CommentDetailActivity, sending analytics events before each action. A holder is made with
 * create, then setData supplies the comment, the optional news item, a fallback document id and
 * the activity. Every other method reads these four fields, so setData must come first. Reply taps
 * open the activity's write dialog, profile and article taps start other screens, and the thumb
 * queries read the stored up-vote state from DocStore.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.profile.ProfileFeedActivity;
import com.wellatro.news.ui.comment.CommentDetailActivity;
import com.wellatro.news.ui.content.NewsActivity;

public class CommentActions {
    private View itemView;
    private Comment comment;
    private NewsItem item;

    private String docId;
    private CommentDetailActivity activity;

    /**
     * Private, so instances come only from create; the row view is kept because it anchors the
     * reply dialog and the popup menu.
     */
    private CommentActions(View itemView){
        this.itemView = itemView;
    }

    public static CommentActions create(View itemView){
        return new CommentActions(itemView);
    }

    /**
     * May be called again when a row is reused. item may be null here, but the reply and menu
     * methods need a non-null activity.
     */
    public void setData(Comment comment, NewsItem item, String docId, CommentDetailActivity activity){
        this.comment = comment;
        this.item = item;
        this.docId = docId;
        this.activity = activity;
    }

    public Comment getComment() {
        return comment;
    }

    public NewsItem getItem() {
        return item;
    }

    public void onCommentIconClick(){
        if (comment != null) {
            ReportTracker.reportEvent(activity, "replyComment", "commentIcon");
            // The doc id prefers the item's own docId when it is non-empty and falls back to the
            // docId given to setData; every other id becomes an empty string when item is null.
            new UserActionReporter.ActionSender(903)
                    .setPage(activity.getPageEnumid())
                    .setChannelId(item != null ? item.channelId : "")
                    .setChannelFromId(item != null ? item.channelFromId : "")
                    .setDocId(item != null && !TextUtils.isEmpty(item.docId) ? item.docId : docId)
                    .setGroupId(item != null ? item.groupId : "")
                    .setGroupFromId(item != null ? item.groupFromId : "")
                    .setImpressionId(item != null ? item.impId : "").send();

            // The hint text is built from the comment_re string and the comment author's nickname.
            activity.onWriteComment(itemView, comment, activity.getString(R.string.comment_re, comment.nickname),
                    "CommentDetailActivity_dialog");
        }
    }

    /**
     * Sends the same "commentIcon" event and 903 action as onCommentIconClick and opens the same
     * dialog, so both taps behave identically.
     */
    public void onReplyTextClick(){
        if (comment != null) {
            ReportTracker.reportEvent(activity, "replyComment", "commentIcon");
            new UserActionReporter.ActionSender(903)
                    .setPage(activity.getPageEnumid())
                    .setChannelId(item != null ? item.channelId : "")
                    .setChannelFromId(item != null ? item.channelFromId : "")
                    .setDocId(item != null && !TextUtils.isEmpty(item.docId) ? item.docId : docId)
                    .setGroupId(item != null ? item.groupId : "")
                    .setGroupFromId(item != null ? item.groupFromId : "")
                    .setImpressionId(item != null ? item.impId : "").send();

            activity.onWriteComment(itemView, comment, activity.getString(R.string.comment_re, comment.nickname),
                    "CommentDetailActivity_dialog");
        }
    }

    public void showPopupMenu(){
        if (comment != null) {
            // Passes the comment's menuOption together with a fixed 0.
            activity.showPopupMenu(itemView, 0, comment, comment.menuOption);
        }
    }

    public void onProfileClick(){
        openProfile(comment);
    }

    public void openProfile(Comment comment){
        // Comments with no userId, or with an alias, open no profile, and nothing happens while no
        // activity is set.
        if (comment != null && !TextUtils.isEmpty(comment.userId)
                && activity != null && TextUtils.isEmpty(comment.alias)) {
            int actionMethod = 913;
            String reportMethod = "showProfileGuest";
            // The comparison is done as strings, with the cached account's userId turned into
            // text. Viewing your own profile reports 910 and "showProfile"; anyone else's reports
            // 913 and "showProfileGuest".
            if (TextUtils.equals(comment.userId, String.valueOf(GlobalDataCache.getInstance().getAccount().userId))) {
                actionMethod = 910;
                reportMethod = "showProfile";
            }

            ReportTracker.onEventValue(activity, reportMethod, activity.getPageEnumid());
            new UserActionReporter.ActionSender(actionMethod)
                    .setPage(activity.getPageEnumid()).send();
            ProfileFeedActivity.launchActivity(activity, comment.userId);
        }
    }

    public boolean  thumbUpComment(){
        // Returns false without touching the comment when no activity is set; otherwise the
        // activity's own result is returned.
        return activity == null ? false : activity.thumbUpComment(comment);
    }

    public boolean thumbUpReply(){
        return activity == null ? false : activity.thumbUpReply(comment);
    }

    public boolean isCommentThumbedUp(){
        // Looks up the vote under setData's docId and falls back to item.docId only when that is
        // empty, which is the reverse of the order the reply taps use. When docId is empty, item
        // must be set.
        return comment != null && (!TextUtils.isEmpty(docId) || !TextUtils.isEmpty(item.docId)) ?
                DocStore.isCommentUp(TextUtils.isEmpty(docId) ? item.docId : docId, comment.commentId) : false;
    }

    public boolean isReplyThumbedUp(){
        // Replies are keyed by their parent comment's id rather than a document id, and a comment
        // with no parent counts as not thumbed.
        return comment != null && comment.parent != null ?
            DocStore.isCommentUp(comment.parent.commentId, comment.commentId) : false;
    }

    public void openArticle() {
        if (activity != null && !TextUtils.isEmpty(docId)) {
            Intent intent = new Intent(activity, NewsActivity.class);
            intent.putExtra("docid", docId);
            // Only picture-gallery items carry the extra pageType and displayType values.
            if (item != null && NewsItem.ItemType.PictureGallery.equals(item.getItemType())) {
                intent.putExtra("pageType", NewsItem.ItemType.PictureGallery);
                intent.putExtra("displayType", 56);
            }
            activity.startActivity(intent);
            ReportTracker.reportEvent(activity, "clickDoc", "commentDetailArticleEntrance");
            // Reported after the screen is started. Unlike the reply events, the doc id here is
            // always setData's docId.
            new UserActionReporter.ActionSender(26)
                    .setPage(activity.getPageEnumid())
                    .setChannelId(item != null ? item.channelId : "")
                    .setChannelFromId(item != null ? item.channelFromId : "")
                    .setDocId(docId)
                    .setGroupId(item != null ? item.groupId : "")
                    .setGroupFromId(item != null ? item.groupFromId : "")
                    .setImpressionId(item != null ? item.impId : "").send();
        }
    }

    public void loadNextReplyPage(){
        // Does nothing when no activity is set.
        if(activity != null){
            activity.queryReplyNextPage();
        }
    }
}
