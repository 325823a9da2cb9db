/*
 * Runs a bound audio player that plays the items of a PlayList through one MediaPlayer and reports
 * each state change to weakly held PlayerCallback listeners. A new item goes through initPlayer,
 * which takes audio focus and builds the player, then checkNetworkAndPlay, which may ask the user
 * before using a non-wifi network, then prepareSource, and then onPrepared, which starts playback
 * and enters the foreground. setStatus is the single place where status changes. It records where
 * each playback span starts, saves the resume position when the span ends, sends play reports and
 * notifies listeners. Phone calls, audio focus changes and headset broadcasts pause playback and
 * may resume it later.
 */
package com.wellatro.news.extensions.audio.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.HipuService;
import com.wellatro.news.R;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ActionReporter;
import unnamed.AppConfig;
import unnamed.AudioItem2;
import unnamed.AudioItem;
import unnamed.AudioStatsReporter;
import unnamed.KeepAliveManager;
import unnamed.NetworkUtils;
import unnamed.NewsItem;
import unnamed.PlayList;
import unnamed.PlayProgressStore;
import unnamed.RelatedAudioLoader;
import unnamed.ReportTracker;
import unnamed.UserActionReporter;

/**
 * Clients bind through LocalBinder to get this instance and call its public methods directly. The
 * player and state fields are plain fields shared by MediaPlayer, telephony, focus and broadcast
 * callbacks.
 */
public class AudioPlayerService extends Service implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
	/**
	 * Return true from onRelatedListLoaded to add the loaded items yourself. Returning false makes
	 * the service append them to the play list.
	 */
	public interface AutoFetchCallback{
		boolean onRelatedListLoaded(AudioItem2 currentAudio, String albumId, List<AudioItem2.AudioEntry> newItems);
	}


	/**
	 * Listeners are held through WeakReference, so a listener that is no longer referenced
	 * elsewhere is dropped during the next notification pass.
	 */
	public static interface PlayerCallback {
		// called when service status changed
		public void onStatusChanged(int oldStatus, int newStatus);

		// called when service tells us need to ask for money for current album
		public void askForMoney(String paidChannelId, String paidColumnId, BigDecimal paidPrice,
                                String paidColumnName);

		// called when error occurred
		public void onError(int what, String extra);

		/**
		 * checkNetworkAndPlay uses the Activity from the most recently registered listener to show
		 * its non-wifi prompt. If it returns null, playback is set to idle instead.
		 */
		public Activity getAudioRunActivity();
	}

	/**
	 * durationSeconds, startPosition and playStartTime describe the current playback span in whole
	 * seconds. They are filled when status becomes 3 and read when it leaves 3.
	 */
	private int durationSeconds;
	private int startPosition;
	private int playStartTime;
	String docId;
	String impId;
	String audioType;
	AudioItem.AudioColumn paidColumn;
	String sourceFrom;
	String title;
	String channelId;
	String logMeta;
	int audioKey;

	/**
	 * Marked volatile because the related-audio loader callbacks replace or read these fields as
	 * well as the service methods.
	 */
	private volatile PlayList playList;
	private volatile AudioItem currentAudio;
	// 0: idle, 1: preparing, 2: prepared, 3: playing, 4: paused
	private int status = 0;
	/**
	 * The same listener can appear only once, because registerCallback checks identity before
	 * adding.
	 */
	private ArrayList<WeakReference<PlayerCallback>> callbacks = new ArrayList<WeakReference<PlayerCallback>>();

	private AudioManager audioManager;

	private WeakReference<AutoFetchCallback> autoFetchCallback = null;
	public void setAutomaticFetchContentCallback(AutoFetchCallback cb){
		if (cb == null)
			autoFetchCallback = null;
		else
			autoFetchCallback = new WeakReference<AutoFetchCallback>(cb);
	}

	/**
	 * Null whenever no player exists. stop releases the player and sets this back to null, and
	 * initPlayer creates it only when it is null.
	 */
	public MediaPlayer mMediaPlayer;
	private final IBinder binder = new LocalBinder();

	/**
	 * If audio focus is not granted, no player is created and the status set by the caller stays
	 * as it is.
	 */
	private void initPlayer() {
		if (mMediaPlayer == null) {
			if (audioManager == null)
				audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

			int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnErrorListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnSeekCompleteListener(this);

				// The playback chain starts here. Preparation is asynchronous and finishes in
				// onPrepared.
				checkNetworkAndPlay();
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	/**
	 * Returns the live service instance, so callers run its methods in the service's own process.
	 */
	public class LocalBinder extends Binder {
		public AudioPlayerService getService() {
			return AudioPlayerService.this;
		}
	}

	/**
	 * Walks the listener list and removes empty or cleared references while it iterates.
	 */
	private void notifyAskForMoney(String paidChannelId, String paidColumnId,
                                   BigDecimal paidPrice, String paidColumnName) {
		Iterator<WeakReference<PlayerCallback>> iterator = callbacks.iterator();
		while (iterator.hasNext()) {
			WeakReference<PlayerCallback> r = iterator.next();
			if (r != null) {
				PlayerCallback pc = r.get();
				if (pc == null) {
					iterator.remove();
				} else {
					pc.askForMoney(paidChannelId, paidColumnId, paidPrice, paidColumnName);
				}
			} else {
				iterator.remove();
			}
		}
	}

	/**
	 * Every status change passes through here. Calls with the same status still notify listeners
	 * but skip the span bookkeeping.
	 */
	private void setStatus(int status) {
		int orig = this.status;
		this.status = status;
		if (status == 3) {
			if (orig != status) {
				// getDuration returns milliseconds, and the result is 0 unless the player is
				// prepared, playing or paused.
				durationSeconds = getDuration() / 1000;
				playStartTime = (int) (System.currentTimeMillis() / 1000);
				docId = getAudio().docId;
				channelId = getAudio().channelId;
				title = getAudio().title;
				// The resume position is stored under the hash of the URL, so two items with the
				// same URL share one saved position.
				audioKey = getAudio().url.hashCode();
				int lastPlayTime = PlayProgressStore.getInstance().getPosition(audioKey);
				// Resumes 3 seconds before the saved point only if that point is past 3 s and
				// before the end. For example, saved 100 s with a duration of 300000 ms seeks to
				// 97000 ms and sets startPosition to 97.
				if (lastPlayTime > 3 && (lastPlayTime * 1000) < getDuration()) {
					lastPlayTime = lastPlayTime - 3;
					seekToMillis(lastPlayTime * 1000);
					startPosition = lastPlayTime;
				} else
					startPosition = getCurrentPosition()/1000;
				logMeta = getAudio().logMeta;
				impId = getAudio().impId;
				sourceFrom = getAudio().sourceFrom;
				audioType = getAudio().audioType;
				paidColumn = getAudio().paidColumn;
			}
		}

		// Leaving the playing state closes the span. playStartTime changes from a start timestamp
		// into the number of elapsed seconds.
		if (orig == 3) {
			if (orig != status) {
				playStartTime = (int) (System.currentTimeMillis() / 1000) - playStartTime;
				// The saved value is the start plus the elapsed time. For example, starting at 97
				// and playing for 60 s stores 157.
				PlayProgressStore.getInstance().savePosition(audioKey, startPosition +  playStartTime);

				// send bi
				if (playStartTime >=0 && playStartTime <= durationSeconds + 10) {
					ActionReporter reporter = new ActionReporter(null);
					reporter.setPlayInfo(docId, channelId, logMeta, playStartTime * 1000, true, 0L, 0L, 0, impId);
					reporter.dispatch();

					// After onTaskRemoved sets taskRemoved, every span is reported to
					// AudioStatsReporter, whatever its audio type.
					if (AudioItem.TRACKED_TYPE.equalsIgnoreCase(audioType) || taskRemoved)
						AudioStatsReporter.reportPlay(durationSeconds, startPosition, playStartTime, sourceFrom, paidColumn);
				}
			}
		}

		Iterator<WeakReference<PlayerCallback>> iterator = callbacks.iterator();
		while (iterator.hasNext()) {
			WeakReference<PlayerCallback> r = iterator.next();
			if (r != null) {
				PlayerCallback pc = r.get();
				if (pc == null) {
					iterator.remove();
				} else {
					pc.onStatusChanged(orig, status);
				}
			} else {
				iterator.remove();
			}
		}
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Moves to the next item when there is one. At the end of the list it may fetch related audio.
	 * Otherwise it stops only if playback was still marked as playing.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playList.hasNext()) {
			playList.moveToNext();
			currentAudio = playList.getCurrentAudio();
			if (currentAudio == null) {
				stop(true);
				setStatus(0);
			} else {
				// stop(false) releases the old player but keeps the play list and current item, so
				// initPlayer can build a fresh player for the new item.
				stop(false);
				// A paid item that cannot be accessed is not loaded. Status becomes 4 and
				// listeners are asked to handle payment.
				if (!currentAudio.isAccessible()) {
					setStatus(4);
					notifyAskForMoney(currentAudio.paidChannelId, "\u653e\u4e13\u8f91ID2", currentAudio.paidPrice, currentAudio.paidColumnId);
				} else {
					setStatus(1);
					initPlayer();
				}
			}
		} else {
			// 没有下一首时，按需请求相关推荐
			if (fetchRelatedOnEnd) {
				// Related items are loaded based on the list's entry card. If there is none, the
				// code falls through to the plain stop below.
				final AudioItem2 audio = playList.getEntryCard();
				if (audio != null) {
					RelatedAudioLoader.load(audio, new RelatedAudioLoader.RelatedAudioListener() {
						@Override
						public void onLoaded(List<AudioItem2.AudioEntry> items) {
							// An empty result stops only if status is still 3. A status set
							// elsewhere in the meantime is left unchanged.
							if (items == null || items.size() == 0) {
								// 为空的话我们直接停止。
								if (status == 3) {
									stop(true);
									setStatus(0);
								}
								return;
							}

							// The list may have been cleared by stop(true) or setPlayList while
							// the load was running.
							if (playList == null)
								return;

							boolean needCustomProcess = false;
							if(autoFetchCallback != null){
								AutoFetchCallback alc = autoFetchCallback.get();
								if (alc != null)
									needCustomProcess = alc.onRelatedListLoaded(playList.getEntryCard(), audio.albumId, items);
							}

							if (!needCustomProcess) {
								playList.getAudioList().addAll(items);
							}

							// This advances even when the custom callback did not add items. In
							// that case getCurrentAudio can be null and playback stops.
							playList.moveToNext();
							currentAudio = playList.getCurrentAudio();
							if (currentAudio == null) {
								stop(true);
								setStatus(0);
							} else {
								stop(false);
								setStatus(1);
								initPlayer();
							}
						}
					});
					return;
				}
			}
			if (status == 3) {
				stop(true);
				setStatus(0);
			}
		}
	}

	/**
	 * Error codes are reported only for the tracked audio type. Listeners get the extra code as a
	 * string, and the status becomes idle.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AudioItem ai = getAudio();
		if (ai != null)  {
			String error_code = String.valueOf(extra);

			if (AudioItem.TRACKED_TYPE.equalsIgnoreCase(ai.audioType))
				AudioStatsReporter.reportError(ai.sourceFrom, error_code);
		}

		for (WeakReference<PlayerCallback> refCb : callbacks) {
			if(refCb != null && refCb.get() != null) {
				refCb.get().onError(what, String.valueOf(extra));
			}
		}

		setStatus(0);
		// Returning false tells MediaPlayer the error was not handled, so it also calls
		// onCompletion.
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// nop
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		setStatus(2);
		startPlaybackIfReady();
	}

	/**
	 * START_NOT_STICKY means the system does not recreate the service after killing it. The
	 * service is meant to be used through binding.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	/**
	 * Starts only from prepared or paused. If a call is active, it pauses instead and sets
	 * resumeStatus so that phoneStateListener resumes once the call ends.
	 */
	private void startPlaybackIfReady() {
		if (mMediaPlayer == null)
			return;

		if (status == 2 || status == 4) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				resumeStatus = 3;
				pause();
			} else {
				mMediaPlayer.start();
				setStatus(3);
				// Notification id 1 is reused for every item, so each start replaces the earlier
				// foreground notification.
				startForeground(1, buildNotification("test"));
			}
		}
	}

	/**
	 * Has an effect only while playing, so a repeated pause does not send another status change.
	 */
	public void pause() {
		if (mMediaPlayer != null && status == 3) {
			mMediaPlayer.pause();
			setStatus(4);
		}
	}

	public void resume() {
		startPlaybackIfReady();
	}

	/**
	 * With finalStop false, only the player and audio focus are released, so the next item can
	 * reuse the play list. With true, the list and current item are also cleared, the status
	 * becomes idle and the notification is removed.
	 */
	public void stop(boolean finalStop) {
		if (mMediaPlayer == null) {
			if (finalStop) {
				setStatus(0);
				stopForeground(true);
			}
		} else {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}

			mMediaPlayer.release();
			mMediaPlayer = null;
			audioManager.abandonAudioFocus(audioFocusListener);
			if (finalStop) {
				currentAudio = null;
				playList = null;
				setStatus(0);
				stopForeground(true);
			}
		}
	}

	/**
	 * Returns without doing anything if there is no player, item or URL, so the status set by the
	 * caller stays as it is.
	 */
	private void checkNetworkAndPlay() {
		if (mMediaPlayer == null || currentAudio == null)
			return;

		final String sourceUrl = currentAudio.url;
		if (TextUtils.isEmpty(sourceUrl))
			return;

		// The prompt appears only off wifi and while the application-wide flag is false. Choosing
		// to continue sets that flag, so later items play without asking.
		if (!"wifi".equalsIgnoreCase(NetworkUtils.getNetworkType())
				&& !HipuApplication.getInstance().mListenAudioEvenNoWifi) {
			if (callbacks.size() == 0)
				setStatus(0);
			else {
				// Only the last registered listener is asked for an Activity to host the dialog.
				PlayerCallback cb = callbacks.get(callbacks.size() - 1).get();
				final Activity newsActivity = cb == null ? null : cb.getAudioRunActivity();
				if (newsActivity == null)
					setStatus(0);
				else {
					new SimpleDialog.SimpleDialogBuilder()
							.setMessage(getString(R.string.play_audio_without_wifi))
							.setLeftText(getString(R.string.cancel))
							.setRightText(getString(R.string.play_audio_without_wifi_go_on))
							.setListener(new SimpleDialog.SimpleDialogListener() {
								@Override
								public void onLeftClick(Dialog dlg) {
									setStatus(0);
									dlg.dismiss();

									ContentValues cv = new ContentValues();
									cv.put("actionSrc", "no");
									UserActionReporter.reportValues(3081, cv);
									ReportTracker.reportEvent(AudioPlayerService.this, "playAudioWithoutWIFI", "no");
								}

								@Override
								public void onRightClick(Dialog dlg) {
									HipuApplication.getInstance().mListenAudioEvenNoWifi = true;
									prepareSource(sourceUrl);
									dlg.dismiss();

									ContentValues cv = new ContentValues();
									cv.put("actionSrc", "yes");
									UserActionReporter.reportValues(3081, cv);
									ReportTracker.reportEvent(AudioPlayerService.this, "playAudioWithoutWIFI", "yes");
								}
							})
							.build(newsActivity)
							.show();

					ContentValues cv = new ContentValues();
					cv.put("actionSrc", "hintShown");
					UserActionReporter.reportValues(3081, cv);
					ReportTracker.reportEvent(AudioPlayerService.this, "playAudioWithoutWIFI", "hintShown");
				}
			}
		} else {
			prepareSource(sourceUrl);
		}
	}

	/**
	 * Status becomes 1 only if setDataSource and prepareAsync succeed. Any of the four exceptions
	 * is printed and the status stays as it was.
	 */
	private void prepareSource(String sourceUrl) {
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(sourceUrl);
			mMediaPlayer.prepareAsync();
			setStatus(1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public AudioItem getAudio() {
		return currentAudio;
	}

	/**
	 * Returns true when a next item exists and was either started or blocked for payment. Returns
	 * false when there is no next item or it is null.
	 */
	public boolean playNext() {
		boolean result = false;
		if (playList != null && playList.hasNext()) {
			playList.moveToNext();
			currentAudio = playList.getCurrentAudio();
			if (currentAudio == null) {
				stop(true);
				setStatus(0);
				result = false;
			} else {
				stop(false);
				if (!currentAudio.isAccessible()) {
					setStatus(4);
					notifyAskForMoney(currentAudio.paidChannelId, "\u653e\u4e13\u8f91ID1", currentAudio.paidPrice, currentAudio.paidColumnId);
					result = true;
				} else {
					setStatus(1);
					initPlayer();
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Mirrors playNext in the other direction and returns the same values.
	 */
	public boolean playPrev() {
		boolean result = false;
		if (playList != null && playList.hasPrevious()) {
			playList.moveToPrevious();
			currentAudio = playList.getCurrentAudio();
			if (currentAudio == null) {
				stop(true);
				setStatus(0);
				result = false;
			} else {
				stop(false);
				if (!currentAudio.isAccessible()) {
					setStatus(4);
					notifyAskForMoney(currentAudio.paidChannelId, "\u653e\u4e13\u8f91ID4", currentAudio.paidPrice, currentAudio.paidColumnId);
					result = true;
				} else {
					setStatus(1);
					initPlayer();
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Returns 0 while idle or preparing, so the player is never asked for its duration before it
	 * is prepared.
	 */
	public int getDuration() {
		if (mMediaPlayer == null || status == 0 || status == 1)
			return 0;
		else
			return mMediaPlayer.getDuration();
	}

	public int getCurrentPosition() {
		if (mMediaPlayer == null || status == 0 || status == 1)
			return 0;
		else
			return mMediaPlayer.getCurrentPosition();
	}

	/**
	 * Passing through status 4 and back closes the current span and opens a new one. Setting the
	 * saved position to 0 first makes the new span start at the player's current position instead
	 * of seeking back.
	 */
	public void seekTo(int msec) {
		if (mMediaPlayer != null) {
			int origStatus = getStatus();
			setStatus(4);

			PlayProgressStore.getInstance().savePosition(audioKey, 0);
			mMediaPlayer.seekTo(msec);

			setStatus(origStatus);
		}
	}

	private void seekToMillis(int msec) {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(msec);
		}
	}

	/**
	 * Compares by identity. Returns null for a null callback or when the callback is not found.
	 */
	private WeakReference<PlayerCallback> findCallbackRef(PlayerCallback cb) {
		WeakReference<PlayerCallback> ref = null;
		if (cb != null) {
			Iterator<WeakReference<PlayerCallback>> iterator = callbacks.iterator();
			while (iterator.hasNext()) {
				ref = iterator.next();
				if (ref != null && ref.get() != null && cb == ref.get()) {
					break;
				}
				ref = null;
			}
		}
		return ref;
	}

	public void registerCallback(PlayerCallback cb) {
		WeakReference<PlayerCallback> ref = findCallbackRef(cb);
		if (ref == null)
			callbacks.add(new WeakReference<PlayerCallback>(cb));
	}

	public void unRegisterCallback(PlayerCallback cb) {
		WeakReference<PlayerCallback> ref = findCallbackRef(cb);
		if (ref != null)
			callbacks.remove(ref);
	}

	public void clearCallbackList() {
		callbacks.clear();
	}

	/**
	 * Needs a non-null currentAudio. The notification opens NewsActivity on the audio's document
	 * and passes the paid column id when one is set.
	 */
	private Notification buildNotification(String playingTitle){
		Intent i = new Intent(HipuApplication.getInstanceApplication()
				.getApplicationContext(), NewsActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("docid", currentAudio.docId);
		i.putExtra("pageType", NewsItem.ItemType.Audio);
		i.putExtra("source_type", 23);
		i.putExtra("logmeta", currentAudio.logMeta);
		i.putExtra("impid", currentAudio.impId);
		if (!TextUtils.isEmpty(currentAudio.paidColumnId)) {
			i.putExtra("paid_fm_column_id", currentAudio.paidColumnId);
			i.putExtra("paid_fm_column_pos", -1);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT means each new notification replaces the extras
		// of the earlier pending intent.
		PendingIntent ni = PendingIntent.getActivity(HipuApplication
						.getInstanceApplication().getApplicationContext(), 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// The text uses one of two fixed prefixes chosen by AppConfig.useNewsBrand, followed by
		// the playing string resource.
		builder.setContentTitle(currentAudio.title)
				.setContentText(
						AppConfig.useNewsBrand ? "新闻资讯"
								+ getString(R.string.audio_playing_notification)
								: "一点资讯"
								+ getString(R.string.audio_playing_notification))
				.setContentIntent(ni).setTicker("正在播放").setOngoing(true)
				.setSmallIcon(R.drawable.comment_login_wellatro_icon)
				.setShowWhen(false);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			builder.setPriority(Notification.PRIORITY_DEFAULT);
		}
		Notification notification = builder.build();
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		return notification;
	}

	public List<AudioItem2.AudioEntry> getCurrentRelatedAudioList() {
		return (this.playList == null) ? null : this.playList.getAudioList();
	}

	/**
	 * New items are added only while playing and only when the list exists. Empty or null input is
	 * ignored.
	 */
	public void addMoreRelatedAudioList(List<AudioItem2.AudioEntry> moreList) {
		if (moreList == null || moreList.size() == 0) return;

		// ensure we are playing ...
		if (getStatus() != 3)
			return;
		if (playList != null) {
			playList.getAudioList().addAll(moreList);
		}
	}

	/**
	 * Replaces the list and plays its current item. A null current item clears everything, and an
	 * inaccessible paid item is held paused while listeners are asked for payment.
	 */
	public void setPlayList(PlayList pl) {
		playList = pl;
		currentAudio = playList.getCurrentAudio();

		if (currentAudio == null) {
			playList = null;
			stop(true);
			mMediaPlayer = null;
			setStatus(0);
		} else {
			if (!currentAudio.isAccessible()) {
				setStatus(4);
				notifyAskForMoney(currentAudio.paidChannelId, "专辑ID3", currentAudio.paidPrice, currentAudio.paidColumnId);
			} else {
				if (mMediaPlayer != null) {
					stop(false);
					setStatus(0);
				}
				mMediaPlayer = null;
				initPlayer();
			}
		}
	}

	/**
	 * Loads related audio in the background and appends it to the given list whenever it arrives.
	 * Meanwhile it starts the current item without checking whether that item is accessible.
	 */
	public void setPlayListFromAudioPlayerEntry(final PlayList pl, final AudioItem2 playEntry) {
		playList = pl;
		currentAudio = playList.getCurrentAudio();

		RelatedAudioLoader.load(playEntry, new RelatedAudioLoader.RelatedAudioListener() {
			@Override
			public void onLoaded(List<AudioItem2.AudioEntry> items) {
				if (items == null || items.size() == 0)
					return;

				pl.getAudioList().addAll(items);
			}
		});

		if (currentAudio == null) {
			playList = null;
			stop(true);
			mMediaPlayer = null;
			setStatus(0);
		} else {
			if (mMediaPlayer != null) {
				stop(false);
				setStatus(0);
			}
			mMediaPlayer = null;
			initPlayer();
		}
	}

	/**
	 * Fills only a missing channel id and log meta from ai, but replaces the impression id only
	 * when aie already has one. Needs playList to be non-null.
	 */
	public void modifyPlayList(AudioItem2 aie, AudioItem ai) {

		if (ai != null) {
			// only patch empty fields
			if (aie.channelId == null)
				aie.channelId = ai.channelId;
			if (aie.logMeta == null)
				aie.logMeta = ai.logMeta;

			// overwrite an existing impression id
			if (!TextUtils.isEmpty(aie.impId))
				aie.impId = ai.impId;
		}

		playList.updateEntry(aie);
	}

	/**
	 * resumeStatus is 3 when a call interrupted playback and 0 otherwise. fetchRelatedOnEnd lets
	 * onCompletion load related audio at the end of the list.
	 */
	int resumeStatus = 0;
    boolean fetchRelatedOnEnd = false;

	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Pauses for a ringing or active call only if playing, and resumes when the line is
			// idle again only if that pause was recorded.
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if (resumeStatus == 3) {
						resume();
						resumeStatus = 0;
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
				case TelephonyManager.CALL_STATE_RINGING:
					int currentStatus = getStatus();
					if (currentStatus == 3) {
						resumeStatus = currentStatus;
						pause();
					}
					break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * The call-state listener and the broadcast receiver are registered here and removed in
	 * onDestroy, so they live as long as the service.
	 */
	@Override
	public void onCreate() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null)
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		registerEventReceiver();

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null)
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		unregisterEventReceiver();

		super.onDestroy();
	}

	/**
	 * Stays true for the rest of the service's life once the task is removed.
	 */
	boolean taskRemoved = false;
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		taskRemoved = true;
		// Setting the status to 0 before stop closes a running span while taskRemoved is already
		// true, so that span is reported.
		setStatus(0);
		stopForeground(true);
		stop(true);

		super.onTaskRemoved(rootIntent);
	}

	ExtraEventReceiver eventReceiver;
	private void registerEventReceiver() {
		eventReceiver = new ExtraEventReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(eventReceiver, intentFilter);
	}

	private void unregisterEventReceiver() {
		if (eventReceiver != null) {
			unregisterReceiver(eventReceiver);
			eventReceiver = null;
		}
	}

	/**
	 * Pauses when headphones are unplugged or audio becomes noisy. On screen off, it asks
	 * HipuService for a service request of type 130 at most once per configured interval.
	 */
	public class ExtraEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			final String action = intent.getAction();
			if (TextUtils.isEmpty(action))
				return;

			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				if (intent.hasExtra("state")){
					// A missing state extra is ignored, and state 0 is treated as unplugged.
					if (intent.getIntExtra("state", 0) == 0)
						if (status == 3)
							pause();
				}
			} else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				if (status == 3)
					pause();
			} else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) {
				final Context hipuApplicationContext = HipuApplication.getInstanceApplication();
				SharedPreferences sp = hipuApplicationContext.getSharedPreferences("cookie", Context.MODE_PRIVATE);
				long lastTime = sp.getLong("LAST_SCREEN_OFF_PUSH", 0);
				int intervalInHours = KeepAliveManager.getInstance().getSpecialNewsInterval();
				// An interval below 1 disables this. For example, an interval of 2 h requires more
				// than 7200000 ms since the last stored time, and the stored time is then updated.
				if (intervalInHours >= 1 && System.currentTimeMillis() - lastTime > intervalInHours * 60 * 60 * 1000) {
					Intent serviceIntent = new Intent(context, HipuService.class);
					serviceIntent.putExtra("service_type", 130);
					HipuService.launchService(context, serviceIntent);

					SharedPreferences.Editor editor = sp.edit();
					editor.putLong("LAST_SCREEN_OFF_PUSH", System.currentTimeMillis());
					editor.commit();
				}
			}
		}

	}

	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		// Remembers whether a temporary focus loss interrupted playback, so that a later focus
		// gain resumes only in that case.
		boolean pausedByFocus = false;

		@Override
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				if (status == 3)
					pausedByFocus = true;
				pause();
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				stop(true);
				pausedByFocus = false;
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				// keep playing unchanged
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				if (pausedByFocus) {
					resume();
					pausedByFocus = false;
				}
			}
		}
	};


}
