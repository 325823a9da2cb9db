/*
 * List card that pairs a featured comment with its news item: it shows three thumbnails of the
 * news, the commenter's avatar, name and text, and a link to the article. Both constructors
 * inflate the layout; `setItemData` then extracts the comment and its news, fixes up a relative
 * news URL, finds the views and fills them. The detail link and comment fields appear only when
 * the data passes `hasValidData`; otherwise the link is hidden.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.image.YdRoundedImageView;

import unnamed.CardItem;
import unnamed.AmazingComment;
import unnamed.NewsListHost;

public class AmazingCommentCardView extends NewsBaseCardView {

    private AmazingComment commentData;
    private String docId;

    private YdRoundedImageView profileImage;
    private TextView nicknameView;
    private TextView contentView;
    private YdNetworkImageView newsImage1;
    private YdNetworkImageView newsImage2;
    private YdNetworkImageView newsImage3;
    View imageLine;
    private View detailView;

    public AmazingCommentCardView(Context context) {
        // Chains to the two-argument constructor, so the layout is inflated exactly once.
        this(context, null);
    }

    public AmazingCommentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AmazingCommentCardView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    @Override
    public void setItemData(NewsListHost dataList, CardItem itemData, boolean flagHasBody,
                            int index) {
        // `newsItem` and `docId` are changed only when the card holds data. A card rebound with
        // empty data keeps the previous news item.
        cardListView = dataList;
        this.itemData = itemData;
        commentData = (AmazingComment) itemData.data;
        if (itemData != null && itemData.data != null) {
            newsItem = ((AmazingComment) itemData.data).docInfo;
            if(newsItem!=null) {
                docId = newsItem.docId;
            }
        }
        // turn relative links into full URLs
        if (newsItem != null && !TextUtils.isEmpty(newsItem.url)
                && !newsItem.url.startsWith("http")) {
            newsItem.url = "http://s.shortlink.example/c/" + newsItem.url;
        }
        // The `flagHasBody` argument is stored as `isLastItem`.
        this.isLastItem = flagHasBody;
        this.position = index;
        initViews();
        refreshContent();
        setOnClickListener(this);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_multi_image_amazing_comment, this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        newsImage1 = (YdNetworkImageView) findViewById(R.id.news_img1);
        newsImage2 = (YdNetworkImageView) findViewById(R.id.news_img2);

        newsImage3 = (YdNetworkImageView) findViewById(R.id.news_img3);
        imageLine = findViewById(R.id.imgLine);

        profileImage = (YdRoundedImageView) findViewById(R.id.amazing_comment_profile);
        nicknameView = (TextView) findViewById(R.id.amazing_comment_nickname);
        contentView = (TextView) findViewById(R.id.amazing_comment_content);
        detailView = findViewById(R.id.amazing_comment_detail);
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Opens the news detail with the flag set to true.
                openNewsDetail(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // The picture-count badge from the shared layout is never used on this card.
        findViewById(R.id.picture_number).setVisibility(View.GONE);

        HipuApplication.getInstance();
        // Thumbnails need both the app-wide image download setting and at least three URLs. With
        // only two URLs the whole image row is hidden rather than partly filled.
        if (HipuApplication.shouldDownloadImage() && newsItem != null && newsItem.imageUrls.size() >= 3) {
            imageLine.setVisibility(View.VISIBLE);
            loadImage(newsImage1, newsItem.imageUrls.get(0),
                    3, false);
            loadImage(newsImage2, newsItem.imageUrls.get(1),
                    3, false);
            loadImage(newsImage3, newsItem.imageUrls.get(2),
                    3, false);
        } else {
            imageLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void refreshContent() {
        super.refreshContent();
        if(hasValidData()) {
            detailView.setVisibility(View.VISIBLE);
            if(profileImage != null) {
                loadImage(profileImage, commentData.profile,
                        3, false);
            }
            if(nicknameView != null) {
                nicknameView.setText(commentData.nickname);
            }
            if(contentView != null) {
                contentView.setText(commentData.content);
            }
        } else {
            // Hides the detail link when any comment field is empty or fewer than three images
            // exist; it is made visible again when valid data is bound later.
            detailView.setVisibility(View.GONE);
        }
    }

    /**
     * Valid data needs non-empty content, nickname and profile, plus a news item with at least
     * three image URLs.
     */
    private boolean hasValidData() {
        return commentData != null
                && !TextUtils.isEmpty(commentData.content)
                && !TextUtils.isEmpty(commentData.nickname)
                && !TextUtils.isEmpty(commentData.profile)
                && newsItem != null
                && newsItem.imageUrls.size() >= 3;
    }
}
