/*
 * Renders a user's movie review on top of the shared news-card base class. setItemData captures
 * the MovieReviewData payload and then hands the card to the base class. The initViews override
 * looks up the review views, and refreshContent fills the title, content, avatar, author, time,
 * comment count and thumbs-up state, colouring the text by whether the doc was visited. A click on
 * the praise text toggles a thumb-up, a click on the comment text opens the comment page, and any
 * other click goes to the base handler and then sends an action report.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.news.ui.comment.CommentActivity;

import unnamed.ActionReporter;
import unnamed.GlobalDataCache;
import unnamed.CardItem;
import unnamed.UserActionReporter;
import unnamed.NewsListHost;
import unnamed.MovieReviewData;
import unnamed.ViewAnimHelper;
import unnamed.CommentFormatter;
import unnamed.TimeFormatter;
import unnamed.CardActionHelper;

@NBSInstrumented
public class MovieReviewCardView extends NewsBaseCardView implements OnClickListener {

    /**
     * Set only when the view is built with an Activity context; the comment click casts it back to
     * Activity.
     */
    private Context activityContext;
    private LayoutInflater inflater;
    private MovieReviewData movieData;
    private YdNetworkImageView iconImage;
    private YdRoundedImageView avatarImage;
    private TextView nameText;
    private TextView contentText;
    private TextView timeText;
    private TextView praiseText;
    private TextView commentText;

    private View divider;

    public MovieReviewCardView(Context context) {
        super(context);
        initView(context);
    }

    public MovieReviewCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MovieReviewCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflates the review layout only for an Activity context; with any other context the child
     * views that initViews looks up are not present.
     */
    private void initView(Context context) {
        if (context instanceof Activity) {
            activityContext = (Activity) context;
            inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.item_movie_moviecomment, this);
        }
    }

    @Override
    public void setItemData(NewsListHost itemHost, CardItem cardData, boolean hasDislike,
                            int wrapContentId) {
        // A payload of another type leaves movieData as it was, which is either the previous
        // review or null; refreshContent does nothing while it is null.
        if (cardData.data instanceof MovieReviewData) {
            this.movieData = (MovieReviewData) cardData.data;
        }
        // movieData is assigned first, so a refreshContent run from the base call would already
        // see the new review.
        super.setItemData(itemHost, cardData, hasDislike, wrapContentId);
    }

    @Override
    public void initViews() {
        // Reassigns the base class's titleView to this layout's title view, so the base and this
        // class colour the same view.
        titleView = (TextView) findViewById(R.id.news_title);
        contentText = (TextView) findViewById(R.id.txt_moviecomment_content);
        avatarImage = (YdRoundedImageView) findViewById(R.id.img_moviecomment_avatar);
        avatarImage.setOval(true);

        iconImage = (YdNetworkImageView) findViewById(R.id.img_moviecomment_icon);
        nameText = (TextView) findViewById(R.id.txt_moviecomment_name);
        timeText = (TextView) findViewById(R.id.txt_moviecomment_time);
        praiseText = (TextView) findViewById(R.id.txt_moviecomment_praise);
        praiseText.setOnClickListener(this);

        commentText = (TextView) findViewById(R.id.txt_moviecomment_comment);
        commentText.setOnClickListener(this);

        divider = findViewById(R.id.middleDivider);

        // The praise text, the comment text and the whole card share this listener; onClick tells
        // them apart by view id, and a click on the card itself falls to the default branch.
        this.setOnClickListener(this);
    }

    @Override
    public void refreshContent() {
        if (movieData != null) {
            // INVISIBLE hides the divider but keeps its space in the layout.
            if (itemData.hideDivider) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            // Content text is two units smaller than the title, and both follow the list text-size
            // setting; for example, a setting of 18 gives 16 for the content and 18 for the title.
            contentText.setTextSize(HipuApplication.getInstance().getListTextSize() - 2);
            titleView.setTextSize(HipuApplication.getInstance().getListTextSize());

            // The visited state from the shared cache picks the read or unread colours for both
            // title and content.
            boolean hasVisited = GlobalDataCache.getInstance().hasVisited(movieData.docId);
            setTextColorByState(contentText, hasVisited);
            setTextReadColor(titleView, hasVisited);

            //title text
            if (!TextUtils.isEmpty(movieData.title)) {
                // Only non-empty values are written, so an empty title or content leaves whatever
                // text a reused view already shows.
                titleView.setText(movieData.title);
            }
            //content text
            if (!TextUtils.isEmpty(movieData.content)) {
                contentText.setText(movieData.content);
            }

            // The icon is cleared on every refresh, and nothing here loads a new image into it.
            iconImage.setImageBitmap(null);
            if (!TextUtils.isEmpty(movieData.avatarUrl)) {
                avatarImage.setImageUrl(movieData.avatarUrl, 4, false);
                avatarImage.setVisibility(View.VISIBLE);
            } else {
                avatarImage.setVisibility(View.GONE);
            }

            //name text
            if (!TextUtils.isEmpty(movieData.userName)) {
                nameText.setText(movieData.userName);
                nameText.setVisibility(View.VISIBLE);
            } else {
                nameText.setVisibility(View.GONE);
            }

            //time text
            if (!TextUtils.isEmpty(movieData.date)) {
                timeText.setVisibility(View.VISIBLE);
                // The date is formatted relative to the cache's lastSaveTime.
                timeText.setText(TimeFormatter.formatTime(movieData.date, this.getContext(), GlobalDataCache.getInstance().lastSaveTime));
            } else {
                timeText.setVisibility(View.GONE);
            }

            //comment action
            commentText.setText(CommentFormatter.formatCount(movieData.commentCount));

            //praise action
            CardActionHelper.bindThumbUpWithIcons(praiseText, movieData,
                    R.drawable.joke_thumb_up,
                    R.drawable.joke_thumb_up_hl,
                    R.drawable.joke_thumb_up,
                    R.drawable.joke_thumb_up_hl);
            // Runs after the thumb-up binding so the count colour matches movieData.liked.
            updatePraiseColor();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Runs before the switch, so every click path, including the default one, stores the
        // list's data source on the application.
        HipuApplication.getInstance().mTempDataSource = cardListView.getDataSource();

        switch (v.getId()) {
            case R.id.txt_moviecomment_praise:
                // The pulse reads newsItem from the base class, while the thumb-up below acts on
                // movieData.
                if (!newsItem.liked) {
                    ViewAnimHelper.pulse(v);
                }
                CardActionHelper.handleThumbUp(activityContext, movieData,
                        602, "moviefilm", v, praiseText,
                        R.drawable.joke_thumb_up,
                        R.drawable.joke_thumb_up_hl,
                        R.drawable.joke_thumb_up,
                        R.drawable.joke_thumb_up_hl
                );
                // Recolours after handleThumbUp so the colour follows the liked state it leaves on
                // movieData.
                updatePraiseColor();
                break;

            case R.id.txt_moviecomment_comment:
                // Casts activityContext, which is set only when the view was built with an
                // Activity context.
                CommentActivity.launchActivity((Activity) activityContext, movieData.docId);
                UserActionReporter.reportDocActionDetail(904,
                        65, movieData, null, null, 0, null, 0);
                break;

            default:
                // Base click handling runs first; the action report follows only when the base
                // class holds a newsItem.
                super.onClick(v);

                if (newsItem != null) {
                    ActionReporter ar = new ActionReporter(null);
                    ar.setParams(newsItem.docId, newsItem.logMeta, newsItem.impId,
                            newsItem.reportData);
                    ar.dispatch();
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Both colours are ARGB literals with full alpha; the first applies while movieData.liked is
     * true.
     */
    private void updatePraiseColor() {
        if (movieData.liked) {
            praiseText.setTextColor(0xffef522e);
        } else {
            praiseText.setTextColor(0xff999999);
        }
    }

    /**
     * Applies the read colours to title and content without consulting the visited cache.
     */
    @Override
    public void markTitleRead() {
        setTextReadColor(titleView, true);
        setTextColorByState(contentText, true);
    }

    /**
     * Keeps the content colour in step with the read state the base class applies to the title.
     */
    @Override
    protected void setTitleRead(boolean isRead) {
        super.setTitleRead(isRead);
        setTextColorByState(contentText, isRead);
    }

    /**
     * Picks one of four colours from the visited state and night mode; for example, a visited item
     * in night mode gets content_text_readed_nt.
     */
    protected void setTextColorByState(TextView t, boolean hasVisited) {
        if (hasVisited) {
            if (getNightMode()) {
                t.setTextColor(getResources().getColor(R.color.content_text_readed_nt));
            } else {
                t.setTextColor(getResources().getColor(R.color.content_text_readed));
            }
        } else {
            if (getNightMode()) {
                t.setTextColor(getResources().getColor(R.color.login_txt_color_nt));
            } else {
                t.setTextColor(getResources().getColor(R.color.login_txt_color));
            }
        }
    }
}
