/*
 * Shows the full comment list for a news item passed as serialized NewsData in the launching
 * intent, and finishes at once if that extra is absent. onCreate binds the views, shows the count
 * from news.commentCount and issues one comment request for up to 400 entries.
 * CommentsRequestCallback routes the replies back through the static relay methods into
 * handleCommentsLoaded and handleDeleteResult, which update the shared lists and commentAdapter.
 * Adding a comment goes first to CommentLoginActivity (request 113) when userId is 0, then to
 * AddCommentActivity (111), and the returned comment is prepended locally. In the day theme,
 * maskView covers the page while a child screen opens and is hidden again in onResume.
 */
package com.wellatro.design.ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.news.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.guide.CommentLoginActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.util.ArrayList;
import java.util.UUID;

import unnamed.SharePlatform;
import unnamed.SinaWeiboSharer;
import unnamed.ConfirmDialogBuilder;
import unnamed.SwipingListener;
import unnamed.PreferenceUtil;
import unnamed.ShareActionHelper;
import unnamed.DeleteCommentRequest;
import unnamed.CommentListRequest;
import unnamed.ShareRequest;
import unnamed.CommentItem;
import unnamed.GlobalDataCache;
import unnamed.NewsData;
import unnamed.Analytics;
import unnamed.BaseRequest;
import unnamed.RequestCallback;
import unnamed.CommentsRequestCallback;
import unnamed.CommentsListAdapter;
import unnamed.CommentsShareDialogListener;
import unnamed.OperationCallback;
import unnamed.TencentWeiboSharer;
import unnamed.CommentHelper;

public class NewsCommentsListActivity extends HipuBaseAppCompatActivity implements
		SwipingListener, OperationCallback {
	public ArrayList<CommentItem> comments = null;
	public ArrayList<CommentItem> hotComments = null;
	ListView listView = null;
	TextView titleView = null;
	public View loadingView = null;
	TextView emptyText = null;
	ImageView emptyImage = null;
	public View emptyTip = null;
	TextView commentCountView = null;
	public NewsData news = null;
	public String docId = null;
	/**
	 * Starts from news.commentCount and is replaced by a positive server total. It rises by one
	 * for each added comment and falls by one for each successful delete, never going below zero.
	 */
	public int commentCount = 0;
	public ArrayList<CommentItem> replyList = new ArrayList<CommentItem>();
	String newsTitle = null;
	CommentHelper commentHelper = null;
	boolean hasNoMore = false;
	View maskView = null;

	/**
	 * These static helpers let the separate callback and listener classes read and drive private
	 * members of the activity.
	 */
	public static String setShareUrl(NewsCommentsListActivity activity,
			String url) {
		activity.shareUrl = url;
		return url;
	}

	public static void handleDeleteResult(NewsCommentsListActivity activity,
			DeleteCommentRequest request) {
		activity.handleDeleteResult(request);
	}

	public static void handleCommentsLoaded(NewsCommentsListActivity activity,
			CommentListRequest request) {
		activity.handleCommentsLoaded(request);
	}

	public static void relayTaskResult(NewsCommentsListActivity activity,
			BaseRequest request) {
		activity.handleRequestResult(request);
	}

	private void handleDeleteResult(DeleteCommentRequest request) {
		if (request.getApiStatus().isSuccess() && request.getStatus().isSuccess()) {
			commentCount--;
			if (commentCount < 0) {
				commentCount = 0;
			}
			Toast.makeText(this, R.string.operation_succ, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(this, R.string.delete_comment_failed,
					Toast.LENGTH_SHORT).show();
		}
		// Whether or not the delete succeeded, the whole list is hidden and the empty tip shown
		// once fewer than 3 adapter rows remain.
		if (commentAdapter.getCount() < 3) {
			listView.setVisibility(View.GONE);
			emptyTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A status code of 0 counts as success. A reply with comments is appended to an existing list
	 * or adopted as the list, and hot comments are always replaced.
	 */
	private void handleCommentsLoaded(CommentListRequest request) {
		if (request.getStatus().getCode() == 0) {
			ArrayList list;
			list = request.getComments();
			if (comments != null) {
				if (list != null) {
					comments.addAll(list);
				}
			} else {
				comments = list;
			}
			hotComments = request.getHotComments();
			int n = request.getCommentCount();
			if (n > 0) {
				commentCount = n;
			}
			if (list == null || list.size() < 1) {
				hasNoMore = true;
			}
			// The list becomes visible here only if there is at least one hot or regular comment;
			// otherwise only the empty tip is shown.
			if ((hotComments != null && hotComments.size() > 0)
					|| (list != null && list.size() > 0)) {
				listView.setVisibility(View.VISIBLE);
				commentAdapter.notifyDataSetChanged();
			} else {
				emptyTip.setVisibility(View.VISIBLE);
			}
		} else {
			emptyText.setText(R.string.fetch_comments_failed);
			emptyTip.setVisibility(View.VISIBLE);
			// On failure, a positive known count is still shown in parentheses, for example
			// "(12)".
			if (commentCount > 0) {
				commentCountView.setText("(" + commentCount + ")");
			}
		}
	}

	/**
	 * isNightModeA through isNightModeG, seven accessors in all, each return nightTheme to the
	 * helper classes.
	 */
	public static boolean isNightModeA(NewsCommentsListActivity activity) {
		return activity.nightTheme;
	}

	private String buildShareText(int platform) {
		String tcode = "";
		if (platform == 0) {
			tcode = ShareActionHelper.buildShareLink(news.docId, "com.sina.weibo", "weibo");
		} else {
			tcode = ShareActionHelper.buildShareLink(news.docId, "com.tencent.weibo", "weibo");
		}
		return getString(R.string.share_thumb_up_message, new Object[] {
				this.news.title, tcode });
	}

	public static void relayTaskEvent(NewsCommentsListActivity activity,
			BaseRequest request) {
		activity.handleRequestEvent(request);
	}

	public static boolean isNightModeB(NewsCommentsListActivity activity) {
		return activity.nightTheme;
	}

	private void showShareDialog() {
		Analytics.logEvent("thumb_up_comment_share_dialog_popup");
		new ConfirmDialogBuilder()
				.setMessage(getString(R.string.tip_favorite_share))
				.setCancelText(getString(R.string.tip_favorite_share_cancel))
				.setConfirmText(getString(R.string.tip_favorite_share_confirm))
				.setListener(new CommentsShareDialogListener(this)).create(this).show();
	}

	public static boolean isNightModeC(NewsCommentsListActivity activity) {
		return activity.nightTheme;
	}

	/**
	 * This needs setShareUrl to have run first. Each Weibo service is tried separately using the
	 * news image, and a share is logged only when that service returns true.
	 */
	private void shareToWeibo() {
		if (shareUrl != null) {
			if (SinaWeiboSharer.share(buildShareText(0), news.imageUrl, null))
				Analytics.logShare(news.docId, news.contentType, null, shareUrl, SharePlatform.WEIBO.platformId, news.impressionId);
			if (TencentWeiboSharer.share(buildShareText(2), news.imageUrl, null))
				Analytics.logShare(news.docId, news.contentType, null, shareUrl, SharePlatform.TENCENT_WEIBO.platformId,
						news.impressionId);
		}
	}

	public static boolean isNightModeD(NewsCommentsListActivity activity) {
		return activity.nightTheme;
	}

	/**
	 * There is no paging cursor, so one request asks for up to 400 comments. The loading view is
	 * shown and never hidden in the code here.
	 */
	private void requestComments() {
		CommentListRequest request = new CommentListRequest(requestListener);
		handleRequestEvent(request);
		request.setQuery(this.docId, null, 400);
		request.dispatch();
		this.loadingView.setVisibility(View.VISIBLE);
	}

	public static boolean isNightModeE(NewsCommentsListActivity activity) {
		return activity.nightTheme;
	}

	/**
	 * A fresh UUID is stored on the application and also sent as an extra, so the add-comment
	 * screen and the app hold the same token. The result returns under request code 111.
	 */
	private void openAddComment() {
		Analytics.logActivityEvent(this, "addComment");
		if (!this.nightTheme) {
			this.maskView.setVisibility(View.VISIBLE);
		}
		Intent intent = new Intent(this, AddCommentActivity.class);
		intent.putExtra("docid", this.docId);
		String uuid = UUID.randomUUID().toString();
		HipuApplication.getInstance().setCommentUuid(uuid);
		intent.putExtra("uuid", uuid);
		intent.putExtra("news", this.news);
		startActivityForResult(intent, 111);
		overridePendingTransition(R.anim.slide_in_from_bot, 0);
	}

	public static boolean isNightModeF(NewsCommentsListActivity activity) {
		return activity.nightTheme;
	}

	public static boolean isNightModeG(NewsCommentsListActivity activity) {
		return activity.nightTheme;
	}

	public static void showShareDialogFor(NewsCommentsListActivity activity) {
		activity.showShareDialog();
	}

	public static void shareToWeiboFor(NewsCommentsListActivity activity) {
		activity.shareToWeibo();
	}

	public static BaseAdapter getCommentAdapter(NewsCommentsListActivity activity) {
		return activity.commentAdapter;
	}

	@Override
	public void onResult(int resultCode) {
		// A result code of 0 reruns the add-comment path, which includes the login check; any
		// other code shows a failure toast.
		if (resultCode == 0)
			onAddComment(null);
		else {
			Toast.makeText(this, R.string.operation_fail, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onSwipedOut() {
		finish();
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	@Override
	public void onSwipeStarted() {

	}

	@Override
	public void onSwipeCanceled() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned comment goes to the top, and the list is forced visible because it may
		// still be INVISIBLE from onCreate.
		if ((requestCode == 111) && (data != null)) {
			CommentItem comment = (CommentItem) data.getSerializableExtra("comment");
			if (comment != null) {
				comment.isNew = true;
				if (this.comments == null) {
					this.comments = new ArrayList<CommentItem>();
					this.comments.add(comment);
				} else {
					this.comments.add(0, comment);
				}
				this.commentCount += 1;
				emptyTip.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (this.commentCount > 0) {
					commentCountView.setText("(" + commentCount + ")");
				}
				commentAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 113) {
			// The add-comment screen opens only if the login left a non-guest account.
			boolean ifShow = GlobalDataCache.getInstance().getAccount().isGuest();
			if (!ifShow)
				openAddComment();
		} else if (requestCode == 1001) {
			// The flag is read as 0 or 1. A share request is sent only when the account changed
			// and a share URL is set, and the stored preference then decides the Weibo push.
			int accountChanged = 0;
			if (data != null)
				accountChanged = (data.getBooleanExtra("accountChanged", false) ? 1
						: 0);
			if ((accountChanged != 0) && (this.shareUrl != null)) {
				ShareRequest shareRequest = new ShareRequest(null);
				shareRequest.setUrl(this.shareUrl);
				shareRequest.dispatch();
			}
			boolean sharePreference = PreferenceUtil.getBoolean("thumb_up_comment_share", false);
			if (sharePreference)
				shareToWeibo();
		}
	}

	/**
	 * A userId of 0 sends the user to login first, with request code 113. The View parameter lets
	 * this serve as a layout click handler, while onResult passes null.
	 */
	public void onAddComment(View view) {
		int accountId = GlobalDataCache.getInstance().getAccount().userId;
		if (accountId == 0) {
			if (!this.nightTheme) {
				this.maskView.setVisibility(View.VISIBLE);
			}
			Intent intent = new Intent(this, CommentLoginActivity.class);
			startActivityForResult(intent, 113);
			overridePendingTransition(R.anim.slide_in_from_bot, 0);
			return;
		}
		openAddComment();
	}

	public void onBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set up before nightTheme is read below. The layout choice, however, reads
		// HipuApplication's isNightMode.
		initTheme();
		if (this.nightTheme) {// 夜间
			if (HipuApplication.shouldSetWindowBackground(this, false)) {
				this.getWindow().getDecorView()
						.setBackgroundColor(
								this.getResources().getColor(
										R.color.panel_bg_nt));
			}
		} else if (HipuApplication.shouldSetWindowBackground(this, true)) {
			this.getWindow().getDecorView()
					.setBackgroundColor(getResources().getColor(R.color.panel_bg));
		}
		if (HipuApplication.getInstance().isNightMode) {
			setContentView(R.layout.doc_comment_list_layout_night);
		} else {
			setContentView(R.layout.doc_comment_list_layout);
		}
		((SwipableVerticalLinearLayout) findViewById(R.id.rootView)).setOnSwipingListener(this);
		docId = getIntent().getStringExtra("docid");
		news = (NewsData) getIntent().getSerializableExtra("news");
		// Without the news extra there is nothing to show, so the activity closes before any view
		// is bound.
		if (news == null) {
			finish();
			return;
		} else {
			// docId is replaced by the value in news, overriding the "docid" extra read above.
			docId = news.docId;
			commentCount = news.commentCount;
			listView = (ListView) findViewById(R.id.listview);
			// The list stays invisible until a load or an added comment produces something to
			// show.
			listView.setVisibility(View.INVISIBLE);
			titleView = (TextView) findViewById(R.id.txtTitle);
			loadingView = findViewById(R.id.loadingAnimation);
			emptyText = (TextView) findViewById(R.id.txtEmpty);
			emptyImage = (ImageView) findViewById(R.id.imgEmpty);
			emptyTip = findViewById(R.id.emptyTip);
			commentCountView = (TextView) findViewById(R.id.txtCommentCount);
			if (commentCount > 0) {
				commentCountView.setText("(" + commentCount + ")");
			}
			titleView.setText(getString(R.string.weibo_comment_view_title));
			listView.setAdapter(commentAdapter);
			requestComments();
			maskView = findViewById(R.id.mask);
			Analytics.logActivityEvent(this, "PageNewsCommentList");
		}
	}

	@Override
	protected void onDestroy() {
		// The helper's callback is cleared so it cannot call back into this activity once it is
		// destroyed.
		if (commentHelper != null) {
			commentHelper.setCallback(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This clears the dim mask set before a child screen opened; in the night theme the mask
		// is never shown.
		if (!this.nightTheme) {
			this.maskView.setVisibility(View.GONE);
		}
	}

	/**
	 * These listeners and the adapter are created at construction, so they exist before onCreate
	 * uses them.
	 */
	public RequestCallback requestListener = new CommentsRequestCallback(this);
	private String shareUrl = null;
	private BaseAdapter commentAdapter = new CommentsListAdapter(this);
}
