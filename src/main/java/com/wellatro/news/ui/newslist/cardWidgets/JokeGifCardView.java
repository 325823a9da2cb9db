/*
 * Renders a GIF joke card. initDisplay inflates card_joke_gif, connects the top comment and
 * summary helpers, and sends taps on the card root and the GIF view to onClick. bindContent loads
 * the item's first image into the GIF view, along with title, tags and top comment. The thumbnail
 * always loads, and the full GIF starts at once only when isWifiAutoPlay holds; a tap on the GIF
 * opens the full-screen player. Card and display codes are 90, which the like and tag reports
 * carry.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdGifView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.GifPlayerActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;

import unnamed.LikeCommentRequest;
import unnamed.ChannelInfo2;
import unnamed.DocStore;
import unnamed.ActionLogger;
import unnamed.PageEnumIdProvider;
import unnamed.EventLogger;
import unnamed.JokeCard;
import unnamed.ImageSize;
import unnamed.DensityUtil;
import unnamed.NetworkUtil;

@NBSInstrumented
public class JokeGifCardView extends AbstractJokeCardView<JokeCard> implements View.OnClickListener {
    private static final String TAG = JokeGifCardView.class.getSimpleName();
    /**
     * Size entry of the first image URL, read from data.imageScores in bindContent.
     */
    protected ImageSize imageInfo;
    protected YdGifView gifView;

    public JokeGifCardView(Context context) {
        super("gif", context);
    }

    public JokeGifCardView(Context context, AttributeSet attrs) {
        super("gif", context, attrs);
    }

    public JokeGifCardView(Context context, AttributeSet attrs, int defStyle) {
        super("gif", context, attrs, defStyle);
    }

    @Override
    protected void initDisplay() {
        super.initDisplay();
        cardCode = 90;
        displayCode = 90;
        inflate(getContext(), R.layout.card_joke_gif, this);
        gifView = (YdGifView) findViewById(R.id.gif_view);
        tagContainer = (ViewGroup) findViewById(R.id.tagsContainer);

        topCommentLayout = (RelativeLayout) findViewById(R.id.top_comment_dialog);
        // likeClickListener is read as a field value here, so it must already be assigned when
        // initDisplay runs.
        initTopCommentViews(likeClickListener);

        ugcLayout = (LinearLayout) findViewById(R.id.ugc_container);

        summaryLayout = (FrameLayout) findViewById(R.id.summary_layout);
        initSummaryViews();
        // The card and the gif both route to onClick; the card is matched there by the id
        // card_gif, which the inflated layout root carries.
        findViewById(R.id.card_gif).setOnClickListener(this);
        gifView.setOnClickListener(this);
    }

    @Override
    protected void bindContent() {
        // Needs at least one image URL and a size entry for it in imageScores. An empty URL list
        // fails at get(0), and a missing entry leaves imageInfo null, which fails on the next
        // line.
        String imageUrl = data.imageUrls.get(0);
        imageInfo = data.imageScores.get(imageUrl);

        // The size is set before the URL, and the thumbnail is requested before any full GIF load,
        // so a still frame is requested even when autoplay is off.
        gifView.setImageSize(imageInfo.width, imageInfo.height);
        gifView.setUrl(imageUrl, 10, false);
        gifView.loadThumbnail();

        // Without autoplay, the GIF tap in onClick opens the player instead.
        if (isWifiAutoPlay()) {
            gifView.loadGif();
        }

        bindTitle();
        bindTags(tagClickListener);
        bindTopComment();
    }

    @Override
    protected void initLayout() {
        // The counters are looked up in initViews, after initDisplay, so small screens shrink the
        // text here.
        if (DensityUtil.getScreenWidth() < 481) {
            summaryText.setTextSize(16);
            likeCount.setTextSize(12);
            commentCount.setTextSize(12);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // A tap on the card root only updates the action state; it sends no doc report.
        if (v.getId() == R.id.card_gif) {
            updateActionState(false);
        } else if (v.getId() == R.id.gif_view) {
            // When the GIF view has no URL, a tap does nothing beyond the trace calls.
            if (!TextUtils.isEmpty(gifView.getUrl())) {
                GifPlayerActivity.launch(getContext(), gifView.getUrl(), 10, data, false);
                // The page id comes from the host when it implements PageEnumIdProvider and falls
                // back to 17 otherwise. Event 3121 is logged with card 90.
                int pageEnumId = getContext() instanceof PageEnumIdProvider ? ((PageEnumIdProvider) getContext()).getPageEnumid() : 17;
                new ActionLogger.ActionLogBuilder(3121)
                        .setPage(pageEnumId)
                        .setCard(90)
                        .send();
            }
        } else {
            super.onClick(v);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Same once-only like as the text card. A disabled item, a missing top comment, or a like
     * already stored in DocStore ends the tap. Otherwise the like is stored, the count is raised
     * (7 to 8) and shown, and the request is sent. Report 902 carries cardCode, which is 90 here.
     */
    private OnClickListener likeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (data.isDisabled()) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            if (topCommentData == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            String commentId = topCommentData.commentId;
            if (DocStore.isCommentUp(data.docId, commentId)) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            DocStore.saveCommentUp(data.docId, commentId);
            LikeCommentRequest likeCommentRequest = new LikeCommentRequest(null);
            bindThumbUp(true, ++topCommentData.likeCount);
            likeCommentRequest.setComment(commentId, null);
            likeCommentRequest.dispatch();
            EventLogger.reportEvent(getContext(), "likeComment", channelId + "LikeComment");
            if (getContext() instanceof HipuBaseAppCompatActivity) {
                ActionLogger.reportDocActionDetail(902,
                        ((HipuBaseAppCompatActivity) getContext()).getPageEnumid(),
                        data, null, null, 0, null, cardCode);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Tags open their channel as on the text card, but the 802 tag report uses card 90.
     */
    private OnClickListener tagClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (data.isDisabled()) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            if (v instanceof TextView) {
                String tag = ((TextView) v).getText().toString();

                ChannelInfo2 c = new ChannelInfo2();
                c.name = tag;
                // Without an Activity context no channel opens, though clickJokeTag is still
                // logged.
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    if (activity instanceof HipuBaseAppCompatActivity) {
                        ActionLogger.reportTag802(tag, ((HipuBaseAppCompatActivity) activity).getPageEnumid(), 90);
                    }
                    BookedChannelContentActivity.launch(activity, c, tag, 4, true, data.ctype,
                            false, false);
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("logmeta", data.logMeta);
                if (!TextUtils.isEmpty(data.impId)) {
                    contentValues.put("impid", data.impId);
                }
                contentValues.put("itemid", data.docId);
                contentValues.put("tag", tag);
                EventLogger.onEvent(getContext(), "clickJokeTag");
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * True only when the network name is wifi in any letter case and mLoadingImage is at most 1.
     * For example, WIFI with 1 autoplays, while WIFI with 2, or any other network name, does not.
     */
    protected boolean isWifiAutoPlay() {
        return "wifi".equalsIgnoreCase(NetworkUtil.getNetworkName())
                && HipuApplication.getInstance().mLoadingImage <= 1;
    }
}
