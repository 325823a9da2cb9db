/*
 * Shows a video article's player area inside NewsActivity and switches it to related videos. The
 * host supplies the float view and the next button through setFloatView and setNextView. Until a
 * float view is set, listener setup, playlist, auto-play and binding all do nothing, and
 * setFloatView re-runs the setup once the fragment is added. onViewCreated builds a
 * continuous-video controller, registers it with VideoPlayerManager, wires the scroll, playback,
 * fullscreen, popup and cover callbacks, and then binds the card. playCard is the shared path for
 * every switch: it reports the click, retags the card, updates the activity's article data and
 * restarts the player.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.ad.R;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.comment.HipuBasedCommentActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.video.view.FloatView;

import java.util.ArrayList;
import java.util.List;

public class VideoNewsFragment extends BaseFragment {

    /**
     * Set only when the fragment is attached to a NewsActivity; most methods use it without a null
     * check.
     */
    NewsActivity newsActivity = null;
    public NewsItem videoCard;
    FloatView floatView;
    ImageView nextView;
    ImageView videoImageView;
    FrameLayout liveView;
    YdNetworkImageView largeImageView;
    ImageView playButton;
    ProgressBar loadProgress;
    TextView durationView;
    /**
     * Read from the arguments. playCard compares 10 together with favCard, and trackClick reports
     * 16 and 26 as push clicks.
     */
    int sourceType;
    ContinuousVideoController videoController;
    private int videoHeight;
    private int screenWidth;
    private List<NewsItem> playlist;
    private boolean paused = false;
    private boolean autoPlay;
    /**
     * Becomes true once a card with a non-empty video URL has been bound, so that bindVideoCard
     * does not start it a second time.
     */
    boolean hasStarted = false;

    /**
     * The card and source type go into the arguments so they survive fragment re-creation;
     * onCreate reads them back, and the source type defaults to 0.
     */
    public static VideoNewsFragment newInstance(int sourceType, NewsItem videoCard){
        Bundle bundle = new Bundle();
        bundle.putSerializable("video_card", videoCard);
        bundle.putInt("source_type", sourceType);
        VideoNewsFragment videoNewsFragment = new VideoNewsFragment();
        videoNewsFragment.setArguments(bundle);
        return videoNewsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            sourceType = args.getInt("source_type", 0);
            videoCard = (NewsItem) args.getSerializable("video_card");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves newsActivity null, and playCard then returns without doing
        // anything.
        if(context instanceof NewsActivity) {
            newsActivity = (NewsActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The live view's title background and title, the progress bar and the duration label all
        // start hidden.
        View view = inflater.inflate(R.layout.video_news_fragment_layout, container, false);
        videoImageView = (ImageView) view.findViewById(R.id.video_image_view);
        liveView = (FrameLayout) view.findViewById(R.id.video_live_view);
        liveView.findViewById(com.wellatro.news.R.id.title_background).setVisibility(View.GONE);
        liveView.findViewById(R.id.video_title).setVisibility(View.GONE);
        playButton = (ImageView) view.findViewById(com.wellatro.news.R.id.video_play_button);
        largeImageView = (YdNetworkImageView) view.findViewById(com.wellatro.news.R.id.large_image);
        loadProgress = (ProgressBar) view.findViewById(com.wellatro.news.R.id.video_load_progress);
        loadProgress.setVisibility(View.GONE);
        durationView = (TextView) view.findViewById(com.wellatro.news.R.id.video_duration);
        durationView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The controller takes whatever autoPlay value setAutoPlay stored earlier. The float view
        // passed to the manager is still null if setFloatView has not been called yet.
        VideoControllerFactory.ControllerHolder controllerHolder = VideoControllerFactory.create(VideoControllerFactory.VideoType.CONTINUOUS_VIDEO, VideoPlayerReporter.newVideoPlayerListener(getPageEnumid()), PlayerEventBinder.createPlaybackListener());
        videoController =  (ContinuousVideoController) controllerHolder.controller;
        videoController.setFavoriteState(autoPlay);
        PlayerEventBinder.bindVideoParser(getActivity(), videoController);
        VideoPlayerManager.getInstance().attachViewToFragment(this, floatView, controllerHolder);

        // Both calls return early until a float view exists; setFloatView repeats the setup later.
        setupListeners();
        bindVideoCard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches to the shared player manager each time the fragment returns to the
        // foreground.
        VideoPlayerManager.getInstance().attachToFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoPlayerManager.getInstance().detachFromFragment(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing with the view, not in onDestroy, ties the player's lifetime to this fragment's
        // views.
        VideoPlayerManager.getInstance().releaseFragment(this);
    }

    private void setupListeners() {
        if(floatView == null) {
            return;
        }
        // On each scroll-state change, every visible row is reported to a CommentAdapter, pairing
        // the child index with the adapter position. With positions 3 to 5 visible, children 0, 1
        // and 2 are recorded as positions 3, 4 and 5. Reporting stops at the first missing child,
        // and other adapter types are ignored.
        newsActivity.mContentView.getNewsContentView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisiblePosition = layout.findFirstVisibleItemPosition();
                    int lastVisiblePosition = layout.findLastVisibleItemPosition();
                    if(recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof CommentAdapter))
                        return;
                    int startPosition = 0;
                    CommentAdapter adapter = (CommentAdapter) recyclerView.getAdapter();
                    for(int position= firstVisiblePosition; position <= lastVisiblePosition; position++) {
                        View child = layout.getChildAt(startPosition++);
                        if(child == null) {
                            return;
                        }
                        adapter.recordVisibleCard(recyclerView.getChildViewHolder(child),position);
                    }
                }
            }
        });

        // Every playlist event goes through playCard, each with its own source tag: selection
        // passes null, which becomes "relatedVideos", a click passes "manualSwitch", a finished
        // item passes "autoSwitch", and a change in fullscreen passes "relatedVideoFullScreen".
        videoController.setCallback(new ContinuousPlayerCallback.Callback() {
            @Override
            public void onPrepared() {
                nextView.setVisibility(View.VISIBLE);
                UserActionReporter.reportDocData(203, getPageEnumid(), videoCard, null);
            }

            @Override
            public void onItemSelected(VideoInfo item) {
                playCard((ArticleItem2)item.getStream(), null);
            }

            @Override
            public void onItemChangedWithFlag(VideoInfo item, boolean showHint) {
                newsActivity.mContentView.setShowNextLabel(showHint);
                // The next button shows only outside float mode and only while no hint is shown,
                // so the button and the next label never appear together.
                int visibility = (!VideoPlayerManager.getInstance().isFloatMode() && !showHint) ? View.VISIBLE : View.GONE;
                nextView.setVisibility(visibility);
                if(showHint){
                    UserActionReporter.reportDocData(3132, getPageEnumid(), videoCard, null);
                }
            }

            @Override
            public void onFavorite(VideoInfo item, boolean favored) {
                // A favourite tap in the player goes through the activity's like handler, called
                // with a null view.
                if(getActivity() instanceof NewsActivity){
                    ((NewsActivity) getActivity()).onLikeClicked(null);
                }
            }

            @Override
            public void onCancel(VideoInfo item) {
                UserActionReporter.reportDocData(3133, getPageEnumid(), videoCard, null);
            }

            @Override
            public void onItemClick(VideoInfo item) {
               playCard((ArticleItem2)item.getStream(), "manualSwitch");
            }

            @Override
            public void onItemFinished(VideoInfo video) {
                playCard((ArticleItem2)video.getStream(), "autoSwitch");
            }

            @Override
            public void onItemChanged(VideoInfo item) {
                playCard((ArticleItem2)item.getStream(), "relatedVideoFullScreen");
            }

            @Override
            public void onPlay() {
                UserActionReporter.reportDocData(3134, getPageEnumid(), videoCard, null);
            }

            @Override
            public void onPlayStateChanged(boolean fullscreen, boolean forceUpdate) {
                UserActionReporter.reportDocData(fullscreen ? 3135 : 3136, getPageEnumid(), videoCard, null);
            }
        });

        videoController.setPauseListener(new PlayerCallback.OnPauseListener() {
            @Override
            public void onEnterFullscreen(VideoInfo videoInfo) {
                // The next button is hidden in full screen and shown again on leaving it.
                setCoverVisible(false);
            }

            @Override
            public void onExitFullscreen(VideoInfo videoInfo) {
                setCoverVisible(true);
            }

            // nextView may not have been supplied yet, hence the null check.
            private void setCoverVisible(boolean coverVisible) {
                if(nextView != null){
                    nextView.setVisibility(coverVisible ? View.VISIBLE : View.GONE);
                }
            }
        });

        // The related videos already fetched by the content view become the playlist before
        // playback is bound.
        if (newsActivity.mContentView.getRelatedVideo() != null) {
            setPlaylist(newsActivity.mContentView.getRelatedVideo());
        }

        // A video that becomes ready while its title is scrolled away or a popup is open is made
        // unplayable instead of starting.
        videoController.addListener(new EmptyVideoListener(){
            @Override
            public void onVideoReady(VideoInfo videoInfo) {
                if(videoController != null){
                    if(!newsActivity.isVideoTitleVisible || newsActivity.isPopupWindowShow()){
                        videoController.setPlayable(false);
                        UserActionReporter.reportDocData(3133, getPageEnumid(), videoCard, null);
                    }
                }
            }
        });
        screenWidth = getScreenSize();
        // The player height is derived from the short screen side; for example, a width of 1080
        // gives (int)(608.688), which is 608.
        videoHeight = (int)(screenWidth * 0.5636);

        // The covering threshold is the video height plus the status bar height. The title
        // visibility is stored on the activity, where onVideoReady also reads it. Playback stops
        // only once a float view exists.
        newsActivity.mContentView.setOnVideoHeadCoveredListener(new CommentAdapter.StateListener() {
            @Override
            public void onCoveredChanged(boolean isTitleVisible) {
                newsActivity.isVideoTitleVisible = isTitleVisible;//video title is invisible, and stop video
                if(floatView != null){
                    if(!newsActivity.isVideoTitleVisible){
                        videoController.setPlayable(false);
                        UserActionReporter.reportDocData(3133, getPageEnumid(), videoCard, null);
                    }
                }
            }
        }, videoHeight + StatusBarUtil.getStatusBarHeight());

        // Opening a popup stops playback; closing it does not start playback again.
        newsActivity.setOnPopupWindowShowListener(new HipuBasedCommentActivity.PopupWindowShowListener() {
            @Override
            public void onPopupVisibilityChanged(boolean isShowing) {
                if(isShowing && floatView != null){
                    videoController.setPlayable(false);
                    UserActionReporter.reportDocData(3133, getPageEnumid(), videoCard, null);
                }
            }
        });
        // Both image views must sit in FrameLayout parents, because setViewHeight casts their
        // layout params.
        setViewHeight(videoImageView, videoHeight);
        setViewHeight(largeImageView, videoHeight);
    }

    public void bindVideoCard() {
        // Acts only for a VideoItem, with a float view present, and before the video has started.
        // Otherwise the call changes nothing.
        if (videoCard instanceof VideoItem && floatView != null && !hasStarted) {
            floatView.setVisibility(View.GONE);
            if(nextView != null){
                nextView.setVisibility(View.VISIBLE);
            }
            VideoItem video = (VideoItem) videoCard;
            largeImageView.setImageUrl(videoCard.imageUrl, 7, false);
            // A play tap starts the video at the image view's measured size, which is 0 before
            // layout, and attaches the current playlist as related videos.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (floatView != null && floatView.getVisibility() != View.VISIBLE) {
                        floatView.setVisibility(View.VISIBLE);
                    }
                    VideoInfo videoInfo = NewsListFactory.toVideoInfo(videoCard);
                    videoInfo.setRelatedVideos(NewsListFactory.toVideoInfoList(playlist));
                    VideoPlayerManager.getInstance().startVideo(getActivity(), largeImageView, playButton, largeImageView.getMeasuredWidth(), largeImageView.getMeasuredHeight(), videoInfo);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // With an empty URL, hasStarted stays false so that a later call can bind again. When
            // the article came from a push, the flag is used up once and any pending playback is
            // paused instead of started.
            if (!TextUtils.isEmpty(video.videoUrl)) {
                if(!newsActivity.mIsPushVideo){
                    floatView.setVisibility(View.VISIBLE);
                    VideoInfo videoInfo = NewsListFactory.toVideoInfo(videoCard);
                    videoInfo.setRelatedVideos(NewsListFactory.toVideoInfoList(playlist));
                    // Uses the computed screenWidth and videoHeight rather than the measured view
                    // size.
                    VideoPlayerManager.getInstance().resumeOrStartVideo(getActivity(), largeImageView, playButton, screenWidth, videoHeight, videoInfo);
                }else{
                    newsActivity.mIsPushVideo = false;
                    if(VideoPlayerManager.getInstance().isPendingPlay()){
                        VideoPlayerManager.getInstance().pauseCurrent();//Stop video when back from video notification
                        VideoPlayerManager.getInstance().setPendingPlayFlag(false);
                    }
                }
                hasStarted = true;
            }
        }
    }

    /**
     * A VideoItem restarts the player and reloads its image. Any other card releases the player
     * and hides the live view.
     */
    private void refreshPlayer() {
        if (videoCard instanceof VideoItem) {
            VideoInfo videoInfo = NewsListFactory.toVideoInfo(videoCard);
            videoInfo.setRelatedVideos(NewsListFactory.toVideoInfoList(playlist));
            VideoPlayerManager.getInstance().startVideo(getActivity(), largeImageView, playButton, largeImageView.getMeasuredWidth(), largeImageView.getMeasuredHeight(), videoInfo);
            largeImageView.setImageUrl(videoCard.imageUrl, 7, false);
        }
        if (!(videoCard instanceof VideoItem)) {
            VideoPlayerManager.getInstance().onRelease();
            if(liveView != null){
                liveView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The stored list also supplies the related videos attached whenever playback starts. It is
     * ignored until a float view exists.
     */
    public void setPlaylist(ArrayList<NewsItem> videoList) {
        if(floatView == null){
            return;
        }
        this.playlist = videoList;
        if(videoController != null) {
            videoController.setItemList(NewsListFactory.toVideoInfoList(playlist));
        }
    }

    /**
     * Ignored until a float view exists. Otherwise the value reaches the controller at once, or
     * later in onViewCreated.
     */
    public void setAutoPlay(boolean autoPlay1) {
        if(floatView == null){
            return;
        }
        autoPlay = autoPlay1;
        if(videoController != null){
            videoController.setFavoriteState(autoPlay);
        }
    }

    public void setVideoCard(NewsItem videoItem) {
        videoCard = videoItem;
    }

    /**
     * If the fragment is already added, the listener setup that onViewCreated skipped runs now.
     */
    public void setFloatView(FloatView floatView) {
        this.floatView = floatView;
        if(isAdded()){
            setupListeners();
        }
    }

    public void setNextView(ImageView nextView) {
        this.nextView = nextView;
    }

    /**
     * Returns without action when the fragment is not attached to a NewsActivity or the card is
     * null. The click is tracked before videoCard changes, so the tracking still sees the old
     * card.
     */
    public void playCard(ArticleItem2 cardItem, String sourceTag) {
        if(newsActivity == null || cardItem == null) {
            return;
        }
        nextView.setVisibility(View.VISIBLE);
        trackClick(sourceTag);
        if(cardItem instanceof VideoItem){
            // Only user and automatic switches get "video-switch"; every VideoItem gets sourceTag,
            // with "relatedVideos" used when no tag is given.
            if("autoSwitch".equals(sourceTag) || "manualSwitch".equals(sourceTag)){
                //Switch video, set switchSource as video-switch.
                ((VideoItem) cardItem).switchSource = "video-switch";
            }
            if(TextUtils.isEmpty(sourceTag)){
                ((VideoItem) cardItem).sourceTag = "relatedVideos";
            }else {
                ((VideoItem) cardItem).sourceTag = sourceTag;
            }
        }
        // Runs before videoCard is replaced, so the report pairs the previous card's docId with
        // the new card.
        sendCardEvent(cardItem);
        newsActivity.mContentView.setShowNextLabel(false);
        newsActivity.mContentView.releaseContent();
        // True only when the new card is the activity's favCard and sourceType is 10.
        newsActivity.isFirstUpdateIcon = (cardItem == newsActivity.favCard && sourceType == 10);
        // A video reloads the activity's data from the card. Any other article copies its docId
        // and impid to the activity, reinitialises it and rebinds.
        if (cardItem instanceof VideoItem) {
            newsActivity.loadDataFormCache();
            newsActivity.updateNewsData(cardItem);
            this.videoCard = cardItem;
        } else {
            this.videoCard = cardItem;
            newsActivity.mDocId = videoCard.docId;
            newsActivity.mImpid = videoCard.impid;
            ((NewsActivity) getActivity()).initNewsData();
            bindVideoCard();
        }
        refreshPlayer();
    }

    /**
     * The oid is the VideoItem's sourceTag and stays empty for other cards. After reporting, the
     * content list's adapter is refreshed if present.
     */
    private void sendCardEvent(NewsItem cardItem){
        String oid = "";
        if(cardItem instanceof VideoItem){
            oid = ((VideoItem) cardItem).sourceTag;
        }
        ActionReporter actionReporter = new ActionReporter(null);
        actionReporter.setup(videoCard.docId, cardItem, 0, oid, cardItem.sourceFrom);
        actionReporter.report();
        if(newsActivity.mContentView.getNewsContentView() !=null && newsActivity.mContentView.getNewsContentView().getAdapter() != null){
            newsActivity.mContentView.getNewsContentView().getAdapter().refreshItems(null);
        }
    }

    /**
     * With a float view and a non-empty oid, the current videoCard is reported with actionSrc set
     * to the oid. Otherwise a NewsItem built from the activity's state is reported, as a push
     * click for source types 16 and 26, or with the search keyword for any other type.
     */
    private void trackClick(String oid) {
        NewsItem docItem = new NewsItem();
        docItem.docId = newsActivity.getDocId();
        docItem.logMeta = newsActivity.mLogMeta;
        docItem.impid = newsActivity.mImpid;
        docItem.extraInfo = videoCard != null ? videoCard.extraInfo : null;
        docItem.channelId = newsActivity.mChannelId;
        docItem.channelName = videoCard != null ? videoCard.channelName : null;
        docItem.deviceToken = CommonBusinessModule.getInstance().deviceToken;
        docItem.pushToken = CommonBusinessModule.getInstance().pushToken;
        if(floatView != null && !TextUtils.isEmpty(oid)){
            ContentValues contentValues = new ContentValues();
            contentValues.put("actionSrc", oid);
            UserActionReporter.reportDocPosition(getPageEnumid(), videoCard, sourceType, contentValues);
            ReportTracker.reportAutoVideoPlay(getActivity(), "content", oid);
        }else{
            if((sourceType == 16 || sourceType == 26)){
                UserActionReporter.reportDocPosition(getPageEnumid(), docItem, sourceType, null);
                ReportTracker.reportEvent(getActivity(), "clickDoc", "push");
            }else{
                UserActionReporter.reportDocWithWord(getPageEnumid(), docItem, sourceType, newsActivity.mKeyword, null, 0);
                ReportTracker.reportEvent(getActivity(), "clickDoc", "newContentView");
            }
        }
    }

    /**
     * Returns the smaller display side, so a 1920 by 1080 display gives 1080 in either
     * orientation.
     */
    public int getScreenSize(){
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * The width comes from the application's stored screen width, not from getScreenSize.
     */
    private void setViewHeight(View videoImageView, int viewHeight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoImageView.getLayoutParams();
        params.height = viewHeight;
        params.width = HipuApplication.getInstance().mScreenWidth;
        videoImageView.setLayoutParams(params);
    }

    /**
     * Delegates to the activity, so it needs newsActivity to be set.
     */
    public int getPageEnumid(){
        return newsActivity.getPageEnumid();
    }
}
