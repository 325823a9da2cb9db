/*
 * Shows a media account toolbar for the picture gallery: the account name with a badge, a media
 * icon and a book or booked label. The constructor repaints the container with the gallery title
 * background, switches the status bar to light mode, inflates the gallery layout and hides name,
 * icon and label until updateView gets a MediaCardData. Taps reach ToolbarDataProvider only while
 * a name is shown, and the provider answers through showLoading, hideLoading and updateView.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.nightmode.widget.YdFrameLayout;

@NBSInstrumented
public class PictureGalleryToolbarView implements View.OnClickListener, AddressBarContract {
    private View addressBar;
    private TextView subscribeText;
    private TextView channelName;
    private ToolbarDataProvider controller;
    private YdNetworkImageView icon;
    private ProgressBar progress;
    private View subscribeBtn;
    private ImageView wemediaIcon;

    public PictureGalleryToolbarView(Activity activity, ToolbarDataProvider callback) {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
        YdFrameLayout viewGroup = (YdFrameLayout) activity.findViewById(R.id.addressBar_container);
        viewGroup.removeAllViews();
        viewGroup.setBackgroundColor(activity.getResources().getColor(com.wellatro.ad.R.color.picture_gallery_title_background));
        viewGroup.setAttrFlags(1L);
        StatusBarUtil.setStatusBarLightMode(activity);
        LayoutInflater.from(activity).inflate(R.layout.toolbar_content_view_picture_gallery, viewGroup, true);
        this.controller = callback;
        // Looked up through the activity after removeAllViews and the inflate, so these ids
        // resolve to the gallery layout rather than an earlier toolbar's views.
        addressBar = activity.findViewById(com.wellatro.ad.R.id.addressBar);
        icon = (YdNetworkImageView) activity.findViewById(com.jpush.lib.R.id.imgView);
        channelName = (TextView) activity.findViewById(R.id.tvChannel);
        wemediaIcon = (ImageView) activity.findViewById(R.id.wemedia_icon);
        subscribeBtn = activity.findViewById(R.id.subscribeBtn);
        subscribeText = (TextView) activity.findViewById(R.id.subscribeTv);
        progress = (ProgressBar) activity.findViewById(com.wellatro.ad.R.id.progress);

        icon.setVisibility(View.GONE);
        channelName.setVisibility(View.GONE);
        wemediaIcon.setVisibility(View.GONE);
        // The label starts hidden; updateSubscribeText is the only place that shows it again.
        subscribeText.setVisibility(View.GONE);
        addressBar.setOnClickListener(this);
        subscribeBtn.setOnClickListener(this);
    }

    @Override
    public void updateView(ContentItem item) {
        // Three outcomes: a card with a name shows name, badge and icon; a card without one hides
        // them but still refreshes the label; any other item hides name and icon and leaves the
        // label as it was.
        MediaCardData mediaCardData = controller.asMediaCard(item);
        if (mediaCardData != null) {
            if (!TextUtils.isEmpty(mediaCardData.mediaName)) {
                channelName.setText(mediaCardData.mediaName);
                channelName.setVisibility(View.VISIBLE);
                // The badge drawable goes to the right of the name and is chosen from plusV, which
                // is 0 when the JSON had no plus_v.
                channelName.setCompoundDrawablesWithIntrinsicBounds(0, 0, BadgeDrawables.getBigBadgeRes(mediaCardData.plusV), 0);
                wemediaIcon.setVisibility(View.VISIBLE);
            } else {
                channelName.setVisibility(View.GONE);
                wemediaIcon.setVisibility(View.GONE);
            }
            updateSubscribeText(mediaCardData);
        } else {
            channelName.setVisibility(View.GONE);
            wemediaIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Booked and unbooked cards differ in drawable, string and text color; both branches make the
     * label visible, which is what brings it back after showLoading hid it.
     */
    private void updateSubscribeText(MediaCardData mediaCardData) {
        if (mediaCardData != null) {
            if (mediaCardData.booked) {
                subscribeText.setCompoundDrawablesWithIntrinsicBounds(com.wellatro.ad.R.drawable.video_focus_h, 0, 0, 0);
                subscribeText.setText(R.string.wemedia_booked);
                subscribeText.setTextColor(subscribeText.getResources().getColor(com.wellatro.ad.R.color.list_item_other_text));
            } else {
                subscribeText.setCompoundDrawablesWithIntrinsicBounds(com.wellatro.ad.R.drawable.video_focus, 0, 0, 0);
                subscribeText.setText(R.string.wemedia_book);
                subscribeText.setTextColor(subscribeText.getResources().getColor(R.color.navi_tab_color_h));
            }
            subscribeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        // The spinner replaces the label; hideLoading leaves the label hidden, and
        // handleMediaClick's callback restores it by calling updateView.
        subscribeText.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        // Both animations run for 300 ms with no end callback; the provider calls them when the
        // recommended view covers or uncovers the page.
        AnimationUtil.animateShow(addressBar, 300, null);
    }

    @Override
    public void hide() {
        AnimationUtil.animateHide(addressBar, 300, null);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // clicks are ignored while no media name is shown
        if (channelName.getVisibility() == View.GONE) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        if (v == addressBar) {
            controller.openChannel();
        } else if (v == subscribeBtn) {
            controller.onSubscribeClicked();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
