/*
 * Card that binds to AudioPlayerService and mirrors its playback in a player card with title,
 * times, seek bar, spinning disc, play/prev/next buttons and a pay prompt. startPlayerService
 * binds and starts the service. On connect, the holder registers itself as the service callback,
 * runs syncPlayState to derive playState and redraw through updateUi, and posts progressUpdater,
 * which reposts itself every 500 ms on the root view. Service callbacks (onStatusChanged,
 * askForMoney) then adjust the controls and toggle the pay prompt via showPaidState. bind should
 * supply the item before the service connects, and unbindPlayerService undoes the registration and
 * stops the updater.
 */
package unnamed;

import com.android.volley.VolleyError;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.extensions.audio.service.AudioPlayerService;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.guide.NormalLoginActivity;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class AudioCardViewHolder extends RecyclerView.ViewHolder implements AudioPlayerService.PlayerCallback {

    private TextView titleText;
    private LinearLayout playerLayout;
    private LinearLayout statusLayout;
    private RelativeLayout audioCardLayout;
    private LinearLayout askForMoneyLayout;
    private TextView secondLineText;
    private ImageView payButton;
    private TextView nowTimeText;
    private TextView lengthText;
    private TextView sourceText;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView controlButton;
    private YdNetworkImageView discImage;
    private RotateAnimation discRotation;
    /**
     * Read by progressUpdater and the seek listener; both run on the main thread through View.post
     * and UI callbacks.
     */
    private volatile SeekBar seekBar;

    /**
     * True while the user drags the seek bar, so progressUpdater does not overwrite the position
     * being chosen.
     */
    private volatile boolean seeking = false;
    /**
     * Track length in seconds, used as the divisor for seek bar percentages; it is refreshed from
     * the service in milliseconds divided by 1000.
     */
    private int durationSeconds = 1000000;

    /**
     * One of PlayState_NONE (0), PlayState_PLAYING (1) or PlayState_LOADED (2), declared further
     * down; PLAYING means the service's current audio belongs to this card.
     */
    private int playState = 0;

    private boolean askShown = false;

    /*
     * Details of the latest pay request.
     */
    private String askTitle;
    private String askContent;
    private BigDecimal askAmount;
    /**
     * Purchase id handed to buyHandler.toBuy when the pay button is tapped; set by askForMoney and
     * showPaidState.
     */
    private String purchaseId;

    // external
    private Activity activity;
    /**
     * Replaced on every bind, including with null, which makes the pay button do nothing.
     */
    private ActivityCallback buyHandler;
    private AudioItem2 audioItem;

    /**
     * Refreshes the elapsed time and seek bar while playing, then reschedules itself every 500 ms
     * for as long as the root view is still referenced.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (playState == PlayState_PLAYING) {
                int nowtime = 0;
                if (audioService == null) {
                    nowtime = 0;
                } else {
                    nowtime = audioService.getCurrentPosition() / 1000;
                }
                if (!seeking) {
                    if (nowTimeText != null) {
                        nowTimeText.setText(TimeFormatter.formatTime(nowtime));
                        // Guards the division below: a zero or stale duration is swapped for a
                        // large value, so progress stays in range instead of dividing by zero or
                        // passing 100.
                        if (durationSeconds < nowtime || durationSeconds == 0) {
                            durationSeconds = 100000;
                        }
                        // Percent played, e.g. 30 s into a 120 s track gives 30 * 100 / 120 = 25.
                        int progress = nowtime * 100 / durationSeconds;
                        seekBar.setProgress(progress);
                    }
                }
            }
            // The weak root view doubles as the handler; once it is collected the loop stops
            // rescheduling.
            if (holderView.get() != null) {
                holderView.get().postDelayed(this, 500);
            }
        }
    };

    /**
     * Gap between frame time and animation start captured when the disc freezes, so the angle can
     * be held there.
     */
    private long rotationStartOffset = 0;
    // while true the disc animation holds its current angle
    private boolean rotating = false;
    /**
     * Zero-based position of the playing entry within audioItem.relatedAudios, computed in
     * updateUi and used to rebuild the playlist on resume.
     */
    private int playlistIndex = 0;

    /**
     * Weak so this holder does not keep the view alive through the repeating progressUpdater
     * posts.
     */
    private WeakReference<View> holderView;

    public AudioCardViewHolder(View root) {
        super(root);

        titleText = (TextView) root.findViewById(R.id.audioCurTitle);
        playerLayout = (LinearLayout) root.findViewById(R.id.player);
        statusLayout = (LinearLayout) root.findViewById(R.id.status);
        audioCardLayout = (RelativeLayout) root.findViewById(R.id.audio_card);
        askForMoneyLayout = (LinearLayout) root.findViewById(R.id.ask_for_money);
        secondLineText = (TextView) root.findViewById(R.id.line2);
        payButton = (ImageView) root.findViewById(R.id.pay_btn);
        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Ignore taps when there is no live activity or no buy handler; the event-trace
                // exit is still called on this early return.
                if (activity == null || activity.isFinishing() || buyHandler == null) { // when activity is going to die
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // Guests must log in first; only after login succeeds is AudioLoginEvent posted
                // and the purchase started, and cancelling does nothing.
                if (GlobalDataCache.getInstance().getAccount().isGuest()) {
                    IntentCallback callback = new IntentCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onIntentReceived(Intent data) {
                            AudioLoginEvent event = new AudioLoginEvent();
                            EventBus.getDefault().post(event);
                            buyHandler.toBuy(purchaseId, null, null);
                        }
                    };
                    NormalLoginActivity.launchActivityWithListener(activity, callback, 0, LoginPosition.FM_PRE_PAY);
                } else {
                    buyHandler.toBuy(purchaseId, null, null);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        nowTimeText = (TextView) root.findViewById(R.id.audioNow);
        lengthText = (TextView) root.findViewById(R.id.audioLength);
        sourceText = (TextView) root.findViewById(R.id.audioSrc);
        prevButton = (ImageView) root.findViewById(R.id.playPrev);
        nextButton = (ImageView) root.findViewById(R.id.playNext);
        controlButton = (ImageView) root.findViewById(R.id.audioControl);
        discImage = (YdNetworkImageView) root.findViewById(R.id.audioDisc);
        // Disc spin around its centre: one turn per 7.5 s, linear and endless.
        discRotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f) {
            @Override
            public boolean getTransformation(long currentTime, Transformation outTransformation) {
                // While frozen, record once how far the animation had run, then keep moving its
                // start time so elapsed time, and thus the angle, stays constant.
                if (rotating && rotationStartOffset == 0) {
                    rotationStartOffset = currentTime - getStartTime();
                }
                if (rotating) {
                    setStartTime(currentTime - rotationStartOffset);
                }
                return super.getTransformation(currentTime, outTransformation);
            }
        };
        discRotation.setInterpolator(new LinearInterpolator());
        discRotation.setRepeatCount(Animation.INFINITE);
        discRotation.setDuration(7500);
        seekBar = (SeekBar) root.findViewById(R.id.seekbar);

        // Tagging the root lets code holding the view find this holder.
        holderView = new WeakReference<>(root);
        root.setTag(this);
    }

    public void bind(AudioItem2 item, ActivityCallback bh) {
        // A null item keeps the previously bound one.
        if (item != null){
            audioItem = item;
        }
        buyHandler = bh;
    }

    /**
     * Derives playState from the service's current audio, then redraws. Audio carrying an aid
     * counts as PLAYING only if that aid matches one of this card's related entries
     * (case-insensitive). Otherwise the card URL must match the audio key. Any exception, such as
     * a null URL, falls back to LOADED.
     */
    private void syncPlayState() {
        if (audioItem == null || audioService == null) {
            return;
        }

        AudioItem audio = audioService.getAudio();
        if (audio == null || audioService.getStatus() == 0) {
            playState = PlayState_NONE;
        } else {
            try {
                if (!TextUtils.isEmpty(audio.audioAid)) {
                    playState = PlayState_LOADED;
                    if (audioItem.relatedAudios != null && audioItem.relatedAudios.size() > 0) {
                        for (AudioItem2.AudioEntry entry : audioItem.relatedAudios) {
                            if (audio.audioAid.equalsIgnoreCase(entry.audioId)) {
                                playState = PlayState_PLAYING;
                                break;
                            }
                        }
                    }
                } else {
                    if (audioItem.url.equalsIgnoreCase(audio.audioKey)) {
                        playState = PlayState_PLAYING;
                    } else {
                        playState = PlayState_LOADED;
                    }
                }
            } catch (Exception exp) {
                playState = PlayState_LOADED;
            }
        }

        updateUi();
    }

    /**
     * Rebuilds the whole card from playState and the service: pay prompt, source, disc image,
     * title, times and button icon. It also re-attaches the control, prev, next and seek
     * listeners, replacing any earlier ones on each call.
     */
    private void updateUi() {
        // Clear any pay prompt first; it is shown again below only if the playing entry is not
        // playable.
        paidLocked = false;
        showPaidState(false, new BigDecimal(0), null);
        if (audioService == null) {
            return;
        }

        if (playState == PlayState_PLAYING) {
            AudioItem audio = audioService.getAudio();
            if (audio == null) {
                return;
            }

            // Counts entries up to and including the match, then steps back one for a zero-based
            // index: a match at the third entry gives 3, then 2. With no match the count ends at
            // the list size, so four entries give 3.
            playlistIndex = 0;
            if (audioItem.relatedAudios != null) {
                for (AudioItem2.AudioEntry entry : audioItem.relatedAudios) {
                    playlistIndex++;
                    if (TextUtils.equals(entry.audioId, audio.audioAid)) {
                        // Copies the matched entry's start and end onto the service's audio
                        // object.
                        audio.entryStart =  entry.start;
                        audio.entryEnd = entry.end;
                        break;
                    }
                }
            }
            if (playlistIndex > 0) {
                playlistIndex--;
            }

            //askForMoney
            if (!audio.isPlayable()) { //当前列表播放项，不能播放
                paidLocked = true;
                showPaidState(true, audio.paidPrice, audio.audioAid);
            }
        }

        if (!TextUtils.isEmpty(audioItem.source)) {
            sourceText.setText("来自：" + audioItem.source);
        }
        // The disc stays hidden until its image arrives; the load callback then shows it and
        // starts the spin.
        discImage.setVisibility(View.INVISIBLE);

        String ascubeUrl = audioItem.imageUrl;
        // The literal string "false" marks a missing image URL; fall back to the first of
        // imageUrls, or show no image.
        if ("false".equalsIgnoreCase(audioItem.imageUrl)) {
            if (audioItem.imageUrls == null || audioItem.imageUrls.size() < 1) {
                ascubeUrl = null;
            } else {
                ascubeUrl = audioItem.imageUrls.get(0);
            }
        }

        if (!TextUtils.isEmpty(ascubeUrl)) {
            discImage.setImageUrl(ascubeUrl, 4, false, true,
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onImageReady(ImageLoader.ImageContainer container, boolean isImmediate) {
                            discImage.setAnimation(null);
                            discImage.setVisibility(View.VISIBLE);
                            discImage.startAnimation(discRotation);
                        }
                    });
        }
        discImage.setDefaultImageResId(R.drawable.fm_player_image_bg);
        discImage.setBackgroundColor(0);

        AudioItem audio = audioService.getAudio();
        // Not this card's audio: show the card's own title and length with zero progress and a
        // play icon, and freeze the disc.
        if (playState == PlayState_NONE || playState == PlayState_LOADED) {
            String title = audioItem.title;
            titleText.setText(title);
            nowTimeText.setText(TimeFormatter.formatTime(0));
            lengthText.setText(TimeFormatter.formatTime(audioItem.duration));
            controlButton.setBackgroundResource(R.drawable.fm_player_play);
            controlButton.setAnimation(null);
            setRotating(false);
            seekBar.setProgress(0);
        } else if (playState == PlayState_PLAYING) {
            //播放更新到播放列表。
            this.audioService.modifyPlayList(audioItem,audio);

            String title = audio.title;
            // The service reports milliseconds; convert to seconds for the labels and the seek
            // math.
            durationSeconds = audioService.getDuration();
            durationSeconds = durationSeconds / 1000;
            int nowtime = audioService.getCurrentPosition() / 1000;
            titleText.setText(title);
            nowTimeText.setText(TimeFormatter.formatTime(nowtime));
            lengthText.setText(TimeFormatter.formatTime(durationSeconds));
            // Status 1 shows a spinning loading icon (1.5 s per turn); status 3 shows the pause
            // icon and spins the disc; any other status shows play and freezes it.
            if (audioService.getStatus() == 1) {
                controlButton.setBackgroundResource(R.drawable.fm_player_loading);
                RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                ra.setInterpolator(new LinearInterpolator());
                ra.setRepeatCount(Animation.INFINITE);
                ra.setDuration(1500);
                controlButton.startAnimation(ra);
            } else {
                controlButton.setAnimation(null);
                if (audioService.getStatus() == 3) {
                    controlButton.setBackgroundResource(R.drawable.fm_player_pause);
                    setRotating(true);
                    resolvePlayAid();

                } else {
                    controlButton.setBackgroundResource(R.drawable.fm_player_play);
                    setRotating(false);
                }
            }
        }

        controlButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);

                // Nothing playing: start a one-item playlist of this card at index 0, then mark
                // PLAYING only if the service left status 0, and redraw.
                if (playState == PlayState_NONE) {
                    ArrayList items = new ArrayList();
                    items.add(audioItem);
                    PlayList list = new PlayList(items, 0);
                    controlButton.setBackgroundResource(R.drawable.fm_player_loading);
                    audioService.setPlayList(list);
                    UserActionReporter.reportActionWord(101, 34, 114, (String) null);
                    ReportTracker.reportEvent(null, "audioPlayer", "playInPlayerCase0");

                    if (audioService.getStatus()==0){
                        playState = PlayState_NONE;
                    }else {
                        playState = PlayState_PLAYING;
                    }

                    updateUi();
                } else if (playState == PlayState_LOADED) {
                    // Another audio is loaded: stop it before starting this card's playlist.
                    audioService.stop(true);
                    ArrayList items = new ArrayList();
                    items.add(audioItem);
                    PlayList list = new PlayList(items, 0);
                    audioService.setPlayList(list);
                    UserActionReporter.reportActionWord(101, 34, 114, (String) null);
                    ReportTracker.reportEvent(null, "audioPlayer", "playInPlayerCase2");
                    if (audioService.getStatus()==0){
                        playState = PlayState_NONE;
                    }else {
                        playState = PlayState_PLAYING;
                    }
                    updateUi();
                } else {
                    // Status 3 pauses. Otherwise, with no media player, the playlist is rebuilt at
                    // playlistIndex; with one, playback resumes.
                    if (audioService.getStatus() == 3) {
                        audioService.pause();
                        UserActionReporter.reportActionWord(102, 34, 114, (String) null);
                        ReportTracker.reportEvent(null, "audioPlayer", "playInPlayerCase1Pause");
                    } else {
                        if (audioService.mMediaPlayer == null) {
                            ArrayList items = new ArrayList();
                            items.add(audioItem);
                            PlayList list = new PlayList(items, playlistIndex);
                            audioService.setPlayList(list);
                        } else {
                            audioService.resume();
                            UserActionReporter.reportActionWord(103, 34, 114, (String) null);
                            ReportTracker.reportEvent(null, "audioPlayer", "playInPlayerCase1Resume");
                        }
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Prev and next act only while this card's audio is playing; a false result means
                // the list edge was reached and shows a toast.
                if (playState == PlayState_PLAYING) {
                    boolean movePrevSucced = audioService.playPrev();
                    if (!movePrevSucced) {
                        ToastUtils.showToast(HipuApplication.getInstanceApplication().getString(
                                R.string.play_tip_first), false);
                    } else {
                        UserActionReporter.reportActionWord(105, 34, 114, (String) null);
                        ReportTracker.reportEvent(null, "audioPlayer", "prevInPlayer");
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (playState == PlayState_PLAYING) {
                    boolean moveNextSucced = audioService.playNext();

                    if (!moveNextSucced) {
                        ToastUtils.showToast(HipuApplication.getInstanceApplication().getString(
                                R.string.play_tip_last), false);
                    } else {
                        UserActionReporter.reportActionWord(104, 34, 114, (String) null);
                        ReportTracker.reportEvent(null, "audioPlayer", "nextInPlayer");
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Target position in seconds, kept between the drag and release callbacks.
            int seconds;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                if (playState == PlayState_PLAYING) {
                    // The seek happens once, on release, in milliseconds.
                    audioService.seekTo(seconds * 1000);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (playState == PlayState_PLAYING) {
                    if (fromUser) {
                        // Converts the thumb percent to seconds, e.g. 50% of a 200 s track gives
                        // 100 s, and previews it in the time label.
                        seconds = durationSeconds * progress / 100;
                        nowTimeText.setText(TimeFormatter.formatTime(seconds));
                    }
                }
            }
        });
    }


    /**
     * Stores the activity, which showPaidState and getAudioRunActivity need. Binding with
     * BIND_AUTO_CREATE creates the service if needed, and startService keeps it running after this
     * holder unbinds.
     */
    public void startPlayerService(Activity context) {
        activity = context;
        Intent intent = new Intent(context,
                AudioPlayerService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        context.startService(new Intent(context, AudioPlayerService.class));
    }

    /**
     * Android does not call onServiceDisconnected on a normal unbind, so the callback is
     * unregistered and the progress loop removed here directly.
     */
    public void unbindPlayerService(Activity activity) {
        activity.unbindService(serviceConnection);

        if (audioService != null) {
            audioService.unRegisterCallback(this);
        }

        if (holderView.get() != null) {
            holderView.get().removeCallbacks(progressUpdater);
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs only when the service connection is lost unexpectedly; drops the callback and
            // the reference so later code sees no service.
            if (audioService != null) {
                audioService.unRegisterCallback(AudioCardViewHolder.this);
                audioService = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Works only with the in-process LocalBinder of AudioPlayerService.
            audioService = ((AudioPlayerService.LocalBinder) service)
                    .getService();
            audioService.registerCallback(AudioCardViewHolder.this);
            syncPlayState();

            if (holderView.get() != null) {
                holderView.get().post(progressUpdater); // 开始工作
            }
        }
    };

    private AudioPlayerService audioService = null;

    private static final int PlayState_NONE = 0;
    private static final int PlayState_LOADED = 2;
    private static final int PlayState_PLAYING = 1;

    /**
     * Service status callback. It first clears any shown pay prompt, skips events whose current
     * audio key is not this card's URL (null audio passes), and then updates icons, disc spin,
     * playState and labels for each recognised status transition.
     */
    public void onStatusChanged(int preStatus, int currentStatus) {
        if (paidLocked) {
            paidLocked = false;
            showPaidState(paidLocked, new BigDecimal(0), purchaseId);
        }
        AudioItem audio = this.audioService.getAudio();
        if (audio != null && !audio.audioKey.equalsIgnoreCase(audioItem.url)) {
            return ;
        }

        if (preStatus == 3 && currentStatus == 4) {
            setRotating(false);
            controlButton.setBackgroundResource(R.drawable.fm_player_play);
            controlButton.setAnimation(null);
        } else if (preStatus == 4
                && currentStatus == 3) {
            setRotating(true);
            controlButton.setBackgroundResource(R.drawable.fm_player_pause);
            controlButton.setAnimation(null);
        } else if (currentStatus == 1) {
            controlButton.setBackgroundResource(R.drawable.fm_player_loading);
            RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setInterpolator(new LinearInterpolator());
            ra.setRepeatCount(Animation.INFINITE);
            ra.setDuration(1500);
            controlButton.startAnimation(ra);
            setRotating(false);
        } else if (preStatus == 1
                && (currentStatus == 2 || currentStatus == 0)) {
            controlButton.setAnimation(null);
            controlButton.setBackgroundResource(R.drawable.fm_player_play);
        } else if (preStatus == 2 && currentStatus == 3) {
            controlButton.setAnimation(null);
            controlButton.setBackgroundResource(R.drawable.fm_player_pause);
            setRotating(true);

            // Runs before the URL comparison below, so that comparison uses the URL this call may
            // have rewritten with playaid.
            resolvePlayAid();

            if (audioItem.url.equalsIgnoreCase(this.audioService.getAudio().audioKey)) {
                playState = PlayState_PLAYING;
            }
            durationSeconds = audioService.getDuration();
            durationSeconds = durationSeconds / 1000;
            lengthText.setText(TimeFormatter.formatTime(durationSeconds));
            titleText.setText(audioService.getAudio().title);
        } else if (preStatus == 3 && currentStatus == 0) {
            controlButton.setBackgroundResource(R.drawable.fm_player_play);
            controlButton.setAnimation(null);
            setRotating(false);
            playState = PlayState_NONE;
            lengthText.setText(TimeFormatter.formatTime(0));
        } else if (preStatus == 1 && currentStatus == 0) {
            controlButton.setBackgroundResource(R.drawable.fm_player_play);
            controlButton.setAnimation(null);
            setRotating(false);
            playState = PlayState_NONE;
            lengthText.setText(TimeFormatter.formatTime(0));
        }

    }

    /**
     * The argument means "spin": true clears the freeze flag read by the disc animation; false
     * sets it and resets the offset, so the next frame captures a fresh angle to hold.
     */
    private void setRotating(boolean rotating) {
        if (rotating) {
            this.rotating = false;
        } else {
            rotationStartOffset = 0;
            this.rotating = true;
        }
    }

    /**
     * Only for audio-type cards with a URL. It syncs the card URL's playaid query parameter and
     * the title with the service's current audio. The API check skips it below Honeycomb, where
     * Uri.getQueryParameterNames does not exist.
     */
    private void resolvePlayAid() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        if (TextUtils.isEmpty(audioItem.url)) {
            return;
        }

        if (!AudioItem2.TYPE_AUDIO.equalsIgnoreCase(audioItem.ctype)) {
            return;
        }

        Uri uri = Uri.parse(audioItem.url);
        AudioItem audio = currentAudio();
        // No matching audio: the title falls back to the first related entry, and a null or empty
        // list is caught and only logged.
        if (audio == null) {
            uri = withQueryParam(uri, "playaid", null);
            try {
                audioItem.title = audioItem.relatedAudios.get(0).title;
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {
            uri = withQueryParam(uri, "playaid", audio.playAid);
            audioItem.url = uri.toString();
            audioItem.title = audio.title;
        }
    }

    /**
     * Returns the service's current audio only when one exists and its type is TYPE_AUDIO,
     * otherwise null.
     */
    private AudioItem currentAudio() {
        if (this.audioService == null) {
            return null;
        }
        AudioItem audio = audioService.getAudio();
        if (audio == null || !AudioItem2.TYPE_AUDIO.equalsIgnoreCase(audio.audioType)) {
            return null;
        }
        return audio;
    }

    /**
     * Rebuilds the query with parameter k set to v, or removed when v is empty; other keys keep
     * their order. "a?x=1&playaid=5" with "9" gives "a?x=1&playaid=9"; with null it gives "a?x=1";
     * with k absent the pair is appended. Repeated keys collapse to their first value.
     */
    private static Uri withQueryParam(Uri uri, String k, String v) {
        Set<String> keys = uri.getQueryParameterNames();
        Uri.Builder builder = uri.buildUpon().clearQuery();
        boolean exist = false;
        for (String key : keys) {
            if (key.equals(k)) {
                exist = true;
                if (!TextUtils.isEmpty(v)) {
                    builder.appendQueryParameter(key, v);
                }
            } else {
                builder.appendQueryParameter(key, uri.getQueryParameter(key));
            }
        }

        if (!exist && !TextUtils.isEmpty(v)) {
            builder.appendQueryParameter(k, v);
        }

        return builder.build();
    }

    @Override
    public void onError(int errorCode, String errorDesc) {
    }

    @Override
    public void askForMoney(String title, String content, BigDecimal price, String aid) {
        this.askTitle = title;
        this.askContent = content;
        this.askAmount = price;
        this.purchaseId = aid;

        /**
         * A pay request arrived: show the pay prompt unless it is already shown.
         */
        if (!paidLocked) {
            paidLocked = true;
            showPaidState(paidLocked, askAmount, purchaseId);
        }
    }

    @Override
    public Activity getAudioRunActivity() {
        // Null until startPlayerService has been called.
        return activity;
    }

    /**
     * Whether the pay prompt is currently shown.
     */
    private boolean paidLocked = false;

    /**
     * Switches between the player and the pay prompt. Showing needs activity for the hint string.
     * The price is cut (not rounded) to two decimals and printed without grouping or trailing
     * zeros: 1.999 gives "1.99", 2.50 gives "2.5" and 3 gives "3".
     */
    private void showPaidState(boolean show, BigDecimal price, String aid) {
        if (show) {
            askAmount = price;
            purchaseId = aid;

            titleText.setVisibility(View.GONE);
            playerLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            audioCardLayout.setBackgroundColor(Color.BLACK);
            askForMoneyLayout.setVisibility(View.VISIBLE);
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(2);
            decimalFormat.setMinimumFractionDigits(0);
            decimalFormat.setGroupingUsed(false);
            String priceStr = decimalFormat.format(price.setScale(2, BigDecimal.ROUND_DOWN));
            String text = String.format(activity.getResources().getString(R.string.paid_fm_hint),
                    priceStr);
            secondLineText.setText(text);
        } else {
            titleText.setVisibility(View.VISIBLE);
            playerLayout.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            audioCardLayout.setBackgroundResource(R.drawable.fm_player_bg);
            askForMoneyLayout.setVisibility(View.GONE);
        }
    }

}
