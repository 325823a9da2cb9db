/*
 * Plays one card full screen in VR mode, taking the card from the "card" intent extra. onCreate
 * reads the card, loads its thumbnail and then creates a VR controller bound to floatView through
 * the shared VideoPlayerManager, starting playback at once when a card exists. The play button
 * starts the same card again, and the lifecycle methods attach, detach and release this activity
 * in the manager.
 */
package com.wellatro.news.ui.content.video;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.video.view.FloatView;

import unnamed.NewsItem;
import unnamed.NewsListFactory;
import unnamed.VideoControllerFactory;
import unnamed.StatusBarUtil;
import unnamed.VideoItem;
import unnamed.ScreenUtil;
import unnamed.VideoPlayerReporter;
import unnamed.PlayerEventBinder;
import unnamed.VideoPlayerManager;
import unnamed.VideoInfo;
import unnamed.PlayerCallback;
import unnamed.VideoParamsFactory;
import unnamed.AdView;
import unnamed.SplashScreenConfig;

// full screen video player with vr mode
@NBSInstrumented
public class VrVideoActivity extends HipuBaseAppCompatActivity implements View.OnClickListener {

	private NewsItem card;
	private FloatView floatView;
    private PlayerCallback player;
    private VideoPlayerManager playerManager;
	private ImageView playButton;
	private ProgressBar loadProgress;
	private YdNetworkImageView thumbView;

	/**
	 * A null config adds no extra, so the card stays null, no video starts and the thumbnail URL
	 * is null.
	 */
	public static Intent generateIntent(Context context, SplashScreenConfig config) {
		Intent intent = new Intent(context, VrVideoActivity.class);
		if(config != null) intent.putExtra("card", config);

		return intent;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Devices older than KitKat close the activity.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) finish();
		setContentView(R.layout.activity_vr_video);
		floatView = findViewById(R.id.vrPlayer);
		thumbView = findViewById(R.id.ivThumb);
		playButton = findViewById(R.id.video_play_button);
		playButton.setOnClickListener(this);
		loadProgress = findViewById(R.id.video_load_progress);

		StatusBarUtil.setUiOptions(this, false);

		// The card must be read before the thumbnail and player steps, since both use it.
		readCardFromIntent();
		loadThumbnail();
		initPlayer();
	}

	private void readCardFromIntent() {
		if(getIntent() == null) return;
		card = (NewsItem)getIntent().getSerializableExtra("card");
	}

	private void loadThumbnail() {
        thumbView.setImageUrl(getThumbnailUrl(), 1, true);
    }

    private void initPlayer() {
        playerManager = VideoPlayerManager.getInstance();
        VideoControllerFactory.ControllerHolder holder = VideoControllerFactory.create(VideoControllerFactory.VideoType.VR_VIDEO,
                VideoPlayerReporter.newVideoPlayerListener(pageEnumId),
				PlayerEventBinder.createPlaybackListener());
        player = holder.controller;
        playerManager.attachViewToActivity(this, floatView, holder);
        if(card != null) playCard(card);
	}

	private String getThumbnailUrl() {
        if(card == null) {
            return null;
        } else if(card instanceof SplashScreenConfig) {
			// The splash's image on disk (avatar) when fetched, else its image URL.
			return TextUtils.isEmpty(((SplashScreenConfig) card).getAvatarUrl()) ?
					((SplashScreenConfig) card).getImage() : ((SplashScreenConfig) card).getAvatarUrl();
        } else {
            return card.imageUrl;
        }
    }

    /**
     * Ads and video items build their VideoInfo through different factories; any other type yields
     * no info, so nothing plays, and the video fills the screen size.
     */
    private void playCard(NewsItem card) {
        VideoInfo info = null;
        if (card instanceof AdView) {
			info = VideoParamsFactory.toModel(card, VideoInfo.VideoType.VR_FULL, false);
        } else if (card instanceof VideoItem) {
            info = NewsListFactory.createVideoInfo(card, VideoInfo.VideoType.VR_FULL);
        }
        if (info != null) {
            playerManager.startVideo(this, thumbView, playButton, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight(), info);
        }
    }

    /**
     * Only the resumed activity is attached to the shared manager; onDestroy releases it
     * completely.
     */
    @Override protected void onResume() {
		super.onResume();
		playerManager.attachToActivity(this);
	}

	@Override protected void onPause() {
		super.onPause();
		playerManager.detachFromActivity(this);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerManager.releaseActivity(this);
    }

	@Override protected boolean implementTranslucentBarBaseOnBaseActivity() {
		return false;
	}

	@Override public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		int id = v.getId();
		if(id == R.id.video_play_button) {
            // With a null card, playCard matches neither type and does nothing.
            playCard(card);
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
