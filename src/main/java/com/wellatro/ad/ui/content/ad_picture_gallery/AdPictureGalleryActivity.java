/*
 * Shows a full-screen horizontal image gallery for one ad card whose multi-click items each supply
 * an image, a title and a summary. onCreate wires the views and reads the card from saved state or
 * the launching intent. It then copies each item's fields into three parallel lists and hands the
 * image list to the adapter. Page changes refresh the caption and record the furthest page
 * reached. Tapping an image or the link button builds a per-item ad from the selected page and
 * passes it to the click handler, and leaving via back reports the page count and furthest page as
 * a "viewnum" action.
 */
package com.wellatro.ad.ui.content.ad_picture_gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.news.image.RecyclerGallery;
import com.wellatro.news.ui.BaseActivity;
import com.wellatro.news.ui.content.SlideViewItem;

import java.util.ArrayList;

import unnamed.AdActionHelper;
import unnamed.AdClickHandler;
import unnamed.AdView;
import unnamed.BaseVideoViewHolder;
import unnamed.FontScaleUtil;
import unnamed.MatchParentAdapter;

/**
 * @describe 图集广告
 */
@NBSInstrumented
public class AdPictureGalleryActivity extends BaseActivity implements View.OnClickListener {

    //查看原文按钮
    private View clickUrlView;
    //退出按钮
    private View backButton;
    private RecyclerGallery gallery;
    private LinearLayoutManager layoutManager;
    //当前广告数据
    AdView adCard;
    private GalleryAdapter adapter;
    /**
     * The three lists are filled in lockstep by loadItems, so index i in each refers to the same
     * click item.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<String> descriptions = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    //已浏览到的最远图片顺位
    private int currentIndex = 0;
    /**
     * Set once in bindData from the image count, and reported together with currentIndex on back.
     */
    private int totalCount;
    //当前滑动到的图片位置
    private int selectedPosition = 0;
    private TextView describeContentView, describeTitleView;
    private LinearLayout describeContainer;

    /**
     * Base size in dp for the "/total" part of the page counter, before adjustTextSize applies the
     * font level.
     */
    private float textSize = 10f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_picture_gallery);
        // Order matters: initViews creates the adapter and caption views that bindData fills, and
        // loadCard must set adCard before loadItems reads its items.
        initViews();
        loadCard(savedInstanceState);
        loadItems(adCard);
        bindData();
    }

    @Override
    protected boolean isCustomToolbar() {
        return false;
    }

    @Override
    public int getToolbarLayoutId() {
        return R.layout.toolbar_ad_picture_gallery;
    }

    private void initViews() {
        backButton = findViewById(R.id.btnBack);
        gallery = (RecyclerGallery) findViewById(R.id.recyclerGallery);
        describeContentView = (TextView) findViewById(R.id.describeContent);
        describeTitleView = (TextView) findViewById(R.id.describeTitle);
        describeContainer = (LinearLayout) findViewById(R.id.describeContainer);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        gallery.setLayoutManager(layoutManager);
        gallery.setHasFixedSize(true);
        gallery.setClickable(true);
        gallery.setLongClickable(true);
        adapter = new GalleryAdapter();
        gallery.setAdapter(adapter);
        clickUrlView = findViewById(R.id.clickUrl);
        backButton.setOnClickListener(this);
        clickUrlView.setOnClickListener(this);
        describeContainer.setOnClickListener(this);
        // The counter is 1-based, so viewing the first image already counts as one page seen;
        // bindData sets the same value again.
        currentIndex = 1;

        gallery.setOnPageChangeListener(new RecyclerGallery.OnPageChangeListener() {

            @Override
            public void onPageChanged(int old, final int position) {
                // A page beyond the description list skips the caption update but still moves
                // selectedPosition.
                if (position < descriptions.size()) {
                    // Scrolling back does not lower the counter: after reaching position 5
                    // (currentIndex 6), moving to position 2 leaves it at 6.
                    if (currentIndex - 1 < position) {
                        currentIndex = position + 1;
                    }
                    updateDescription(position, descriptions.size());
                }
                selectedPosition = position;
            }

        });

    }

    private void loadCard(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Saved state takes precedence over the intent, so a recreated activity reuses the card it
        // saved; if neither holds one, adCard stays null.
        if (savedInstanceState != null) {
            adCard = (AdView) savedInstanceState.getSerializable("card");
        } else if (intent != null) {
            adCard = (AdView) intent.getSerializableExtra("card");
        }
    }

    private void loadItems(AdView ad) {
        // Expects adCard to be set and to carry a multiClickItems list.
        for (int i = 0; i < ad.multiClickItems.size(); i++) {
            titles.add(ad.multiClickItems.get(i).adsTitle);
            descriptions.add(ad.multiClickItems.get(i).adsSummary);
            imageUrls.add(ad.multiClickItems.get(i).image);
        }
    }

    private void bindData() {
        adapter.setItems(imageUrls);
        updateDescription(0, descriptions.size());
        totalCount = imageUrls.size();
        currentIndex = 1;
    }

    private void updateDescription(int position, int size) {
        //页码中"/总数"部分的字号样式范围
        int spanStart = 1;
        int spanEnd;
        // The span must start at the slash and end after the total, so its bounds depend on the
        // digit counts of position+1 and size. With size 42 and position 11 the text begins
        // "12/42", the slash is at index 2, and [2,5) covers "/42". With size 7 and position 2,
        // "3/7" gives [1,3).
        if (size < 10) {
            spanEnd = 3;
        } else if (size < 100) {
            if ((position + 1) < 10) {
                spanEnd = 4;
            } else {
                spanEnd = 5;
                spanStart = 2;
            }
        } else {
            if ((position + 1) < 10) {
                spanEnd = 5;
            } else if ((position + 1) < 100) {
                spanEnd = 6;
                spanStart = 2;
            } else {
                spanEnd = 7;
                spanStart = 3;
            }
        }
        // The title and the caption hide independently of each other when their text is empty or
        // the position is out of range.
        if (position < titles.size() && !TextUtils.isEmpty(titles.get(position))) {
            describeTitleView.setVisibility(View.VISIBLE);
            describeTitleView.setText(titles.get(position));
        } else {
            describeTitleView.setVisibility(View.GONE);
        }
        if (position < descriptions.size() && !TextUtils.isEmpty(descriptions.get(position))) {
            // Four spaces separate the counter from the summary, and the span bounds above reach
            // only into the leading counter.
            SpannableString text = new SpannableString((position + 1) + "/" + size + "    " + descriptions.get(position));
            text.setSpan(new AbsoluteSizeSpan(dp2px(adjustTextSize(textSize))), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            describeContentView.setVisibility(View.VISIBLE);
            describeContentView.setText(text);
        } else {
            describeContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Shifts the base by 2 per font level: with base 10, level 0 gives 8, level 2 gives 12 and
     * level 3 gives 14. Any other level, including 1, keeps 10.
     */
    private float adjustTextSize(float sizeUnderNormal) {
        switch (FontScaleUtil.getFontSizeLevel()) {
            case 0:
                return sizeUnderNormal - 2f;
            case 2:
                return sizeUnderNormal + 2f;
            case 3:
                return sizeUnderNormal + 2f * 2f;
            default:
                return sizeUnderNormal;
        }
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel: 11dp at density 1.5 is
     * 16.5, plus 0.5 truncates to 17.
     */
    public int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Stored under the same "card" key that launchActivity uses, so loadCard reads both
            // sources the same way.
            outState.putSerializable("card", adCard);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Reassigns adCard after onCreate has already built the lists from it; the lists are
            // not rebuilt here.
            adCard = (AdView) savedInstanceState.getSerializable("card");
        }
    }

    @Override
    public void onBackPressed() {
        // The card's retryCount and priority fields carry the total image count and the furthest
        // page for the "viewnum" report. For example, 8 images with the user reaching the fourth
        // reports 8 and 4.
        adCard.retryCount = totalCount;
        adCard.priority = currentIndex;
        AdActionHelper.reportAction(adCard, "viewnum", true);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The NBS trace engine's enter and exit calls bracket the whole handler.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.clickUrl) {
            openClickUrl();

        } else if (id == R.id.btnBack) {
            onBackPressed();

        }

        NBSEventTraceEngine.onClickEventExit();
    }

    // 打开详情
    private void openClickUrl() {
        // Guards against a selected page past the item list. Any exception while building or
        // dispatching the click is printed and not rethrown.
        if (selectedPosition < adCard.multiClickItems.size()) {
            try {
                AdView.ClickItem clickItem = adCard.multiClickItems.get(selectedPosition);
                // Starts from a copy of the whole card and overrides the links, click type, image,
                // channel fields and doc id with the selected item's values, so the handler
                // receives a single-item ad.
                AdView clickItemAd = new AdView();
                clickItemAd.copyFrom(adCard, true);
                clickItemAd.setDeepLinkUrl(clickItem.deepLinkUrl);
                clickItemAd.setUrl(clickItem.url);
                clickItemAd.setClickType(clickItem.clickType);
                clickItemAd.setImage(clickItem.image);
                clickItemAd.setAdsChannelType(clickItem.adsChannelType);
                clickItemAd.setAdsChannelId(clickItem.adsChannelId);
                clickItemAd.setAdsChannelName(clickItem.adsChannelName);
                clickItemAd.setAdsChannelImage(clickItem.adsChannelImage);
                clickItemAd.setAdsDocId(clickItem.adsDocId);
                AdClickHandler.from(clickItemAd).handleClick(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void launchActivity(Context context, AdView ad) {
        Intent intent = new Intent(context, AdPictureGalleryActivity.class);
        // The ad travels as a serializable extra under "card", which loadCard reads back.
        intent.putExtra("card", ad);
        context.startActivity(intent);
    }

    /**
     * Adapter over image URLs. Each bind loads one URL into a zoomable SlideViewItem, and
     * detaching a view cancels its pending load.
     */
    public class GalleryAdapter extends MatchParentAdapter<RecyclerView.ViewHolder> {

        private ArrayList<String> items = new ArrayList<>();
        private String[] itemArray;

        public void setItems(ArrayList<String> items) {
            // Keeps the caller's list by reference rather than copying it, so it is the same
            // object as imageUrls.
            this.items = items;
            this.itemArray = new String[items.size()];
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AdPictureGalleryActivity.this).inflate(
                    R.layout.ad_recycler_gallery_picture_item, parent, false);
            return new GalleryItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (holder instanceof GalleryItemHolder) {
                ((GalleryItemHolder) holder).slideItem.setImageUrl(items.get(position));
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof GalleryItemHolder) {
                ((GalleryItemHolder) holder).slideItem.cancelLoading();
            }
        }

    }


    /**
     * Each page's image zooms between 1x and 3x. Tapping it opens the click target of
     * selectedPosition, the page the listener last reported, the same as the link button.
     */
    public class GalleryItemHolder extends BaseVideoViewHolder {
        public SlideViewItem slideItem;

        public GalleryItemHolder(View itemView) {
            super(itemView);
            slideItem = (SlideViewItem) itemView.findViewById(R.id.ad_gallery_image);
            slideItem.setMaxScale(3f);
            slideItem.setMinScale(1f);
            slideItem.setImageOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    openClickUrl();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

        }
    }

}
