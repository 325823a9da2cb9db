/*
 * Hosts the app-management screen: a three-column grid of the user's channel groups followed by an
 * add tile, with a toolbar button that switches between normal and edit mode. onCreateView
 * registers for EventBus, wires the toolbar, builds the views and adapter, and then starts a
 * UserInfoRequest whose result fills the adapter. The fragment's status is mirrored into the
 * adapter through setStatus. Back presses are intercepted to leave edit mode first. New groups
 * arrive as TypedItem events and are inserted before the add tile.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppManageFragment extends ContentFragment implements
        BackInterceptor {
	private View rootView;
	private RecyclerView recyclerView;
	private AppManageAdapter adapter;
	private ProgressBar progressBar;
	private View emptyView;
	private BroadcastReceiver networkReceiver;

	private TextView editButton;
	private FrameLayout toolbarContainer2;
	private FrameLayout baseToolbarContainer;

	private int pageId;
	private Status status;
	private boolean useLocalSource;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The guard avoids a second registration if the view is created again while the fragment
		// is still alive; onDestroy unregisters only once.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		rootView = createView(inflater, container, R.layout.fragment_app_manage);
		// The order matters: adjustToolbarPadding sets editButton, which initViews uses through
		// setStatus, and loadApps needs the progress bar, empty view and adapter that initViews
		// creates.
		adjustToolbarPadding();
		initArguments(getArguments());
		initViews(savedInstanceState);
		initDebugEntry();
		loadApps();
		UserActionReporter.reportValues3001(pageId, (ContentValues) null);
		return rootView;
	}

	@Override
	protected int getCustomToolbarLayoutId() {
		return com.wellatro.ad.R.layout.toolbar_common_layout;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// The network receiver registered in initViews is released here together with the EventBus
		// subscription.
		BroadcastHelper.unregister(getActivity(), networkReceiver);
		super.onDestroy();
	}

	private void adjustToolbarPadding() {
		Toolbar toolbar = (Toolbar) rootView.findViewById(com.wellatro.ad.R.id.toolbar);
		toolbar.setNavigationOnClickListener(null);
		toolbar.setNavigationIcon(null);
		TextView titleView = (TextView) rootView.findViewById(com.wellatro.ad.R.id.title_view);
		titleView.setText(getResources().getString(R.string.app_center_text2));
		editButton = (TextView) rootView.findViewById(com.wellatro.ad.R.id.right_button);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// The button only toggles between normal and edit; STATUS_SORT is never reached
				// from here.
				setStatus(status == Status.STATUS_NORMAL ?
						Status.STATUS_EDIT : Status.STATUS_NORMAL);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}
	
	private void initArguments(Bundle b) {
		// The page id is fixed at 66 whatever the bundle holds, and is passed to the adapter and
		// to every report.
		pageId = 66;
	}

	private void initViews(Bundle b) {
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_appmanage);
		adapter = new AppManageAdapter(getActivity(), R.layout.item_app_manage, pageId);
		recyclerView.setAdapter(adapter);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
		recyclerView.setLayoutManager(gridLayoutManager);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pgbar_app_manage);
		emptyView = rootView.findViewById(R.id.empty_app_manage);
		toolbarContainer2 = (FrameLayout) rootView.findViewById(com.wellatro.ad.R.id.toolbar_container);
		baseToolbarContainer = (FrameLayout) rootView.findViewById(com.wellatro.ad.R.id.base_toolbar_container);
		networkReceiver = BroadcastHelper.register(getActivity(), new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The last row is the add tile, so a network change rebinds only that tile.
				int count = adapter.getItemCount();
				if (count > 0) {
					adapter.notifyItemChanged(count - 1);
				}
				StatusBarUtil.adjustStatusBar(getActivity(), toolbarContainer2, baseToolbarContainer);
			}
		});
		// This local TextView shadows the emptyView field, which still refers to the container
		// found above.
		TextView emptyView = (TextView) rootView.findViewById(R.id.empty_tip);
		emptyView.setText(getResources().getString(R.string.network_error_not_commit));
		StatusBarUtil.adjustStatusBar(getActivity(), toolbarContainer2, baseToolbarContainer);
		// status starts as null, so this first call passes the inequality check in setStatus and
		// sets the button text and adapter state.
		setStatus(Status.STATUS_NORMAL);
	}

	private void initDebugEntry () {
		final TextView debugView = (TextView) rootView.findViewById(com.wellatro.ad.R.id.debug);
		if (CommonBusinessModule.getInstance().isTestUiEnabled()) {
			debugView.setVisibility(View.VISIBLE);
			debugView.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("SetTextI18n")
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// The flag is flipped after the label and toast are chosen, and the new value
					// is passed to setUseRemote.
					if (useLocalSource) {
						debugView.setText("local");
						Toast.makeText(getActivity(), "使源", Toast.LENGTH_SHORT).show();
					} else {
						debugView.setText("remote");
						Toast.makeText(getActivity(), "使用远程服务器", Toast.LENGTH_SHORT).show();
					}
					useLocalSource = !useLocalSource;
					WebAppManager.getInstance().setUseRemote(useLocalSource);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		} else {
			debugView.setVisibility(View.GONE);
			debugView.setClickable(false);
		}
	}
	
	private void loadApps() {
		progressBar.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		RequestCallback userInfoCallback = new RequestCallback() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onResponse(RequestResult result) {
				// The progress bar stays visible if the result is not a UserInfoRequest.
				if (result instanceof UserInfoRequest) {
					progressBar.setVisibility(View.GONE);
					UserInfoRequest request = (UserInfoRequest)result;
					if (request.getStatus().isSuccessful() && request.getApiResult().isSuccessful()) {
						List<ChannelGroup> groups = request.getUserChannels();
						// The first two groups are not shown here
						if (groups != null && groups.size() >= 2) {
							// Removing index 0 twice drops the first two groups. For example, 5
							// groups leave 3 tiles plus the add tile; a list of only one group is
							// kept whole.
							groups.remove(0);
							groups.remove(0);
						}
						// A null group list on a successful result is treated as an empty list.
						List<TypedItem> items = buildAppItems(groups != null ? groups
								: new ArrayList<ChannelGroup>());
						adapter.replaceAll(items);
					} else {
						// On failure the adapter keeps its current items and the empty view is
						// shown over them.
						emptyView.setVisibility(View.VISIBLE);
					}

				}
			}
		};

		UserInfoRequest userInfoRequest = new UserInfoRequest(userInfoCallback);
		userInfoRequest.dispatch();
	}

	private List<TypedItem> buildAppItems(List<ChannelGroup> groups) {
		List<TypedItem> items = new ArrayList<>();
		for (ChannelGroup channelGroup : groups) {
			TypedItem item = new TypedItem(channelGroup, TypedItem.ItemType.NORMAL);
			// A count of 1 makes the adapter draw a red dot on the tile.
			item.count = RedPointManager.getInstance().shouldShow(channelGroup) ? 1 : 0;
			items.add(item);
		}
		// The add tile holds an empty ChannelGroup and is always last, even when groups is empty,
		// which AppManageAdapter.addItem depends on.
		items.add(new TypedItem(new ChannelGroup(), TypedItem.ItemType.ADDITION,
				RedPointManager.getInstance().isNotificationEnabled() ? 1 : 0));
		return items;
	}

	/**
	 * MAIN thread mode makes the adapter update on the UI thread whichever thread posts the event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void addNewGroup(TypedItem item) {
		adapter.addItem(item);
	}

	private void setStatus(Status newStatus) {
		// Setting the same status again does nothing, so the button text is not reset and no edit
		// report is sent twice.
		if (status != newStatus) {
			status = newStatus;
			switch (newStatus) {
				case STATUS_NORMAL:
					showNormalState();
					break;
				case STATUS_EDIT:
					showEditState();
					break;
				case STATUS_SORT:
					showSortState();
					break;
				default:
					showNormalState();
					break;
			}
		}
	}

	private void showNormalState() {
		editButton.setText(getResources().getString(R.string.edit_channel));
		adapter.setStatus(Status.STATUS_NORMAL);
	}

	private void showEditState() {
		editButton.setText(getResources().getString(R.string.finish_edit_channel));
		adapter.setStatus(Status.STATUS_EDIT);
		UserActionReporter.reportActionIdType801(pageId, "edit");
	}

	private void showSortState() {

	}

	@Override
	public boolean isEnabled() {
		// Back first leaves edit mode and is consumed; in normal mode the decision passes to the
		// home activity's tab switch, and any other host gets false.
		if (status != Status.STATUS_NORMAL) {
			setStatus(Status.STATUS_NORMAL);
			return true;
		} else if (getActivity() instanceof NavibarHomeActivity) {
			return ((NavibarHomeActivity) getActivity()).switchTabToHome();
		}
		return false;
	}

	public enum Status {
		STATUS_NORMAL,
		STATUS_EDIT,
		STATUS_SORT,
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume re-registers this fragment as the host's selected fragment.
		if (getActivity() instanceof FragmentSelectionListener) {
			((FragmentSelectionListener) getActivity()).setSelectedFragment(this);
		}
	}
}
