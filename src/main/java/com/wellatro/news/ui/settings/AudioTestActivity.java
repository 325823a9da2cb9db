/*
 * Provides a manual test screen for AudioPlayerService. onResume binds to the service and starts
 * it, and onPause unbinds. While the screen is resumed, a runnable re-posts itself each second to
 * show the position and duration. Buttons play a mock playlist, pause, stop, resume or seek, and
 * they are ignored until the binding has supplied playerService. The service reports status
 * changes and errors back through the PlayerCallback methods, which update the text views.
 */
package com.wellatro.news.ui.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.extensions.audio.service.AudioPlayerService;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.AudioItem;
import unnamed.ServerSetting;
import unnamed.PlayList;
import unnamed.AudioItem2;
import unnamed.LogUtils;
import unnamed.ThemeManager;

/**
 * A simple test activity for {@link AudioPlayerService}, which provides a useful
 * accessing entry when testing that audio playing service in one device.
 */
@NBSInstrumented
public class AudioTestActivity extends HipuBaseAppCompatActivity implements View.OnClickListener,
        AudioPlayerService.PlayerCallback, SwipableVerticalLinearLayout.OnSwipingListener {
    /**
     * Static, so every instance shares one handler. onPause removes the updater from it, so the
     * updater stops re-posting once the screen leaves the foreground.
     */
    private static final Handler handler = new Handler();
    TextView titleView;
    TextView urlView;
    Button playButton;
    Button stopButton;
    Button pauseButton;
    Button resumeButton;
    Button jumpButton;
    TextView totalView;
    TextView curPosView;
    EditText jumpToInput;
    TextView curStatusView;
    TextView errMsgView;
    /**
     * Status codes from the service index this array directly, so they must lie in 0 to 5.
     */
    static final String[] STATE_NAMES = new String[]{"idle", "preparing", "prepared", "playing", "paused", "end"};
    /**
     * Shows "unknown" until the service is bound. Each run re-posts itself after 1000 ms, so the
     * single post in onResume starts a loop that lasts until removeCallbacks in onPause.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            final String posStr;
            final String totalStr;
            if (playerService == null) {
                posStr = totalStr = "unknown";
            } else {
                posStr = String.valueOf(playerService.getCurrentPosition());
                totalStr = String.valueOf(playerService.getDuration());
            }
            curPosView.setText(posStr);
            totalView.setText(totalStr);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onDoubleClicked() {
    }

    @Override
    public void showNextItem() {
    }

    @Override
    public void showPreviousItem() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.getInstance().applyTheme();
        setContentView(R.layout.audio_test_activity_layout);

        titleView = (TextView) findViewById(R.id.title);
        urlView = (TextView) findViewById(R.id.url);
        playButton = (Button) findViewById(R.id.play);
        playButton.setOnClickListener(this);
        pauseButton = (Button) findViewById(R.id.pause);
        pauseButton.setOnClickListener(this);
        stopButton = (Button) findViewById(R.id.stop);
        stopButton.setOnClickListener(this);
        resumeButton = (Button) findViewById(R.id.resume);
        resumeButton.setOnClickListener(this);
        jumpButton = (Button) findViewById(R.id.jump);
        jumpButton.setOnClickListener(this);
        jumpToInput = (EditText) findViewById(R.id.jumpTo);
        totalView = (TextView) findViewById(R.id.total);
        curPosView = (TextView) findViewById(R.id.curPos);
        curStatusView = (TextView) findViewById(R.id.curStatus);
        errMsgView = (TextView) findViewById(R.id.errMsg);
    }

    @Override
    protected void onPause() {
        // Pairs with bindService in onResume, so each resume and pause cycle binds once and
        // unbinds once.
        unbindService(connection);
        handler.removeCallbacks(progressUpdater);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, AudioPlayerService.class);
        // The service is both bound and started. A started service can keep running after this
        // screen unbinds.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);

        Intent serviceIntent = new Intent(this, AudioPlayerService.class);
        startService(serviceIntent);

        // Starts the once-a-second progress loop.
        handler.post(progressUpdater);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        final int id = v.getId();
        // Until onServiceConnected sets playerService, every button does nothing. The trace exit
        // is still called so enter and exit stay paired.
        if (playerService == null) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }

        if (id == R.id.play) {
            // start playing a list of mocked audio items.
            final AudioItem2 audioItem = new AudioItem2();
            // Builds one mock AudioItem2 holding three entries with positions 0, 1 and 2, wraps it
            // in a PlayList and hands that to the service. The title and url views are set to
            // fixed text, not read back from the service.
            audioItem.coverUrl = null;
            audioItem.docId = "我的音乐docId";
            audioItem.relatedAudios = new ArrayList<AudioItem2.AudioEntry>();

            final AudioItem2.AudioEntry entry1 = new AudioItem2.AudioEntry("姚贝娜 爱无反顾", ServerSetting.serverUrl("http://192.168.11.6:8080/ybn.mp3"), 0, "mocked_audioSrc", "mocked_audioInfo");
            audioItem.relatedAudios.add(entry1);

            final AudioItem2.AudioEntry entry2 = new AudioItem2.AudioEntry("刘若英 后来",
                    ServerSetting.serverUrl("http://192.168.11.6:8080/houlai.mp3"), 1, "mocked_audioSrc", "mocked_audioInfo");
            audioItem.relatedAudios.add(entry2);

            final AudioItem2.AudioEntry entry3 = new AudioItem2.AudioEntry("宫崎骏 天空之城",
                    ServerSetting.serverUrl("http://192.168.11.6:8080/laputa.mp3"), 2, "mocked_audioSrc", "mocked_audioInfo");
            audioItem.relatedAudios.add(entry3);

            final ArrayList<AudioItem2> list = new ArrayList<>();
            list.add(audioItem);

            final PlayList playList = new PlayList(list, 0);
            playerService.setPlayList(playList);

            titleView.setText("没有设置新闻");
            urlView.setText("http://192.168.11.6:8080/laputa.mp3");

        } else if (id == R.id.pause) {
            playerService.pause();

        } else if (id == R.id.stop) {
            playerService.stop(true);

        } else if (id == R.id.resume) {
            playerService.resume();

        } else if (id == R.id.jump) {
            // Empty or non-numeric input is logged and leaves where at 0. For example, "abc" seeks
            // to 0, while "1500" seeks to 1500.
            int where = 0;
            try {
                where = Integer.parseInt(jumpToInput.getText().toString());
            } catch (NumberFormatException e) {
                LogUtils.d2("AudioPlayer", "could not parse " + e);
            }

            playerService.seekTo(where);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Payment requests from the service are ignored on this test screen.
     */
    @Override
    public void askForMoney(String docId, String cType, BigDecimal money, String reason) {

    }

    @Override
    public void onError(int what, String reason) {
        errMsgView.setText("Error " + String.valueOf(what) + " " + reason);
    }

    @Override
    public void onStatusChanged(int prev, int current) {
        // 2 is the "prepared" state
        if (current == 2) {
            totalView.setText(String.valueOf(playerService.getDuration()));
        }
        // Every status change, not only "prepared", updates the status label with the matching
        // name.
        curStatusView.setText(STATE_NAMES[current]);
    }

    @Override
    public Activity getAudioRunActivity() {
        // No activity is supplied to the service for running audio; it gets null.
        return null;
    }

    /**
     * Set only by the service connection. Null means not bound, and both the click handler and the
     * progress updater check for it.
     */
    private AudioPlayerService playerService = null;
    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get
            // LocalService instance
            AudioPlayerService.LocalBinder binder = (AudioPlayerService.LocalBinder) service;

            // Registering here makes onStatusChanged and onError on this activity receive the
            // service's events.
            playerService = binder.getService();
            playerService.registerCallback(AudioTestActivity.this);

            final String title;
            final String url;
            final AudioItem audio = playerService.getAudio();
            // With no current audio, title and url are both null. An empty title shows the
            // placeholder text.
            if (audio == null) {
                title = url = null;
            } else {
                title = audio.title;
                url = audio.url;
            }

            if (TextUtils.isEmpty(title)) {
                titleView.setText("没有设置新闻");
            } else {
                titleView.setText(title);
            }
            urlView.setText(url);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Unregisters this activity and clears the service's callback list, then nulls the
            // reference so clicks and the updater treat the service as gone.
            if (playerService != null) {
                playerService.unRegisterCallback(AudioTestActivity.this);
                playerService.clearCallbackList();
                playerService = null;
            }
        }
    };

}
