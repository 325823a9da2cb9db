/*
 * Reports video playback analytics from player callbacks. newVideoPlayerListener builds a stateful
 * listener. onVideoReady and onPlayStart bind the current VideoInfo and reset the per-playback
 * flags, and pause, resume, finish, error, render and release callbacks go through reportEvent.
 * Seek and drag callbacks compute a played duration and store it in the VideoInfo size. Ads report
 * through AdActionHelper and monitor URLs, with quartile and second milestones from onProgress.
 * Ordinary videos report through reportOffline and send completion reports on end or finish. Most
 * callbacks do nothing while the bound VideoInfo reports isShowing.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 对视频播放 进行统计
 */
public class VideoPlayerReporter {
    public static final String TAG = VideoPlayerReporter.class.getSimpleName();

    /**
     * Each call returns a new listener with its own flags. pageIndex is used only as the page of
     * the non-push completion report.
     */
    public static PlayerCallback.PlayerEventListener newVideoPlayerListener(final int pageIndex) {
        return new PlayerCallback.PlayerEventListener() {
            final String wifiKey = "playVideoWithoutWIFI";
            // Quartile flags let each ad quartile report at most once per playback. onVideoReady
            // clears them.
            private boolean mHasReportFirstQuartile;
            private boolean mHasReportMidPoint;
            private boolean mHasReportThirdQuartile;
            // Flags for the s5, s15 and s30 ad reports. They are cleared on onVideoReady and on
            // every onDragEnd, so dragging back can report a mark again.
            private boolean mHasReportS5;
            private boolean mHasReportS15;
            private boolean mHasReportS30;
            int s5 = 5;
            int s15 = 15;
            int s30 = 30;
            private int mPageIndex;
            // Set by onPlayFinish so that onRenderStart and onRelease do not also report
            // video_end.
            private boolean isFinish = false;
            // Gates reportEvent. After finish, error or render start sets it false, no events are
            // reported until playback is ready or starts again.
            private boolean isPlaying = false;
            // Lets only one of video_end and video_finish be reported per playback. onVideoReady
            // and onPlayStart clear it.
            private boolean isVideoEndReported = false;
            // Milliseconds at the latest buffer start. It is -1 until the first onBufferStart and
            // is never reset, so each onVideoReady measures from the most recent buffer start.
            private long mStartTimeMs = -1;
            // End position captured at seek start or at the last drag end, used as the base for
            // the dragged duration.
            private long mLastEndTime = -1;
            long endTime = -1;
            // closeBySeek is set by a drag end and cleared by onFullScreenEnter. seekClose records
            // that the last drag ended at the value stored in size.
            boolean closeBySeek = false;
            boolean seekClose = false;

            {
                mPageIndex = pageIndex;
            }

            // Placeholder until onVideoReady or onPlayStart binds the real VideoInfo, so early
            // callbacks run against a DefaultVideoInfo rather than null.
            VideoInfo player = new DefaultVideoInfo();

            @Override
            public void onRenderStart(VideoInfo video) {
                // A render start ends the previous playback: it reports video_end unless finish
                // already reported, then clears both state flags.
                if (!player.isShowing()) {
                    if (!isFinish && !isVideoEndReported) {
                        reportEvent(player, "video_end", "video_end");
                        isVideoEndReported = true;
                    }
                    isPlaying = false;
                    isFinish = false;
                }
            }

            @Override
            public void onRelease() {
                if (!player.isShowing()) {
                    // Size stays 0, as onVideoReady set it, until a drag stores a duration, so a
                    // release before any drag reports nothing.
                    if (player.getSize() == 0) return;
                    if (!isFinish && !isVideoEndReported) {
                        reportEvent(player, "video_end", "video_end");
                        isVideoEndReported = true;
                    }
                }
            }

            @Override
            public void onVideoReady(VideoInfo video) {
                // The bound player is used by every later callback, including getEventSource.
                player = video;
                if (!player.isShowing()) {
                    isVideoEndReported = false;
                    isPlaying = true;
                    isFinish = false;
                    closeBySeek = false;
                    seekClose = false;
                    // With size zeroed, a video_end reported before any drag carries a duration of
                    // 0.
                    player.setSize(0);
                    player.setEndTime(0);
                    if (isAdType(player)) {//广告
                        mHasReportFirstQuartile = false;
                        mHasReportMidPoint = false;
                        mHasReportThirdQuartile = false;
                        resetSecondMarks();
                        AdView advertisementCard = (AdView) player.getStream();
                        if (advertisementCard == null) return;

                        //video start 上报
                        AdActionHelper.reportAction(advertisementCard, "video_start", true);
                        // An ad start is reported through AdActionHelper and also sent to the ad's
                        // play monitor URLs with its id.
                        AdTracker.track(advertisementCard.playMonitorUrls, String.valueOf(advertisementCard.getAid()), false);
                    } else {//非广告
                        VideoItem videoItem = (VideoItem) player.getStream();
                        if (videoItem == null) return;
                        ContentValues values = buildEventValues(player);
                        values.put("duration", String.valueOf(videoItem.duration));
                        //video start 上报
                        reportOffline("video_start", values);
                    }
                    // Loading time is now minus the last buffer start: a buffer start at 1000 ms
                    // and ready at 1350 ms report 350. A null ad or video item above returns early
                    // and skips this report.
                    if (mStartTimeMs != -1) {
                        long loadingTime = System.nanoTime() / 1000000 - mStartTimeMs;
                        if (isAdType(player)) {
                            //视频广告加载时间 上报
                            AdView advertisementCard = (AdView) player.getStream();
                            if (advertisementCard == null) return;
                            // lastUpdate carries the loading time into reportAction and is reset
                            // to 0 afterwards.
                            advertisementCard.lastUpdate = loadingTime;
                            AdActionHelper.reportAction(advertisementCard, "video_loading", true);
                            advertisementCard.lastUpdate = 0l;

                        } else {
                            //视频文章加载时间 上报
                            ContentValues values = buildEventValues(player);
                            values.put("loading", String.valueOf(loadingTime)); //毫秒
                            reportOffline("video_loading", values);
                        }
                    }
                }
            }


            @Override
            public void onDragStart(VideoInfo video) {
                // Unbinds the video; until the next onVideoReady or onPlayStart, callbacks act on
                // a fresh placeholder.
                player = new DefaultVideoInfo();
            }

            @Override
            public void onPlayStart(VideoInfo video) {
                player = video;
                // Unlike onVideoReady, this resets only the state flags. It leaves size, end time
                // and milestone flags alone and sends no start report.
                if (!player.isShowing()) {
                    //还原标志
                    isFinish = false;
                    isPlaying = true;
                    isVideoEndReported = false;
                    closeBySeek = false;
                    seekClose = false;

                }
            }

            @Override
            public void onBufferStart(VideoInfo video) {
                // Kept in milliseconds so onVideoReady can subtract it from its own millisecond
                // reading.
                mStartTimeMs = System.nanoTime() / 1000000;
            }

            @Override
            public void onBufferEnd(VideoInfo video) {
            }

            @Override
            public void onPlayResume(VideoInfo video) {
                if (!player.isShowing()) {
                    isPlaying = true;
                    reportEvent(player, "video_resume", "video_resume");
                }
            }

            @Override
            public void onPlayPause(VideoInfo video) {
                if (!player.isShowing()) {
                    reportEvent(player, "video_pause", "video_pause");
                }
            }


            @Override
            public void onPlayFinish(VideoInfo video) {
                if (!player.isShowing()) {
                    if (!isVideoEndReported) {
                        // reportEvent turns the finish into an Integer.MAX_VALUE playtime marker.
                        // isFinish then keeps later render or release callbacks from adding
                        // video_end.
                        reportEvent(player, "video_finish", "video_finish");
                        isVideoEndReported = true;
                    }
                    isPlaying = false;
                    isFinish = true;
                }
            }

            @Override
            public void onSwitchEnd(VideoInfo video) {
            }

            @Override
            public void onFullScreenEnter(VideoInfo video) {
                // Runs only after a drag end has set closeBySeek, and reuses the onDragEnd
                // formula. That drag already moved mLastEndTime to its end, so an unchanged end
                // gives just the start time: start 0, end 25000, base 25000 gives 0.
                if (!player.isShowing() && closeBySeek) {
                    long startpos = player.getStartTime();
                    endTime = player.getEndTime();
                    long playtime = startpos + endTime - mLastEndTime; // ms
                    player.setSize(playtime); //计算播放时长 ms
                    logDebug("total drag time" + playtime);
                    closeBySeek = false;
                }
            }

            @Override
            public void onSeekStart(VideoInfo video) {
                if (!player.isShowing() && isNotAd(player)) {
                    // Only non-ad videos track seeks. The current end position becomes the base
                    // for the next drag.
                    mLastEndTime = player.getEndTime();
                    ContentValues values = buildEventValues(player);
                    //上报：快进
                    reportOffline("video_forward", values);
                    //上报：播放进度
                    values.put("playtime", String.valueOf(mLastEndTime - player.getStartTime())); //毫秒
                    // The same values are reused, so this pause carries docId and actionSrc plus
                    // playtime, the end minus the start: end 10000 and start 2000 give 8000.
                    reportOffline("video_pause", values);
                }
            }

            @Override
            public void onDragEnd(VideoInfo video) {
                // Runs on every drag end, ads included, so the second marks can fire again.
                resetSecondMarks();

                if (!player.isShowing() && isNotAd(player)) {
                    long startpos = player.getStartTime();
                    endTime = player.getEndTime();
                    // Compares the end with size, which holds the duration the previous drag
                    // stored, not the video length.
                    boolean reachedEnd = endTime == player.getSize();//滑动结束时到了视频最后
                    // If the previous drag also ended at that value, size and the base stay as
                    // they are, so repeated drags to that end are not counted again.
                    if (seekClose && reachedEnd) seekClose = true;//上次已到达视频尽头，不再累加
                    else { // 可以累加， 滑动快进、后退
                        // Start 0, base 10000 from onSeekStart and end 25000 give 15000, which is
                        // stored in size. The end then becomes the next base.
                        long playtime = startpos + endTime - mLastEndTime; // ms
                        player.setSize(playtime); //计算播放时长 ms
                        logDebug("total drag time" + playtime);
                        seekClose = reachedEnd;
                        closeBySeek = true;
                        mLastEndTime = endTime;
                    }
                }
            }

            @Override
            public void onPlayError(VideoInfo video) {
                if (!player.isShowing()) {
                    //上报：错误
                    reportEvent(player, "video_fail", "video_fail");
                    isPlaying = false;
                }
            }

            @Override
            public void onProgress(long position, long totalDuration) {
                if (!player.isShowing()) {
                    reportProgressMilestones(player, position, totalDuration);
                }
            }

            @Override
            public void onFullScreenExit(VideoInfo video) {
                new UserActionReporter.ActionSender(208)
                        .send();
            }

            @Override
            public void onSwitchStart(VideoInfo video) {
            }

            @Override
            public void onPlayContinued() {
                // The choice about playing without Wi-Fi is reported as yes or no, and a cancel
                // also sends its own user action.
                ReportTracker.reportEvent(AppContextHolder.getContext(), "playVideoWithoutWIFI", "yes");
            }

            @Override
            public void onPlayCanceled() {
                ReportTracker.reportEvent(AppContextHolder.getContext(), "playVideoWithoutWIFI", "no");
                //上报非wifi取消
                new UserActionReporter.ActionSender(3105)
                        .send();
            }

            private void resetSecondMarks() {
                mHasReportS5 = false;
                mHasReportS15 = false;
                mHasReportS30 = false;
            }

            private void reportProgressMilestones(VideoInfo player, long position, long totalDuration) {
                if (isAdType(player)) {
                    // Positions are truncated: a total of 30000 gives 7500, 15000 and 22500. The
                    // first two fire at or past their mark, the third only strictly past it. Only
                    // ads get milestones.
                    int FirstPos = (int) (totalDuration * 0.25);
                    int MidPos = (int) (totalDuration * 0.5);
                    int ThirdPos = (int) (totalDuration * 0.75);
                    if (!mHasReportFirstQuartile && FirstPos <= position) {
                        reportEvent(player, "first_quartile", "first_quartile");
                        mHasReportFirstQuartile = true;
                        logDebug("mHasReportFirstQuartile" + mHasReportFirstQuartile);
                    }
                    if (!mHasReportMidPoint && MidPos <= position) {
                        reportEvent(player, "midpoint", "midpoint");
                        mHasReportMidPoint = true;
                        logDebug("mHasReportMidPoint" + mHasReportMidPoint);
                    }
                    if (!mHasReportThirdQuartile && ThirdPos < position) {
                        reportEvent(player, "third_quartile", "third_quartile");
                        mHasReportThirdQuartile = true;
                        logDebug("mHasReportThirdQuartile" + mHasReportThirdQuartile);
                    }


                    // A mark fires only while position is within 1 of it, so s5 fires at 5 or 6. A
                    // progress update that jumps past that window never reports the mark.
                    if (!mHasReportS5 && s5 <= position && position - s5 <= 1) {
                        reportEvent(player, "s5", "s5");
                        mHasReportS5 = true;
                        logDebug("setProgress:mHasReportS5" + mHasReportS5);
                    }
                    if (!mHasReportS15 && s15 <= position && position - s15 <= 1) {
                        reportEvent(player, "s15", "s15");
                        mHasReportS15 = true;
                        logDebug("setProgress:mHasReportS15" + mHasReportS15);
                    }
                    if (!mHasReportS30 && s30 <= position && position - s30 <= 1) {
                        reportEvent(player, "s30", "s30");
                        mHasReportS30 = true;
                        logDebug("setProgress:mHasReportS30" + mHasReportS30);
                    }
                }
            }

            /**
             * 视频statistics上报
             *
             * @param: eventAdReportType : 广告上报事件
             * @param: eventOtherReportType : 普通视频上报事件
             */
            private void reportEvent(VideoInfo player, String eventAdReportType, String eventOtherReportType) {
                if (player != null) {
                    NewsItem item = player.getStream();
                    // Nothing is reported without a bound stream or while isPlaying is false.
                    if (item != null && isPlaying) {
                        long playTime = -1;
                        try {
                            playTime = player.getEndTime();
                            // If getEndTime throws, playTime stays -1 and the report is skipped,
                            // just as it is when the end time itself is -1.
                            playTime = eventAdReportType.equals("video_finish") ? Integer.MAX_VALUE : playTime;
                        } catch (Exception e) {
                        }
                        if (playTime != -1) {
                            if (item instanceof AdView) {
                                AdView ad = (AdView) item;

                                // The finish marker becomes the ad's rank, otherwise the end time
                                // is cast to int. playTime is reset to 0 afterwards so it does not
                                // carry into the ad's later reports.
                                if (playTime == Integer.MAX_VALUE) ad.playTime = ad.getRank();
                                else ad.playTime = (int) playTime/*毫秒*/;
                                AdActionHelper.reportAction(ad, eventAdReportType, true);
                                ad.playTime = 0;

                                // Each milestone event also goes to its monitor URL list. Pause,
                                // resume, end and fail have no list.
                                if ("video_finish".equals(eventAdReportType))
                                    AdTracker.track(ad.finishMonitorUrls, String.valueOf(ad.getAid()), false);
                                else if ("first_quartile".equals(eventAdReportType))
                                    AdTracker.track(ad.firstMonitorUrls, String.valueOf(ad.getAid()), false);
                                else if ("midpoint".equals(eventAdReportType))
                                    AdTracker.track(ad.midMonitorUrls, String.valueOf(ad.getAid()), false);
                                else if ("third_quartile".equals(eventAdReportType))
                                    AdTracker.track(ad.thirdMonitorUrls, String.valueOf(ad.getAid()), false);


                                    //广告 : S5,S15,S30上报
                                else if ("s5".equals(eventAdReportType))
                                    AdTracker.track(ad.s5MonitorUrls, String.valueOf(ad.getAid()), false);
                                else if ("s15".equals(eventAdReportType))
                                    AdTracker.track(ad.s15MonitorUrls, String.valueOf(ad.getAid()), false);
                                else if ("s30".equals(eventAdReportType))
                                    AdTracker.track(ad.s30MonitorUrls, String.valueOf(ad.getAid()), false);
                                logDebug("advertisementReport: reportEvent event:" + eventAdReportType + " playtime = " + playTime);
                            } else if (item instanceof VideoItem) {
                                // 普通视频
                                VideoItem videoItem = (VideoItem) item;
                                // Uses the bound player field rather than the parameter; every
                                // call here passes that same field.
                                ContentValues values = buildEventValues(this.player);
                                long duration = -1;
                                // video_end reports the drag duration held in size, other events
                                // the full video duration.
                                if (eventOtherReportType.equals("video_end")) {
                                    duration = player.getSize(); //ms
                                    values.put("docId", item.docId);
                                } else {
                                    duration = player.getDuration();// 视频总时长，不论播放时长多少
                                }
                                values.put("duration",
                                        String.valueOf(duration));

                                // A finish counts from the start time to the item's duration,
                                // other events from the start to the end position: start 2000 and
                                // end 9000 give 7000. Negative values are clamped to 0.
                                if (playTime == Integer.MAX_VALUE) {
                                    playTime = videoItem.duration - player.getStartTime();
                                } else {
                                    playTime = playTime - player.getStartTime();  //毫秒
                                }
                                playTime = playTime >= 0 ? playTime : 0;  //毫秒
                                values.put("playtime",
                                        String.valueOf(playTime)); //毫秒
                                reportOffline(eventOtherReportType, values);
                                // Only end and finish enable popup tips and send the statistics
                                // and completion reports, each with the clamped playtime.
                                if (eventOtherReportType.equals("video_end")
                                        || eventOtherReportType.equals("video_finish")) {
                                    PopupTipManager.getInstance().enabled = true;
                                    reportStatistics(videoItem, item.docId, playTime, player.getSize());
                                    logDebug("readDocReport: " + eventOtherReportType + " : " + values.toString());
                                    reportDocPlay(videoItem, duration, playTime);
                                }
                            }
                        }
                    }
                }
            }

            private void reportDocPlay(VideoItem videoItem, long duration, long playTime) {
                // Floating-point division makes a zero duration give an infinite or NaN ratio
                // instead of throwing.
                double ratio = playTime * 1.0 / duration;
                // Items with pushMeta report on page 34 with the push fields and today's date as
                // extras. Other items report with the listener's page index.
                if (videoItem.pushMeta != null) {
                    ContentValues values = new ContentValues();
                    values.put("PT", videoItem.pushMeta.pageType);
                    values.put("PID", videoItem.pushMeta.pid);
                    values.put("log", videoItem.pushMeta.log);
                    values.put("rstype", videoItem.pushMeta.resourceType);
                    // Locale.US keeps the date in ASCII digits whatever the device locale.
                    values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                    UserActionReporter.ActionSender sender = new UserActionReporter.ActionSender(32)
                            .page(34)
                            .docId(videoItem.docId)
                            .impId(videoItem.impId)
                            .setCompleteRate((int) playTime, (int) duration, ratio)
                            .setExtras(values);
                    if (!TextUtils.isEmpty(videoItem.pushMeta.sourceDocId)) {
                        sender.setSourceDocId(videoItem.pushMeta.sourceDocId).actionName("clickPushListSubDoc");
                    }
                    sender.send();
                } else {
                    new UserActionReporter.ActionSender(31)
                            .page(mPageIndex)
                            .docId(videoItem.docId)
                            .impId(videoItem.impId)
                            .setCompleteRate((int) playTime, (int) duration, ratio)
                            .send();
                }
            }

            private void reportStatistics(VideoItem videoItem, String docId, long playTime, long size) {
                if (videoItem != null) {
                    final ActionReporter actionReporter = new ActionReporter(null);
                    // Items with no sourceFrom are labelled videoplayer.
                    final String channelFrom = TextUtils.isEmpty(videoItem.sourceFrom) ? "videoplayer" : videoItem.sourceFrom;
                    actionReporter
                            .fillVideoPlay(docId,
                                    videoItem.channelId,
                                    videoItem.source,
                                    videoItem.cType,
                                    playTime,//毫秒
                                    size,
                                    videoItem.pageId,
                                    channelFrom,
                                    videoItem.extra);
                    actionReporter.send();
                    // A second reporter sends read time, with playtime and size cast to int.
                    final ActionReporter actionReporter1 = new ActionReporter(null);
                    boolean hasPushMeta = videoItem.pushMeta != null;
                    actionReporter1
                            .fillReadTime(docId,
                                    videoItem.impId,
                                    hasPushMeta, (int) playTime,
                                    (int) size, videoItem.pushMeta);
                    actionReporter1.send();


                    if (videoItem.isKuaishouVideo()) {
                        KuaishouFeedbackRequest feedbackRequest = new KuaishouFeedbackRequest(null);
                        feedbackRequest.sendEvent(videoItem.externalId,
                                "EVENT_PLAY",
                                NetworkUtils.getNetworkName());

                    }


                }
            }

            /**
             * 视频offline上报
             *
             * @param: eventType
             */
            private void reportOffline(String eventType, ContentValues values) {
                logDebug("offlineReport: " + eventType + " : " + values.toString());
                ReportTracker.onEvent(null, eventType);
                // Every offline event goes both to ReportTracker and to UserActionReporter, with
                // id, category and source derived from the event name.
                UserActionReporter.reportCodes(getEventId(eventType),
                        getEventCategory(eventType),
                        getEventSource(eventType),
                        values);
            }


            private ContentValues buildEventValues(VideoInfo player) {
                ContentValues values = new ContentValues();
                values.put("docId", player.getStream().docId);
                // Article scroll and stick players are labelled doc, all other types channel. The
                // same test picks the source in getEventSource.
                if (isDocScroll(player)) {
                    values.put("actionSrc", "doc");
                } else {
                    values.put("actionSrc", "channel");
                }
                return values;
            }

            private boolean isDocScroll(VideoInfo player) {
                return player.getType() == VideoInfo.VideoType.ARTICLE_SCROLL ||
                        player.getType() == VideoInfo.VideoType.ARTICLE_STICK;
            }

            private boolean isAdType(VideoInfo player) {
                boolean isAd = false;
                if (player != null) {
                    VideoInfo.VideoType type = player.getType();
                    // VR types count as ads here, so they get ad reports and milestones and are
                    // left out of seek tracking.
                    if (type == VideoInfo.VideoType.AD_ARTICLE
                            || type == VideoInfo.VideoType.AD_FLOW
                            || type == VideoInfo.VideoType.AD_LARGE
                            || type == VideoInfo.VideoType.VR
                            || type == VideoInfo.VideoType.VR_FULL) {
                        isAd = true;
                    }
                }
                return isAd;
            }

            private boolean isNotAd(VideoInfo player) {
                // A null player counts as neither ad nor non-ad; both checks return false.
                return player != null && !isAdType(player);
            }

            private int getEventId(String eventType) {
                if ("video_start".equals(eventType)) {
                    return 201;
                } else if ("video_pause".equals(eventType)) {
                    return 202;
                } else if ("video_forward".equals(eventType)) {
                    return 206;
                } else if ("video_resume".equals(eventType)) {
                    return 203;
                } else if ("video_pause".equals(eventType)) {
                    return 202;
                } else if ("video_loading".equals(eventType)) {
                    return 204;
                } else if ("video_end".equals(eventType) || "video_finish".equals(eventType)) {
                    return 205;
                }
                // Event names without a branch, such as video_fail, fall back to the start id.
                return 201;
            }

            private int getEventCategory(String eventType) {
                return "video_end".equals(eventType) ? 2 :
                        "video_fail".equals(eventType) ? 3 :
                                "video_start".equals(eventType) || "video_finish".equals(eventType) ?
                                        1 : 0;
            }

            private int getEventSource(String eventType) {
                // Ignores eventType and reads the bound player, so the source follows the current
                // video.
                return isDocScroll(player) ? 34 : 17;
            }

            private void logDebug(String text) {
                // Debug output appears only when the log level is VERBOSE or lower.
                if (LogUtils.getLevel() <= Log.VERBOSE) {
                    Log.d(TAG, text);
                }
            }

        };
    }
}
