/*
 * Shows a recommendation panel over a video player once playback finishes. The player drives it
 * through the VideoPlayerView callbacks. Completion makes this view visible and asks the presenter
 * to load recommended videos, and stop, video change or interruption hide it again. showRecommend
 * fills the horizontal list and reveals the inner panel, and the replay button fades that panel
 * out and asks the presenter to replay. setPresenter must be called before any completion or
 * replay click, since both use the presenter.
 */
package com.wellatro.news.view.controller;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.video.R;

import java.util.List;

import unnamed.AnimationUtil;
import unnamed.PlayerCallback;
import unnamed.VideoInfo;
import unnamed.VideoPlayerView;
import unnamed.VideoRecommendAdapter;

public class VideoRecommendControllerView extends FrameLayout implements VideoPlayerView {
    /**
     * Receives completion and replay requests and also serves as the adapter's click listener; it
     * stays null until setPresenter is called.
     */
    private PlayerCallback presenter;

    /**
     * Inner panel that holds the list and the replay button; it starts GONE and is revealed by
     * showRecommend, separately from this outer view.
     */
    private LinearLayout recommendView;
    private RecyclerView videoList;
    private TextView replayButton;

    /**
     * Created in configureViews during construction, so setPresenter can rely on it already
     * existing.
     */
    private VideoRecommendAdapter adapter;

    public VideoRecommendControllerView(Context context) {
        super(context);
        init();
    }

    public VideoRecommendControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoRecommendControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setPresenter(PlayerCallback presenter) {
        this.presenter = presenter;
        // Item clicks in the recommendation list go straight to the presenter.
        adapter.setClickListener(presenter);
    }

    /**
     * Order matters: views must be inflated before findViewById can bind them, and bound before
     * configureViews uses them.
     */
    private void init() {
        inflateLayout();
        bindViews();
        setupViews();
    }

    public void inflateLayout() {
        // attachToRoot is true, so the inflated children are added directly to this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.video_recommend_controller_view, this, true);
    }

    public void bindViews() {
        findViews();
    }

    public void setupViews() {
        configureViews();
    }

    /**
     * Loading and every other callback with an empty body leave this view untouched; only
     * completion, stop, change and interruption change its visibility.
     */
    @Override
    public void onShowLoading() {
    }

    @Override
    public void onHideLoading() {

    }

    @Override
    public void onVideoComplete(VideoInfo videoInfo) {
        // Only the outer view becomes visible here; the inner panel stays hidden until
        // showRecommend supplies data.
        setVisibility(VISIBLE);
        presenter.loadRecommendVideos();
    }

    @Override
    public void onControllerAttached() {

    }

    @Override
    public void onVideoPrepared() {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the caller.
        return false;
    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoStop() {
        setVisibility(GONE);
    }

    @Override
    public void onControllerDetached() {
    }

    @Override
    public void onVideoResume() {

    }

    @Override
    public void onVideoRelease() {

    }

    @Override
    public boolean isVideoSupported(VideoInfo videoInfo) {
        // Accepts every video.
        return true;
    }

    @Override
    public void onVideoChanged(VideoInfo videoInfo) {
        // Hidden so a newly chosen video does not show the previous video's recommendations.
        setVisibility(GONE);
    }

    @Override
    public void onEnterFullScreen(VideoInfo videoInfo, boolean animate) {

    }

    @Override
    public void onExitFullScreen(VideoInfo videoInfo, boolean animate) {

    }

    @Override
    public void onBufferStart() {

    }

    @Override
    public void onBufferEnd() {

    }

    @Override
    public void onVideoLoading(VideoInfo videoInfo) {

    }

    @Override
    public void onVideoLoaded(VideoInfo videoInfo) {

    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onVideoError(VideoInfo videoInfo) {

    }

    @Override
    public void onSeekEnd() {

    }

    @Override
    public void onVideoInterrupted() {
        setVisibility(GONE);
    }

    @Override
    public void onNetworkChanged() {

    }

    @Override
    public void onNetworkLost() {

    }

    @Override
    public void onSeekGesture(boolean forward, boolean isPlaying) {

    }

    @Override
    public void onControlsHidden() {

    }

    @Override
    public void onBufferingUpdate(int bufferPercentage) {

    }

    @Override
    public void onDurationChanged(long duration) {

    }

    @Override
    public void onProgressUpdate(long position, long duration, int bufferPercentage) {

    }

    @Override
    public void onShowTip(String text) {

    }

    @Override
    public void onShowCover(String coverUrl, String duration) {

    }

    @Override
    public void onSubmitResult(boolean submitted, int errorCode) {

    }

    @Override
    public void onSubmitFinished(boolean submitted) {

    }

    private void findViews() {
        recommendView = (LinearLayout) findViewById(R.id.recommend_view);
        videoList = (RecyclerView) findViewById(R.id.recommend_video_list);
        replayButton = (TextView) findViewById(R.id.replay_button);
    }

    private void configureViews() {
        recommendView.setVisibility(GONE);
        // Horizontal and not reversed, so recommendations scroll sideways starting from the first
        // item.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        videoList.setLayoutManager(layoutManager);
        adapter = new VideoRecommendAdapter(getContext());
        videoList.setAdapter(adapter);

        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enter and exit calls bracket the handler so the tracing engine records this
                // click.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Fades the panel out over 300 ms, with no end callback, while the replay starts.
                AnimationUtil.fadeOutGone(recommendView, 300, null);
                // Casts the context to Activity, so this view must be created with an Activity
                // context or the click throws ClassCastException.
                presenter.replay((Activity) getContext());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public void showRecommend(List<VideoInfo> videoInfoList, VideoInfo currentVideo) {
        // Data is set before the panel is made visible, so it does not appear with the previous
        // list.
        refreshList(videoInfoList, currentVideo);
        recommendView.setVisibility(VISIBLE);
    }

    private void refreshList(List<VideoInfo> videoInfoList, VideoInfo currentVideo) {
        adapter.setData(videoInfoList, currentVideo);
        // Resets to the first item so a new list does not open at the old scroll offset.
        videoList.scrollToPosition(0);
        AnimationUtil.fadeIn(recommendView, 300, null);
    }
}
