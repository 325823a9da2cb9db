/*
 * Base activity for screens that show a document's comments. It handles like taps, replies, new
 * comments with a saved draft per target, the share and "more" popups behind a dimming mask, and
 * sharing a liked comment to Weibo. List rows get the reply and like listeners, which read the
 * DocCommentViewHolder stored in the tapped view's tag. Replies go through onWriteComment to
 * launchAddCommentUi, which opens AddCommentDialogBuilder. A posted comment comes back through the
 * dialog callback or onActivityResult, is threaded under its root comment, added to the
 * CommentListView from setCommentListView, and announced on EventBus. Subclasses must set mCard,
 * mDocId and the list view before these paths run, because several steps dereference them.
 */
package com.wellatro.news.ui.comment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.settings.BindSocialActivity;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.LikeCommentRequest;
import unnamed.Comment;
import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.NewsItem;
import unnamed.ArticleItem2;
import unnamed.DocStore;
import unnamed.CommentReplyAddedEvent;
import unnamed.NamedPriorityEvent;
import unnamed.IndexedEvent;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.BgMaskController;
import unnamed.DocCommentViewHolder;
import unnamed.AddCommentDialogBuilder;
import unnamed.FontSettingDialog;
import unnamed.TencentWeiboHelper;
import unnamed.AudioItem2;
import unnamed.JokeItem;
import unnamed.AudioLoginEvent;
import unnamed.ShareChannel;
import unnamed.ShareContentUtil;
import unnamed.ItemWrapperFactory;
import unnamed.ShareContent;
import unnamed.ImageShareContent;
import unnamed.SaveSharePopup;
import unnamed.SharePopup;
import unnamed.DeviceUtils;
import unnamed.ViewAnimHelper;
import unnamed.ToastUtils;
import unnamed.FtueManager;
import unnamed.LogUtils;
import unnamed.PrefsStore;

public abstract class HipuBasedCommentActivity extends HipuBaseAppCompatActivity implements BgMaskController {
    /**
     * Request codes that callers and subclasses can use. onActivityResult branches on
     * REQUEST_CODE_LOGIN, REQUEST_THUMB_UP_COMMENT_SHARE and REQUEST_CODE_COMMENT, and the dialog
     * callback also checks REQUEST_CODE_COMMENT.
     */
    public static final int REQUEST_SHARE = 109;
    public static final int REQUEST_CODE_COMMENT = 111;
    public static final int REQUEST_CODE_LOGIN = 113;
    public static final int REQUEST_CODE_COMMENT_ACTIVITY = 1010;
    public static final int REQUEST_THUMB_UP_COMMENT_SHARE = 1001;
    private static final String TAG = HipuBasedCommentActivity.class.getSimpleName();
    /**
     * Card of the current document. The like listener, launchAddCommentUi and onMoreClicked-based
     * flows read it, and the like listener and launchAddCommentUi return early while it is null.
     */
    public NewsItem mCard;
    public int mTitle_sn;
    public String mDocId;
    public View maskView;
    protected String mSourceId = null;
    /**
     * When set, commentAddedListener is notified of an added reply even if the reply list check
     * alone would not call it.
     */
    protected boolean forceCallback = false;
    protected boolean mPendingShare = false;
    protected boolean shareWithSid = false;
    protected int mCommentSource = 0;
    /**
     * Comment being replied to, set before the editor opens and read when the posted result
     * arrives. Null means the next comment is top-level.
     */
    protected Comment replyComment;
    protected String replyHint;
    /**
     * Unsent comment text keyed by draft key: the reply's draftKey or commentId, or mDocId for the
     * input box.
     */
    protected Map<String, String> commentDrafts = new HashMap<>();
    /**
     * Most recently liked comment. shareThumbUpToWeibo needs it, and it is used again to resend
     * the like after the user rebinds an account.
     */
    protected Comment lastThumbUpComment;
    protected SharePopup sharePopup;
    protected FontSettingDialog morePopup;
    protected CommentAddedListener commentAddedListener;
    /**
     * Row reply button: builds the "Re: nickname" hint from the tapped comment and opens the
     * editor in reply mode.
     */
    protected View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every enter call is paired with onClickEventExit on each return path, so new early
            // returns must call exit as well.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // 触发回复，弹出inputbox输入框；
            DocCommentViewHolder holder = (DocCommentViewHolder) v.getTag();
            Comment comment = holder.comment;
            replyHint = HipuBasedCommentActivity.this.getString(R.string.comment_re, comment.nickname);
            replyComment = comment;
            onWriteComment(v, replyComment, replyHint, null);
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    protected View.OnClickListener thumbUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The tag is checked before the cast, so a view without a DocCommentViewHolder tag is
            // ignored instead of throwing.
            Object holderObj = v.getTag();

            if (!(holderObj instanceof DocCommentViewHolder)) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            if (mCard == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            ViewAnimHelper.pulse(v);
            DocCommentViewHolder holder = (DocCommentViewHolder) holderObj;
            Comment comment = holder.comment;
            // A like already recorded in DocStore for this doc and comment ends the tap, so a
            // comment is counted once per device.
            if (DocStore.isCommentUp(mCard.docId, comment.commentId)) {
                NBSEventTraceEngine.onClickEventExit();
                return; //already up
            }

            // The like is stored locally and the button disabled before the request is sent, so a
            // quick second tap cannot double-count while the network call runs.
            DocStore.saveCommentUp(mCard.docId, comment.commentId);
            ((ImageView) v).setImageResource(R.drawable.comment_up_h);
            v.setEnabled(false);

            LikeCommentRequest likeCommentRequest = new LikeCommentRequest(null);
            // The count is raised optimistically on the model and shown at once; for example, 4
            // likes become "5" without waiting for the server.
            comment.likeCount++;
            holder.likeCountView.setVisibility(View.VISIBLE);
            holder.likeCountView.setTextColor(getResources().getColor(R.color.thumb_text_color));
            holder.likeCountView.setText(String.valueOf(comment.likeCount));
            // Nested replies send their root's id with their own, while a top-level comment sends
            // null as the root id.
            likeCommentRequest.setComment(comment.commentId, comment.root == null ? null : comment.root.commentId);
            likeCommentRequest.dispatch();
            // Posts the new like state and count so other views showing the same comment can
            // update.
            EventBus.getDefault().post(new NamedPriorityEvent(comment.commentId, true, comment.likeCount));

            ReportTracker.reportEvent(getBaseContext(), "likeComment", mActionSrc);
            UserActionReporter.reportCardAction(902,
                    getPageEnumid(), mCard, null, null, 0, null, 0);

            lastThumbUpComment = comment;
            // The share tip shows when the preference was never stored, or when neither the
            // Tencent token nor Weibo authorization is valid, and the FTUE manager also allows it.
            // Recording the time afterwards lets the manager throttle how often the tip reappears.
            if ((!PrefsStore.hasKey("thumb_up_comment_share") || (!TencentWeiboHelper.isTokenValid() && !DeviceUtils.isWeiboAuthorized())) &&
                    FtueManager.getInstance().shouldShowTip("thumb_up_comments_share")) {
                showThumbUpShareDialog();
                FtueManager.getInstance().updateLastOptTime("thumb_up_comments_share");
            }

            // Once the user has opted in through the tip dialog, every later like is shared
            // automatically.
            if (PrefsStore.getBoolean("thumb_up_comment_share", false)) {
                shareThumbUpToWeibo();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    protected PopupWindowShowListener popupShowListener = null;
    protected boolean popupWindowShow = false;
    public String mActionSrc;
    public String actionSource;
    private View bgMaskView;
    private CommentListView commentListView;

    /**
     * Both action-source fields receive the same value. They are passed on to reporting and to the
     * share and comment popups.
     */
    public HipuBasedCommentActivity(String actionSrc) {
        this.mActionSrc = actionSrc;
        actionSource = actionSrc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * After this call, onShareClicked appends the session id to a news card's url.
     */
    public void setShareWithSid() {
        this.shareWithSid = true;
    }

    @Override
    public void showBgMask() {
        // Any earlier mask is removed first, so only one overlay sits on the decor view. Because
        // removeBgMask also clears the popup flag, callers set it to true again after showing.
        removeBgMask();
        bgMaskView = new View(this);
        bgMaskView.setBackgroundColor(getResources().getColor(R.color.share_background));
        ((ViewGroup) getWindow().getDecorView()).addView(bgMaskView);
    }

    @Override
    public void removeBgMask() {
        if (bgMaskView != null) {
            ((ViewGroup) getWindow().getDecorView()).removeView(bgMaskView);
            bgMaskView = null;
        }
        // The flag is cleared even when no mask was present, so every popup dismissal leaves the
        // state "not shown".
        setPopupWindowShow(false);
    }

    /**
     * A NewsItem gets a full SharePopup, and other content only an image save/share popup when it
     * wraps to ImageShareContent. Finishing activities and null cards are ignored.
     */
    public void onShareClicked(View item, Object cardObj) {
        if (isFinishing() || cardObj == null)
            return;

        ShareContent shareContent = ItemWrapperFactory.wrap(cardObj);
        if (cardObj instanceof NewsItem) {
            NewsItem newsItem = (NewsItem) cardObj;
            // Limited content whose status is -1 cannot be shared; a failure toast is shown
            // instead of the popup.
            if (newsItem.isLimitedContent() && newsItem.status == -1) {
                ToastUtils.showToast(getString(R.string.share_fail), true);
                return;
            }

            if (shareWithSid) {
                String sid = GlobalDataCache.getInstance().getCookie();
                // Only the value after the cookie name is kept: "JSESSIONID=abc" becomes "abc", so
                // an url ending in /a becomes /a?sid=abc. The card's url field is changed in
                // place.
                if (sid != null && sid.startsWith("JSESSIONID=")) {
                    sid = sid.substring("JSESSIONID=".length());
                }
                ((NewsItem) cardObj).url += "?sid=" + sid;
            }

            // A share callback may ride on the clicked view's tag and is forwarded to the popup.
            SharePopup.ShareCallback shareCallback = item != null ? (SharePopup.ShareCallback) item.getTag() : null;
            sharePopup = new SharePopup(this, shareContent, 116,
                    new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            removeBgMask();
                        }
                    }, shareCallback, true, newsItem.shareFlag != 0, mCommentSource, mActionSrc, null);
        } else if (shareContent != null) {
            if (shareContent instanceof ImageShareContent) {
                sharePopup = new SaveSharePopup(this, shareContent, 116,
                        new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                removeBgMask();
                            }
                        }, null, true, false, mCommentSource, "select_text", null);
            }
        }

        showBgMask();
        // These comment sources mark the share content as coming from a comment page before the
        // popup shows.
        if (mCommentSource == 11
                || mCommentSource == 17
                || mCommentSource == 16
                || mCommentSource == 30)
            shareContent.setFromCommentPage(true);
        sharePopup.show();
        new UserActionReporter.ActionSender(801
        ).setPage(34
        ).setActionId("share"
        ).send();
        setPopupWindowShow(true);
    }

    /**
     * Shows the FontSettingDialog for the current card behind the mask. The dialog's dismissal
     * removes the mask, which also resets the popup flag.
     */
    public void onMoreClicked(View item) {
        showBgMask();
        morePopup = new FontSettingDialog(this, mCard, mSourceId, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                removeBgMask();
            }
        });
        morePopup.show();
        new UserActionReporter.ActionSender(801
        ).setPage(34
        ).setActionId("more"
        ).send();
        setPopupWindowShow(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                // After a successful login on an audio card, an AudioLoginEvent is posted so audio
                // views can react to the new session.
                if ((mCard != null) && (mCard instanceof AudioItem2)) {
                    EventBus.getDefault().post(new AudioLoginEvent());
                }
            }
        } else if (REQUEST_THUMB_UP_COMMENT_SHARE == requestCode) {
            // The bind-account screen reports through the accountChanged extra. If the account
            // changed, the last like is sent again under the new account without raising the count
            // a second time.
            boolean accountChanged = data != null ? data.getBooleanExtra("accountChanged", false) : false;
            if (accountChanged && lastThumbUpComment != null) {
                LikeCommentRequest likeCommentRequest = new LikeCommentRequest(null);
                likeCommentRequest.setComment(lastThumbUpComment.commentId, lastThumbUpComment.root == null ? null : lastThumbUpComment.root.commentId);
                addTaskToList(likeCommentRequest);
                likeCommentRequest.dispatch();
                EventBus.getDefault().post(new NamedPriorityEvent(lastThumbUpComment.commentId, true, lastThumbUpComment.likeCount));
            }

            // The preference is checked again after binding, so an opt-in made in the dialog
            // shares right away.
            if (PrefsStore.getBoolean("thumb_up_comment_share", false)) {
                shareThumbUpToWeibo();
            }
        } else if (REQUEST_CODE_COMMENT == requestCode) {
            removeBgMask();
            if (data != null) {
                Comment comment = (Comment) data.getSerializableExtra("comment");
                ArrayList<Comment> replyCommments = null;

                if (comment != null) {
                    comment.justPosted = true;
                    // 评论列表中的回复评论只能回复上级；回复嵌套评论，将其嵌套到所在级评论的回复中
                    if (replyComment != null) {
                        // Replies are threaded one level deep. Replying to top-level A makes A the
                        // root; replying to B, whose root is A, also files the reply under A.
                        // replyCount is raised on the direct parent only.
                        comment.parent = replyComment;
                        replyComment.replyCount++;
                        if (replyComment.root == null) {
                            comment.root = replyComment;
                        } else {
                            comment.root = replyComment.root;
                        }
                        if (comment.root.replies == null)
                            comment.root.replies = new ArrayList<Comment>();
                        replyCommments = comment.root.replies;
                        replyCommments.add(comment);
                        // Once a root has more than three replies, the detail screen opens for
                        // that root, with a mode value that depends on which activity is hosting.
                        if (replyCommments != null && replyCommments.size() > 3) {
                            if (this instanceof CommentDetailActivity) {
                                CommentDetailActivity.launchActivity(this, comment.root, mCard, 3);
                            } else if (this instanceof NewsActivity) {
                                CommentDetailActivity.launchActivity(this, comment.root, mCard, 1);
                            } else if (this instanceof CommentActivity) {
                                CommentDetailActivity.launchActivity(this, comment.root, mCard, 4);
                            }
                        }
                        // Tells other views the parent's new reply count and the new reply.
                        EventBus.getDefault().post(new CommentReplyAddedEvent(
                                replyComment.commentId,
                                replyComment.replyCount,
                                comment));
                    } else {
                        commentListView.addComment(comment);
                    }
                    commentListView.refreshCommentList();
                }

                // 确保回复状态在请求回复后被清空
                replyComment = null;

                EventBus.getDefault().post(new IndexedEvent(mDocId, mCard.commentCount));
            }
        } else if (resultCode == RESULT_OK && requestCode == 202) {
            // A successful result for request 202 closes the "more" dialog.
            if (morePopup != null) {
                morePopup.onCancel();
            }
        }
    }

    /**
     * An empty documentId is ignored. Empty text deletes the stored draft, so a cleared editor
     * does not bring old text back.
     */
    public void saveComment(String documentId, String commentText) {
        if (commentDrafts == null)
            commentDrafts = new HashMap<>();
        if (TextUtils.isEmpty(documentId))
            return;
        if (!TextUtils.isEmpty(commentText))
            commentDrafts.put(documentId, commentText);
        else if (commentDrafts.containsKey(documentId))
            commentDrafts.remove(documentId);
    }

    /**
     * Stores the reply target and hint for the result handlers, then picks the draft key. A reply
     * prefers its draftKey, then its commentId. A top-level comment uses mDocId only when the
     * source is "inputbox", otherwise the key stays empty.
     */
    public void onWriteComment(View view, Comment replyComment, String hint, String source) {
        GlobalDataCache.getInstance().getAccount();
        this.replyComment = replyComment;
        this.replyHint = hint;
        String documentId = "";
        if (commentDrafts == null)
            commentDrafts = new HashMap<String, String>();

        if (replyComment != null) {
            if (!TextUtils.isEmpty(replyComment.draftKey))
                documentId = replyComment.draftKey;
            else if (!TextUtils.isEmpty(replyComment.commentId))
                documentId = replyComment.commentId;
        } else {
            if ("inputbox".equals(source))
                documentId = mDocId;
        }

        launchAddCommentUi(documentId, source);
    }

    /**
     * Entry point for the input box. It refuses articles with comments disabled and paid audio
     * that is not unlocked, reports the tap, then opens the editor in top-level mode.
     */
    public void onWriteComment(View v) {
        if (mCard instanceof ArticleItem2 && ((ArticleItem2) mCard).commentDisabled) {
            ToastUtils.showToastRes(R.string.comment_is_not_allow, false);
            return;
        }
        if (isCommentLocked()) {
            ToastUtils.showToastRes(R.string.paid_fm_comment_hint, false);
            return;
        }
        UserActionReporter.reportCardAction(912, getPageEnumid(), mCard, "inputbox", null, 0, null, 0);
        onWriteComment(v, null, "", "inputbox");
    }

    /**
     * Shows the add-comment dialog prefilled with any draft for documentId. The logged flag passed
     * to the dialog is true only when the account's loginType is 0. The card is also stored on the
     * application as tmpDocCard for the dialog side.
     */
    public void launchAddCommentUi(String documentId, final String source) {
        if (mCard == null) {
            return;
        }
        UserInfo user = GlobalDataCache.getInstance().getAccount();
        HipuApplication.getInstance().tmpDocCard = mCard;
        String existCommentText = "";
        if (commentDrafts.containsKey(documentId)) {
            existCommentText = commentDrafts.get(documentId);
        }

        boolean logged = user.loginType == 0;
        AddCommentDialogBuilder commentDialog = new AddCommentDialogBuilder(this, mCard.docId, existCommentText,
                replyHint, replyComment, mActionSrc, documentId, source, logged);

        // The dismiss listener clears the popup flag, however the dialog closes.
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setPopupWindowShow(false);
            }
        });
        commentDialog.show();
        setPopupWindowShow(true);

        // Handles the posted comment the same way onActivityResult does, except that long reply
        // lists notify commentAddedListener instead of opening the detail screen.
        commentDialog.setResultCallback(new AddCommentDialogBuilder.ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (REQUEST_CODE_COMMENT == requestCode) {
                    removeBgMask();

                    if (data != null) {
                        Comment comment = (Comment) data.getSerializableExtra("comment");
                        ArrayList<Comment> replyCommments = null;

                        if (comment != null) {
                            comment.justPosted = true;
                            if (replyComment != null) {
                                comment.parent = replyComment;
                                replyComment.replyCount++;
                                if (replyComment.root == null) {
                                    comment.root = replyComment;
                                } else {
                                    comment.root = replyComment.root;
                                }
                                if (comment.root.replies == null)
                                    comment.root.replies = new ArrayList<Comment>();
                                replyCommments = comment.root.replies;
                                replyCommments.add(comment);
                                if (replyCommments != null || forceCallback) {
                                    if (commentAddedListener != null) {
                                        commentAddedListener.onCommentAdded(comment);
                                    }
                                }
                                EventBus.getDefault().post(new CommentReplyAddedEvent(
                                        replyComment.commentId,
                                        replyComment.replyCount,
                                        comment));
                            } else if (commentListView != null) {
                                commentListView.addComment(comment);
                            }

                            // The list is refreshed only for these sources; other sources rely on
                            // the events posted below.
                            if ("inputbox".equalsIgnoreCase(source)
                                    || "commentIcon".equalsIgnoreCase(source)
                                    || "dialog".equalsIgnoreCase(source)
                                    || "popup_replyComment".equalsIgnoreCase(source)) {
                                commentListView.refreshCommentList();
                            }
                        }

                        data.getStringExtra("web_requestId");
                        if (mCard != null) {
                            // A negative count gets two added and any other gets one; for example,
                            // -1 becomes 1 and 5 becomes 6.
                            if (mCard.commentCount < 0) {
                                mCard.commentCount += 2;
                            } else {
                                mCard.commentCount += 1;
                            }
                        }

                        // Subclass hook, called with the dialog's result data after the count
                        // changes and before the count event is posted.
                        onCommentResult(data);

                        EventBus.getDefault().post(new IndexedEvent(mDocId, mCard.commentCount));
                    }
                }
            }
        });
    }

    public boolean isPopupWindowShow() {
        return popupWindowShow;
    }

    /**
     * The listener hears every call, including ones that leave the value unchanged.
     */
    public void setPopupWindowShow(boolean popupWindowShow) {
        this.popupWindowShow = popupWindowShow;
        if (popupShowListener != null)
            popupShowListener.onPopupVisibilityChanged(popupWindowShow);
    }

    public void setOnPopupWindowShowListener(PopupWindowShowListener popupShowListener) {
        this.popupShowListener = popupShowListener;
    }

    /**
     * Empty by default; subclasses override it to read extra result data.
     */
    protected void onCommentResult(Intent data) {
    }

    protected void showThumbUpShareDialog() {
        ReportTracker.onEvent(this, "thumb_up_comment_share_dialog_popup");
        new UserActionReporter.ActionSender(
                3077
        ).send();

        // Left button only closes the dialog. Right stores the opt-in, then either opens
        // BindSocialActivity when neither Weibo credential is valid, or shares at once.
        SimpleDialog dialog = new SimpleDialog.SimpleDialogBuilder()
                .setMessage(getString(R.string.tip_favorite_share))
                .setLeftText(getString(R.string.tip_favorite_share_cancel))
                .setRightText(getString(R.string.tip_favorite_share_confirm))
                .setListener(new SimpleDialog.SimpleDialogListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        PrefsStore.putBoolean("thumb_up_comment_share", true);
                        if (!TencentWeiboHelper.isTokenValid() && !DeviceUtils.isWeiboAuthorized()) {
                            Intent intent = new Intent(HipuBasedCommentActivity.this, BindSocialActivity.class);
                            startActivityForResult(intent, REQUEST_THUMB_UP_COMMENT_SHARE);
                        } else {
                            shareThumbUpToWeibo();
                        }
                        ReportTracker.onEvent(dialog.getContext(), "thumb_up_comment_share_agree");
                        dialog.dismiss();
                    }
                }).build(this);
        dialog.show();
    }

    /**
     * Does nothing until a comment has been liked. It sends the liked card's title and link with
     * an image, and records the share only when shareToWeibo reports it was sent.
     */
    protected void shareThumbUpToWeibo() {
        if (lastThumbUpComment != null) {
            String imageUrl = resolveShareUrl(mCard);
            DeviceUtils.WeiboSendCallback weiboSendCallback = new DeviceUtils.WeiboSendCallback() {
                @Override
                public void onShareResult(int errCode) {
                    if (0 == errCode) {
                        ToastUtils.showToast(getString(R.string.share_success), true);
                    } else {
                        LogUtils.e2("thumbup", "share doc to weibo failed");
                    }
                }
            };

            if (DeviceUtils.shareToWeibo(buildThumbUpShareMessage(0), imageUrl, weiboSendCallback)) {
                ReportTracker.thumbUpCommentShare(this, ShareChannel.WEIBO.id);
            }
            HttpCallback httpCallback = new HttpCallback() {
                @Override
                public void onResult(Object data) {
                    ModelResult result = (ModelResult) data;
                    if (!result.isExpires()) {
                        if (result.isSuccess()) {
                            ToastUtils.showToast(getString(R.string.share_success), true);
                        } else {
                            LogUtils.e2("thumbup", "share doc to tencent weibo failed");
                        }
                    }
                }
            };
        }
    }

    /**
     * Target 0 adds the Weibo platform parameter and any other value adds the Tencent one. The
     * text comes from the share_thumb_up_message format with the card title and link.
     */
    private String buildThumbUpShareMessage(int target) {
        String url = ShareContentUtil.getArticleShareUrl(mCard.docId, mCard.shareType);
        if (target == 0) {
            url = url + "?" + ShareContentUtil.getPlatformParam(ShareContentUtil.SharePlatform.WEIBO);
        } else {
            url = url + "?" + ShareContentUtil.getPlatformParam(ShareContentUtil.SharePlatform.TENCENT);
        }
        return this.getString(R.string.share_thumb_up_message, mCard.title, url);
    }

    /**
     * Tries Weibo and Tencent Weibo independently; each channel that accepts the post is reported
     * with its own channel code and the given location.
     */
    protected void shareThumbUpToSocial(int location) {
        String imageUrl = resolveShareUrl(mCard);
        //target = 0 weibo 2 tencent
        if (DeviceUtils.shareToWeibo(buildThumbUpShareText(0), imageUrl, null)) {
            UserActionReporter.reportShareAction(20, 4,
                    getPageEnumid(), location);
            ReportTracker.reportEventPair(this, "share", "destination", "weibo");
        }
        if (TencentWeiboHelper.shareWeibo(buildThumbUpShareText(2), imageUrl, null)) {
            UserActionReporter.reportShareAction(20, 6,
                    getPageEnumid(), location);
            ReportTracker.reportEventPair(this, "share", "destination", "tencent");
        }
    }

    /**
     * Builds the same text as buildThumbUpShareMessage: 0 selects Weibo and every other target
     * selects Tencent.
     */
    private String buildThumbUpShareText(int target) {
        String url = ShareContentUtil.getArticleShareUrl(mCard.docId, mCard.shareType);
        if (target == 0) {
            url = url + "?" + ShareContentUtil.getPlatformParam(ShareContentUtil.SharePlatform.WEIBO);
        } else {
            url = url + "?" + ShareContentUtil.getPlatformParam(ShareContentUtil.SharePlatform.TENCENT);
        }
        return this.getString(R.string.share_thumb_up_message, mCard.title, url);
    }

    /**
     * Joke cards share a snapshot image made from their docId; all other cards share their own
     * image url, run through getShareImageUrl.
     */
    private String resolveShareUrl(NewsItem card) {
        if (card instanceof JokeItem) {
            return ShareContentUtil.getWeiboSnapUrl(card.docId);
        }
        return ShareContentUtil.getShareImageUrl(card.imageUrl);
    }

    public View.OnClickListener getThumbUpClickListener() {
        return thumbUpClickListener;
    }

    public View.OnClickListener getReplyClickListener() {
        return replyClickListener;
    }

    public void setCommentListView(CommentListView commentListView) {
        this.commentListView = commentListView;
    }

    /**
     * Audio comments are locked only when the related entry with the current mDocId is neither
     * free nor purchased. No matching entry, or a non-audio card, means unlocked.
     */
    private boolean isCommentLocked() {
        if (mCard instanceof AudioItem2) {
            AudioItem2 card = (AudioItem2) mCard;
            for (AudioItem2.AudioEntry entry : card.relatedAudios) {
                if (TextUtils.equals(entry.docId, mDocId)) {
                    return !entry.free && !entry.purchased;
                }
            }
        }

        return false;
    }

    /**
     * Implemented by the screen's comment list. addComment inserts a top-level comment and
     * refreshCommentList redraws after any change.
     */
    public interface CommentListView {
        void refreshCommentList();

        void addComment(Comment comment);
    }

    /**
     * Called from the comment dialog path when a reply is added, so the host can update nested
     * reply views.
     */
    public interface CommentAddedListener {
        void onCommentAdded(Comment comment);
    }

    /**
     * Receives every popup flag change made through setPopupWindowShow.
     */
    public interface PopupWindowShowListener {
        void onPopupVisibilityChanged(boolean show);
    }

}
