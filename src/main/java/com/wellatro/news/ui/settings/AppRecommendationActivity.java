/*
 * Lists recommended apps, first from an array cached in a file under the internal image-cache
 * directory, then from the network when the refresh interval is due. A loading view shows only
 * while nothing is cached. A successful response that differs element by element from the current
 * list replaces it, refreshes the adapter, marks the refresh time and, 600 ms later, writes the
 * new array to the cache file. Each row opens the app's link with an ACTION_VIEW intent and
 * reports a click; a swipe to the previous item leaves the screen.
 */
package com.wellatro.news.ui.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import unnamed.FriendAppsRequest;
import unnamed.RecommendedApp;
import unnamed.ImageCache;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.RequestResult;
import unnamed.RequestCallback;
import unnamed.RefreshTimeUtil;
import unnamed.ObjectFileStore;

public class AppRecommendationActivity extends HipuBaseAppCompatActivity implements SwipableVerticalLinearLayout.OnSwipingListener {
	private static final String TAG = AppRecommendationActivity.class.getSimpleName();
	private ListView listView;
	private View loadingView;
	private AppListAdapter adapter;
	/**
	 * Starts as an empty array, not null, so the adapter's getCount returns 0 before any data
	 * arrives.
	 */
	private RecommendedApp[] apps = new RecommendedApp[0];
	private static String appListKey = "app_list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pageTag = "uiAppRecommend";
		pageEnumId = 11;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_recommendation_layout);

		setTitleText(getString(R.string.app_recommendation));

		SwipableVerticalLinearLayout root = (SwipableVerticalLinearLayout) findViewById(R.id.rootView);
		root.setOnSwipingListener(this);

		listView = (ListView) findViewById(R.id.listview);
		loadingView = findViewById(R.id.loadingAnimation);
		adapter = new AppListAdapter();
		listView.setAdapter(adapter);

		RecommendedApp[] temp = restoreRecommendedAppFromFile();
		// The due check is made before the cache is applied. A cached list is shown immediately
		// and still refreshed when the interval has passed.
		boolean needRefresh = RefreshTimeUtil.isDue(RefreshTimeUtil.RefreshType.REC_APP_LIST, true);

		if (temp != null) {
			apps = temp;
		} else {
			loadingView.setVisibility(View.VISIBLE);
		}

		if (needRefresh || apps == null) {
			FriendAppsRequest request = new FriendAppsRequest(new RequestCallback() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onResponse(RequestResult result) {
					// Two checks must both pass: the request status and the response payload. If
					// either fails, the method returns early and the loading view stays as it was.
					if (!result.getResponseStatus().isSuccess()) {
						return;
					}
					FriendAppsRequest request = (FriendAppsRequest) result;
					if (!request.getResponse().isSuccess()) {
						return;
					}

					loadingView.setVisibility(View.GONE);
					final RecommendedApp[] newApps = request.getApps();
					// The refresh time is only marked when the list actually changed. An identical
					// response leaves the adapter and the file untouched.
					if (!isSameAppList(newApps)) {
						RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.REC_APP_LIST);
						apps = newApps;
						adapter.notifyDataSetChanged();
						// The file write is delayed 600 ms on a Handler. It uses the captured
						// newApps, not the field, so a later replacement of apps does not change
						// what this write stores.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								saveRecommendedAppToFile(newApps);
							}
						}, 600);
					}
				}
			});
			request.execute();
		}
		UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues) null);
	}

	/**
	 * Compares in order with equals. A null new list counts as different. Example: current [A, B]
	 * against new [A, C] stops at index 1 and returns false. [B, A] is also different, because
	 * order matters. Two empty arrays are the same.
	 */
	private boolean isSameAppList(RecommendedApp[] newApps) {
		if (newApps == null) {
			return false;
		}
		boolean same = false;
		if (apps.length == newApps.length) {
			same = true;
			for (int i = 0; i < apps.length; i++) {
				if (!apps[i].equals(newApps[i])) {
					same = false;
					break;
				}
			}
		}
		return same;
	}

	@Override
	public void showPreviousItem() {
		onBackPressed();
	}

	@Override
	public void showNextItem() {
	}

	@Override
	public void onDoubleClicked() {
	}

	@Override
	public void onBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	/**
	 * Reads the outer apps field directly, so replacing that array must be followed by
	 * notifyDataSetChanged.
	 */
	class AppListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return apps.length;
		}

		@Override
		public Object getItem(int position) {
			return apps[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppViewHolder holder;
			// Rows are inflated once and then recycled. The holder stored in the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_recommended_item, parent, false);
				holder = new AppViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.name);
				holder.iconView = (YdNetworkImageView) convertView.findViewById(R.id.imgIcon);
				holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
				holder.downloadView = (TextView) convertView.findViewById(R.id.downloadBtn);
				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}

			final RecommendedApp app = apps[position];
			holder.titleView.setText(app.name);
			holder.descriptionView.setText(app.description);
			holder.iconView.setImageUrl(app.icon, 4, true);
			// One listener serves both the whole row and its download button, so either tap opens
			// app.link and records the same event.
			View.OnClickListener lst = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(app.link));
					startActivity(intent);
					ContentValues reportList = new ContentValues();
					reportList.put("name", app.name);
					ReportTracker.reportEvent(v.getContext(), "clickAppRecommendation", "appRecommend");
					NBSEventTraceEngine.onClickEventExit();
				}
			};
			convertView.setOnClickListener(lst);
			holder.downloadView.setOnClickListener(lst);
			return convertView;
		}
	}

	static class AppViewHolder {
		TextView titleView = null;
		YdNetworkImageView iconView = null;
		TextView descriptionView = null;
		TextView downloadView = null;
	}

	/**
	 * Returns null when the file gives nothing or an object that is not a RecommendedApp array.
	 * Any exception from the cast is swallowed and also yields null, which onCreate treats as "no
	 * cache".
	 */
	public RecommendedApp[] restoreRecommendedAppFromFile() {
		Object stored = ObjectFileStore.readObject(ImageCache.getInternalDir() + "/" + "recommendedAppv3");
		try {
			if (stored != null && stored instanceof RecommendedApp[]) {
				return (RecommendedApp[]) stored;
			}
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * A null array is not written, so an earlier cached file is kept.
	 */
	public void saveRecommendedAppToFile(RecommendedApp[] app) {
		if (app != null) {
			ObjectFileStore.writeObject(app, ImageCache.getInternalDir() + "/" + "recommendedAppv3");
		}
	}

}
