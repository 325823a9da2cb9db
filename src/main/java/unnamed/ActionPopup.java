/*
 * Shows a small popup menu over a comment and carries out the chosen action: reply, share, copy to
 * clipboard, delete, or report through the accuse dialog. showPopup must run before any click,
 * because it stores the comment that onClick and the delete callback read and picks which buttons
 * are visible. Reply, share and copy notify the listener at once. Delete notifies it only when the
 * asynchronous request reports success. Accuse never notifies it. Every click path except an
 * offline delete ends by dismissing the popup.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.comment.CommentDetailActivity;
import com.wellatro.news.ui.comment.HipuBasedCommentActivity;

@NBSInstrumented
public class ActionPopup implements View.OnClickListener {
	private PopupWindow mPopWindow;
	private PopActionListener mActionListener;
	private View mPopView, mReplyBtn, mShareBtn, mCopyBtn, mDeleteBtn,
			mAccuseBtn, mShareDivider, mCopyDivider, mDeleteDivider,
			mAccuseDivider;
	private HipuBasedCommentActivity mActivity;
	/**
	 * Set by showPopup and null until the first show. onClick dereferences it on every button
	 * path.
	 */
	private Comment mCurrentComment;
	private String mDocId;

	/**
	 * Only DeleteCommentRequest results are handled. Because mCurrentComment is read when the
	 * response arrives, a showPopup call made before then changes which comment the listener
	 * receives. The success toast sits inside the listener check, so no toast shows when no
	 * listener is set.
	 */
	private RequestCallback mCallback = new RequestCallback() {
		@Override
		public void onResponse(RequestResult result) {
			if (result instanceof DeleteCommentRequest) {
				DeleteCommentRequest request = (DeleteCommentRequest) result;
				if (request.getResult().isSuccessful()) {
					if (mActionListener != null) {
						mActionListener.onActionPerformed(R.id.deleteBtn,
								mCurrentComment);
						ToastUtils.showToastRes(R.string.delete_comment_success, true);
					}
				} else {
					ToastUtils.showToastRes(com.wellatro.ad.R.string.server_error, false);
				}
			}
		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * The view is inflated once and reused for every show. The popup is not focusable, so the
	 * activity keeps key input. Outside touches plus a background drawable let a tap outside
	 * dismiss the window.
	 */
	public ActionPopup(HipuBasedCommentActivity activity, String docId) {
		mActivity = activity;
		mDocId = docId;
		mPopView = LayoutInflater.from(activity).inflate(
				R.layout.comment_popup_menu, null);
		mPopWindow = new PopupWindow(mPopView);
		mPopWindow.setFocusable(false);
		mPopWindow.setTouchable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setBackgroundDrawable(new ColorDrawable(activity
				.getResources().getColor(R.color.transparent)));
		mReplyBtn = mPopView.findViewById(R.id.replyBtn);
		mReplyBtn.setOnClickListener(this);
		mShareBtn = mPopView.findViewById(R.id.shareBtn);
		mShareBtn.setOnClickListener(this);
		mCopyBtn = mPopView.findViewById(R.id.copyBtn);
		mCopyBtn.setOnClickListener(this);
		mDeleteBtn = mPopView.findViewById(R.id.deleteBtn);
		mDeleteBtn.setOnClickListener(this);
		mAccuseBtn = mPopView.findViewById(R.id.accuse_Btn);
		mAccuseBtn.setOnClickListener(this);
		mShareDivider = mPopView.findViewById(R.id.shareDivider);
		mCopyDivider = mPopView.findViewById(R.id.copyDivider);
		mDeleteDivider = mPopView.findViewById(R.id.deleteDivider);
		mAccuseDivider = mPopView.findViewById(R.id.accuse_divider);
	}

	@Override
	public void onClick(View view) {
		// Each return path has to reach onClickEventExit, which is why the early offline return in
		// the delete branch calls it itself.
		NBSEventTraceEngine.onClickEventEnter(view, this);
		int id = view.getId();
		if (id == R.id.replyBtn) {
			ReportTracker
					.reportEvent(mActivity, "replyComment", "popup");
			UserActionReporter
					.reportDocActionDetail(903,
							mActivity.getPageEnumid(), null, "popup", null, 0,
							null, 0);
			String replyHint = mActivity.getString(R.string.comment_re,
					mCurrentComment.nickname);
			// Only the source tag passed on differs, chosen by whether the host activity is a
			// CommentDetailActivity.
			if (mActivity instanceof CommentDetailActivity) {
				mActivity.onWriteComment(view, mCurrentComment, replyHint,
						"detail_popup_replyComment");
			} else {
				mActivity.onWriteComment(view, mCurrentComment, replyHint,
						"popup_replyComment");
			}
			if (mActionListener != null) {
				mActionListener.onActionPerformed(id, mCurrentComment);
			}
		} else if (id == R.id.shareBtn) {
			ReportTracker
					.reportEvent(mActivity, "shareComment", "popup");
			UserActionReporter
					.reportDocActionDetail(906,
							mActivity.getPageEnumid(), null, "popup", null, 0,
							null, 0);
			mActivity.onShareClicked(view, mActivity.mCard);
			if (mActionListener != null) {
				mActionListener.onActionPerformed(id, mCurrentComment);
			}
		} else if (id == R.id.copyBtn) {
			// ClipData and the content ClipboardManager exist only from API 11 (HONEYCOMB), so
			// older devices fall back to the text ClipboardManager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager cmb = (ClipboardManager) mActivity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData mClipData = ClipData.newPlainText("comment",
						mCurrentComment.content);
				cmb.setPrimaryClip(mClipData);
			} else {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mActivity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(mCurrentComment.content);
			}

			Toast.makeText(mActivity, R.string.comment_copy_clipboard,
					Toast.LENGTH_SHORT).show();
			ReportTracker.reportEvent(
					mActivity,
					"copyComment", mActivity.mActionSrc);
			UserActionReporter
					.reportDocActionDetail(905,
							mActivity.getPageEnumid(), null,
							mActivity.mActionSrc, null, 0, null, 0);

			if (mActionListener != null) {
				mActionListener.onActionPerformed(id, mCurrentComment);
			}
		} else if (id == R.id.deleteBtn) {
			// When offline, a network error shows and the method returns early, leaving the popup
			// open.
			if (!NetworkUtils.isConnected()) {
				ToastUtils.showNetworkError();
				NBSEventTraceEngine.onClickEventExit();
				return;
			}

			DeleteCommentRequest request = new DeleteCommentRequest(mCallback);
			// A comment with no parent is deleted as a top-level comment. Otherwise it is deleted
			// as a reply under the same doc id.
			if (mCurrentComment.parent == null) {
				request.deleteComment(mDocId, mCurrentComment.commentId);
			} else {
				request.deleteReply(mDocId, mCurrentComment.commentId);
			}
			mActivity.addTaskToList(request);
			request.dispatch();
			ReportTracker.reportEvent(mActivity,
					"deleteComment", mActivity.mActionSrc);
			ContentValues cv = new ContentValues();
			cv.put("commentid", mCurrentComment.commentId);
			UserActionReporter.reportDocActionDetail(
					907,
					mActivity.getPageEnumid(), null, null, mDocId, 0, cv, 0);
		} else if (R.id.accuse_Btn == id) {
			// A comment with both replyId and replyTo non-empty is reported by its replyId. Any
			// other comment is reported by its commentId.
			boolean isCommentAccuse = false;

			if (!TextUtils.isEmpty(mCurrentComment.replyId)
					&& !TextUtils.isEmpty(mCurrentComment.replyTo)) {
				isCommentAccuse = true;
			}

			String accuseId = isCommentAccuse ? mCurrentComment.replyId
					: mCurrentComment.commentId;
			AccuseHelper.showAccuseDialog(mActivity, isCommentAccuse, accuseId,
					mDocId);
		}
		dismissPopup();
		NBSEventTraceEngine.onClickEventExit();
	}

	public void dismissPopup() {
		mPopWindow.dismiss();
	}

	/**
	 * This call does nothing if the host activity is finishing. Owned comments show delete and
	 * hide accuse, and other comments do the reverse. A guest then overrides this so only the
	 * delete button shows, whatever the owner. For non-guests, reply stays hidden while share and
	 * copy show.
	 */
	public void showPopup(View anchorView, int yOffset, Comment comment,
			boolean isGuest) {
		if (mActivity.isFinishing()) {
			return;
		}
		mCurrentComment = comment;
		if (comment.mine) {
			mDeleteBtn.setVisibility(View.VISIBLE);
			mDeleteDivider.setVisibility(View.VISIBLE);
			mAccuseBtn.setVisibility(View.GONE);
			mAccuseDivider.setVisibility(View.GONE);
		} else {
			mDeleteBtn.setVisibility(View.GONE);
			mDeleteDivider.setVisibility(View.GONE);
			mAccuseBtn.setVisibility(View.VISIBLE);
			mAccuseDivider.setVisibility(View.VISIBLE);
		}
		if (isGuest) {
			mReplyBtn.setVisibility(View.GONE);
			mShareBtn.setVisibility(View.GONE);
			mCopyBtn.setVisibility(View.GONE);
			mDeleteBtn.setVisibility(View.VISIBLE);
			mShareDivider.setVisibility(View.GONE);
			mCopyDivider.setVisibility(View.GONE);
			mDeleteDivider.setVisibility(View.GONE);
			mAccuseBtn.setVisibility(View.GONE);
			mAccuseDivider.setVisibility(View.GONE);
		} else {
			mReplyBtn.setVisibility(View.GONE);
			mShareBtn.setVisibility(View.VISIBLE);
			mCopyBtn.setVisibility(View.VISIBLE);
			mShareDivider.setVisibility(View.GONE);
			mCopyDivider.setVisibility(View.VISIBLE);
			mDeleteDivider.setVisibility(View.VISIBLE);
		}
		// The content view is measured so the window gets an explicit size. That size is needed
		// for the centering and lift offsets below.
		mPopView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		mPopWindow.setWidth(mPopView.getMeasuredWidth());
		mPopWindow.setHeight(mPopView.getMeasuredHeight());
		// This centers the popup horizontally on the anchor. For example, an anchor 720 wide and a
		// popup 400 wide give (720 - 400) / 2 = 160.
		int xOffset = (anchorView.getWidth() - mPopWindow.getWidth()) / 2;
		int marginY = (int) (ScreenUtil.getDensity() * 10);
		// showAsDropDown places the popup below the anchor, so the negative offset lifts it above.
		// For example, at density 2 marginY is 20, and with height 100 and yOffset 30 the offset
		// is -30 - 100 - 20 = -150.
		mPopWindow.showAsDropDown(anchorView, xOffset, -yOffset
				- mPopWindow.getHeight() - marginY);
	}

	public void setActionListener(PopActionListener actionListener) {
		mActionListener = actionListener;
	}

	/**
	 * actionId is the view id of the button that was pressed.
	 */
	public interface PopActionListener {
		public void onActionPerformed(int actionId, Comment comment);
	}
}
