/*
 * Shows a picture-gallery row: a thumbnail and, for gallery items, a label with the number of
 * pictures. Taps on the row area go to the presenter. refreshViews first decides the thumbnail's
 * visibility and then derives the count label from that visibility, so the two steps must stay in
 * this order. onClick handles only the row area.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRatioImageView;

@NBSInstrumented
public class PictureGalleryHolder extends BaseNewsHolder {
    private TextView pictureNumberView = null;
    private YdRatioImageView imageView;

    public PictureGalleryHolder(View view) {
        super(view);
        pictureNumberView = (TextView) findView(R.id.picture_number);
        imageView = (YdRatioImageView) findView(R.id.news_image);
        // The title size inherited from the base class is set once here, from 17 passed through
        // FontScaleUtil.adjustForFontScale.
        titleView.setTextSize(FontScaleUtil.adjustForFontScale(17f));

        View newsItem = findView(R.id.channel_news_normal_item);
        newsItem.setOnClickListener(this);
    }

    @Override
    public void bind(FeedItemWrapper item) {
        super.bind(item);
    }

    @Override
    public void refreshViews() {
        // The thumbnail needs a non-empty thumbnailUrl and the application's permission to
        // download images. When shown, it is given a customized size of 1000 by 500 before its URL
        // is set.
        if (!TextUtils.isEmpty(item.thumbnailUrl) &&
                HipuApplication.getInstance().shouldDownloadImage()) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setCustomizedImageSize(1000, 500);
            imageView.setImageUrl(item.thumbnailUrl, 5, false);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // The count depends on the visibility just set above, so it is shown only when the
        // thumbnail is shown and the item is a GalleryItem.
        if (imageView.getVisibility() == View.VISIBLE && item instanceof GalleryItem) {
            pictureNumberView.setVisibility(View.VISIBLE);
            // The count is the length of the gallery's pictures array, fed into the
            // picture_gallery_unit string; a gallery with 8 pictures formats that string with 8.
            pictureNumberView.setText(context.getString(R.string.picture_gallery_unit, ((GalleryItem) item).pictures.length));
        } else {
            pictureNumberView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Only the row-area id is handled, and no base onClick call follows, so other ids do
        // nothing here.
        switch (view.getId()) {
            case R.id.channel_news_normal_item:
                presenter.onChannelClick();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
