/*
 * Handles user actions on profile feed rows: opening articles, comment threads and the profile
 * page, upvoting, deleting and reporting, most of them followed by a user-action report tagged
 * with source. Activities are found through findActivity, and nothing starts when the context does
 * not wrap an AppCompatActivity. Long-click menus offer delete when isOwnProfile is set and accuse
 * otherwise; a delete request's success removes the row from the weakly held adapter. Comment
 * upvotes are recorded in DocStore and posted on EventBus, which ProfileFeedFragment forwards to
 * its adapter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.wellatro.news.R;
import com.wellatro.news.ui.comment.CommentDetailActivity;
import com.wellatro.news.ui.content.DocFeedbackActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.settings.ProfilePageActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ProfileFeedActions {
    /**
     * Weak so request callbacks that finish after the adapter is gone get null and skip the row
     * removal instead of keeping the adapter reachable.
     */
    private WeakReference<FeedAdapter> adapterRef;
    private int source;
    private String deviceToken;
    private String pushToken;
    private boolean isOwnProfile = false;

    public ProfileFeedActions(FeedAdapter mAdapter, int source, boolean isOwnProfile) {
        this.adapterRef = new WeakReference<>(mAdapter);
        this.source = source;
        this.isOwnProfile = isOwnProfile;
        // Both tokens are read once here; later changes in CommonBusinessModule are not seen by
        // this instance.
        pushToken = CommonBusinessModule.getInstance().pushToken;
        deviceToken = CommonBusinessModule.getInstance().deviceToken;
    }

    public void onUserAvatarClick(ImageView v, UserProfile profile) {
        Context context = v.getContext();
        // The tapped profile's intro is written into the cached account before ProfilePageActivity
        // opens; the profile itself is not put in the intent.
        GlobalDataCache.getInstance().getAccount().introduction = profile.intro;
        AppCompatActivity activity = findActivity(context);
        if (activity != null) {
            Intent intent = new Intent(activity, ProfilePageActivity.class);
            intent.putExtra("hideExtraOption", true);
            activity.startActivity(intent);
            new UserActionReporter.ActionSender(916)
                    .setPage(source)
                    .send();

        }
    }

    /**
     * Returns the like count to display. A comment DocStore already marks as liked returns its
     * current count with no request or report; otherwise the like is stored, sent and counted
     * locally. Example: likeCount 4 on a fresh comment returns 5, and a second call returns 5
     * again.
     */
    public int upvoteComment(CommentFeedItem item) {
        if (DocStore.isCommentUp(item.docId, item.commentId)) {
            return item.likeCount;
        }
        // Saved before dispatch, so a second tap while the request is in flight takes the early
        // return above.
        DocStore.saveCommentUp(item.docId, item.commentId);
        // A null callback is passed, so nothing here reacts to the server's answer; the local
        // increment below stands.
        LikeCommentRequest request = new LikeCommentRequest(null);
        // When commentInfo is present its id is sent as the second argument; otherwise an empty
        // string.
        String reply = item.commentInfo != null ? item.commentInfo.commentId : "";
        request.setComment(item.commentId, reply);
        request.dispatch();

        item.likeCount += 1;
        // ProfileFeedFragment receives this on the main thread and passes commentId, true and the
        // new count to adapter.updateStatus.
        EventBus.getDefault().post(new NamedPriorityEvent(item.commentId, true, item.likeCount));
        new UserActionReporter.ActionSender(902)
                .setDocId(item.docId)
                .setGroupFromId(pushToken)
                .setGroupId(deviceToken)
                .setPage(source)
                .send();

        return item.likeCount;
    }

    public boolean isUpvoted(CommentFeedItem item) {
        return DocStore.isCommentUp(item.docId, item.commentId);
    }

    /**
     * Unlike upvoteComment, no earlier upvote is recorded or checked here, so each call sends a
     * request and adds one locally.
     */
    public int upvoteJoke(final JokeFeedItem item) {
        ThumbsUpRequest request = new ThumbsUpRequest(item.id, item.channelId, item.impressionId, item.sourceId, new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                ThumbsUpRequest upRequest = (ThumbsUpRequest) result;
                if (upRequest.getApiResult().isSuccess()) {
                    int thumbCount = upRequest.getUpCount();
                    // Only raises the count: with local 6 and server 8 it becomes 8, with server 5
                    // it stays 6, so the optimistic increment is not undone.
                    if (item.upCount < thumbCount) {
                        item.upCount = thumbCount;
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
        request.dispatch();
        // Incremented right after dispatch and returned at once; the callback above may raise it
        // later.
        item.upCount += 1;
        new UserActionReporter.ActionSender(23)
                .setDocId(item.articleId)
                .setGroupFromId(pushToken)
                .setGroupId(deviceToken)
                .setPage(source)
                .send();

        return item.upCount;
    }

    public void openNews(Context context, String docId) {
        startNewsActivity(context, docId, false, false);
        new UserActionReporter.ActionSender(26)
                .setGroupId(deviceToken)
                .setGroupFromId(pushToken)
                .setPage(source)
                .setDocId(docId)
                .send();
    }

    /**
     * Opens the article scrolled to its comments with the write-comment window requested, reported
     * under a different action code than openNews.
     */
    public void openNewsWithComment(Context context, String docId) {
        startNewsActivity(context, docId, true, true);
        new UserActionReporter.ActionSender(912)
                .setGroupId(deviceToken)
                .setGroupFromId(pushToken)
                .setPage(source)
                .setDocId(docId)
                .send();
    }

    /**
     * docId goes in as docid; the write-comment flag travels as 1 inside an extra_info bundle, and
     * scroll_to_comment is put only when true, so the receiver sees it absent rather than false.
     */
    private void startNewsActivity(Context context, String docId, boolean focusOnComment, boolean showPostWindow) {
        docId = PermissionRequester.checkNotNull(docId);
        AppCompatActivity activity = findActivity(context);
        if (activity != null) {
            Intent intent = new Intent(activity, NewsActivity.class);
            if (showPostWindow) {
                Bundle bundle = new Bundle();
                bundle.putInt("pop_write_comment_window", 1);
                intent.putExtra("extra_info", bundle);
            }
            intent.putExtra("docid", docId);
            if (focusOnComment) {
                intent.putExtra("scroll_to_comment", focusOnComment);
            }
            activity.startActivity(intent);
        }
    }

    public void openCommentDetail(Context context, CommentFeedItem item) {
        item = PermissionRequester.checkNotNull(item);
        AppCompatActivity activity = findActivity(context);
        if (activity == null) {
            return;
        }
        // All of replyInfo, commentInfo and docInfo present: opens the parent thread pointing at
        // this item as the reply. Only replyInfo missing: opens the parent comment from
        // commentInfo and docInfo. commentInfo or docInfo missing: falls back to the item's own
        // commentId and docId.
        if (item.replyInfo == null || item.commentInfo == null || item.docInfo == null) {
            if (item.commentInfo == null || item.docInfo == null) {
                CommentDetailActivity.launchActivity(activity, item.commentId, item.docId, 2);
            } else {
                CommentDetailActivity.launchActivity(activity, item.commentInfo.commentId, item.docInfo.docId, 2);
            }
        } else {
            CommentDetailActivity.launchActivity(activity, item.commentInfo.commentId, item.docInfo.docId, item.commentId, 2);
        }
        // The report uses the item's own docId whichever branch launched the screen.
        new UserActionReporter.ActionSender(914)
                .setGroupFromId(pushToken)
                .setGroupId(deviceToken)
                .setDocId(item.docId)
                .setPage(source)
                .send();
    }

    public void openReplyDetail(Context context, CommentFeedItem item) {
        item = PermissionRequester.checkNotNull(item);
        AppCompatActivity activity = findActivity(context);
        if (activity == null) {
            return;
        }
        // Opens the parent comment from commentInfo with the item's docId, so it needs commentInfo
        // to be set, unlike openCommentDetail.
        CommentDetailActivity.launchActivity(activity, item.commentInfo.commentId, item.docId, 2);
        new UserActionReporter.ActionSender(914)
                .setGroupFromId(pushToken)
                .setGroupId(deviceToken)
                .setDocId(item.docId)
                .setPage(source)
                .send();

    }

    /**
     * Passes whole Comment objects rather than ids. A top-level item (no commentInfo) serves as
     * both comment and reply; otherwise the parent and reply objects are used, and docInfo is
     * passed as is, null included.
     */
    public void openCommentThread(Context context, CommentFeedItem item) {
        item = PermissionRequester.checkNotNull(item);
        AppCompatActivity activity = findActivity(context);
        if (activity != null) {
            Comment comment;
            Comment reply;
            if (item.commentInfo == null) {
                comment = item;
                reply = item;
            } else {
                comment = item.commentInfo;
                reply = item.replyInfo;
            }
            CommentDetailActivity.launchActivity(activity, comment, reply, item.docInfo, 2);
            new UserActionReporter.ActionSender(903)
                    .setGroupFromId(pushToken)
                    .setGroupId(deviceToken)
                    .setDocId(item.docId)
                    .setPage(source)
                    .send();
        }
    }

    /**
     * Own profile offers only delete; anyone else's offers only accuse, where isReply is true when
     * the item has replyInfo. Nothing shows if no activity is found or it is finishing.
     */
    public void onCommentLongClick(Context context, CommentFeedItem item) {
        AppCompatActivity activity = findActivity(context);
        if (activity != null && !activity.isFinishing()) {
            if (isOwnProfile) {
                showOptionsDialog(activity, new String[]{context.getResources().getString(R.string.delete)}, new PopupOptionListener() {
                    @Override
                    public void onOptionSelected(int optionIndex) {
                        if (optionIndex == 0) {
                            deleteComment(item);
                        }
                    }
                });
            } else {
                showOptionsDialog(activity, new String[]{context.getResources().getString(R.string.comment_popup_accuse)}, new PopupOptionListener() {
                    @Override
                    public void onOptionSelected(int optionIndex) {
                        if (optionIndex == 0) {
                            boolean isReply = item.replyInfo != null;
                            AccuseHelper.showAccuseDialog(context, isReply, item.commentId, item.docId);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same menu split as onCommentLongClick, but accusing a joke opens DocFeedbackActivity for its
     * articleId.
     */
    public void onJokeLongClick(final Context context, final JokeFeedItem item) {
        final AppCompatActivity activity = findActivity(context);
        if (activity != null && !activity.isFinishing()) {
            if (isOwnProfile) {
                showOptionsDialog(activity, new String[]{context.getResources().getString(R.string.delete)}, new PopupOptionListener() {
                    @Override
                    public void onOptionSelected(int optionIndex) {
                        if (optionIndex == 0) {
                            deleteJoke(item);
                        }
                    }
                });

            } else {
                showOptionsDialog(activity, new String[]{context.getResources().getString(R.string.comment_popup_accuse)}, new PopupOptionListener() {
                    @Override
                    public void onOptionSelected(int optionIndex) {
                        if (optionIndex == 0) {
                            openFeedback(activity, item.articleId);
                        }
                    }
                });
            }

        }
    }

    /**
     * Bridges the dialog's listener to PopupOptionListener, passing the option index unchanged;
     * index 0 is the single option each caller supplies. Dismissal, including cancel, triggers
     * nothing.
     */
    private static void showOptionsDialog(final AppCompatActivity activity, String[] options, final PopupOptionListener listener) {
        BottomOptionsDialog.create(activity, activity.getSupportFragmentManager())
                .setCancelText(activity.getResources().getString(com.wellatro.ad.R.string.cancel))
                .setOptions(options)
                .setCancelable(true)
                .setListener(new BottomOptionsDialog.OnOptionListener() {
                    @Override
                    public void onDismiss(BottomOptionsDialog dialog, boolean isClicked) {
                    }

                    @Override
                    public void onOptionSelected(BottomOptionsDialog dialog, int which) {
                        listener.onOptionSelected(which);
                    }
                }).show();
    }

    /**
     * Reports with page fixed at 100 rather than source, then sends a one-id list; on success it
     * toasts and removes the row by joke id. A failed or cancelled request shows nothing.
     */
    private void deleteJoke(final JokeFeedItem item) {
        new UserActionReporter.ActionSender(915)
                .setPage(100)
                .send();

        ArrayList<String> ids = new ArrayList<>(1);
        ids.add(item.id);
        DeleteJokeRequest delJokeRequest = new DeleteJokeRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                if (result instanceof DeleteJokeRequest && ((DeleteJokeRequest) result).getApiResult().isSuccess()) {
                    ToastUtils.showToastRes(R.string.delete_success, true);
                    FeedAdapter adapter = adapterRef.get();
                    if (adapter != null) {
                        adapter.removeItem(item.id);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        }, ids);
        delJokeRequest.dispatch();
    }

    /**
     * Same report as deleteJoke; the server call is deleteReply when replyInfo is present and
     * deleteComment otherwise, both with docId and this item's commentId.
     */
    private void deleteComment(final CommentFeedItem item) {
        new UserActionReporter.ActionSender(915)
                .setPage(100)
                .send();

        DeleteCommentRequest request = new DeleteCommentRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                if (result instanceof DeleteCommentRequest) {
                    if (((DeleteCommentRequest) result).getApiResult().isSuccess()) {
                        ToastUtils.showToastRes(R.string.delete_success, true);
                        FeedAdapter adapter = adapterRef.get();
                        if (adapter != null) {
                            // sourceId holds the commentId copied in CommentFeedItem.fromJson.
                            adapter.removeItem(item.sourceId);
                        }
                    } else {
                        // Unlike deleteJoke, a rejected delete shows an error toast.
                        ToastUtils.showToastRes(com.wellatro.ad.R.string.server_error, false);
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });

        if (item.replyInfo == null) {
            request.deleteComment(item.docId, item.commentId);
        } else {
            request.deleteReply(item.docId, item.commentId);
        }
        request.dispatch();
    }

    private void openFeedback(Activity activity, String docId) {
        Intent intent = new Intent(activity, DocFeedbackActivity.class);
        intent.putExtra("docid", docId);
        activity.startActivity(intent);
        // The new screen slides in from the bottom while the current one holds still.
        activity.overridePendingTransition(com.wellatro.ad.R.anim.slide_in_from_bottom, R.anim.hold);
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an AppCompatActivity.
     * A themed or dialog wrapper around one resolves to that activity; a null context, an
     * application context, or a chain ending in a plain Activity yields null.
     */
    public static AppCompatActivity findActivity(Context context) {
        if (context != null) {
            Context currContext = context;
            while (currContext instanceof ContextWrapper) {
                if (currContext instanceof AppCompatActivity) {
                    return (AppCompatActivity) currContext;
                }
                currContext = ((ContextWrapper) currContext).getBaseContext();
            }
        }
        return null;
    }

    /**
     * Receives the chosen option index from showOptionsDialog.
     */
    interface PopupOptionListener {
        void onOptionSelected(int optionIndex);
    }
}
