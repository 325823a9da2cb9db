/*
 * Shows the user's subscribed channels in a drag-sort list below a fixed header of three
 * non-editable entries. Each row can be moved by its drag handle or removed by its click target.
 * The drop and remove listeners record moves in sortedChannels and removals in deletedChannels,
 * and nothing is sent until onDone calls submitChanges, which dispatches at most one unbook
 * request and one order request. Results go through handleDeleteResult or handleSortResult into
 * onTaskFinished, which counts completions and leaves the page only when nothing remains unsaved.
 */
package com.wellatro.design.ui.sidebar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.wellatro.news.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.GlobalDataCache;
import unnamed.ChannelDragSortController;
import unnamed.ChannelEditRequestCallback;
import unnamed.ChannelItem;
import unnamed.ChannelListAdapter;
import unnamed.ChannelOrderRequest;
import unnamed.FavoriteChannelClickListener;
import unnamed.HotChannelClickListener;
import unnamed.JsonUtil;
import unnamed.MyChannelsTitleClickListener;
import unnamed.PageStateTracker;
import unnamed.PopularChannelClickListener;
import unnamed.RequestCallback;
import unnamed.SwipingListener;
import unnamed.ToastUtil;
import unnamed.UnbookChannelRequest;

/**
 * This class builds the channel list UI as a drag list. Users can drag their
 * channel to change the order, or remove it.
 */
public class UserChannelEditActivity extends HipuBaseAppCompatActivity implements
		SwipingListener {
	/**
	 * Requests dispatched by the latest submit that have not reported back yet; submitChanges
	 * resets and raises it, and onTaskFinished lowers it.
	 */
	int pendingTasks = 0;
	/**
	 * Requests from the latest submit that have not yet succeeded; it drops only on success, so a
	 * value above zero once pendingTasks reaches zero means some change was not saved.
	 */
	int pendingRetries = 0;

	/**
	 * Both request types share this one callback object.
	 */
	RequestCallback taskCallback = new ChannelEditRequestCallback(this);

	private DragSortListView dragListView = null;
	private ChannelDragSortController dragSortController = null;
	private ChannelListAdapter channelAdapter = null;

	private View emptyTipView = null;

	/**
	 * sortedChannels contains the new sorted channel list
	 */
	private Boolean channelsChanged = false;
	/**
	 * Snapshot of the adapter's order after the latest real move; it stays null until a drop
	 * actually changes a position.
	 */
	private LinkedList sortedChannels = null;

	/**
	 * Deleted channels list
	 */
	private LinkedList deletedChannels = new LinkedList();

	private ProgressBar progressBar = null;
	private View doneButton = null;
	private View popularChannelView = null;
	private TextView popularChannelTitle = null;
	private View hotChannelView = null;
	private TextView hotChannelTitle = null;
	private View favoriteChannelView = null;
	private TextView favoriteChannelTitle = null;

	/**
	 * A request counts as failed when either the network result or the API result is unsuccessful;
	 * on failure the list is redrawn after the toast, and on success the shared GlobalDataCache
	 * flag is raised.
	 */
	private void handleDeleteResult(UnbookChannelRequest request) {
		if (!request.getNetworkResult().isSuccessful() || !request.getApiResult().isSuccessful()) {
			Toast.makeText(this, R.string.operation_fail, Toast.LENGTH_SHORT)
					.show();
			onTaskFinished(false);
			channelAdapter.notifyDataSetChanged();
		} else {
			GlobalDataCache.getInstance().channelsUpdated = true;
			onTaskFinished(true);
		}
	}

	/**
	 * Same outcome rules as handleDeleteResult, applied to the reorder request.
	 */
	private void handleSortResult(ChannelOrderRequest request) {
		if (!request.getNetworkResult().isSuccessful() || !request.getApiResult().isSuccessful()) {
			Toast.makeText(this, R.string.operation_fail, Toast.LENGTH_SHORT)
					.show();
			onTaskFinished(false);
			channelAdapter.notifyDataSetChanged();
		} else {
			GlobalDataCache.getInstance().channelsUpdated = true;
			onTaskFinished(true);
		}
	}

	private void onTaskFinished(boolean success) {
		// Locks on the activity so both counters and the exit decision change together.
		synchronized (this) {
			if (success) {
				this.pendingRetries--;
			}

			this.pendingTasks--;
			// With no request left outstanding, Done becomes clickable again and a retry toast
			// appears if any request failed, so the user can submit again.
			if (this.pendingTasks < 1) {
				this.doneButton.setClickable(true);
				this.progressBar.setVisibility(View.GONE);

				if (this.pendingRetries > 0) {
					ToastUtil.show(this, R.string.operation_fail_retry);
				}
			}

			// Example: a delete and a reorder are sent, so tasks=2 and retries=2; the delete
			// succeeds (1,1) and the reorder fails (0,1), so the page stays open with the retry
			// toast. If the reorder succeeds instead, the counters reach (0,0) and the page
			// closes.
			if (this.pendingRetries < 1) {
				exitPage();
			}
		}
	}

	private void initHeaderView() {
		View headerView = null;
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflates with the list as parent but not attached, so the header gets list layout params
		// before addHeaderView adds it.
		if (nightMode) {
			headerView = inflater.inflate(R.layout.left_menu_header_night,
					dragListView, false);
		} else {
			headerView = inflater.inflate(R.layout.left_menu_header,
					dragListView, false);
		}

		popularChannelView = headerView.findViewById(R.id.popularChn);
		popularChannelTitle = (TextView) popularChannelView.findViewById(R.id.txtTitle);
		popularChannelTitle.setText(getString(R.string.main_page_channel));

		popularChannelView.setOnClickListener(new PopularChannelClickListener(this));
		// The arrow view is hidden on each of the three header entries.
		View goImg = popularChannelView.findViewById(R.id.go);
		goImg.setVisibility(View.GONE);

		hotChannelView = headerView.findViewById(R.id.hotChn);
		hotChannelTitle = (TextView) hotChannelView.findViewById(R.id.txtTitle);
		hotChannelTitle.setText(getString(R.string.hot_news_channel));
		ImageView ivHotChannel = (ImageView) hotChannelView
				.findViewById(R.id.imgNewFlag);
		ivHotChannel.setImageResource(R.drawable.left_hot_icon);
		hotChannelView.setOnClickListener(new HotChannelClickListener(this));
		goImg = hotChannelView.findViewById(R.id.go);
		goImg.setVisibility(View.GONE);

		favoriteChannelView = headerView.findViewById(R.id.favorite_chn);
		favoriteChannelTitle = (TextView) favoriteChannelView
				.findViewById(R.id.txtTitle);
		favoriteChannelTitle.setText(R.string.title_my_favorite);
		favoriteChannelView.setOnClickListener(new FavoriteChannelClickListener(this));
		goImg = favoriteChannelView.findViewById(R.id.go);
		goImg.setVisibility(View.GONE);

		if (nightMode) {
			popularChannelTitle.setTextColor(getResources().getColor(
					R.color.content_other_text_nt));
			hotChannelTitle.setTextColor(getResources().getColor(
					R.color.content_other_text_nt));
			favoriteChannelTitle.setTextColor(getResources().getColor(
					R.color.content_other_text_nt));
		} else {
			popularChannelTitle.setTextColor(getResources()
					.getColor(R.color.content_other_text));
			hotChannelTitle.setTextColor(getResources().getColor(
					R.color.content_other_text));
			favoriteChannelTitle.setTextColor(getResources().getColor(
					R.color.content_other_text));
		}

		View txtTitle = headerView
				.findViewById(R.id.myChnsTitle);
		txtTitle.setOnClickListener(new MyChannelsTitleClickListener(this));

		dragListView.addHeaderView(headerView);
	}

	/**
	 * Sends only what changed: deletions first, then the new order. With no move and no removal it
	 * leaves the page at once.
	 */
	private void submitChanges()
	{
		if (channelsChanged || deletedChannels.size() >= 1) {
			// Counters restart for each submit, so results from an earlier attempt do not carry
			// over.
			pendingTasks = 0;
			pendingRetries = 0;

			// Done stays unclickable until onTaskFinished sees every request finish.
			doneButton.setClickable(false);
			progressBar.setVisibility(View.VISIBLE);

			if (deletedChannels.size() > 0) {
				String ids[] = new String[deletedChannels.size()];
				Iterator iterator = deletedChannels.iterator();
				// The ids follow the order in which rows were removed.
				for (int i = 0; iterator.hasNext(); i++) {
					ChannelItem item = (ChannelItem) iterator.next();
					ids[i] = item.id;
				}

				UnbookChannelRequest requestm = new UnbookChannelRequest(
						this.taskCallback);
				requestm.setChannelIds(ids);
				addRequest(requestm);
				requestm.dispatch();

				pendingTasks++;
				pendingRetries++;

				// The analytics event carries the number of removed channels as a "count" key and
				// value pair.
				String p[] = new String[2];
				p[0] = "count";
				p[1] = String.valueOf(ids.length);
				PageStateTracker.trackEvent(this, "sortChnDelete", p);
			}

			if (channelsChanged) {
				// For channels with ids a and b in that order, the body becomes
				// {"order":[{"channel_id":"a"},{"channel_id":"b"}]}.
				JSONArray chids = new JSONArray();

				int i = 0;
				Iterator iter = sortedChannels.iterator();
				while (iter.hasNext()) {
					ChannelItem channel = (ChannelItem) iter.next();

					i++;
					JSONObject obj = new JSONObject();
					JsonUtil.put(obj, "channel_id", channel.id);
					chids.put(obj);
				}
				JSONObject param = new JSONObject();
				try {
					param.put("order", chids);
				} catch (Exception e) {
				}

				ChannelOrderRequest request = new ChannelOrderRequest(this.taskCallback);
				request.setPostBody(param.toString());
				addRequest(request);
				request.dispatch();

				this.pendingTasks++;
				this.pendingRetries++;
				PageStateTracker.trackEvent(this, "sortChnSort");
			}
		} else {
			exitPage();
		}
	}

	/**
	 * Goes through onBack and onBackPressed, so every exit uses the same slide-out animation.
	 */
	private void exitPage() {
		onBack(null);
	}

	@Override
	public void onSwipeFinished() {
		exitPage();
	}

	@Override
	public void onSwipeStarted() {
	}

	@Override
	public void onSwipeCanceled() {
	}

	public void onBack(View paramView) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// An enter animation of 0 means the returning screen appears without animation while this
		// one slides out to the right.
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	/**
	 * Discards any moves and removals made on this page.
	 */
	public void onCancel(View view) {
		exitPage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (nightMode) {
			// The decor background is painted only when the immersive status bar is applied.
			if (HipuApplication.applyImmersiveStatusBar(this, false))
				getWindow().getDecorView().setBackgroundColor(
						getResources().getColor(R.color.panel_bg_nt));
		} else {
			if (HipuApplication.applyImmersiveStatusBar(this, true))
				getWindow().getDecorView().setBackgroundColor(
						getResources().getColor(R.color.panel_bg));
		}

		if (!nightMode) {
			setContentView(R.layout.user_channel_list_edit_layout);
		} else {
			setContentView(R.layout.user_channel_list_edit_layout_night);
		}

		SwipableVerticalLinearLayout swipper = (SwipableVerticalLinearLayout) this
				.findViewById(R.id.swipper);
		swipper.setOnSwipingListener(this);

		dragListView = (DragSortListView) findViewById(R.id.drag_listView);

		// The header is added before setAdapter, since ListView before API 19 accepts header views
		// only before an adapter is set.
		initHeaderView();

		channelAdapter = new ChannelListAdapter(this, this);
		dragListView.setDropListener(channelAdapter);

		emptyTipView = findViewById(R.id.emptyTip);
		// With no user channels, the empty tip stays visible, and no drag control, listeners,
		// progress bar or Done button is set up.
		if (GlobalDataCache.getInstance().getUserChannels().getCount() >= 1) {
			emptyTipView.setVisibility(View.GONE);

			dragSortController = new ChannelDragSortController(this, dragListView,
					channelAdapter);
			dragSortController.setDragHandleId(R.id.drag_handle);
			dragListView.setDragEnabled(true);
			dragSortController.setSortEnabled(true);
			dragSortController.setRemoveMode(0);
			dragSortController.setClickRemoveId(R.id.click_remove);
			dragSortController.setRemoveEnabled(true);
			dragListView.setFloatViewManager(dragSortController);
			dragListView.setOnTouchListener(dragSortController);

			dragListView.setAdapter(channelAdapter);
			// setAdapter made the adapter the list's drop and remove listener; these hand each
			// move and removal to it and keep them for submitChanges.
			dragListView.setDropListener(new DragSortListView.DropListener() {
				@Override
				public void drop(int from, int to) {
					channelAdapter.drop(from, to);
					// Dropping a row back in its own place changes nothing, so the flag and
					// snapshot stay as they were.
					if (from != to) {
						channelsChanged = true;
						sortedChannels = new LinkedList();
						// Example: with rows A, B, C, drop(2, 0) gives C, A, B, and this loop
						// copies that full order into a new snapshot.
						for (int i = 0; i < channelAdapter.getCount(); i++) {
							sortedChannels.add(channelAdapter.getItem(i));
						}
					}
				}
			});
			dragListView.setRemoveListener(new DragSortListView.RemoveListener() {
				@Override
				public void remove(int which) {
					// The item is read before channelAdapter.remove, because removal shifts the
					// rows that follow it.
					Object item = channelAdapter.getItem(which);
					deletedChannels.add(item);
					// A null snapshot means no reorder has happened yet, and a later drop rebuilds
					// it from the adapter, which no longer holds the item.
					if (sortedChannels != null) {
						sortedChannels.remove(item);
					}
					channelAdapter.remove(which);
				}
			});

			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			doneButton = findViewById(R.id.btnDone);

			Analytics.trackPage("PageChnEdit");
		}
	}

	/**
	 * Bound to the Done button; submitChanges decides whether any request is needed.
	 */
	public void onDone(View view) {
		submitChanges();
	}

}
