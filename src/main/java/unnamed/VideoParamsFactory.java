/*
 * Builds a VideoInfo, created as a DownloadInfo, from an ad item for playback; the short overload
 * delegates with autoPlay set to false.
 */
package unnamed;

import android.text.TextUtils;

public class VideoParamsFactory {


    public static VideoInfo toModel(NewsItem contentItem, VideoInfo.VideoType type, boolean large) {
        return toModel(contentItem, type, large, false);
    }


    /**
     * 封装视频内容到VideoInfo
     *
     * @param contentItem 内容对象
     * @param type        视频类型
     * @param large       是否为大视频
     * @return 视频信息模型
     */
    public static VideoInfo toModel(NewsItem contentItem, VideoInfo.VideoType type, boolean large, boolean autoPlay) {
        // Only AdView items are accepted; anything else, including null, throws
        // IllegalArgumentException.
        if(!(contentItem instanceof AdView))
            throw new IllegalArgumentException();

        VideoInfo videoInfo = new DownloadInfo();
        AdView adView = (AdView)contentItem;
        String keyUrl = "";
        String videoUrl = "";

        // Splash ads with click type 3 play their panorama URL instead of videoUrl.
        if (adView instanceof SplashScreenConfig && ((SplashScreenConfig) adView).getClickType() == 3) {
            videoUrl = ((SplashScreenConfig) adView).getPanoramaUrl();
        } else {
            videoUrl = adView.videoUrl;
        }

        // No URL gives an empty key. Otherwise the key combines the URL and the expire time, and
        // with autoPlay it is replaced by the download manager's file path for that key.
        if (TextUtils.isEmpty(videoUrl)) {
            keyUrl = "";
        } else {
            keyUrl = UrlKeyBuilder.buildKey(videoUrl, adView.getExpireTime());
            if (autoPlay) {
                keyUrl = YdDownloadManager.getInstance().getFilePath(keyUrl);
            }
        }

        // The key goes into both title and author, the raw URL into description, and videoDuration
        // into the start time.
        videoInfo.setTitle(keyUrl);
        videoInfo.setLive(large);
        videoInfo.setDescription(videoUrl);
        videoInfo.setStartTime(adView.videoDuration);
        videoInfo.setSize(contentItem.size);
        videoInfo.setType(type);

        videoInfo.setStream(contentItem);
        videoInfo.setAutoPlay(autoPlay);
        videoInfo.setAuthor(keyUrl);

        return videoInfo;
    }
}
