/*
 * Renders a feed row whose text is the item's title, shown in a description view, with an optional
 * large image, and sends taps on the row area to the presenter. refreshViews reads the item field
 * kept by the base class. onClick forwards a row tap to presenter.onChannelClick and then passes
 * every click to the base class.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

@NBSInstrumented
public class DescribeNewsHolder extends BaseNewsHolder {

    private TextView describeView;
    private YdNetworkImageView largeImage;
    private View clickArea;

    public DescribeNewsHolder(View itemView) {
        super(itemView);
        describeView = (TextView) findView(R.id.news_describe);
        largeImage = (YdNetworkImageView) findView(R.id.large_news_image);
        clickArea = findView(R.id.channel_news_normal_item);
        clickArea.setOnClickListener(this);
    }

    @Override
    public void bind(FeedItemWrapper item) {
        super.bind(item);
    }

    @Override
    public void refreshViews() {
        describeView.setText(item.title);
        // The image appears only when the item has a URL and the application allows image
        // downloads. Otherwise it is set to GONE, so it takes no space and a recycled row does not
        // keep the last item's visibility.
        if (!TextUtils.isEmpty(item.imageUrl) && HipuApplication.getInstance().shouldDownloadImage()) {
            largeImage.setVisibility(View.VISIBLE);
            loadImage(largeImage, item.imageUrl, 1);
        } else {
            largeImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Only the row area has a case here; whatever id was clicked, super.onClick still runs
        // afterwards.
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
