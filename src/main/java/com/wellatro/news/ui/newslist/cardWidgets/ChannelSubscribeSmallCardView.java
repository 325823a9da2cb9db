/*
 * A compact channel card with a cover image, a name, a subscriber count text, a share icon and a
 * follow progress button. It reuses the base class for the follow, unfollow and share flows and
 * fills only the views and the button loading hooks. The button's selected state, taken from
 * ChannelManager at bind time, picks whether a click unfollows (selected) or follows and offers
 * sharing (unselected).
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.widget.YdProgressButton;

import unnamed.ChannelManager;

@NBSInstrumented
public class ChannelSubscribeSmallCardView extends ChannelSubscribeBaseCardView
        implements YdProgressButton.ButtonClickListener {

    private YdNetworkImageView coverImage;
    private TextView nameView;
    private TextView countView;

    private ImageView shareButton;
    private YdProgressButton bookButton;

    public ChannelSubscribeSmallCardView(Context context) {
        super(context);
    }

    public ChannelSubscribeSmallCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ChannelSubscribeSmallCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initViews() {
        // Called from the base constructor, before this class's constructors run.
        LayoutInflater.from(context).inflate(R.layout.card_channel_subscribe_small, this);
        coverImage = (YdNetworkImageView) findViewById(R.id.channel_image);
        nameView = (TextView) findViewById(R.id.channel_name);
        countView = (TextView) findViewById(R.id.channel_subscribe_count);
        shareButton = (ImageView) findViewById(R.id.channel_share);
        bookButton = (YdProgressButton) findViewById(R.id.channel_book);

        shareButton.setOnClickListener(this);
        bookButton.setOnButtonClickListener(this);
    }

    @Override
    protected void bindData() {
        if (channel != null) {

            // INVISIBLE keeps the icon's space in the row; this branch hides it and never sets it
            // visible again.
            if (channel.hideShare) {
                shareButton.setVisibility(View.INVISIBLE);
            }

            // The image is requested with mode 4 on every bind, even when channel.image is empty.
            coverImage.setImageUrl(channel.image, 4, false);

            if (!TextUtils.isEmpty(channel.name))
                nameView.setText(channel.name);

            // The count text is replaced only by a non-empty bookCount, so an empty value keeps
            // whatever the view held before.
            if (!TextUtils.isEmpty(channel.bookCount)) {
                countView.setText(channel.bookCount);
            }

            // The follow state is read again on each bind, so recycled rows track the current
            // channel.
            if (ChannelManager.getInstance().isChannelFollowed(channel)) {
                bookButton.setSelected(true);
            } else {
                bookButton.setSelected(false);
            }
        }
    }

    /**
     * resetButton stops loading after a failure; stopButtonLoading finishes loading after a
     * success.
     */
    @Override
    protected void resetButton() {
        bookButton.stopLoading();
    }

    @Override
    protected void startButtonLoading() {
        bookButton.start();
    }

    @Override
    protected void stopButtonLoading() {
        bookButton.finishLoading();
    }

    /**
     * The share icon opens the base share popup; a click reported here for the follow button takes
     * the same path as an unselected click.
     */
    @Override
    public void onClick(View v) {
        if (v == bookButton) {
            onBookShareClick(v);
        } else if (v == shareButton) {
            showSharePopup();
        }
    }

    @Override
    public void onSelectedClick(View v) {
        onSubscribeClick(v);
    }

    @Override
    public void onUnselectedClick(View v) {
        onBookShareClick(v);
    }

}
