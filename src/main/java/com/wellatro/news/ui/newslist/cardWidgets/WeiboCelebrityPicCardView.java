/*
 * Celebrity Weibo card that shows text and up to three images under the header from
 * WeiboCelebrityBaseCardView. initLayout inflates the picture layout once and binds the body
 * views. refreshContent, which the base class calls after setItemData, binds them again and fills
 * them from itemData. A tap on an image or on the card's background opens the article through the
 * base class's openDetail("normal").
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.widget.PicContainer;
import com.wellatro.nightmode.widget.YdRelativeLayout;
import com.wellatro.nightmode.widget.YdTextView;

import java.util.List;

import unnamed.FontScaleUtil;
import unnamed.ImageAdapter;

@NBSInstrumented
public class WeiboCelebrityPicCardView extends WeiboCelebrityBaseCardView {
    private YdTextView weiboText;
    private TextView picCountText;
    private PicContainer<String> picContainer;
    private YdRelativeLayout bgLayout;

    /**
     * Binds each image URL with center crop; an image tap ignores the position and opens the whole
     * article.
     */
    private ImageAdapter<String> picAdapter = new ImageAdapter<String>() {

        @Override
        protected void bindImage(Context context, YdNetworkImageView v, String item) {
            v.setmScaleType(ImageView.ScaleType.CENTER_CROP);
            // URLs that start with "http:" pass true as the third argument; all others pass false.
            if (item.startsWith("http:")) {
                v.setImageUrl(item, 3, true);
            } else {
                v.setImageUrl(item, 3, false);
            }
        }

        @Override
        public YdNetworkImageView createImageView(Context context) {
            return super.createImageView(context);
        }

        @Override
        public void onImageClick(Context context, YdNetworkImageView v, int position, List<String> items) {
            openDetail("normal");
        }
    };

    public WeiboCelebrityPicCardView(Context context) {
        this(context, null);
    }

    public WeiboCelebrityPicCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeiboCelebrityPicCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from the base constructor. It stores the context used by openDetail, and the
     * initialized flag keeps the inflation to once.
     */
    @Override
    protected void initLayout(Context context) {
        this.context = context;
        if (initialized) {
            return;
        }
        initialized = true;
        LayoutInflater.from(context).inflate(R.layout.card_weibo_celebrity_pic, this);
        bindContentViews();
    }

    /**
     * Binds the body views again before filling them, so the adapter and click listener are set on
     * the current children.
     */
    @Override
    public void refreshContent() {
        bindContentViews();
        updateContentViews();
    }

    private void bindContentViews() {
        weiboText = (YdTextView) findViewById(R.id.weibo_text);
        picCountText = (TextView) findViewById(R.id.weibo_pic_count);
        bgLayout = (YdRelativeLayout) findViewById(R.id.weibo_bg);
        try {
            picContainer = (PicContainer<String>) findViewById(R.id.weibo_pic_container);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }


        picContainer.setAdapter(picAdapter);
        bgLayout.setOnClickListener(this);
    }

    /**
     * The count label appears only for three or more images; for example, five URLs give "5"
     * followed by the suffix, while one or two hide the label.
     */
    private void updateContentViews() {
        bindImages();
        if (itemData.imageUrls != null && itemData.imageUrls.size() >= 3) {
            picCountText.setVisibility(VISIBLE);
            picCountText.setText(itemData.imageUrls.size() + "图");
        } else {
            picCountText.setVisibility(GONE);
        }

        // An empty text hides the text view entirely (GONE); otherwise the text is shown at the
        // font size from FontScaleUtil.
        if (TextUtils.isEmpty(itemData.text)) {
            weiboText.setVisibility(GONE);
        } else {
            weiboText.setVisibility(VISIBLE);
            weiboText.setText(itemData.text);
            weiboText.setTextSize(FontScaleUtil.getFontSizeSp());
        }
    }

    /**
     * Shows at most the first three images of the item.
     */
    private void bindImages() {
        // A null item or a null list clears the container. With exactly three or more URLs, a
        // three-element subList view is passed.
        if (itemData != null && itemData.imageUrls != null) {
            if (itemData.imageUrls.size() < 3) {
                picContainer.setImagesData(itemData.imageUrls);
            } else {
                picContainer.setImagesData(itemData.imageUrls.subList(0, 3));
            }
        } else {
            picContainer.setImagesData(null);
        }
    }

    /**
     * super.onClick handles the shared header, menu, like and comment ids; this switch adds only
     * the background tap.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.weibo_bg:
                openDetail("normal");
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


}
