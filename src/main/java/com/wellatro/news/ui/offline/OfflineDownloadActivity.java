/*
 * Screen for choosing news channels to download for offline reading, starting or cancelling that
 * download through a bound OfflineDownloadService, and managing a daily auto-download alarm plus
 * an images-on/off preference. Each onResume binds the service. On connect, setDownloading syncs
 * the button, rebuilds the channel list and registers this activity as the progress callback. The
 * start button goes through onStart and onStartRealProcess, which pass the adapter's selected
 * channels to the service. The service reports back through onOperationProgress, onError and
 * onCompleted. The volatile downloading flag is the shared state that the button handlers, the
 * callbacks and the adapter (via isServiceRunning) all read.
 */
package com.wellatro.news.ui.offline;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.settings.SwitchButton;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import unnamed.ThemeManager;
import unnamed.AccountApi;
import unnamed.GlobalDataCache;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.OfflineChannelAdapter;
import unnamed.OfflineSettings;
import unnamed.ToastUtils;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.PrefsStore;
import unnamed.TimeFormatter;

public class OfflineDownloadActivity extends HipuBaseAppCompatActivity implements OfflineChannelAdapter.ServiceRunningProbe, OfflineDownloadService.ProgressCallback, SwipableVerticalLinearLayout.OnSwipingListener {
	Button startButton = null;
	ExpandableListView listView = null;
	/**
	 * Items that onSelectAll flips; their finished flag is what select-all sets and clears, and it
	 * is assigned once, the first time setupAdapter runs.
	 */
	LinkedList<OfflineSettings.OfflineItem> downloadItems = null;
	View headerView = null;
	boolean allSelected = false;
	/**
	 * Taken from the "start" intent extra; when true, leaving with back also triggers a download
	 * start.
	 */
	boolean startOnLaunch = false;
	boolean nightMode;
	OfflineChannelAdapter adapter;
	AlertDialog timeDialog = null;
	TimePicker timePicker = null;
	/**
	 * Working value for the time dialog, rewritten from the picker as "hour:minute" and saved only
	 * when the dialog is confirmed.
	 */
	String selectedTime = "7:30";

	private OfflineDownloadService.DownloadRequest downloadRequest;

	private OfflineDownloadService downloadService = null;
	/**
	 * Volatile because it is written from the service callbacks and the button handlers and read
	 * by the adapter through isServiceRunning.
	 */
	private volatile boolean downloading = false;

	/**
	 * Syncs the button text with the service's running state and then rebuilds the list. If no
	 * channel list is cached yet, account info is fetched first and the list is built only when
	 * that succeeds with channels; on error nothing is shown. When idle, the image switch is
	 * re-enabled so the option can change between runs.
	 */
	private void setDownloading(boolean downloading0) {
		this.downloading = downloading0;
		if (downloading) {
			startButton.setText(R.string.stop);
		} else {
			startButton.setText(R.string.start);
			headerView.findViewById(R.id.swbtnWithImage).setEnabled(true);
		}
		if (!hasChannelData()) {
			AccountApi.fetchAccountInfo(new AccountApi.Callback() {
				@Override
				public void onSuccess(int i) {
					if (hasChannelData()) {
						refreshList();
					}
				}

				@Override
				public void onError(int i) {
				}
			});
		} else {
			refreshList();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so these values are already in place while the base
		// class's onCreate runs.
		pageTag = "uiOffline";
		pageEnumId = 14;
		super.onCreate(savedInstanceState);
		nightMode = ThemeManager.getInstance().isNightMode();
		setContentView(R.layout.offline_download_layout_common);
		startOnLaunch = getIntent().getBooleanExtra("start", false);
		final SwipableVerticalLinearLayout swipper = (SwipableVerticalLinearLayout) findViewById(R.id.swipper);
		swipper.setOnSwipingListener(this);

		listView = (ExpandableListView) findViewById(R.id.list);
		// Inflated against the list without attaching, so it gets list layout params and is then
		// added as a header row; the switches and the select-all icon live inside it.
		headerView = LayoutInflater.from(this).inflate(R.layout.offline_setting_header_common, listView, false);
		listView.addHeaderView(headerView);

		// The channel list is not filled here; that happens in setDownloading once the service
		// connects in onResume.
		initSwitches();
		updateAutoTimeView();

		startButton = (Button) findViewById(R.id.btnStart);

		updateSelectAllIcon();
		UserActionReporter.reportValues3001(getPageEnumid(), null);
	}

	@Override
	protected int getToolbarLayoutId() {
		return R.layout.toolbar_offline_download_layout;
	}

	/**
	 * Binds both header switches to the application-wide flags and persists each change. Turning
	 * auto-download on or off also restyles the time label and sets or cancels the daily alarm.
	 */
	private void initSwitches() {
		SwitchButton sbImageOption = (SwitchButton) headerView.findViewById(R.id.swbtnWithImage);
		sbImageOption.setChecked(HipuApplication.getInstance().mbOfflineWithImage);
		sbImageOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				HipuApplication.getInstance().mbOfflineWithImage = arg1;
				PrefsStore.saveBoolean("offline_with_image2", arg1);
			}
		});

		SwitchButton sbAutoDownload = (SwitchButton) headerView.findViewById(R.id.swbtnAutoDownload);
		sbAutoDownload.setChecked(HipuApplication.getInstance().mbOfflineAutoDownload);
		sbAutoDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				HipuApplication.getInstance().mbOfflineAutoDownload = arg1;
				PrefsStore.saveBoolean("offline_auto_download", arg1);
				updateAutoTimeView();
				if (HipuApplication.getInstance().mbOfflineAutoDownload) {
					scheduleAutoDownload();
				} else {
					cancelAutoDownload();
				}
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateAutoTimeView() {
		if (headerView != null) {
			TextView tv = (TextView) headerView.findViewById(R.id.txtAutoTime);
			tv.setText(HipuApplication.getInstance().mOfflineAutoStartTime);
			if (HipuApplication.getInstance().mbOfflineAutoDownload) {
				if (nightMode) {
					tv.setTextColor(getResources().getColor(R.color.content_text_hl_nt));
				} else {
					tv.setTextColor(getResources().getColor(R.color.content_text_hl));
				}
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						NBSEventTraceEngine.onClickEventEnter(arg0, this);
						showTimePicker();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} else {
				if (nightMode) {
					tv.setTextColor(getResources().getColor(R.color.content_other_text_nt));
				} else {
					tv.setTextColor(getResources().getColor(R.color.content_other_text));
				}
				tv.setOnClickListener(null);
			}
		}
	}

	ServiceConnection serviceConnection;

	@Override
	protected void onResume() {
		super.onResume();
		// A new connection is created on every resume and released in onPause, so each visible
		// period has exactly one binding.
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				downloadService = ((OfflineDownloadService.ServiceBinder) service).getService();
				setDownloading(downloadService.isRunning());
				downloadService.setCallback(OfflineDownloadActivity.this);
				if (downloadService.isRunning() && listView != null) {
					// The replay is delayed 200 ms so the list rebuilt by setDownloading can lay
					// out its rows before progress is matched against visible children.
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							downloadService.reportLastProgress(false);
						}
					}, 200);
				}
				OfflineSettings.getInstance().setDownloadService(downloadService);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				OfflineSettings.getInstance().setDownloadService(null);
				downloadService.setCallback(null);
				downloadService = null;
			}
		};

		// BIND_AUTO_CREATE creates the service if needed; fields that depend on it stay null until
		// onServiceConnected runs.
		bindService(new Intent(OfflineDownloadActivity.this, OfflineDownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (downloadService != null) {
			// detach from progress updates while the activity is not visible
			downloadService.setCallback(new OfflineDownloadService.ProgressCallback() {
				@Override
				public void onOperationProgress(String channelId, String itemId, int progress) {

				}

				@Override
				public void onError(int errorCode, String errorMsg) {

				}

				@Override
				public void onCompleted() {

				}

				@Override
				public boolean needTotalProgress() {
					return false;
				}
			});
		}
		// Unbinding only drops this activity's connection; a download started with startService
		// keeps running.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
	}

	/**
	 * Toggles every item between selected and unselected, resetting attempts to 0 either way. It
	 * is ignored while the service runs, and it uses downloadService directly, so it relies on the
	 * connection having been made.
	 */
	public void onSelectAll(View v) {
		if (!downloadService.isRunning()) {
			allSelected = !allSelected;
			if (allSelected) {
				for (OfflineSettings.OfflineItem item : downloadItems) {
					item.finished = true;
					item.attempts = 0;
				}
			} else {
				for (OfflineSettings.OfflineItem item : downloadItems) {
					item.finished = false;
					item.attempts = 0;
				}
			}
			updateSelectAllIcon();
			adapter.notifyDataSetChanged();
		}
	}

	private void updateSelectAllIcon() {
		if (headerView != null) {
			ImageView iv = (ImageView) headerView.findViewById(R.id.imgSelectAll);
			if (allSelected) {
				iv.setImageResource(R.drawable.setting_download_allselect_on);
			} else {
				iv.setImageResource(R.drawable.setting_download_allselect_off);
			}
		}
	}

	@Override
	public void onBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);

		if (startOnLaunch)
			onStart(null);
	}

	/**
	 * Called for each progress report. If the report arrives while the flag says idle, it flips to
	 * downloading. It then scans the visible list children for the row whose tagged channel id and
	 * item name both match, and updates only that row; rows without a channel tag, such as the
	 * header, are skipped.
	 */
	private void updateProgress(String channelId, String itemId, int progress) {
		if (!downloading) {
			downloading = true;
			startButton.setText(R.string.stop);
		}

		if (TextUtils.isEmpty(itemId) || adapter == null)
			return;
		int childCount = listView.getChildCount();
		for (int i = 0; i <= childCount; i++) {
			View view = listView.getChildAt(i);
			if (view == null) {
				return;
			}

			String channelIdOfChild = (String) view.getTag(R.id.tag_third);
			if (TextUtils.isEmpty(channelIdOfChild)) {
				continue;
			}

			OfflineSettings.OfflineItem item = (OfflineSettings.OfflineItem) view.getTag(R.id.tag_fourth);
			String articleId = item.name;
			if (!TextUtils.isEmpty(articleId) && TextUtils.equals(channelId, channelIdOfChild)
					&& TextUtils.equals(itemId, articleId)) {
				TextView tvProgress = (TextView) view.findViewById(R.id.txtProgress);
				if (tvProgress != null) {
					tvProgress.setText(String.valueOf(progress) + "%");
					ProgressBar progreesbar = (ProgressBar) view.findViewById(R.id.progressbar);
					progreesbar.setVisibility(View.VISIBLE);
					progreesbar.setProgress(progress);

					TextView progressTxt = (TextView) view.findViewById(R.id.progressTxt);

					// With images, 0 shows the waiting label, 10 list done, 25 content done, 26 to
					// 99 the image stage, and 100 or more done; for example, 60 shows the
					// image-download label.
					if (downloadImages) {
						if (progress == 0) {
							progressTxt.setText(waitingText);
						} else if (progress > 25 && progress < 100) {
							progressTxt.setText(imageDownloadText);
						} else if (progress >= 100) {
							progressTxt.setText(doneText);
						} else if (progress == 10) {
							progressTxt.setText(listDoneText);
						} else if (progress == 25) {
							progressTxt.setText(contentDoneText);
						} else {
							progressTxt.setText("正在下载...");
						}
					} else {
						if (progress == 0) {
							progressTxt.setText(waitingText);
						} else if (progress > 100 && progress < 100) {
							progressTxt.setText(imageDownloadText);
						} else if (progress >= 100) {
							progressTxt.setText(doneText);
						} else if (progress == 40) {
							progressTxt.setText(listDoneText);
						} else if (progress == 100) {
							progressTxt.setText(contentDoneText);
						} else {
							progressTxt.setText("正在下载...");
						}
					}
					progressTxt.setVisibility(View.VISIBLE);
					ImageView checkBox = (ImageView) view.findViewById(R.id.btnChoose);
					checkBox.setImageResource(R.drawable.checked);
					// A row that receives progress is shown as checked and its item kept selected.
					item.finished = true;
				}
				break;
			}

		}
	}

	/**
	 * Button handler. When idle on a non-wifi network it asks for confirmation before starting;
	 * when a download is running it goes straight to onStartRealProcess, which cancels.
	 */
	public void onStart(View v) {
		if (!downloading) {
			if ("wifi".equalsIgnoreCase(NetworkUtils.getNetworkName())) {
				onStartRealProcess();
			} else {
				new AlertDialog.Builder(this).setTitle(R.string.offline_download_title)
						.setMessage(R.string.offline_no_wifi_confirm)
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).setPositiveButton(R.string.offline_download_started, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								onStartRealProcess();
								dialog.dismiss();
							}
						}).create().show();
			}
		} else {
			onStartRealProcess();
		}
	}

	private boolean downloadImages;
 
	/**
	 * Starts or cancels depending on the downloading flag. Starting reads the same preference key
	 * that the image switch writes (default true), refuses an empty channel selection with a toast
	 * before anything is started, starts the service so it outlives the binding, hands over the
	 * request, and locks the image switch for the run.
	 */
	public void onStartRealProcess() {

		if (!downloading) {
			downloadImages = PrefsStore.getBoolean("offline_with_image2", Boolean.valueOf(true));

			LinkedHashMap<String, ArrayList<String>> maps = adapter.getSelectedChannels();
			if (maps.size() == 0) {
				ToastUtils.showToast(getString(R.string.offline_select_one_channel), false);
				return;
			}
			downloadRequest = new OfflineDownloadService.DownloadRequest(downloadImages, maps, false);
			startService(new Intent(this, OfflineDownloadService.class));

			downloading = true;
			downloadService.fetchContentForChannels(downloadRequest);
			startButton.setText(R.string.stop);
			ToastUtils.showToastRes(R.string.offline_download_started, false);

			// start downloading
			ContentValues values = new ContentValues();
			values.put("channelCount", "not_counting");
			values.put("allChannels", this.allSelected ? "true" : "false");

			headerView.findViewById(R.id.swbtnWithImage).setEnabled(false);

			values.put("actionSrc", "offlineDownload");
			UserActionReporter.reportValues(3103, values);

			ReportTracker.reportEvent(this, "offlineDownload", "start");
		} else {
			// While cancelling, the button stays disabled with the cancelling text. onCompleted
			// re-enables it, and onError does so only for return code 1.
			downloadService.cancelFetchContentForChannels();
			downloading = false;
			startButton.setText(getString(R.string.offline_download_cancelling));
			startButton.setEnabled(false);
			headerView.findViewById(R.id.swbtnWithImage).setEnabled(true);
			
			ContentValues values = new ContentValues();
			values.put("actionSrc", "offlineDownloadCancel");
			UserActionReporter.reportValues(3103, values);
			ReportTracker.reportEvent(this, "offlineDownload", "offlineDownloadCancel");
		}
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

	/**
	 * Opens a 24-hour picker seeded from the stored time. Edits update only selectedTime and the
	 * dialog title; for example, 7:05 is formatted as "7:5". Confirm persists the value and
	 * reschedules the alarm only if it differs from the stored one; cancel discards it.
	 */
	private void showTimePicker() {
		View view = LayoutInflater.from(this).inflate(R.layout.offline_time_picker, null);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);

		String autoTime = HipuApplication.getInstance().mOfflineAutoStartTime;
		selectedTime = autoTime;
		timePicker.setCurrentHour(TimeFormatter.parseHour(autoTime));
		timePicker.setCurrentMinute(TimeFormatter.parseMinute(autoTime));

		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hour, int minute) {
				// The listener can fire before timeDialog exists, so the title is updated only
				// once the dialog has been created.
				if (timeDialog != null) {
					selectedTime = String.format("%d:%d", view.getCurrentHour(), view.getCurrentMinute());
					timeDialog.setTitle(selectedTime);
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(HipuApplication.getInstance().mOfflineAutoStartTime);
		builder.setPositiveButton(R.string.set_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				boolean changed = !HipuApplication.getInstance().mOfflineAutoStartTime.equals(selectedTime);
				HipuApplication.getInstance().mOfflineAutoStartTime = selectedTime;
				PrefsStore.saveString("offline_start_time", selectedTime);
				if (headerView != null) {
					TextView tv = (TextView) headerView.findViewById(R.id.txtAutoTime);
					tv.setText(selectedTime);
				}
				if (changed) {
					rescheduleAutoDownload();
				}
			}
		});

		builder.setNegativeButton(R.string.cancel, null);

		builder.setView(view);
		timeDialog = builder.create();
		timeDialog.show();
	}

	/**
	 * Sets a repeating daily alarm that starts OfflineDownloadService with the autoDownload extra.
	 * Example: at 22:10 with a 7:30 start, the hour becomes 31 and the delay is 31*60+30 - 22*60 -
	 * 10 = 560 minutes, that is 33,600,000 ms, after which it repeats every 86,400,000 ms.
	 */
	private void scheduleAutoDownload() {
		String time = HipuApplication.getInstance().mOfflineAutoStartTime;
		if (TextUtils.isEmpty(time))
			time = "7:30";

		int hour = TimeFormatter.parseHour(time);
		int minute = TimeFormatter.parseMinute(time);

		Calendar calendar = Calendar.getInstance();
		int hourNow = calendar.get(Calendar.HOUR_OF_DAY);
		int minuteNow = calendar.get(Calendar.MINUTE);
		// a time already passed today is scheduled for tomorrow
		if (hour < hourNow || (hour == hourNow && minute < minuteNow)) {
			hour += 24;
		}
		long timeDiff = hour * 60 + minute - hourNow * 60 - minuteNow;
		timeDiff = timeDiff * 60 * 1000;

		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, OfflineDownloadService.class);
		intent.putExtra("autoDownload", true);
		// Request code 0 and the same target service are reused in cancelAutoDownload so that the
		// cancel there matches this PendingIntent.
		PendingIntent alarmIntent = PendingIntent.getService(this, 0, intent, 0);
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeDiff,
				1000 * 60 * 60 * 24L, alarmIntent);
	}

	private void cancelAutoDownload() {
		LogUtils.e2("offline", "stop auto download");
		Intent intent = new Intent(this, OfflineDownloadService.class);
		intent.putExtra("autoDownload", true);
		PendingIntent alarmIntent = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(alarmIntent);
	}

	/**
	 * Cancelling first replaces any existing alarm, so only one daily schedule remains.
	 */
	private void rescheduleAutoDownload() {
		LogUtils.e2("offline", "*** reschedule Auto download");
		cancelAutoDownload();
		scheduleAutoDownload();
	}

	@Override
	public void onOperationProgress(String channelId, String itemId, int progress) {
		updateProgress(channelId, itemId, progress);
	}

	@Override
	public void onError(int returnCode, String returnErrorMsg) {
		// Resets to idle, shows the service's message, and clears the shared service reference;
		// only return code 1 re-enables the button.
		downloading = false;
		ToastUtils.showToast(returnErrorMsg, false);
		if (returnCode == 1) {
			startButton.setEnabled(true);
		}
		startButton.setText(getString(R.string.start));
		headerView.findViewById(R.id.swbtnWithImage).setEnabled(true);
		OfflineSettings.getInstance().setDownloadService(null);
	}

	@Override
	public void onCompleted() {
		// Returns the screen to idle, including re-enabling a button that was disabled while a
		// cancel was in progress.
		downloading = false;
		startButton.setEnabled(true);
		startButton.setText(R.string.start);
		headerView.findViewById(R.id.swbtnWithImage).setEnabled(true);

		OfflineSettings.getInstance().setDownloadService(null);
		ToastUtils.showToast(getString(R.string.offline_download_complete), false);
		return;
	}

	@Override
	public boolean isServiceRunning() {
		return downloading;
	}

	@Override
	public boolean needTotalProgress() {
		return false;
	}

	/**
	 * True only when user data exists and has a non-empty channel list.
	 */
	private boolean hasChannelData() {
		return GlobalDataCache.getInstance().getUserData() != null
				&& GlobalDataCache.getInstance().getUserData().getChannelList() != null
				&& GlobalDataCache.getInstance().getUserData().getChannelList().size() != 0;
	}

	private void refreshList() {
		setupAdapter();
		bindAdapterToList();
	}

	/**
	 * The adapter is built and loaded once per activity instance; later refreshes only reset its
	 * inflater.
	 */
	private void setupAdapter() {
		if (adapter == null) {
			adapter = new OfflineChannelAdapter(this);
			adapter.loadChannels();
			downloadItems = adapter.getAllChannels();
		}
		adapter.setInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), this);
	}

	private void bindAdapterToList() {
		// Removing the default group indicator and expanding every group shows all channels and
		// their items at once.
		listView.setGroupIndicator(null);
		listView.setAdapter(adapter);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}
	
	/**
	 * Status labels that updateProgress chooses between according to the progress value.
	 */
	final String waitingText = "正在等待下载";
	final String listDoneText = "新闻列表下载完毕";
	final String contentDoneText = "新闻内容下载完毕";
	final String imageDownloadText = "正在下载新闻图片";
	final String doneText = "下载完毕";
}
