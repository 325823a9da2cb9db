/*
 * Renders a text joke card. Construction inflates the card_joke layout and connects its sub-views
 * to the base card's helpers. initLayout adjusts text sizes and attaches the item click, and
 * bindContent fills the UGC, title, top comment and tag areas from the bound JokeCard. Taps on the
 * summary, top comment or item area go through onClick, which updates the action state and sends a
 * 3058 doc report plus a click feedback request; other taps go to the base card. Separate
 * listeners like the top comment once, recorded in DocStore, and open a channel for a tapped tag.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;

import unnamed.LikeCommentRequest;
import unnamed.ActionReporter;
import unnamed.ChannelInfo2;
import unnamed.DocStore;
import unnamed.ActionLogger;
import unnamed.EventLogger;
import unnamed.JokeCard;
import unnamed.DataSource;
import unnamed.DensityUtil;

@NBSInstrumented
public class JokeCardView extends AbstractJokeCardView<JokeCard> implements View.OnClickListener {
    /**
     * Card type for the bound item: 41 for picture content and 12 for news content with display
     * type 6. Any other content leaves the previous value in place.
     */
    public int cardType = 41;

    public JokeCardView(Context context) {
        this(context, null);
    }

    public JokeCardView(Context context, AttributeSet attrs) {
        super("joke", context, attrs);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public JokeCardView(Context context, AttributeSet attrs, int defStyle) {
        super("joke", context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Runs in the constructor body after super returns, so the likeClickListener and
     * tagClickListener field initializers below have already run and a non-null listener is passed
     * in. The layout is inflated before any findViewById call so that the lookups find their
     * views.
     */
    private void initViews(Context context) {
        cardCode = 41;
        layoutInflater = LayoutInflater.from(context);
        LayoutInflater.from(context).inflate(R.layout.card_joke, this);
        displayCode = 41;

        tagContainer = (ViewGroup) findViewById(R.id.tagsContainer);
        topCommentLayout = (RelativeLayout) findViewById(R.id.top_comment_dialog);
        initTopCommentViews(likeClickListener);

        ugcLayout = (LinearLayout) findViewById(R.id.ugc_container);
        initUgcViews();

        summaryLayout = (FrameLayout) findViewById(R.id.summary_layout);
        initSummaryViews();
    }

    @Override
    protected void initLayout() {
        // Narrow screens get smaller text: a width of 480 sets the summary to 16 and the counters
        // to 12, while 481 or more keeps the layout's sizes.
        if (DensityUtil.getScreenWidth() < 481) {
            summaryText.setTextSize(16);
            likeCount.setTextSize(12);
            commentCount.setTextSize(12);
        }
        tagContainer = (ViewGroup) findViewById(R.id.tagsContainer);
        // Item-area taps are routed to onClick below, which matches channel_joke_item by id.
        findViewById(R.id.channel_joke_item).setOnClickListener(this);
    }

    @Override
    protected void bindContent() {
        if ("picture".equals(data.contentType)) {
            cardType = 41;
        } else if ("news".equals(data.contentType)) {
            // A news item whose display type is not 6 keeps whatever cardType already holds.
            if (data.displayType == 6) {
                cardType = 12;
            }
        }

        bindUgc();
        bindTitle();
        bindTopComment();
        bindTags(tagClickListener);
    }

    @Override
    public void onClick(View v) {
        // Every return path calls onClickEventExit, so each enter has exactly one matching exit;
        // any added return must keep that pairing.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // A disabled item ignores only taps on the summary text; the other matched ids below still
        // go through.
        if (data.isDisabled() && v.getId() == R.id.summary) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        // These four areas count as opening the item: the action state is updated, then doc report
        // 3058 is sent and a click feedback request is dispatched with docId, ctype, impId and
        // source.
        if (v.getId() == R.id.summary_layout || v.getId() == R.id.summary
                || v.getId() == R.id.top_comment_dialog || v.getId() == R.id.channel_joke_item) {
            updateActionState(false);
            if (data != null) {
                ActionReporter feedbackRequest = new ActionReporter(null);
                ActionLogger.reportDoc(3058, 0, data);
                feedbackRequest.setClickInfo(data.docId, data.ctype, data.impId, data.source);
                feedbackRequest.dispatch();
            }
        } else {
            // Any other view is handled by the base card.
            super.onClick(v);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Likes the top comment at most once per doc and comment. The tap stops if the item is
     * disabled, if there is no top comment, or if DocStore already records the like.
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
            // The like is stored before the request is sent, so a second tap returns at the check
            // above instead of counting twice.
            DocStore.saveCommentUp(data.docId, commentId);
            LikeCommentRequest likeCommentRequest = new LikeCommentRequest(null);
            // Pre-increment changes the stored count before it is shown: 7 becomes 8, and the
            // thumb is drawn as liked with 8.
            bindThumbUp(true, ++topCommentData.likeCount);
            likeCommentRequest.setComment(commentId, null);
            likeCommentRequest.dispatch();
            // The event label is the channel id followed by LikeComment.
            EventLogger.reportEvent(getContext(), "likeComment", channelId + "LikeComment");
            // Report 902 is sent only when the host activity can supply a page enum id, and it
            // carries this card's cardCode, 41.
            if (getContext() instanceof HipuBaseAppCompatActivity) {
                ActionLogger.reportDocActionDetail(902,
                        ((HipuBaseAppCompatActivity) getContext()).getPageEnumid(),
                        data, null, null, 0, null, cardCode);
            }
            NBSEventTraceEngine.onClickEventExit();

        }
    };

    /**
     * Opens the channel for a tapped tag. Only TextView taps do anything, and the tag text becomes
     * the channel name and is also passed as the launch's third argument.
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
                // The launch needs an Activity context. From any other context no channel opens,
                // but clickJokeTag is still logged.
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    if (activity instanceof HipuBaseAppCompatActivity) {
                        // Tag report 802 uses card code 41 here.
                        ActionLogger.reportTag802(tag, ((HipuBaseAppCompatActivity) activity).getPageEnumid(), 41);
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

    @Override
    public void setDataSource(DataSource ds, int position) {
        this.stickyInfo = ds;
        this.position = position;
    }
}
