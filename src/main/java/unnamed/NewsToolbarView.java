/*
 * Shows a channel toolbar with the channel name, a subscriber count and a subscribe button whose
 * label switches between view and book. The constructor replaces the container's content with the
 * news layout and starts with the channel parts hidden; updateView reveals them only when
 * ToolbarDataProvider hands over a ChannelInfo. Taps on the bar or the button go to the provider,
 * which opens the channel or subscribes and then calls back into showLoading, hideLoading and
 * updateView.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

@NBSInstrumented
public class NewsToolbarView implements View.OnClickListener, AddressBarContract {
    private View addressBar;
    private TextView subscribeText;
    private TextView channelName;
    private TextView subscribeCount;
    private ProgressBar progress;
    private View subscribeBtn;
    private ToolbarDataProvider controller;
    private YdNetworkImageView icon;

    public NewsToolbarView(Activity activity, ToolbarDataProvider controller) {
        if (activity == null) throw new NullPointerException("activity is null");
        FrameLayout addressBarContainer = (FrameLayout) activity.findViewById(R.id.addressBar_container);
        addressBarContainer.removeAllViews();
        LayoutInflater.from(activity).inflate(R.layout.toolbar_content_view_news, addressBarContainer, true);
        this.controller = controller;
        // These lookups go through the activity, so they find the toolbar's views only because the
        // inflate above attached the layout to the container, and removeAllViews keeps an earlier
        // toolbar's views from matching instead.
        addressBar = activity.findViewById(com.wellatro.ad.R.id.addressBar);
        icon = (YdNetworkImageView) activity.findViewById(com.jpush.lib.R.id.imgView);
        channelName = (TextView) activity.findViewById(R.id.tvChannel);

        subscribeBtn = activity.findViewById(R.id.subscribeBtn);
        subscribeText = (TextView) activity.findViewById(R.id.subscribeTv);
        subscribeCount = (TextView) activity.findViewById(R.id.subscribeCount);
        progress = (ProgressBar) activity.findViewById(com.wellatro.ad.R.id.progress);

        addressBar.setOnClickListener(this);
        subscribeBtn.setOnClickListener(this);
        // Starts with the channel parts hidden so nothing stale shows before updateView gets a
        // channel; the icon is never made visible again in this class.
        icon.setVisibility(View.GONE);
        channelName.setVisibility(View.GONE);
        subscribeBtn.setVisibility(View.GONE);
        subscribeCount.setVisibility(View.GONE);
    }

    /**
     * Items that are not a ChannelInfo make asChannel return null and leave the bar exactly as it
     * was, so a title or media card bound here changes nothing.
     */
    @Override
    public void updateView(ContentItem item) {
        ChannelInfo channelInfo = controller.asChannel(item);
        if (channelInfo != null) {
            addressBar.setVisibility(View.VISIBLE);
            channelName.setVisibility(View.VISIBLE);
            subscribeCount.setVisibility(View.VISIBLE);
            channelName.setVisibility(View.VISIBLE);
            subscribeCount.setVisibility(View.VISIBLE);
            channelName.setText(channelInfo.name);
            // bookCount is shown as stored; updateBookCount rewrites it in place when a
            // subscription succeeds.
            subscribeCount.setText(channelInfo.bookCount);
            updateSubscribeButton(channelInfo);
        }
    }

    /**
     * The spinner takes the label's place; hideLoading only hides the spinner, and the label comes
     * back when the provider's refreshItem runs updateSubscribeButton again.
     */
    @Override
    public void showLoading() {
        subscribeText.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        AnimationUtil.animateShow(addressBar, 300, null);
    }

    @Override
    public void hide() {
        AnimationUtil.animateHide(addressBar, 300, null);
    }

    /**
     * Flagged channels get the view label with no icon, others the book label with an add icon;
     * the pressed state follows the flag so the button stays looking held once subscribed.
     */
    private void updateSubscribeButton(ChannelInfo channelInfo) {
        if (channelInfo != null) {
            subscribeBtn.setVisibility(View.VISIBLE);
            subscribeText.setVisibility(View.VISIBLE);
            if (channelInfo.flagged) {
                subscribeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                subscribeText.setText(R.string.view);
                subscribeText.setTextColor(subscribeBtn.getResources().getColor(R.color.text_blue));
            } else {
                subscribeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.explore_ch_icon_add_blue, 0, 0, 0);
                subscribeText.setText(R.string.book);
                subscribeText.setTextColor(subscribeBtn.getResources().getColor(R.color.text_blue));
            }
            subscribeBtn.setPressed(channelInfo.flagged);
        }
    }


    /**
     * The bar opens the channel and the button subscribes; the trace engine's enter and exit calls
     * bracket the dispatch.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v == addressBar) {
            controller.openChannel();
        } else if (v == subscribeBtn) {
            controller.onSubscribeClicked();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
