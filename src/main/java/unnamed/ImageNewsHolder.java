/*
 * Shows a feed row with a single image plus optional video and multi-image tags, and sends taps on
 * the row area to the presenter. refreshViews reads the item kept by the base class and first
 * chooses which URL to load. It then shows or hides the image frame according to the base class's
 * shouldHideImage, and sets each tag's visibility from the item's fields. onClick forwards row
 * taps to presenter.onChannelClick and then always calls the base onClick.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

@NBSInstrumented
public class ImageNewsHolder extends BaseNewsHolder {
    private YdNetworkImageView imageView;
    private View imageFrame = null;
    private ImageView videoTag = null;
    private ImageView multiImageTag = null;


    public ImageNewsHolder(View view) {
        super(view);
        imageFrame = findView(R.id.news_image_frame);
        imageView = (YdNetworkImageView) findView(R.id.news_image);
        videoTag = (ImageView) findView(R.id.video_tag);
        multiImageTag = (ImageView) findView(R.id.multi_img_tag);
        View newsItem = findView(R.id.channel_news_normal_item);
        newsItem.setOnClickListener(this);
    }

    @Override
    public void bind(FeedItemWrapper item) {
        super.bind(item);
    }

    @Override
    public void refreshViews() {
        // When only a thumbnail exists, it is copied into item.imageUrl. This changes the item
        // itself, so later reads of imageUrl, here and elsewhere, see the thumbnail.
        if(TextUtils.isEmpty(item.imageUrl) && !TextUtils.isEmpty(item.thumbnailUrl)) {
            item.imageUrl = item.thumbnailUrl;
        }
        if (shouldHideImage()) {
            imageFrame.setVisibility(View.GONE);
        } else {
            resetImage(imageView);
            imageFrame.setVisibility(View.VISIBLE);
            loadImage(imageView, item.imageUrl, 3);
        }

        // Each tag is updated only when its view was found. Both branches set visibility
        // explicitly, so a recycled row never keeps the previous item's tag state.
        if (videoTag != null) {
            if (item.contentType == 20 || item.contentType == 22 || item.contentType == 21 || item.contentType == 23) {
                videoTag.setVisibility(View.VISIBLE);
            }
            else
            {
                videoTag.setVisibility(View.GONE);
            }
        }
        if(multiImageTag != null) {
            // The tag needs three things: NetworkUtils.getType() equal to 0, a non-null image
            // list, and at least three images. For example, two images on that network type leave
            // it hidden.
            if(NetworkUtils.getType() == 0 && item.images!=null && item.images.size()>=3) {
                multiImageTag.setVisibility(View.VISIBLE);
            }
            else
            {
                multiImageTag.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.channel_news_normal_item:
                presenter.onChannelClick();
                break;
            default:
                break;
        }
        super.onClick(view);
        NBSEventTraceEngine.onClickEventExit();
    }
}
