package com.wellatro.news.ui.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import java.util.LinkedList;
import java.util.List;

import unnamed.ThemeManager;

@NBSInstrumented
public class ShareAppPicker extends HipuBaseAppCompatActivity implements AdapterView.OnItemClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = ShareAppPicker.class.getSimpleName();

	GridView appGrid = null;
	/**
	 * Read once when the activity object is built. getCount, getView and onItemClick all rely on
	 * it to place the report cell at the last position.
	 */
	boolean reportEnabled = HipuApplication.getInstance().mbInternalReportEnabled;
	boolean favorited = false;
	
	BaseAdapter adapter = null;
	
	class ShareAppAdapter extends BaseAdapter {
		
		/**
		 * Holds only real or synthetic share targets. The report cell has no entry here, so a
		 * count one higher than apps.size means the last position is the report cell.
		 */
		LinkedList<ResolveInfo> apps = new LinkedList<ResolveInfo>();
		PackageManager packageManager = null;

		public ShareAppAdapter(Context context, Intent intent) {
			super();
			packageManager = context.getPackageManager();
			List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
			if (infos != null) {
				for (ResolveInfo ri : infos) {
					// Holds the activity class name, not the package, and the filter below matches
					// it by prefix.
					String packageName = ri.activityInfo.name;
					if (TextUtils.isEmpty(packageName))
						continue;
					if (packageName.startsWith("com.android.internal.app.ResolverActivity")
						|| packageName.startsWith("com.android.bluetooth.opp.BluetoothOppLauncherActivity")
						|| packageName.startsWith("com.intsig.camcard.EmailSignatureRecognizeActivity")
						|| packageName.startsWith("com.htc.friendstream.FriendStreamInput")
						|| packageName.startsWith("com.dp.android.elong.SharePage")
						|| packageName.startsWith("com.sec.android.app.FileShareClient.DeviceSelectActivity")) {
						continue;
					}
					apps.add(ri);
					
					// The synthetic entry carries the real package and an invented activity name.
					// getView recognises that name to show its own label and icon, and onItemClick
					// hands it back to the caller unchanged.
					if (ri.activityInfo.name.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareImgUI")) {
						ResolveInfo pengyou = new ResolveInfo();
						pengyou.activityInfo = new ActivityInfo();
						pengyou.activityInfo.packageName = ri.activityInfo.packageName;
						pengyou.activityInfo.name = "com.tencent.mm.ui.tools.pengyou";
						
						apps.add(pengyou);
					}
				}
			}
		}

		@Override
		public int getCount() {
			// With three apps and reporting on, the grid shows four cells and position 3 is the
			// report cell.
			if (reportEnabled)
				return apps.size() + 1;
			else
				return apps.size();
		}

		@Override
		public Object getItem(int position) {
			// Cells are identified through each view's tag instead, which getView sets.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_app_item, parent, false);
			}
			
			ImageView appIcon = (ImageView) view.findViewById(R.id.appIcon);
			TextView appName = (TextView) view.findViewById(R.id.appName);
			
			
			// A recycled view may have held an app, so the tag is reset to null here; onItemClick
			// relies on that null to recognise the report cell.
			if (reportEnabled && position == getCount() - 1) {
				appName.setText(R.string.option_report);
				appIcon.setImageResource(R.drawable.logo);
				view.setTag(null);
			} else {
				ResolveInfo info = apps.get(position);
				if (info.activityInfo.name.equals("com.tencent.mm.ui.tools.pengyou")) {
					appName.setText(R.string.peng_you_quan);
					appIcon.setImageResource(R.drawable.share_article_pengyouquan);
				} else if (info.activityInfo.name.endsWith("ShareToWallActivity")
						&& info.activityInfo.packageName.equalsIgnoreCase("com.xiaomi.channel")) {
					appName.setText("米聊广播");
					appIcon.setImageDrawable(info.activityInfo.loadIcon(packageManager));
				} else {
					appName.setText(info.activityInfo.loadLabel(packageManager));
					appIcon.setImageDrawable(info.activityInfo.loadIcon(packageManager));
				}
				view.setTag(info);
			}
			return view;
		}
	}	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		this.pageTag = "uiSharePicker";
        super.onCreate(savedInstanceState);
        if (ThemeManager.getInstance().isNightMode()) {
        	setContentView(R.layout.share_app_picker_layout_night);
        }
        else {
        	setContentView(R.layout.share_app_picker_layout);
        }

        appGrid = (GridView) findViewById(R.id.gridView1);
    	String contentType = this.getIntent().getStringExtra("content_type");
    	if (TextUtils.isEmpty(contentType))
    		contentType = "text/*";
    	favorited = this.getIntent().getBooleanExtra("favoritedDoc", false);
    	// This intent only serves the package query and is never started in this class.
    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
    	sendIntent.setType(contentType);
    	sendIntent.putExtra(Intent.EXTRA_TEXT, "share");
		adapter = new ShareAppAdapter(this, sendIntent);
        appGrid.setAdapter(adapter);
        appGrid.setOnItemClickListener(this);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		// A null tag at the last position with reporting on means the report cell; a null tag at
		// any other position falls to the hipu_favorite choice. Both choices use the same package
		// extra.
		ResolveInfo info = (ResolveInfo) view.getTag();
		Intent intent = new Intent();
		if (info == null) {
			if (reportEnabled && position == adapter.getCount() - 1) {
				intent.putExtra("activity", "hipu_report");
				intent.putExtra("package", "com.wellatro.design");
			} else {
				intent.putExtra("activity", "hipu_favorite");
				intent.putExtra("package", "com.wellatro.design");
			}
		} else {
			intent.putExtra("activity", info.activityInfo.name);
			intent.putExtra("package", info.activityInfo.packageName);
		}
		setResult(RESULT_OK, intent);
		finish();
		NBSEventTraceEngine.onItemClickExit();
	}

}
