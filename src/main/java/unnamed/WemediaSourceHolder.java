/*
 * Shows one media source row: avatar, verification badge, name, and a follow button with a loading
 * state. bindItem fills the views from the WeMediaCard's ChannelInfo2. When the button is shown,
 * it also registers progressCallback with the presenter. Tapping the button asks the presenter to
 * load the item at this position and report progress to that same callback, which moves the button
 * between loading, followed and not-followed states. Tapping the row goes to
 * presenter.onItemClick.
 */
package unnamed;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.news.widget.YdProgressButton;

@NBSInstrumented
public class WemediaSourceHolder extends PresenterHolder implements View.OnClickListener {

    private YdRoundedImageView sourceAvatar;
    private YdNetworkImageView sourceVIcon;
    private TextView sourceName;
    private WeMediaCard weMediaItem;

    private YdProgressButton bookButton;

    private View divider;



    /**
     * Reacts only to ids that match this row's fromId or channelId. If the bound source has
     * neither id, any report resets the button to enabled, unselected and idle. Loading disables
     * the button and starts its progress. A followed result keeps the button disabled and finishes
     * the progress; any other result makes it tappable again.
     */
    private WellatroHaoContract.Presenter.FollowStateCallback progressCallback = new WellatroHaoContract.Presenter.FollowStateCallback() {
        @Override
        public void onFollowStateChanged(String wemedia_id, boolean isLoading, boolean followed) {
            ChannelInfo2 info = weMediaItem.getWeMediaInfo();
            if (TextUtils.isEmpty(info.fromId) && TextUtils.isEmpty(info.channelId)) {
                bookButton.setEnabled(true);
                bookButton.setSelected(false);
                bookButton.stopLoading();
            } else if (TextUtils.equals(info.fromId, wemedia_id) || TextUtils.equals(info.channelId, wemedia_id)) {
                if (isLoading) {
                    bookButton.setEnabled(false);
                    bookButton.start();
                } else if (followed) {
                    bookButton.setEnabled(false);
                    bookButton.setSelected(false);
                    bookButton.finishLoading();
                } else {
                    bookButton.setEnabled(true);
                    bookButton.setSelected(false);
                    bookButton.stopLoading();
                }
            }
        }
    };

    public WemediaSourceHolder(View view) {
        super(view);
        sourceAvatar = findView(R.id.source_image);
        sourceAvatar.setOval(true);

        sourceVIcon = findView(R.id.source_v_icon);
        sourceName = findView(R.id.source_name);
        bookButton = findView(R.id.book_wemedia);
        bookButton.setSelected(false);
        divider = findView(R.id.middleDivider);
        findView(R.id.channel_news_normal_item).setOnClickListener(this);
        styleTouchArea(bookButton);
    }

    public void bindItem(FeedItemWrapper feedItem) {
        if (!(feedItem.item instanceof WeMediaCard)) {
            // Non-WeMediaCard items return before any view or presenter update.
            return;
        }
        weMediaItem = (WeMediaCard) feedItem.item;
        presenter.setItem(weMediaItem);
        ChannelInfo2 weMediaInfo = weMediaItem.getWeMediaInfo();
        if (weMediaInfo != null) {
            if (TextUtils.isEmpty(weMediaInfo.name)) {
                sourceName.setVisibility(View.GONE);
            } else {
                sourceName.setVisibility(View.VISIBLE);
                sourceName.setText(weMediaInfo.name);
            }
            sourceAvatar.setVisibility(View.VISIBLE);
            sourceAvatar.setImageUrl("no_such_url", 3, true);
            if (!TextUtils.isEmpty(weMediaInfo.image)) {
                sourceAvatar.setImageUrl(weMediaInfo.image, 8, true, true);
            } else {
                sourceAvatar.setDefaultImageResId(R.drawable.card_icon_placeholder);
            }
            // The badge resource is chosen from verifyType on every bind, so a recycled row does
            // not keep the previous source's badge.
            int resId = BadgeDrawables.getSmallRoundBadgeRes(weMediaInfo.verifyType);
            sourceVIcon.setImageResource(resId);
        }

        if (feedItem.selected) {
            // GONE removes the divider's space as well, unlike INVISIBLE.
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        // The follow button appears only when the card's display flag is set and the source has a
        // fromId, and only then is the callback registered.
        if (weMediaItem.isDisplayFlag() && weMediaInfo != null && !TextUtils.isEmpty(weMediaInfo.fromId)) {
            bookButton.setVisibility(View.VISIBLE);
            presenter.setFollowCallback(progressCallback);
        } else {
            bookButton.setVisibility(View.GONE);
        }
        // Set on every bind, whether or not the button is visible.
        bookButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.channel_news_normal_item) {
            // getAdapterPosition gives the row's position at tap time, not the position it was
            // bound at.
            presenter.onItemClick(getAdapterPosition());
        } else if (id == R.id.book_wemedia) {
            presenter.loadItemWithState(getAdapterPosition(), progressCallback);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void styleTouchArea(View touchView) {
        // The density is cast to int before the multiplication by 15, so a density of 2.75 gives 2
        // * 15 = 30 px of padding on each side.
        int margin = (int) ScreenUtil.getDensity() * 15;
        ViewPaddingHelper.setPadding(touchView, margin, margin, margin, margin);
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so it still reaches the button's
                // click handling.
                return false;
            }
        });
    }
}
