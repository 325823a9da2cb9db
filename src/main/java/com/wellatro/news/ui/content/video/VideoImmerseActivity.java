/*
 * Shows a vertical list of videos and plays the item nearest the middle of the screen, beginning
 * with the card passed in the intent. onCreate must run its steps in this order: initViews creates
 * the list and its listeners, parseIntent copies the extras onto the recycler view, initData
 * builds the presenter from those fields, and initPlayer creates the controller. After the first
 * layout, ImmerseLayoutManager plays item 0. While the list scrolls, ImmerseScrollListener moves
 * currentPosition, releases the player and sets needPlayLast, and playLastShowed then starts the
 * new item on wifi once scrolling stops. MessageHandler fades the hints in and out and runs a
 * stepped scroll animation that ends by calling playLastShowed.
 */
package com.wellatro.news.ui.content.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.video.view.FloatView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.DocumentParser;
import unnamed.ImmersiveAdapter;
import unnamed.ImmersiveContract;
import unnamed.ImmersiveVideoPresenter;
import unnamed.VideoViewHolder;
import unnamed.NewsItem;
import unnamed.NewsListFactory;
import unnamed.ReportParams;
import unnamed.VideoControllerFactory;
import unnamed.ReportTracker;
import unnamed.StatusBarUtil;
import unnamed.VideoItem;
import unnamed.ViewAnimHelper;
import unnamed.ScreenUtil;
import unnamed.NetworkUtils;
import unnamed.VideoPlayerReporter;
import unnamed.PlayerEventBinder;
import unnamed.VideoPlayerManager;
import unnamed.EmptyVideoListener;
import unnamed.VideoInfo;
import unnamed.PlayerCallback;

public class VideoImmerseActivity extends HipuBaseAppCompatActivity implements ImmersiveContract.ImmersiveView {
	private static final String logTag = VideoImmerseActivity.class.getSimpleName();
	/**
	 * Used as pageEnumId here and as the channel argument in the position reports of
	 * VideoImmerseRecyclerView.
	 */
	static final int kChannelId = 87;
	/** messages */
	private static final int MESSAGE_SHOW_INDICATOR = 0;
	private static final int MESSAGE_HIDE_INDICATOR = 1;
	private static final int MESSAGE_SCROLL_DOWN = 2;
	/**
	 * Asks MessageHandler to call playLastShowed once a stepped scroll from smoothScrollToView has
	 * used up its distance.
	 */
	private static final int MESSAGE_PLAY_LAST = 3;

	/** the views */
	private VideoImmerseRecyclerView recyclerView;
	private ImmersiveAdapter adapter;
	private FloatView floatView;
	private Toolbar toolbar;
	private TextView commentIndicator;
	private RelativeLayout scrollIndicator;
	private View maskView;
	/**
	 * True only between onResume and onPause; playVideo and MessageHandler do nothing while it is
	 * false.
	 */
	private boolean alive;

	/** the presenter of this view */
	private ImmersiveContract.ImmersivePresenter presenter;
	private PlayerCallback player;
	private ImmerseLayoutManager layoutManager;
	private MessageHandler handler;

	/** status fields */
	private boolean firstLayout = true;
	/**
	 * Adapter position of the item treated as playing; only onScrolled changes it.
	 */
	private int currentPosition = 0;
	/**
	 * Shared buffer for getLocationOnScreen; index 1 holds the on-screen y used in every position
	 * check.
	 */
	private int[] location = new int[2];
	/**
	 * Set when scrolling moves to a new item; playLastShowed clears it and plays that item, so a
	 * settled list that never changed item does not replay.
	 */
	boolean needPlayLast = false;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before initPlayer, which builds the player reporter from pageEnumId.
		pageEnumId = kChannelId;
		setContentView(R.layout.activity_video_immerse);
		initViews();
		// parseIntent writes the extras into the recycler view that initViews created, and
		// initData then reads channelId and sourceType back from it, so these three calls must
		// keep this order.
		parseIntent();
		initData();
		// Runs last because it needs floatView and the toolbar from initViews.
		initPlayer();
	}

	@Override protected void onResume() {
		super.onResume();
		alive = true;
		VideoPlayerManager.getInstance().attachToActivity(this);

		if (presenter != null) {
			if (!presenter.isLoaded()) {
				presenter.start();
			}

			// A loaded list whose size differs from the adapter's is rebound; a list of the same
			// size only gets its current item's info view reset and its playing state set again.
			if (presenter.isLoaded()
					&& (adapter != null && adapter.getItemCount() != presenter.getListItems().size())) {
				updateData(presenter.getListItems());
			} else if (presenter.isLoaded()) {
				View view = layoutManager.findViewByPosition(currentPosition);
				if (view != null) {
					RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
					if (holder instanceof VideoViewHolder) {
						VideoViewHolder videoHolder = (VideoViewHolder) holder;
						videoHolder.resetInfoView();
						videoHolder.setPlaying(true);
					}
				}
			}
		}
	}

	@Override protected void onPause() {
		super.onPause();
		alive = false;
		VideoPlayerManager.getInstance().detachFromActivity(this);
		// Pending hide messages are dropped, because handleMessage ignores them while the activity
		// is not alive, so the hints are hidden here directly.
		handler.removeMessages(MESSAGE_HIDE_INDICATOR);
		hideIndicators();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		VideoPlayerManager.getInstance().releaseActivity(this);
		presenter.reportViewed();
	}

	/** initialize views */
	private void initViews() {
		// Runs first so the toolbar exists before initPlayer registers it as a visible view.
		goImmerse();
		recyclerView = findViewById(R.id.videoListView);
		layoutManager = new ImmerseLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(new ImmerseScrollListener());
		recyclerView.addOnChildAttachStateChangeListener(new ChildAttachListener());

		floatView = findViewById(R.id.videoView);
		floatView.bindRecyclerView(recyclerView);

		commentIndicator = findViewById(R.id.indicator_comment);
		scrollIndicator = findViewById(R.id.indicator);

		handler = new MessageHandler(this);
	}

	/** initialize data */
	private void initData() {
		if (getIntent() == null) {
			return;
		}

		// The card may be any NewsItem; only a VideoItem gets its sourcePage tag.
		NewsItem newsItem = (NewsItem) getIntent().getSerializableExtra("card");
		if (newsItem instanceof VideoItem) {
			VideoItem videoItem = (VideoItem) newsItem;
			videoItem.sourcePage = "immersiveVideo";
		}

		ImmersiveVideoPresenter presenter =
				new ImmersiveVideoPresenter(recyclerView.channelId, recyclerView.channelId, null, null, this, newsItem);
		presenter.index = recyclerView.sourceType;
		recyclerView.dataSource = presenter;
		setPresenter(presenter);

		// The adapter starts with just the intent card so it can show before the presenter loads;
		// updateData later supplies the full list.
		List<Object> items = new ArrayList<>();
		items.add(newsItem);
		adapter = new ImmersiveAdapter(items, this, presenter);
		adapter.setRefreshView(recyclerView);
		recyclerView.setAdapter(adapter);
	}

	private void initPlayer() {
		// The controller's listener reports under pageEnumId; the manager then binds the float
		// view and the controller holder to this activity.
		VideoControllerFactory.ControllerHolder holder =
				VideoControllerFactory.create(VideoControllerFactory.VideoType.NORMAL_VIDEO,
				VideoPlayerReporter.newVideoPlayerListener(pageEnumId), PlayerEventBinder.createPlaybackListener());
		player = holder.controller;
		PlayerEventBinder.bindVideoParser(this, player);
		VideoPlayerManager.getInstance().attachViewToActivity(this, floatView, holder);
		VideoPlayerManager.getInstance().addVisibleView(this, toolbar);
	}

	/** parse params */
	private void parseIntent() {
		if (getIntent() == null) {
			return;
		}

		Intent intent = getIntent();
		recyclerView.sourceType = intent.getIntExtra("source_type", 0);
		recyclerView.channelId = intent.getStringExtra("channelid");
		recyclerView.keyword = intent.getStringExtra("keywords");
		recyclerView.wordId = intent.getStringExtra("wordId");
		recyclerView.sourceName = intent.getStringExtra("sourcename");
		recyclerView.pushMeta = (ReportParams) intent.getSerializableExtra("push_meta");
	}

	/** set the presenter of this view */
	@Override public void setPresenter(ImmersiveContract.ImmersivePresenter presenter) {
		this.presenter = presenter;
	}

	/** whether the activity is currently resumed */
	@Override public boolean isAlive() {
		return alive;
	}

	/** go immerse */
	public void goImmerse() {
		toolbar = (Toolbar) findViewById(R.id.transparent_toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(0x00000000));
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setHomeButtonEnabled(true);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					onBack(v);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}

		// The cast requires the toolbar's parent to be a FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0xFF000000));
		StatusBarUtil.setStatusBarLightMode(this);

		// On M and later the status bar becomes transparent, and on KitKat to L sticky immersive
		// mode is used; both push the toolbar down by the status bar height, while older versions
		// keep the margin unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			params.topMargin = StatusBarUtil.getStatusBarHeight();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			params.topMargin = StatusBarUtil.getStatusBarHeight();
		}

		toolbar.setLayoutParams(params);
	}

	@Override protected boolean implementTranslucentBarBaseOnBaseActivity() {
		return false;
	}

	/** show indicates */
	public void showIndicates() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// Preferences from getPreferences belong to this activity, so the comment hint shows only
		// the first time it is reached.
		if (!preferences.getBoolean("indicate_comment", false)) {
			preferences.edit().putBoolean("indicate_comment", true).apply();

			commentIndicator = (TextView) findViewById(R.id.indicator_comment);
			// Needs a laid-out first child, which is why it is called from onLayoutCompleted.
			View firstItem = layoutManager.getChildAt(0);

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) commentIndicator.getLayoutParams();
			params.topMargin = firstItem.getBottom();
			int margin = ScreenUtil.dipToPx(12.0F);
			// The hint goes just under the first item, about 60% across it, minus 12 dp; with
			// integer division a width of 1080 gives 108 * 6 = 648 px before the margin.
			params.leftMargin = firstItem.getWidth() / 10 * 6 - margin;
			commentIndicator.setLayoutParams(params);

			handler = new MessageHandler(this);
			Message message = handler.obtainMessage(MESSAGE_SHOW_INDICATOR);
			message.obj = commentIndicator;
			handler.sendMessage(message);

			Message message1 = handler.obtainMessage(MESSAGE_HIDE_INDICATOR);
			message1.obj = commentIndicator;
			// The hint fades in now and starts fading out after 1000 ms.
			handler.sendMessageDelayed(message1, 1000);
		}
	}

	private void showScrollTip() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// onProgress calls this on every progress tick in the last 3 s, and the stored flag keeps
		// the tip to a single showing; it starts fading out after 3000 ms.
		if (!preferences.getBoolean("indicate_scroll", false)) {
			preferences.edit().putBoolean("indicate_scroll", true).apply();

			handler = new MessageHandler(this);
			Message message = handler.obtainMessage(MESSAGE_SHOW_INDICATOR);
			message.obj = scrollIndicator;
			handler.sendMessage(message);

			Message message1 = handler.obtainMessage(MESSAGE_HIDE_INDICATOR);
			message1.obj = scrollIndicator;
			handler.sendMessageDelayed(message1, 3000);
		}
	}

	private void hideIndicators() {
		if (scrollIndicator.getVisibility() == View.VISIBLE) {
			scrollIndicator.setVisibility(View.GONE);
		}
		if (commentIndicator.getVisibility() == View.VISIBLE) {
			commentIndicator.setVisibility(View.GONE);
		}
	}

	/** play video */
	@Override public void playVideo(View thumb, VideoItem data, boolean needScroll) {
		if (thumb == null || floatView == null || data == null || !isAlive()) {
			return;
		}

		this.trackVideoSource(data.videoSource);
		// When scrolling is needed nothing plays here; playback waits for the scroll to change
		// currentPosition, which sets needPlayLast for playLastShowed.
		if (needScroll) {
			smoothScrollToView(thumb);
		} else {
			// The cast requires thumb to be the item view of a VideoViewHolder.
			VideoViewHolder holder = (VideoViewHolder) recyclerView.getChildViewHolder(thumb);
			if (holder == null) {
				return;
			}

			VideoInfo info = NewsListFactory.createVideoInfo(data, VideoInfo.VideoType.IMMERSE);
			DocumentParser.cache(data);
			VideoPlayerManager.getInstance().startVideo(this, holder.thumbnail, holder.playButton,
					holder.thumbnail.getMeasuredWidth(), holder.thumbnail.getMeasuredHeight(), info);
			if (isPlayableVideo(data)) {
				presenter.reportEvent(data.docId, NetworkUtils.getNetworkName());
			}
			// Both listeners are replaced on every play and capture this holder, so their
			// callbacks affect only the item just started.
			player.setVideoListener(new EmptyVideoListener() {
				@Override public void onProgress(long position, long duration) {
					// show the scroll tip near the end of this video
					if (duration - position <= 3000) {
						showScrollTip();
					}
				}

				// When the video finishes, the player is released and the covers fade out over 200
				// ms; after that delay the list moves to the next item.
				@Override public void onPlayFinish(VideoInfo info) {
					VideoPlayerManager.getInstance().onRelease();
					holder.animateCovers(false, 200);
					handler.postDelayed(new Runnable() {
						@Override public void run() {
							scrollToNextItem(5);  // maximum scrolling times
						}
					}, 200);
				}
			});
			player.setOnPlayListener(new PlayerCallback.OnPlayListener() {
				// While a video plays, its covers fade out when the controller shows and fade back
				// in when it hides, over 2000 ms each.
				@Override public void onShow() {
					if (VideoPlayerManager.getInstance().isPlaying()) {
						holder.animateCovers(false, 2000);
					}
				}

				@Override public void onHide() {
					if (VideoPlayerManager.getInstance().isPlaying()) {
						holder.animateCovers(true, 2000);
					}
				}
			});
			ReportTracker.onEvent(this, "video_immerse_play");
		}
	}

	/** playable video */
	protected boolean isPlayableVideo(NewsItem videoItem) {
		// False for null, since null is not an instance of VideoItem.
		return (videoItem instanceof VideoItem) && ((VideoItem) videoItem).isPlayable();
	}

	@Override public void showVideoController() {
	}

	/** update data */
	@Override public void updateData(List<Object> data) {
		// Tags each VideoItem except the one at index 0, which initData tagged; indexOf uses
		// equals, so any item equal to the first one is skipped as well.
		for (Object item : data) {
			if (item instanceof VideoItem && data.indexOf(item) != 0) {
				VideoItem video = (VideoItem) item;
				video.sourcePage = "immersiveVideo";
			}
		}

		if (adapter == null) {
			adapter = new ImmersiveAdapter(data, this, presenter);
		} else {
			adapter.setItems(data);
		}
	}

	@Override public void onBack(View v) {
		super.onBack(v);
		// In float mode, back pauses the video and leaves the activity open.
		if (VideoPlayerManager.getInstance().isFloatMode()) {
			VideoPlayerManager.getInstance().pauseCurrent();
		} else {
			finish();
		}
	}

	@Override public void onBackPressed() {
		onBack(null);
	}

	@Override protected void onStop() {
		super.onStop();
	}

	/**
	 * scroll to the next item
	 * @param times maximum scrolling times
	 */
	private void scrollToNextItem(int times) {
		// When the next item is laid out, it is animated into place; otherwise the list scrolls by
		// the current item's bottom cover height and tries again. With times 5 that makes at most
		// six direct scrolls, and it stops early if the current item's view is gone.
		View itemView = layoutManager.findViewByPosition(currentPosition + 1);
		if (itemView != null) {
			smoothScrollToView(itemView);
		} else {
			View currentView = layoutManager.findViewByPosition(currentPosition);
			if (currentView != null) {
				VideoViewHolder holder = (VideoViewHolder) recyclerView.getChildViewHolder(currentView);
				recyclerView.scrollBy(0, holder.bottomCover.getHeight());
				if (times != 0) {
					scrollToNextItem(times - 1);
				}
			}
		}
	}

	/** scroll to view with animator */
	private void smoothScrollToView(View itemView) {
		// Cancels any stepped scroll that is still running, so only one animation moves the list.
		handler.removeMessages(MESSAGE_SCROLL_DOWN);
		toolbar.getLocationOnScreen(location);
		// The distance runs from the toolbar's bottom edge to the item's top, so the item comes to
		// rest just under the toolbar; a negative value scrolls upward.
		int y0 = location[1] + toolbar.getHeight();
		itemView.getLocationOnScreen(location);
		int y1 = location[1];

		Message message = handler.obtainMessage(MESSAGE_SCROLL_DOWN);
		message.arg2 = y1 - y0;
		// Per-tick step of 1/50 of the distance, sent every 10 ms, for about 500 ms in total. For
		// example, 600 px gives a step of 12 px. Distances under 50 px use a step of 1 px in the
		// direction of the scroll.
		message.arg1 = (int) (message.arg2 * 10f / 500);
		if (message.arg1 == 0) {
			message.arg1 = message.arg2 >= 0 ? 1 : -1;
		}
		handler.sendMessage(message);
	}

	public void showMask() {
		// Removing first keeps at most one mask attached to the decor view.
		removeMask();

		maskView = new View(this);
		// Translucent black drawn over the whole decor view.
		maskView.setBackgroundColor(0x5B000000);
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		decorView.addView(maskView);
	}

	public void removeMask() {
		if (maskView != null) {
			ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
			decorView.removeView(maskView);
			maskView = null;
		}
	}

	public void playLastShowed() {
		if (needPlayLast) {
			View view = layoutManager.findViewByPosition(currentPosition);
			// The flag is cleared even off wifi, so a later idle state does not start a stale
			// item.
			needPlayLast = false;
			if ("wifi".equalsIgnoreCase(NetworkUtils.getNetworkName())) {  // auto play in wifi
				// playVideo returns at once if the item's view is no longer laid out.
				playVideo(view, (VideoItem) presenter.getItem(currentPosition), false);
			}
		}
	}

	private void trackVideoSource(String source) {
	}

	/** listener child attaches or detaches */
	class ChildAttachListener implements RecyclerView.OnChildAttachStateChangeListener {
		@Override public void onChildViewAttachedToWindow(View view) {
			RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
			// Each child that attaches marks its adapter position as viewed with the presenter.
			presenter.markViewed(holder.getAdapterPosition());

		}

		@Override public void onChildViewDetachedFromWindow(View view) {
		}
	}

	/** tracks the current item while scrolling */
	class ImmerseScrollListener extends RecyclerView.OnScrollListener {
		@Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);

			switch (newState) {
			case RecyclerView.SCROLL_STATE_DRAGGING:
				// A user drag stops the stepped auto-scroll, so the two scrolls never fight.
				handler.removeMessages(MESSAGE_SCROLL_DOWN);
				break;
			case RecyclerView.SCROLL_STATE_SETTLING:
				break;
			case RecyclerView.SCROLL_STATE_IDLE:
				// Once the list stops, the item chosen during the scroll starts playing.
				playLastShowed();
				break;
			default:
			}
		}

		@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Float mode and an empty layout skip item tracking.
			if (!VideoPlayerManager.getInstance().isFloatMode() && layoutManager.getChildCount() > 0) {
				// Starts from the midpoint of the visible range; for example, first 3 and last 5
				// give 4.
				int current = (layoutManager.findFirstVisibleItemPosition()
						+ layoutManager.findLastVisibleItemPosition()) / 2;

				// If the top item is fully visible, item 0 is chosen; if the list end is fully
				// visible, the last fully visible item is chosen.
				if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
					current = 0;
				} else if (layoutManager.findLastCompletelyVisibleItemPosition() >= (presenter.getListItems().size() - 1)) {
					current = layoutManager.findLastCompletelyVisibleItemPosition();
				} else {
					// Leaving item 0 requires its thumbnail top to have scrolled above the screen
					// (y < 0); otherwise item 0 stays current.
					if (currentPosition == 0 && current != currentPosition) {
						View firstView = layoutManager.getChildAt(0);
						if (firstView != null) {
							RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(firstView);
							if (holder instanceof VideoViewHolder) {
								((VideoViewHolder) holder).thumbnail.getLocationOnScreen(location);
								current = location[1] < 0 ? currentPosition + 1 : currentPosition;
							}
						}
					}
				}

				// findViewByPosition takes an adapter position, so it returns the view for current.
				View chosen = layoutManager.findViewByPosition(current);
				if (chosen != null) {
					if (recyclerView.getChildViewHolder(chosen) instanceof VideoViewHolder) {
						VideoViewHolder holder = (VideoViewHolder) recyclerView.getChildViewHolder(chosen);
						holder.itemView.getLocationOnScreen(location);
						// An item scrolled more than half off the top gives way to the next one;
						// for example, with height 800 a top at -450 is below -400, so current
						// moves up by one.
						if (location[1] < -holder.itemView.getHeight() / 2) {
							current++;
						}
					}
				}

				// On a change the player is released, the playing flags are swapped and
				// needPlayLast is set for the idle state.
				if (current != currentPosition) {
					VideoPlayerManager.getInstance().onRelease();
					setItemPlaying(currentPosition, false);
					setItemPlaying(current, true);
					currentPosition = current;
					needPlayLast = true;
				}
			}
		}

		private void setItemPlaying(int itemPosition, boolean b) {
			View itemView = layoutManager.findViewByPosition(itemPosition);
			if (itemView != null) {
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(itemView);
				if (holder instanceof VideoViewHolder) {
					((VideoViewHolder) holder).setPlaying(b);
				}
			}
		}
	}

	// holds the activity through a weak reference
	static class MessageHandler extends Handler {
		WeakReference<VideoImmerseActivity> activityRef = null;

		MessageHandler(VideoImmerseActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override public void handleMessage(Message msg) {
			VideoImmerseActivity activity = activityRef.get();
			// Any message, scroll steps included, is dropped once the activity is collected or
			// paused, and this also ends a running stepped scroll.
			if (activity == null || !activity.isAlive()) {
				return;
			}

			View view = (View) msg.obj;
			switch (msg.what) {
			case MESSAGE_SHOW_INDICATOR:
				ViewAnimHelper.fadeIn(view, 200, null);
				break;
			case MESSAGE_HIDE_INDICATOR:
				ViewAnimHelper.fadeOutGone(view, 200, null);
				break;
			case MESSAGE_SCROLL_DOWN:
				// arg1 is the per-tick step and arg2 the distance still left.
				int speed = msg.arg1;
				activity.recyclerView.scrollBy(0, speed);
				int diffY = msg.arg2 - speed;

				// When the distance left has reached zero or changed sign, the animation ends and
				// playback is requested; otherwise the step is sent again 10 ms later with the
				// distance reduced by it.
				if ((speed > 0 && msg.arg2 <= 0)
						|| (speed < 0 && msg.arg2 >= 0)) {
					sendEmptyMessage(MESSAGE_PLAY_LAST);
				} else {
					if ((speed > 0 && diffY < 0) || (speed < 0 && diffY > 0)) {
						speed = msg.arg2;
						diffY = msg.arg2;
					}
					Message message = obtainMessage(MESSAGE_SCROLL_DOWN);
					message.arg1 = speed;
					message.arg2 = diffY;
					sendMessageDelayed(message, 10);
				}
				break;
			case MESSAGE_PLAY_LAST:
				activity.playLastShowed();
				break;
			default:
				break;
			}
		}
	}

	class ImmerseLayoutManager extends LinearLayoutManager {

		ImmerseLayoutManager(Context context) {
			super(context);
		}

		/**
		 * The first completed layout plays item 0 and shows the comment hint; clearing firstLayout
		 * keeps later layouts from restarting it, and the cast requires item 0 to be a VideoItem.
		 */
		@Override public void onLayoutCompleted(RecyclerView.State state) {
			super.onLayoutCompleted(state);
			if (firstLayout) {
				View view = findViewByPosition(0);
				VideoItem videoItem = (VideoItem) presenter.getItem(0);
				playVideo(view, videoItem, false);
				showIndicates();
				firstLayout = false;
			}
		}
	}
}
