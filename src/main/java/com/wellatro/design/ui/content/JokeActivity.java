/*
 * Shows one joke from a news list together with its comment thread. loadData takes the NewsData at
 * index in newsList, fills the header views that refreshContent binds from the current page of
 * viewSwitcher, clears the comment lists and requests the first page of comments.
 * JokeRequestCallback holds this activity and reaches back through the static relay methods into
 * handleCommentsLoaded and handleDeleteResult. Those methods update the shared comments,
 * hotComments and commentCount fields and refresh commentAdapter. refreshContent must run before
 * anything touches contentText, sourceText, loadingView or emptyTip, because those fields are
 * rebound to whichever page is current.
 */
package com.wellatro.design.ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.news.HipuApplication;
import com.wellatro.design.R;

import java.util.ArrayList;

import unnamed.SharePlatform;
import unnamed.SinaWeiboSharer;
import unnamed.ConfirmDialogBuilder;
import unnamed.PreferenceUtil;
import unnamed.ShareActionHelper;
import unnamed.DeleteCommentRequest;
import unnamed.CommentListRequest;
import unnamed.ShareRequest;
import unnamed.CommentItem;
import unnamed.GlobalDataCache;
import unnamed.CardItem;
import unnamed.NewsData;
import unnamed.NewsHistory;
import unnamed.Analytics;
import unnamed.BaseRequest;
import unnamed.RequestCallback;
import unnamed.ActionItem;
import unnamed.JokeSourceClickListener;
import unnamed.JokeRequestCallback;
import unnamed.JokeShareDialogListener;
import unnamed.JokeCommentCountUpdater;
import unnamed.JokeCommentAdapter;
import unnamed.TencentWeiboSharer;

/**
 * 文摘笑话详情页
 */
public class JokeActivity extends BaseContentActivity {
	View pageView = null;
	TextView contentText;
	TextView sourceText;// 引用中的“来源”
	/**
	 * Holds -1 until onFontSizeChanged first reads the display's scaledDensity, and the cached
	 * value is reused after that.
	 */
	float cachedDensity = -1;
	public int commentCount = 0;
	/**
	 * Set when a comment page comes back empty. Among the methods here, only handleCommentsLoaded
	 * writes it.
	 */
	boolean hasNoMore = false;//没有更多评论

	TextView headerTitle = null;// 段子的标题
	public ArrayList<CommentItem> comments = null;// 评论列表
	public ArrayList<CommentItem> hotComments = null;// 热门评论
	public ArrayList<CommentItem> replyList = new ArrayList<CommentItem>();// 回复列表
	public ListView listView = null;
	public View emptyTip = null;
	public View loadingView = null;
	TextView emptyText = null;
	public boolean scrollToComment = false;// 直接打开评论页面

	/**
	 * The static helpers from here on take the activity as an argument and forward to its private
	 * members, so the separate listener and callback classes can reach private state. setShareUrl
	 * also returns the url it stored.
	 */
	public static String setShareUrl(JokeActivity activity, String url) {
		activity.shareUrl = url;
		return url;
	}


	public static void callShowShareDialog(JokeActivity activity) {
		activity.setupActionBarTabs();
	}


	public static void handleDeleteResult(JokeActivity activity, DeleteCommentRequest request) {
		activity.handleDeleteResult(request);
	}


	public static void handleCommentsLoaded(JokeActivity activity, CommentListRequest request) {
		activity.handleCommentsLoaded(request);
	}


	public static void relayTaskResult(JokeActivity activity, BaseRequest request) {
		activity.handleRequestResult(request);
	}


	/**
	 * The count drops only when both the API status and the request status report success. It is
	 * then clamped at zero, so a delete that arrives when the count is already 0 leaves it at 0.
	 */
	private void handleDeleteResult(DeleteCommentRequest request) {
		if ((request.getApiStatus().isSuccess()) && (request.getStatus().isSuccess())) {
			this.commentCount -= 1;// 评论数减一
			if (this.commentCount < 0)
				this.commentCount = 0;
			Toast.makeText(this, R.string.operation_succ, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.delete_comment_failed, Toast.LENGTH_SHORT).show();
		}
		// This check runs whether or not the delete succeeded. The empty tip shows once the
		// adapter holds fewer than 3 rows.
		if (this.commentAdapter.getCount() < 3)
			this.emptyTip.setVisibility(View.VISIBLE);
	}


	/**
	 * A status code of 0 counts as success. A later page is appended to the existing list; on the
	 * first load the returned list itself is adopted, even if it is null.
	 */
	private void handleCommentsLoaded(CommentListRequest request) {
		if (request.getStatus().getCode() == 0) {
			ArrayList list = request.getComments();
			if (this.comments != null) {
				if (list != null)
					this.comments.addAll(list);
			} else {
				this.comments = list;
			}
			// Hot comments are replaced on every load, not merged.
			this.hotComments = request.getHotComments();
			int total = request.getCommentCount();
			// A server total of 0 or less leaves the current count unchanged, so a known count is
			// not wiped by an empty reply.
			if (total > 0)
				this.commentCount = total;
			if ((list == null) || (list.size() == 0)) {
				this.hasNoMore = true;
			}
			// The tip stays hidden while there are hot comments, new comments or further pages.
			// For example, an empty first page with no hot comments sets hasNoMore, so the tip is
			// shown.
			if (((this.hotComments != null) && (this.hotComments.size() > 0)) || ((list != null) && (list.size() > 0)) || (!this.hasNoMore)) {
				this.emptyTip.setVisibility(View.GONE);
			} else {
				this.emptyTip.setVisibility(View.VISIBLE);
			}
			// The raw count from the request goes to the UI updater even when it is 0, unlike
			// commentCount, which was only overwritten when the total was positive.
			int count = request.getCommentCount();
			runOnUiThread(new JokeCommentCountUpdater(this, count));
		} else {
			this.emptyText.setText(R.string.fetch_comments_failed);
			this.emptyTip.setVisibility(View.VISIBLE);
		}
		// This runs for both success and failure, so the spinner always stops and the adapter
		// redraws.
		this.loadingView.setVisibility(View.GONE);
		this.commentAdapter.notifyDataSetChanged();
	}

	public static void callShareToWeibo(JokeActivity activity) {
		activity.handlePushNews();
	}


	public static void relayTaskEvent(JokeActivity activity, BaseRequest request) {
		activity.handleRequestEvent(request);
	}

	public RequestCallback requestListener = new JokeRequestCallback(this);

	/**
	 * A null cursor asks for the first page, with a page size of 100. The request is passed to
	 * handleRequestEvent before it is dispatched.
	 */
	private void requestComments(String cursor) {
		CommentListRequest request = new CommentListRequest(this.requestListener);
		handleRequestEvent(request);
		request.setQuery(this.news.docId, cursor, 100);
		request.dispatch();
		// The loading view stays visible and the empty tip stays hidden until handleCommentsLoaded
		// hides or shows them.
		this.loadingView.setVisibility(View.VISIBLE);
		this.emptyTip.setVisibility(View.GONE);
	}

	public static JokeCommentAdapter getCommentAdapter(JokeActivity activity) {
		return activity.commentAdapter;
	}

	/**
	 * Platform 0 builds a Sina Weibo link and any other value builds a Tencent link;
	 * handlePushNews passes 0 and 2. The message is formatted from the news title and that link.
	 */
	private String buildShareText(int platform) {
		String tcode = "";
		if (platform == 0) {
			tcode = ShareActionHelper.buildShareLink(this.news.docId, "com.sina.weibo", "weibo");
		} else {
			tcode = ShareActionHelper.buildShareLink(this.news.docId, "com.tencent.weibo", "weibo");
		}
		return getString(R.string.share_thumb_up_message, new Object[] { this.news.title, tcode });
	}

	private void refreshContent() {
		this.pageView = this.viewSwitcher.getCurrentView();
		ListView commentList = (ListView) this.pageView.findViewById(R.id.listview);
		this.listView = commentList;
		// The header is found through the tag that createContentView set, so each page view must
		// have been built by that method.
		View header = (View) commentList.getTag(R.id.content_header);
		this.contentText = ((TextView) header.findViewById(R.id.tvContent));
		this.sourceText = ((TextView) header.findViewById(R.id.sourceBtn));
		this.loadingView = header.findViewById(R.id.loadingAnimation);
		this.emptyText = ((TextView) header.findViewById(R.id.txtEmpty));
		this.emptyTip = header.findViewById(R.id.emptyTip);
		this.emptyTip.setVisibility(View.GONE);
	}

	private void setupActionBarTabs() {
		Analytics.logEvent("thumb_up_comment_share_dialog_popup");
		new ConfirmDialogBuilder().setMessage(getString(R.string.tip_favorite_share)).setCancelText(getString(R.string.tip_favorite_share_cancel)).setConfirmText(getString(R.string.tip_favorite_share_confirm)).setListener(new JokeShareDialogListener(this)).create(this).show();
	}

	/**
	 * This does nothing until setShareUrl has stored a URL. Each service is tried on its own, and
	 * a share is logged only for the services whose share call returned true.
	 */
	private void handlePushNews() {
		if (this.shareUrl != null) {
			if (SinaWeiboSharer.share(buildShareText(0), ShareActionHelper.getShareImageUrl(this.news.docId), null))
				Analytics.logShare(this.news.docId, this.news.contentType, null, this.shareUrl, SharePlatform.WEIBO.platformId, this.news.impressionId);
			if (TencentWeiboSharer.share(buildShareText(2), ShareActionHelper.getShareImageUrl(this.news.docId), null))
				Analytics.logShare(this.news.docId, this.news.contentType, null, this.shareUrl, SharePlatform.TENCENT_WEIBO.platformId, this.news.impressionId);
		}
	}

	// 创建文摘的内容部分视图
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
		View view;
		if (this.nightMode) {
			view = inflater.inflate(R.layout.news_view_joke_layout_night, parent, false);
		} else {
			view = inflater.inflate(R.layout.news_view_joke_layout, parent, false);
		}
		ListView commentList = (ListView) view.findViewById(R.id.listview);
		View header;
		// The header is inflated with attachToRoot false, so the listView argument only supplies
		// layout parameters.
		if (this.nightMode) {
			header = inflater.inflate(R.layout.news_view_joke_header_night, this.listView, false);
		} else {
			header = inflater.inflate(R.layout.news_view_joke_header, this.listView, false);
		}
		// The header is added before setAdapter, which older Android list views require, and it is
		// marked not selectable.
		commentList.addHeaderView(header, "header", false);
		commentList.setTag(R.id.content_header, header);
		// Every page view shares the one commentAdapter field.
		commentList.setAdapter(this.commentAdapter);
		((TextView) view.findViewById(R.id.sourceBtn)).setOnClickListener(this.sourceClickListener);
		return view;
	}

	@Override
	protected void onContentReady() {
	}

	@Override
	protected void showLoading(boolean show) {
		// The show flag is ignored, and every call reloads the data.
		loadData();
	}

	@Override
	protected void loadData() {
		// The views are rebound first so that the text and visibility changes below land on the
		// page that is now visible.
		refreshContent();
		// An out-of-range index leaves news as it was, so the previous item's text and comments
		// are used again.
		if ((this.index < this.newsList.size()) && (this.index >= 0))
			this.news = ((NewsData) ((CardItem) this.newsList.get(this.index)).content);
		if (this.news != null) {
			this.contentText.setText(this.news.content);
			this.sourceText.setText(getString(R.string.joke_content_source, new Object[] { this.news.source }));
		}
		// The lists are cleared so the new item's comments are not mixed with the last one's
		// before requestComments refills them.
		if (this.comments != null) {
			this.comments.clear();
		}
		if (this.hotComments != null) {
			this.hotComments.clear();
		}
		if (this.replyList != null) {
			this.replyList.clear();
		}
		this.commentAdapter.notifyDataSetChanged();
		requestComments(null);
		GlobalDataCache.getInstance().markViewed(this.docId, this.sourceId);
		NewsHistory.record(this.news);
	}

	@Override
	protected void onFontSizeChanged() {
		// getDimension returns pixels, while setTextSize(float) takes sp, so each size is divided
		// by scaledDensity. Example: 18px at level 3 becomes 18 × 1.4 = 25.2, and at a
		// scaledDensity of 2 that gives 12.6 sp.
		View currentView = this.viewSwitcher.getCurrentView();
		TextView contentView = (TextView) currentView.findViewById(R.id.tvContent);
		TextView titleView = (TextView) currentView.findViewById(R.id.tvTitle);
		float titleSize = getResources().getDimension(R.dimen.ft_joke_content_title);
		float contentSize = getResources().getDimension(R.dimen.ft_joke_content);
		if (this.cachedDensity == -1.0F)
			this.cachedDensity = getResources().getDisplayMetrics().scaledDensity;
		// Level 1, or any level not listed, keeps the base dimensions.
		switch (HipuApplication.getInstance().fontSizeLevel) {
			case 0:
				titleSize *= 0.9F;
				contentSize *= 0.9F;
				break;
			case 2:
				titleSize *= 1.2F;
				contentSize *= 1.2F;
				break;
			case 3:
				titleSize *= 1.4F;
				contentSize *= 1.4F;
		}
		titleSize /= this.cachedDensity;
		float scaledContentSize = contentSize / this.cachedDensity;
		contentView.setTextSize(scaledContentSize);
		titleView.setTextSize(titleSize);
	}

	@Override
	protected ActionItem[] getPrimaryTabItems() {
		return new ActionItem[] { ActionItem.Like, ActionItem.Comment, ActionItem.Share, ActionItem.More };
	}

	@Override
	protected ActionItem[] getSecondaryTabItems() {
		// Share is listed twice in the secondary bar.
		return new ActionItem[] { ActionItem.Share, ActionItem.Share, ActionItem.More };
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 111 returns a new comment. It is flagged isNew and put at the top, or it starts
		// the list if none has loaded yet.
		if ((requestCode == 111) && (data != null)) {// 添加评论或回复归来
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
				if (this.commentCount > 0) {
				}
				this.commentAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 113) {// 登陆归来
			boolean guest = GlobalDataCache.getInstance().getAccount().isGuest();
			if (!guest)
				openAddComment();
		} else if (requestCode == 1001) {// 第三方登录归来
			// Request 1001 is the return from third-party login. A share request is sent only when
			// the account changed and a share URL exists; after that, the stored preference
			// decides whether to push to Weibo.
			boolean accountChanged = false;
			if (data != null)
				accountChanged = data.getBooleanExtra("accountChanged", false);
			if (accountChanged && (this.shareUrl != null)) {
				ShareRequest shareRequest = new ShareRequest(null);
				shareRequest.setUrl(this.shareUrl);
				shareRequest.dispatch();
			}
			boolean shareEnabled = PreferenceUtil.getBoolean("thumb_up_comment_share", false);
			if (shareEnabled)
				handlePushNews();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window background is painted only when HipuApplication.shouldSetWindowBackground
		// allows it for the current theme.
		if (this.nightMode) {
			if (HipuApplication.shouldSetWindowBackground(this, false)) {
				getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.panel_bg_nt));
			}
		} else if (HipuApplication.shouldSetWindowBackground(this, true)) {
			getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.panel_bg));
		}

		// The views are bound before the intent flag is read and before the font sizes are applied
		// to the current page.
		refreshContent();
		Intent intent = getIntent();
		this.scrollToComment = intent.getBooleanExtra("scroll_to_comment", false);
		// 统一字体处理
		onFontSizeChanged();
		// 注册页面打点
		Analytics.logActivityEvent(this, "PageJokeActivity");
	}

	/**
	 * These fields are initialised when the instance is constructed, before onCreate runs. The
	 * adapter is built with this activity and null.
	 */
	private String shareUrl = null;
	private JokeCommentAdapter commentAdapter = new JokeCommentAdapter(this, null);
	View.OnClickListener sourceClickListener = new JokeSourceClickListener(this);
}
