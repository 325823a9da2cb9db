/*
 * Shows a feed row with a strip of three images and sends taps on the row area to the presenter.
 * refreshViews reads the item kept by the base class and either loads the first three image URLs
 * or hides the strip. onClick forwards row taps and then always calls the base onClick.
 */
package unnamed;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

@NBSInstrumented
public class ThreeImageNewsHolder extends BaseNewsHolder {

    private View clickArea;
    private YdNetworkImageView image1;
    private YdNetworkImageView image2;
    private YdNetworkImageView image3;
    private View imageLine;

    public ThreeImageNewsHolder(View itemView) {
        super(itemView);
        image1 = (YdNetworkImageView) findView(R.id.news_img1);
        image2 = (YdNetworkImageView) findView(R.id.news_img2);
        image3 = (YdNetworkImageView) findView(R.id.news_img3);
        imageLine = findView(com.wellatro.ad.R.id.imgLine);
        // This layout's picture_number view is hidden once here and never shown again by this
        // holder.
        View view = findView(R.id.picture_number);
        view.setVisibility(View.GONE);
        clickArea = findView(R.id.channel_news_normal_item);
        clickArea.setOnClickListener(this);
    }

    @Override
    public void bind(FeedItemWrapper item) {
        super.bind(item);
    }

    @Override
    public void refreshViews() {
        // The strip needs image downloads to be allowed and at least three URLs. With five URLs
        // only indexes 0 to 2 are loaded; with two URLs the strip is hidden.
        if (HipuApplication.getInstance().shouldDownloadImage() && item.imageUrls!=null && item.imageUrls.size()>=3) {
            imageLine.setVisibility(View.VISIBLE);
            loadImage(image1, item.imageUrls.get(0), 3);
            loadImage(image2, item.imageUrls.get(1), 3);
            loadImage(image3, item.imageUrls.get(2), 3);
        } else {
            imageLine.setVisibility(View.GONE);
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
