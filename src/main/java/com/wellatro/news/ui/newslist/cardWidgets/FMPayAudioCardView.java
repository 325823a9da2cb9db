/*
 * Renders a paid audio album card in a news list: cover, title, summary, price and a five-star
 * rating built from an AudioArticle, plus a tap action that logs the tap and opens the album
 * detail screen. The constructors inflate the layout and look up the child views. setItemData is
 * the entry point: it keeps only AudioArticle data, binds views (a no-op after the first time) and
 * fills them. The click handler reads the item stored by the last setItemData call, so data must
 * be bound before a tap is handled.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.payfm.PayFmAlbumDetailActivity;
import com.wellatro.nightmode.widget.YdLinearLayout;
import com.wellatro.nightmode.widget.YdRelativeLayout;
import com.wellatro.nightmode.widget.YdTextView;

import unnamed.AudioArticle;
import unnamed.NewsItem;
import unnamed.NewsListHost;
import unnamed.PageEnumIdProvider;
import unnamed.ThemeManager;
import unnamed.UserActionReporter;

@NBSInstrumented
public class FMPayAudioCardView extends YdRelativeLayout implements View.OnClickListener {
    private YdRelativeLayout container;
    private YdNetworkImageView coverImage;
    private YdTextView titleView;
    private YdTextView briefView;
    private YdTextView scoreView;
    private YdTextView priceView;
    private ImageView firstStar;
    private ImageView secondStar;
    private ImageView thirdStar;
    private ImageView fourthStar;
    private ImageView fifthStar;
    private YdLinearLayout starGroup;

    /**
     * Last AudioArticle accepted by setItemData. bindData, updateStars and onClick all read it.
     */
    private AudioArticle item = null;
    /**
     * Context captured at inflation. onClick casts it to Activity to launch the detail screen, so
     * the card must be built with an Activity context.
     */
    private Context context = null;
    /**
     * Guards bindViews so the view lookups and click registration run only once, even though both
     * inflateLayout and setItemData call it.
     */
    protected boolean bound = false;


    public FMPayAudioCardView(Context context) {
        this(context, null);
    }

    public FMPayAudioCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }


    private void inflateLayout(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.card_fm_pay_audio, this);
        bindViews();
    }

    /**
     * The listener goes on the fm_bg container rather than on this card, which is why onClick only
     * reacts to that id.
     */
    private void bindViews() {
        if (!bound) {
            bound = true;
            container = (YdRelativeLayout) findViewById(R.id.fm_bg);
            coverImage = (YdNetworkImageView) findViewById(R.id.fm_img_cover);
            titleView = (YdTextView) findViewById(R.id.fm_title);
            briefView = (YdTextView) findViewById(R.id.fm_brief_info);
            priceView = (YdTextView) findViewById(R.id.fm_price);
            starGroup = (YdLinearLayout) findViewById(R.id.fm_star_group);
            firstStar = (ImageView) findViewById(R.id.fm_star1);
            secondStar = (ImageView) findViewById(R.id.fm_star2);
            thirdStar = (ImageView) findViewById(R.id.fm_star3);
            fourthStar = (ImageView) findViewById(R.id.fm_star4);
            fifthStar = (ImageView) findViewById(R.id.fm_star5);
            scoreView = (YdTextView) findViewById(R.id.fm_score);
            container.setOnClickListener(this);
        }
    }


    public void setItemData(NewsListHost host, NewsItem data) {
        // Null or non-audio data is ignored, and the card keeps showing whatever it was last bound
        // to.
        if (data != null && data instanceof AudioArticle) {
            item = (AudioArticle) data;
            bindViews();
            bindData();
        }
    }

    private void bindData() {
        // Size code 5 is also the only code for which loadCover forces the fixed 180x240 image
        // size.
        loadCover(coverImage, item.image, 5);
        titleView.setText(item.title);
        briefView.setText(item.summary);
        priceView.setText(item.price);
        updateStars();
    }

    private void loadCover(YdNetworkImageView imageView, String url, int imageSize) {
        imageView.setVisibility(View.VISIBLE);
        if (HipuApplication.shouldDownloadImage() && !TextUtils.isEmpty(url)) {
            if (imageSize == 5) {
                imageView.setCustomizedImageSize(180, 240);
            }
            if (url.startsWith("http:")) {
                imageView.setImageUrl(url, imageSize, true);
            } else {
                imageView.setImageUrl(url, imageSize, false);
            }
        } else {
            imageView.setDefaultImageResId(R.drawable.profile_default);
        }
        imageView.getBackground().setAlpha(0);
    }

    /**
     * Score is stored in tenths: 37 gives intScore 3 and decScore 7, so it shows "3.7" with stars
     * 1-3 full, star 4 half and star 5 empty. Scores 0 to 59 pass the range check. A negative
     * score gives a negative remainder (for example -5 gives 0 and -5), and 60 or more gives
     * intScore 6; both hide the stars and the score text.
     */
    private void updateStars() {
        int intScore = item.score / 10;
        int decScore = item.score % 10;
        if (intScore <= 5 && intScore >= 0 && decScore >= 0 && decScore <= 9) {
            starGroup.setVisibility(View.VISIBLE);
            scoreView.setVisibility(View.VISIBLE);
            scoreView.setText(intScore + "." + decScore);
            // i is declared outside the loop so the first position after the full stars carries
            // into the half-star and empty-star steps.
            int i = 1;
            for (; i <= intScore; i++) {
                ImageView starImage = starAt(i);
                if (starImage != null) {
                    starImage.setImageResource(R.drawable.star_full);
                }
            }
            // When intScore is 5 the loop leaves i at 6, so this block is skipped. A score of 55
            // therefore shows "5.5" with five full stars.
            if (i <= 5) {
                // Any non-zero tenth earns one half star, so 31 shows 3 full, 1 half and 1 empty.
                if (decScore != 0) {
                    ImageView starImage = starAt(i);
                    if (starImage != null) {
                        // Half and empty stars have night-mode variants, while the full star uses
                        // one drawable in both themes.
                        if (ThemeManager.getInstance().isNightMode() == false) {
                            starImage.setImageResource(R.drawable.star_half);
                        } else {
                            starImage.setImageResource(R.drawable.star_half_nt);
                        }
                    }
                    i++;
                }
                for (; i <= 5; i++) {
                    ImageView starImage = starAt(i);
                    if (starImage != null) {
                        if (ThemeManager.getInstance().isNightMode() == false) {
                            starImage.setImageResource(R.drawable.star_empty);
                        } else {
                            starImage.setImageResource(R.drawable.star_empty_nt);
                        }
                    }
                }
            }
        } else {
            starGroup.setVisibility(View.GONE);
            scoreView.setVisibility(View.GONE);
        }

    }

    /**
     * Maps positions 1-5 to the star views. Any other index yields null, which the callers skip.
     */
    private ImageView starAt(int index) {
        ImageView result = null;
        switch (index) {
            case 1:
                result = firstStar;
                break;
            case 2:
                result = secondStar;
                break;
            case 3:
                result = thirdStar;
                break;
            case 4:
                result = fourthStar;
                break;
            case 5:
                result = fifthStar;
                break;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        // Every path through the handler ends in the matching onClickEventExit call below.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.fm_bg:
                Context context = getContext();
                // Stays 0 when the hosting context does not implement PageEnumIdProvider.
                int pageEnumId = 0;
                if (context instanceof PageEnumIdProvider) {
                    pageEnumId = ((PageEnumIdProvider) context).getPageEnumid();
                }
                // The tap is reported as action 26 with id "95", carrying the item's group, doc,
                // channel and impression ids, before navigation starts.
                new UserActionReporter.ActionSender(26)
                        .setActionId("95")
                        .setGroupId(item.groupId)
                        .setGroupFromId(item.groupFromId)
                        .setDocId(item.docId)
                        .setChannelId(item.channelId)
                        .setChannelFromId(item.channelFromId)
                        .setImpId(item.impId)
                        .setPageId(pageEnumId)
                        .send();
                PayFmAlbumDetailActivity.launchActivity((Activity) this.context, item.audioSrc, item.docId);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
