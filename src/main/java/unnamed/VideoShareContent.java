/*
 * Builds share content for a video by reusing ArticleShareContent, and keeps the item's url in
 * articleUrl.
 */
package unnamed;

import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

/**
 * 分享视频
 */
public class VideoShareContent extends ArticleShareContent {

  String articleUrl;

  /**
   * The item must not be null, because its url is read after the parent constructor has run.
   */
  public VideoShareContent(VideoItem videoItem) {
    // Besides the parent setup from the video item, keeps the video's own URL.
    super(videoItem);
    this.articleUrl = videoItem.url;

  }

  @Override
  public WXMediaMessage buildWeixinMessage(boolean timeline) {

    // Currently returns the parent message unchanged.
    return super.buildWeixinMessage(timeline);
  }
}
