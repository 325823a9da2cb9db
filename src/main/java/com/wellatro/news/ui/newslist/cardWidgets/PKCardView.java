/*
 * A yes/no poll card shown in the news list. The host calls setItemData, which looks up the child
 * views once and then fills in the title, summary, button labels, vote state and image for the
 * item. A tap on yes or no reports the click, sends the answer to the server, records the vote
 * locally in DocStore and swaps the buttons for the result button. A tap anywhere else opens the
 * article detail. While the card is attached, a local broadcast receiver watches for a vote on the
 * same doc id and switches this card to result mode, so a vote made in another view also shows
 * here.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.nightmode.widget.YdRelativeLayout;

import unnamed.ActionReporter;
import unnamed.YesNoQuestionApi;
import unnamed.GlobalDataCache;
import unnamed.NewsItem;
import unnamed.DocStore;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.NewsListHost;
import unnamed.PKItem;
import unnamed.ToastUtils;
import unnamed.FontScaleUtil;
import unnamed.NetworkUtils;
import unnamed.ThemeManager;

@NBSInstrumented
public class PKCardView extends YdRelativeLayout implements OnClickListener {

    /**
     * Guards bindViews, so view lookups and listener wiring happen once per view instance even
     * when the list reuses the card for another item.
     */
    public boolean initialized = false;
    private PKItem data = null;
    private YdNetworkImageView image = null;
    private TextView titleView = null;
    private TextView summaryView = null;
    private TextView yesButton = null;
    private TextView noButton = null;
    private ImageView iconView = null;
    private TextView resultButton = null;
    /**
     * Reloaded from DocStore on every bind and set to true after a local vote; bindData uses it to
     * choose between the vote buttons and the result button.
     */
    boolean hasVoted = false;
    private NewsListHost listCallback = null;
    public int defaultTextSize = 18;
    /**
     * Reset on each yes/no tap and true only for the yes button; it becomes the answer sent to the
     * server and the side counted locally.
     */
    private boolean isYesVoted;
    private int position;

    public PKCardView(Context context) {
        this(context, null);
    }

    public PKCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PKCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflates card_pk with this view as root, so bindViews can find its children; the
     * one-argument constructor reaches this through the two-argument one.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.card_pk, this);
    }

    private void bindViews() {
        if (initialized) return;
        initialized = true;
        image = (YdNetworkImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
        summaryView = (TextView) findViewById(R.id.summary);

        yesButton = (TextView) findViewById(R.id.yesBtn);
        yesButton.setOnClickListener(this);
        noButton = (TextView) findViewById(R.id.noBtn);
        noButton.setOnClickListener(this);
        iconView = (ImageView) findViewById(R.id.ivIcon);
        resultButton = (TextView) findViewById(R.id.resultBtn);
        resultButton.setOnClickListener(this);
        // The card itself also gets this listener, so a tap outside the three buttons falls into
        // the default branch of onClick and opens the detail page.
        this.setOnClickListener(this);
    }

    /**
     * bindViews must run before bindData, because bindData writes into the views it looks up; the
     * position is stored but not read elsewhere in this class.
     */
    public void setItemData(NewsListHost listCallback, int position, NewsItem data) {
        this.position = position;
        // The cast throws ClassCastException if the list hands this card any NewsItem that is not
        // a PKItem; a null item passes the cast and bindData then returns early.
        this.data = (PKItem) data;
        this.listCallback = listCallback;

        bindViews();
        bindData();
    }

    private void bindData() {
        if (data == null) return;
        // Items the user has already visited get the "read" title colour.
        boolean isClicked = GlobalDataCache.getInstance().hasVisited(data.docId);
        setTextColorByRead(titleView, isClicked);
        // Reloaded on every bind so a reused card does not keep the previous item's vote state.
        hasVoted = DocStore.hasTopicVote(data.docId);
        updateVoteCount();
        titleView.setText(data.title);
        // The title follows the app's list text size and the summary is 5 smaller; for example, a
        // list size of 18 gives 18 and 13 before unscaleFont is applied.
        titleView.setTextSize(FontScaleUtil.unscaleFont(HipuApplication.getInstance().getListTextSize()));
        summaryView.setText(data.summary);
        summaryView.setTextSize(FontScaleUtil.unscaleFont(HipuApplication.getInstance().getListTextSize()
                - 5.0F));

        yesButton.setText(data.yesText);
        noButton.setText(data.noText);

        // Vote state alone decides which controls appear: result mode after a vote, and yes/no
        // buttons otherwise.
        if (hasVoted) {
            setResultButtonVisibility(true);
        } else
            setResultButtonVisibility(false);

        loadImage();
    }

    /**
     * A resultType of 1 counts as yes and any other value counts as no; the in-memory count goes
     * up before the refresh so the total already includes this vote.
     */
    private void recordVote(int voteCount, int resultType) {
        if (resultType == 1)
            data.yesCount++;
        else
            data.noCount++;
        updateVoteCount();

        // Persists the chosen side and the total under the doc id; bindData and updateVoteCount
        // later read this through hasTopicVote and getVoteCount.
        DocStore.saveTopicVote(data.docId, resultType, voteCount);
    }

    private void updateVoteCount() {
        int voteCount = data.yesCount + data.noCount;
        int count;
        // When the user has voted, the larger of the in-memory sum and the stored count wins; for
        // example, 4 yes and 5 no give 9, a stored 10 gives 10, and a stored 8 keeps 9.
        if (hasVoted && (count = DocStore.getVoteCount(data.docId)) > voteCount)
            voteCount = count;

        String pax = getResources().getString(R.string.yes_no_participator) + voteCount;
    }

    /**
     * The two modes are mutually exclusive: result mode hides the icon and both vote buttons, and
     * vote mode hides the result button.
     */
    private void setResultButtonVisibility(boolean isShowResult) {
        if (isShowResult) {
            this.iconView.setVisibility(GONE);
            this.yesButton.setVisibility(GONE);
            this.noButton.setVisibility(GONE);
            resultButton.setVisibility(VISIBLE);
        } else {
            this.iconView.setVisibility(VISIBLE);
            this.yesButton.setVisibility(VISIBLE);
            this.noButton.setVisibility(VISIBLE);
            resultButton.setVisibility(GONE);
        }
    }

    /**
     * 根据是否读过设置文章text颜色
     *
     * @param isCicked 是否读过
     */
    protected void setTextColorByRead(TextView titleTextView, boolean isCicked) {
        // Night mode selects the night variant of the read or unread colour.
        boolean isNightMode = ThemeManager.getInstance().isNightMode();

        if (isCicked) {
            titleTextView.setTextColor(getResources().getColor((isNightMode ? R.color.content_text_readed_nt : R.color.content_text_readed)));
        } else {
            titleTextView.setTextColor(getResources().getColor((isNightMode ? R.color.content_text_nt : R.color.content_text)));
        }
    }

    private void loadImage() {

        // The image shows only when image download is allowed, the host reports more data and the
        // item has a non-empty URL; every other case hides it, so a reused card never keeps an old
        // image visible.
        if (!HipuApplication.getInstance().shouldDownloadImage()) {
            image.setVisibility(View.GONE);
        } else if (listCallback.hasMoreData()) {
            if (!TextUtils.isEmpty(data.image)) {
                image.setVisibility(View.VISIBLE);
                image.setImageUrl(data.image, 3, false);
            } else {
                image.setVisibility(View.GONE);
            }
        } else {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * The intent carries the doc id, the list context taken from the host (source type, channel,
     * keyword, word id and source name), the impression id and log metadata.
     */
    private void openNewsDetail() {
        if (data == null) {
            return;
        }

        final Intent intent = new Intent(getContext(), NewsActivity.class);
        intent.putExtra("docid", data.docId);
        intent.putExtra("pageType", NewsItem.ItemType.News);
        intent.putExtra("source_type", listCallback.getSourceType());
        intent.putExtra("channelid", listCallback.getChannelId());
        intent.putExtra("keywords", listCallback.getKeyword());
        intent.putExtra("wordId", listCallback.getWordId());
        intent.putExtra("sourcename", listCallback.getSourceName());
        intent.putExtra("listItemId", data.docId);
        intent.putExtra("impid", data.impId);

        intent.putExtra("logmeta", data.logMeta);
        // Push metadata is passed only when it exists and has a non-empty pid.
        if (listCallback.getPushMeta() != null && !TextUtils.isEmpty(listCallback.getPushMeta().pid)) {
            intent.putExtra("push_meta", listCallback.getPushMeta());
        }
        if (listCallback.getDataSource() != null) {
            // The data source is handed over through a field on the application object, not
            // through the intent.
            HipuApplication.getInstance().mTempDataSource = listCallback.getDataSource();
        }

        // The host receives the item before the activity starts with slide-in and stay animations.
        listCallback.setItemData(data);
        listCallback.startActivityForResultAt(intent, R.anim.slide_in_right, R.anim.stay, -1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The log parameters always carry the doc id twice, as docId and itemid; impid and logmeta
        // are added only when they are non-empty.
        ContentValues logparams = new ContentValues();
        logparams.put("docId", data.docId);
        if (!TextUtils.isEmpty(data.impId)) {
            logparams.put("impid", data.impId);
        }
        logparams.put("itemid", data.docId);
        if (!TextUtils.isEmpty(data.logMeta)) {
            logparams.put("logmeta", data.logMeta);
        }

        // A click report is sent for every tap, before the branch on view id.
        ActionReporter actionReporter = new ActionReporter(null);
        actionReporter.setClickInfo(data.docId, data.ctype, data.impId, String.valueOf(data.displayType));
        actionReporter.dispatch();

        switch (id) {
            case R.id.yesBtn:
            case R.id.noBtn:
                isYesVoted = false;
                if (v.getId() == R.id.yesBtn) {
                    isYesVoted = true;
                    ReportTracker.onEvent(getContext(), "listVoteYes");
                    // Only the yes path sends a doc impression with the log parameters; the no
                    // path only tracks an event.
                    UserActionReporter.reportDocImpression(3072, logparams);
                } else if (v.getId() == R.id.noBtn) {
                    ReportTracker.onEvent(getContext(), "listVoteNo");
                }

                // When offline, a toast is shown and the branch ends before the answer is
                // submitted, so counts, visibility and hasVoted stay unchanged and the user can
                // tap again.
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showToastRes(R.string.network_error_not_commit, false);
                    break;
                }

                // The answer is dispatched and the local state is updated straight away, without
                // waiting for the server's result.
                YesNoQuestionApi ynqa = new YesNoQuestionApi(null);
                ynqa.submitAnswer(data.docId, isYesVoted);
                ynqa.dispatch();

                // recordVote adds one to the chosen side; the stored total is 1 plus the yes and no
                // counts before the tap, e.g. 4 yes and 5 no before the tap is stored as 10.
                recordVote(1 + data.yesCount + data.noCount, isYesVoted ? 1 : 0);
                setResultButtonVisibility(true);

                hasVoted = true;
                break;
            default:
                // Covers the result button and the card body: the detail page opens first, then
                // the event and a doc impression are reported.
                openNewsDetail();
                ReportTracker.onEvent(getContext(), "listVoteResult");

                UserActionReporter.reportDocImpression(3062, logparams);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here pairs with the registration in onAttachedToWindow, so a detached card
        // no longer receives votes.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(voteReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Matches only this action with the default category, through the app-local broadcast
        // manager.
        IntentFilter intentFilter = new IntentFilter("com.wellatro.topicpkcardView");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(voteReceiver, intentFilter);
    }

    /**
     * Only a broadcast whose docid equals this card's item switches it to result mode; the change
     * is posted to the view's handler so it runs on the UI thread.
     */
    private BroadcastReceiver voteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.wellatro.topicpkcardView")) {
                String docId = intent.getStringExtra("docid");
                if (docId != null && docId.equals(data.docId)) {
                    // 更新view
                    getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            setResultButtonVisibility(true);
                        }
                    });
                }
            }
        }
    };
}
