/*
 * Header for a self-media channel: it builds a banner half the screen width high, fills in the
 * icon, name and summary, and colors the background from the channel's color or image. The media
 * object passed in is shared state: the keyword-channel callback, book success and the share popup
 * all read or update it. Book requests send a copy holding only the id and name. On success the
 * returned id is written back into media and posted on the event bus.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.newslist.NewsListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;

public class SelfMediaHeader extends HeaderBase {
    private static String TAG = SelfMediaHeader.class.getSimpleName();
    private ChannelInfo2 media;

    public SelfMediaHeader(ContentListActivity activity, ChannelInfo2 info) {
        super(activity, HeaderType.SELF_MEDIA);
        media = info;
    }

    @Override
    protected View createHeaderView() {
        View headerView = null;
        if (activity != null && media != null) {
            // For example, a 1080-pixel-wide screen gives a 540-pixel banner, and the content area
            // gets 540 minus the bottom bar's height.
            int width = ScreenUtil.getScreenWidth();
            int bookHeight = (int) (activity.getResources().getDimension(R.dimen.wemedia_header_bottom_bar));
            int height = width / 2;
            LayoutInflater inflater = LayoutInflater.from(activity);
            headerView = inflater.inflate(R.layout.channel_header_media, null, false);
            ImageView headerBg = (ImageView) headerView.findViewById(R.id.imv_header_bg);
            ViewGroup.LayoutParams layoutParams = headerBg.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
            headerBg.setLayoutParams(layoutParams);
            View headerContent = headerView.findViewById(R.id.wemedia_header_content);
            ViewGroup.LayoutParams layoutParams1 = headerContent.getLayoutParams();
            layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams1.height = height - bookHeight;
            headerContent.setLayoutParams(layoutParams1);
            // Same view as headerBg, cast to the network image type.
            YdNetworkImageView defaultHeaderBg = (YdNetworkImageView) headerView.findViewById(R.id.imv_header_bg);
            // A color takes precedence over an image, and a set color hides the image view; with
            // neither, the layout's default background stays.
            if (!TextUtils.isEmpty(media.bgColor)) {
                applyHeaderColor(media.bgColor, headerView);
                defaultHeaderBg.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(media.bgImage)) {
                loadHeaderBg(media.bgImage, headerView, defaultHeaderBg);
            }

            YdNetworkImageView iconView = (YdNetworkImageView) headerView.findViewById(R.id.imv_media_icon);
            if (!TextUtils.isEmpty(media.icon)) {
                // Icons with a plain http scheme are passed with the private flag; anything else,
                // including https, is passed without it.
                boolean isPrivate = media.icon.startsWith("http://");
                iconView.setImageUrl(media.icon, 2, isPrivate);
            } else {
                iconView.setDefaultImageResId(R.drawable.ch_empty);
            }

            TextView title = (TextView) headerView.findViewById(R.id.txv_header_title);
            title.setText(media.name);
            TextView summary = (TextView) headerView.findViewById(R.id.txv_header_summary);
            summary.setTextSize(FontScaleUtil.unscaleFont(12.0f));
            summary.setText(media.summary);

            if (ThemeManager.getInstance().isNightMode()) {
                title.setTextColor(activity.getResources().getColor(com.wellatro.ad.R.color.text_white_nt));
                summary.setTextColor(activity.getResources().getColor(com.wellatro.ad.R.color.text_white_nt));
            } else {
                title.setTextColor(activity.getResources().getColor(R.color.topbar_text));
                summary.setTextColor(activity.getResources().getColor(R.color.topbar_text));
            }
        }

        return headerView;
    }

    @Override
    public NewsListView.KeywordChannelNameListener createListener() {
        return new NewsListView.KeywordChannelNameListener() {
            @Override
            public void onKeywordChannelName(ChannelInfo2 channelInfo) {
                if (activity == null || !(activity instanceof ContentListActivity)
                        || headerView == null || channelInfo == null) {
                    return;
                }

                if (ChannelManager.getInstance().isChannelFollowed(channelInfo)) {
                    activity.setBookButtonToOrdered();
                }

                YdNetworkImageView headerBg = (YdNetworkImageView) headerView.findViewById(R.id.imv_header_bg);
                if (headerBg != null) {
                    // As in createHeaderView, a color takes precedence over an image, and the
                    // chosen value is copied into media.
                    if (!TextUtils.isEmpty(channelInfo.bgColor)) {
                        try {
                            applyHeaderColor(channelInfo.bgColor, headerView);
                            headerBg.setVisibility(View.GONE);
                        } catch (IllegalArgumentException ex) {
                            channelInfo.bgColor = "";
                        }
                        media.bgColor = channelInfo.bgColor;
                    } else if (!TextUtils.isEmpty(channelInfo.bgImage)) {
                        loadHeaderBg(channelInfo.bgImage, headerView, headerBg);
                        media.bgImage = channelInfo.bgImage;
                    }
                }
            }
        };
    }

    @Override
    protected String getTitle() {
        return media == null ? "" : media.name;
    }

    @Override
    protected SharePopup createSharePopup() {
        SharePopup sharePopup = null;
        if (activity != null && activity instanceof ContentListActivity && media != null) {
            if (!TextUtils.isEmpty(media.icon)) {
                String imgFilePath = media.icon;
                // Icons not already in the image service's form are routed through the fixed image
                // host prefix: absolute http(s) URLs are URL-encoded whole, and other values are
                // appended as they are.
                if (!ImageCache.isYdImageUrl(imgFilePath)) {
                    if (imgFilePath.startsWith("http")) {
                        try {
                            imgFilePath = "http://img.host.example/image/" + URLEncoder.encode(imgFilePath, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            LogUtils.d2(TAG, TAG + "getSharePopupWindow():UnsupportedEncodingException");
                            e.printStackTrace();
                            return sharePopup;
                        }
                    } else {
                        imgFilePath = "http://img.host.example/image/" + imgFilePath;
                    }
                }

                final String cachePath = ImageCache.getImagePath(imgFilePath, 3);
                final String url = imgFilePath;
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The file-existence check and the download both run on the new worker
                        // thread.
                        if (!new File(cachePath).exists()) {
                            new FileDownloadTask().start(url, cachePath, false);
                        }
                    }
                })).start();
            }

            ChannelShareData shareData;
            // With a channel id, the share data comes from the whole media object, whose shareId
            // is first set to that id; without one, only the name and type are shared.
            if (media != null && !TextUtils.isEmpty(media.channelId)) {
                media.shareId = media.channelId;
                shareData = new ChannelShareData(media);
            } else {
                shareData = new ChannelShareData(media.name, media.type);
            }

            // Dismissing the popup removes the mask that onShareClicked showed.
            sharePopup = new SharePopup(activity, shareData, -1, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    activity.removeMask();
                }
            }, null, false, false);

            // executeTask runs only for channels with an id, and it gets a fresh share data
            // object.
            if (media != null && !TextUtils.isEmpty(media.channelId)) {
                sharePopup.executeTask(1,
                        new ChannelShareData(media), true);
            }
        }

        return sharePopup;
    }

    /**
     * An unparsable color string is caught here and clears media.bgColor; the views stay unchanged
     * because parsing comes first.
     */
    private void applyHeaderColor(String headerColor, View headerView) {
        try {
            int color = Color.parseColor(headerColor);
            View imvIconFrame = headerView.findViewById(R.id.imv_media_icon_frame);
            if (imvIconFrame != null) {
                imvIconFrame.setBackgroundColor(color);
            }

            ImageView colorHeaderBg = (ImageView) headerView.findViewById(R.id.color_header_bg);
            if (colorHeaderBg != null) {
                ViewGroup.LayoutParams layoutParams = colorHeaderBg.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Matches the banner height set in createHeaderView, half the screen width.
                layoutParams.height = ScreenUtil.getScreenWidth() / 2;
                colorHeaderBg.setLayoutParams(layoutParams);
                colorHeaderBg.setBackgroundColor(color);
                colorHeaderBg.setVisibility(View.VISIBLE);
            }
        } catch (IllegalArgumentException ex) {
            media.bgColor = "";
        }
    }

    private void loadHeaderBg(String bgImageUrl, View headerView, YdNetworkImageView headerBg) {
        // Clears the icon frame's color, which applyHeaderColor may have set, before the image
        // loads.
        View imvIconFrame = headerView.findViewById(R.id.imv_media_icon_frame);
        if (imvIconFrame != null) {
            imvIconFrame.setBackgroundColor(Color.TRANSPARENT);
        }

        YdNetworkImageView headerBgImage = (YdNetworkImageView) headerView.findViewById(R.id.imv_header_bg);
        if (headerBgImage != null) {
            headerBgImage.setImageUrl(bgImageUrl, 0, false);
        }
    }

    @Override
    protected ChannelInfo2 getShareData() {
        ChannelInfo2 info = null;
        if (media != null) {
            info = new ChannelInfo2();
            info.channelId = media.channelId;
            info.name = media.name;
        }

        return info;
    }

    @Override
    protected void updateShareData(ChannelInfo2 channelInfo) {
        // Only a result carrying a channel id updates media; meta already present is kept, and the
        // posted event carries the new id and name with a true flag.
        if (media != null && channelInfo != null && !TextUtils.isEmpty(channelInfo.channelId)) {
            media.channelId = channelInfo.channelId;
            if (media.meta == null && channelInfo.meta != null) {
                media.meta = channelInfo.meta;
            }

            EventBus.getDefault().post(new FlaggedKeyValueEvent(channelInfo.channelId, channelInfo.name, true));
        }
    }


}
