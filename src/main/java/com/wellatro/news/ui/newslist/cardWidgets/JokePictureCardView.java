/*
 * Renders a joke card with one picture. The constructor inflates card_joke_with_pic and connects
 * the UGC, summary, tag and top comment helpers. initLayout attaches click handling and finds the
 * picture views, and bindContent fills the text areas and sizes the picture to the screen width. A
 * picture tap opens the slide viewer; taps on the item area or the matched ids call handleAction
 * and send a 3058 doc report with a click feedback request. Long images get a square frame and the
 * top marker; other images keep their aspect ratio. initLayout must run before bindContent,
 * because pictureView and markerTop are assigned only there.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.SlideViewActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;

import unnamed.LikeCommentRequest;
import unnamed.ActionReporter;
import unnamed.ChannelInfo2;
import unnamed.NewsItem;
import unnamed.DocStore;
import unnamed.ActionLogger;
import unnamed.EventLogger;
import unnamed.JokeCard;
import unnamed.ImageSize;
import unnamed.DensityUtil;

@NBSInstrumented
public class JokePictureCardView extends AbstractJokeCardView<JokeCard> implements View.OnClickListener {
    /**
     * Picture frame found in initLayout; a tap on it opens the slide viewer.
     */
    FrameLayout pictureContainer;
    /**
     * Made visible for long images and hidden for the rest in bindContent.
     */
    FrameLayout markerTop;
    /**
     * 41 for picture content and 12 for news with display type 6; any other content leaves it
     * unchanged.
     */
    public int cardType = 41;

    public JokePictureCardView(Context context) {
        this(context, null);
    }

    public JokePictureCardView(Context context, AttributeSet attrs) {
        super("joke", context, attrs);
        initViews(context);
    }

    public JokePictureCardView(Context context, AttributeSet attrs, int defStyle) {
        super("joke", context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Called from the constructor body after the field initializers, so likeClickListener is
     * already set when it is passed below. Inflation comes first so that every lookup finds its
     * view.
     */
    private void initViews(Context context) {
        cardCode = 41;
        LayoutInflater.from(context).inflate(R.layout.card_joke_with_pic, this);

        ugcLayout = (LinearLayout) findViewById(R.id.ugc_container);
        initUgcViews();

        summaryLayout = (FrameLayout) findViewById(R.id.summary_layout);
        initSummaryViews();

        tagContainer = (ViewGroup) findViewById(R.id.tagsContainer);
        topCommentLayout = (RelativeLayout) findViewById(R.id.top_comment_dialog);
        initTopCommentViews(likeClickListener);

        displayCode = 41;
    }

    @Override
    protected void initLayout() {
        pictureContainer = (FrameLayout) findViewById(R.id.picture_joke);
        pictureContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The viewer opens only from an Activity that is not finishing. It gets the item's
                // imageUrl with the fixed arguments 0, 0 and 17, and event 3121 is logged with
                // page 17 and card 41.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    SlideViewActivity.launchActivity(context, data.imageUrl, data, 0, 0, 17);
                    new ActionLogger.ActionLogBuilder(3121)
                            .setPage(17)
                            .setCard(41)
                            .send();
                }

                NBSEventTraceEngine.onClickEventExit();
            }
        });
        markerTop = (FrameLayout) findViewById(R.id.marker_top);
        // The hot flag is hidden on this card.
        hotFlag.setVisibility(View.GONE);

        if (DensityUtil.getScreenWidth() < 481) {
            summaryText.setTextSize(16);
            likeCount.setTextSize(12);
            commentCount.setTextSize(12);
        }

        // A disabled item ignores this tap. Both branches below do the same thing: handleAction
        // with the Joke type, then doc report 3058 and a click feedback request with docId, ctype,
        // impId and source.
        findViewById(R.id.channel_joke_item).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (data.isDisabled()) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (v.getId() == R.id.summary_layout || v.getId() == R.id.summary
                        || v.getId() == R.id.top_comment_dialog || v.getId() == R.id.channel_joke_item) {
                    handleAction(NewsItem.ItemType.Joke, false);
                    if (data != null) {
                        ActionReporter feedbackRequest = new ActionReporter(null);
                        ActionLogger.reportDoc(3058, 0, data);
                        feedbackRequest.setClickInfo(data.docId, data.ctype, data.impId, data.source);
                        feedbackRequest.dispatch();
                    }
                } else {
                    handleAction(NewsItem.ItemType.Joke, false);
                    if (data != null) {
                        ActionReporter feedbackRequest = new ActionReporter(null);
                        ActionLogger.reportDoc(3058, 0, data);
                        feedbackRequest.setClickInfo(data.docId, data.ctype, data.impId, data.source);
                        feedbackRequest.dispatch();
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Taps on the card root go to onClick. That method handles the tap only if the root's id
        // is one of the four matched there, and otherwise defers to the base card.
        this.setOnClickListener(this);
        // pictureView is assigned only here, so bindContent fails if it runs before initLayout.
        pictureView = (YdNetworkImageView) findViewById(R.id.joke_img_view);
    }

    @Override
    protected void bindContent() {
        // A news item whose display type is not 6 keeps the cardType it already has.
        if ("picture".equals(data.contentType)) {
            cardType = 41;
        } else if ("news".equals(data.contentType)) {
            if (data.displayType == 6) {
                cardType = 12;
            }
        }

        bindTitle();
        bindTags(tagClickListener);
        bindUgc();
        bindTopComment();
        String url = data.imageUrl;
        // An entry for imageUrl must exist in imageScores; a missing one leaves ii null, which
        // fails at isLongImage.
        final ImageSize ii = data.imageScores.get(url);

        // Long images are decoded at width by width and shown in a square frame. For example, 1080
        // px at density 3 gives 1080 - 90 = 990, so the frame is 990 by 990 with 45 px side
        // margins.
        if (ii.isLongImage()) {
            markerTop.setVisibility(View.VISIBLE);
            pictureView.setCustomizedImageSize(ii.width, ii.width);
            pictureView.setImageUrl(url, 5, "joke", false);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // screen width minus a 15dp margin on each side
            int width = (int) (outMetrics.widthPixels - outMetrics.density * 30);
            int height = width;
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(width, height);
            int spaceSize = (int) (outMetrics.density * 15);
            layoutParam.setMargins(spaceSize, 0, spaceSize, 0);
            pictureView.setLayoutParams(layoutParam);
        } else {
            markerTop.setVisibility(View.GONE);
            pictureView.setCustomizedImageSize(ii.width, ii.height);
            pictureView.setImageUrl(url, 5, "joke", false);

            DisplayMetrics outMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
            int width = (int) (outMetrics.widthPixels - outMetrics.density * 30);
            // Other images keep their ratio: a 600 by 400 image at a 990 px width gives a rate of
            // 0.667 and a height of 660. The division is done in float, so a zero width does not
            // throw; it gives an infinite or NaN ratio.
            float rate = ((float) (ii.height) / (float) (ii.width));
            int height = (int) ((float) width * rate);

            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(width, height);
            int spaceSize = (int) (outMetrics.density * 15);
            layoutParam.setMargins(spaceSize, 0, spaceSize, 0);
            pictureView.setLayoutParams(layoutParam);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // A disabled item ignores every tap that reaches here, not only taps on the summary.
        if (data.isDisabled()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        // The four item-area ids open the item through handleAction and send the same 3058 report
        // and click feedback as the item listener. Anything else goes to the base card.
        if (v.getId() == R.id.summary_layout || v.getId() == R.id.summary
                || v.getId() == R.id.top_comment_dialog || v.getId() == R.id.channel_joke_item) {
            handleAction(NewsItem.ItemType.Joke, false);
            if (data != null) {
                ActionReporter feedbackRequest = new ActionReporter(null);
                ActionLogger.reportDoc(3058, 0, data);
                feedbackRequest.setClickInfo(data.docId, data.ctype, data.impId, data.source);
                feedbackRequest.dispatch();
            }
        } else {
            super.onClick(v);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private boolean pendingState = false;

    /**
     * Likes the top comment at most once per doc and comment. It stops for a disabled item, a
     * missing top comment, or a like already recorded in DocStore.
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
            // The like is stored before the request so that a repeated tap stops at the check
            // above.
            DocStore.saveCommentUp(data.docId, commentId);
            LikeCommentRequest likeCommentRequest = new LikeCommentRequest(null);
            // likeCount goes from 7 to 8 before the thumb is drawn as liked.
            bindThumbUp(true, ++topCommentData.likeCount);
            likeCommentRequest.setComment(commentId, null);
            likeCommentRequest.dispatch();
            EventLogger.reportEvent(getContext(), "likeComment", channelId + "LikeComment");
            if (getContext() instanceof HipuBaseAppCompatActivity) {
                // Report 902 is sent only when the host supplies a page enum id, and it carries
                // cardCode, 41.
                ActionLogger.reportDocActionDetail(902,
                        ((HipuBaseAppCompatActivity) getContext()).getPageEnumid(),
                        data, null, null, 0, null, cardCode);
            }
            NBSEventTraceEngine.onClickEventExit();

        }
    };

    /**
     * Opens the channel for a tapped tag TextView and logs clickJokeTag. The channel launch needs
     * an Activity context.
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
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    if (activity instanceof HipuBaseAppCompatActivity) {
                        // Tag report 802 uses card code 41 here.
                        ActionLogger.reportTag802(tag, ((HipuBaseAppCompatActivity) activity).getPageEnumid(), 41);
                    }
                    // Rewrites the shared item's ctype from joke to tagged_joke before launching.
                    // The change stays on data, so later reads see tagged_joke and later taps
                    // leave it as it is.
                    if (data.ctype.equals("joke")) {
                        data.ctype = "tagged_joke";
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
     * Joke image view, looked up at the end of initLayout and sized in bindContent.
     */
    private YdNetworkImageView pictureView;
}
