/*
 * Shows an image carousel ad whose title, page indicator and click target follow the page on
 * screen. bindData pads the URL list with a copy of the last image in front and the first at the
 * end, hands it to ImagePagerAdapter, and starts on page 1. onPageSelected then jumps from either
 * padding page to its real twin without animation, so swiping seems endless. The selected page
 * sets clickUrl, which each image's click handler reads when building the tracked URL. When the ad
 * asks for autoplay, AutoScrollHandler moves one page every 4000 ms until it receives message 2.
 */
package com.wellatro.ad.ui.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.widgets.IndicatorView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdTracker;
import unnamed.ScreenUtil;
import unnamed.LogUtils;
import unnamed.WeakHandler;

@NBSInstrumented
public class AdCardTemplate19 extends AdBaseCardView implements ViewPager.OnPageChangeListener {
    private ImagePagerAdapter adapter;
    /**
     * Landing URL of the page on screen, taken from multiUrls in onPageSelected; it stays empty
     * until a page with a matching entry is selected.
     */
    private String clickUrl = "";
    /**
     * Zero-based index of the real image on screen, one less than the pager position because of
     * the leading padding page.
     */
    private int currentIndex = 0;
    /**
     * Number of real images, not counting the two padding pages; pager positions 1 to imageCount
     * show them.
     */
    private int imageCount = 0;
    private IndicatorView pageIndicator;
    private TextView titleView;
    private ViewPager viewPager;
    /**
     * Created anew on each bind that has autoplay; its pending page-advance messages are dropped
     * on the next bind or by stopAutoScroll.
     */
    private AutoScrollHandler autoScrollHandler = null;

    /**
     * Owns one image view per padded URL and keeps them all alive: destroyItem does nothing, and
     * instantiateItem adds a view only when it has no parent.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private List<ImageView> imageViews;

        public ImagePagerAdapter() {
        }

        /**
         * Detaches each old view from its parent first, so the pager holds no stale page once the
         * new list replaces it; then builds one stretched image view per URL and starts its load.
         */
        public void setImageUrls(String[] imageUrls) {
            if (this.imageViews != null) {
                for (ImageView old : this.imageViews) {
                    if (old.getParent() != null) {
                        ((ViewGroup) old.getParent()).removeView(old);
                    }
                }
            }
            this.imageViews = new ArrayList();
            for (int i = 0; i < imageUrls.length; i++) {
                YdNetworkImageView image = new YdNetworkImageView(AdCardTemplate19.this.getContext());
                image.setmScaleType(ImageView.ScaleType.FIT_XY);
                AdCardTemplate19.this.loadImage(image, imageUrls[i], 0);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // clickUrl is read at click time, so the URL used is the one chosen by the
                        // most recent onPageSelected.
                        AdCardTemplate19.this.adData.setUrl(AdTracker.buildClickUrl(AdCardTemplate19.this.clickUrl, String.valueOf(AdCardTemplate19.this.adData.getAid()), false));
                        AdCardTemplate19.this.handleClick();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                this.imageViews.add(image);
            }
        }

        @Override
        public int getCount() {
            // An empty or never-set list gives zero pages.
            if (this.imageViews == null || this.imageViews.size() < 1) {
                return 0;
            }
            return this.imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every item as gone makes notifyDataSetChanged rebuild all pages, which is
            // how a new bind replaces the old views.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A view still attached from an earlier call is returned as is, since adding a view
            // that already has a parent would throw.
            if (this.imageViews.get(position).getParent() == null) {
                ((ViewPager) container).addView(this.imageViews.get(position), 0);
            }
            return this.imageViews.get(position);
        }
    }

    /**
     * Message 1 advances a page and posts itself again after 4000 ms, forming one repeating chain;
     * message 2 clears any pending message 1 to end it.
     */
    static class AutoScrollHandler extends WeakHandler<AdCardTemplate19> {
        public AutoScrollHandler(AdCardTemplate19 ref) {
            super(ref);
        }

        @Override
        protected void onMessage(Message message, AdCardTemplate19 adCard) {
            switch (message.what) {
                // Advance one page, jumping back to the first real page after the last one
                case 1:
                    int curPos = adCard.viewPager.getCurrentItem();
                    // On the last real page, e.g. position 3 with 3 images, curPos is reset so the
                    // step lands on position 1 rather than on padding page 4.
                    if (curPos == adCard.imageCount) {
                        curPos = 0;
                    }
                    adCard.viewPager.setCurrentItem(curPos + 1, false);
                    sendEmptyMessageDelayed(1, 4000);
                    return;
                // Stop auto-scrolling
                case 2:
                    removeMessages(1);
                    return;
                default:
                    return;
            }
        }
    }

    public AdCardTemplate19(Context context) {
        this(context, null);
    }

    public AdCardTemplate19(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdCardTemplate19(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The guard keeps a repeat call from creating a second adapter; the card itself becomes the
     * pager's page listener.
     */
    @Override
    protected void initViews() {
        if (!this.viewsInitialized) {
            super.initViews();
            this.viewPager = (ViewPager) findViewById(R.id.ad_image_pager);
            this.viewPager.setOnPageChangeListener(this);
            this.adapter = new ImagePagerAdapter();
            this.viewPager.setAdapter(this.adapter);
            this.titleView = (TextView) findViewById(R.id.ad_title);
            this.pageIndicator = (IndicatorView) findViewById(R.id.indicator);
            this.pageIndicator.setSize(4, 4);
            this.pageIndicator.setShape(0);
            this.pageIndicator.setColors(getResources().getColor(R.color.ad_19_indicator_highlight), getResources().getColor(R.color.ad_19_indicator));
        }
    }

    @Override
    protected void bindData() {
        // Binding runs only while the card helper reports stopped and there is at least one image
        // URL; otherwise the card keeps its previous content.
        if (this.cardHelper.isStopped() && this.adData.imageUrls != null && this.adData.imageUrls.length >= 1) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The height is half the screen width, e.g. 1080 px gives 540 px.
            params.height = ScreenUtil.getScreenWidth() / 2;
            requestLayout();
            this.imageCount = this.adData.imageUrls.length;
            // Pad with the last image in front and the first image at the end so the pager can wrap around
            String[] images = new String[(this.imageCount + 2)];
            // With URLs A, B, C the padded list is C, A, B, C, A and imageCount is 3.
            images[0] = this.adData.imageUrls[this.imageCount - 1];
            System.arraycopy(this.adData.imageUrls, 0, images, 1, this.imageCount);
            images[this.imageCount + 1] = this.adData.imageUrls[0];
            this.adapter.setImageUrls(images);
            // Every bind notifies the pager so it picks up the new views.
            this.adapter.notifyDataSetChanged();
            // ViewPager reports a selection only when the current item changes, so when it already
            // sits on page 1, onPageSelected is called by hand to refresh the title, indicator and
            // click URL for the new data.
            boolean wasOnFirst = this.viewPager.getCurrentItem() == 1;
            this.viewPager.setCurrentItem(1, false);
            if (wasOnFirst) {
                onPageSelected(1);
            }
            this.pageIndicator.setTotalCount(this.imageCount);
            // Clears the previous handler's pending advance before any new one starts, so the old
            // chain stops rather than running beside the new one.
            if (this.autoScrollHandler != null) {
                this.autoScrollHandler.removeMessages(1);
            }
            if (this.adData.autoPlay) {
                this.autoScrollHandler = new AutoScrollHandler(this);
                this.autoScrollHandler.sendEmptyMessageDelayed(1, 4000);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Maps a pager position to a real image: position 0 jumps to imageCount and position
     * imageCount + 1 jumps to 1, both without animation. With 3 images, swiping back from page 1
     * lands on 0, is moved to 3, and currentIndex becomes 2.
     */
    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        if (position == 0) {
            this.viewPager.setCurrentItem(this.imageCount, false);
            position = this.imageCount;
        } else if (position > this.imageCount) {
            this.viewPager.setCurrentItem(1, false);
            position = 1;
        }
        this.currentIndex = position - 1;
        // Title and click URL change only when the per-page arrays have an entry at this index;
        // otherwise the previous values stay.
        if (this.currentIndex >= 0 && this.adData.multiTitles.length > this.currentIndex) {
            this.titleView.setText(this.adData.multiTitles[this.currentIndex]);
        }
        this.pageIndicator.setCurrentIndex(this.currentIndex);
        if (this.currentIndex >= 0 && this.adData.multiUrls.length > this.currentIndex) {
            this.clickUrl = this.adData.multiUrls[this.currentIndex];
        }
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Does nothing before the first autoplay bind, since the handler is only created there.
     */
    public void stopAutoScroll() {
        if (this.autoScrollHandler != null) {
            this.autoScrollHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Outlines the tag in the ad's flagColor when it parses, otherwise in white; an unparsable
     * value is logged and white is kept. Returns the color used.
     */
    @Override
    protected int applyTagStyle() {
        int tagColor = getResources().getColor(R.color.text_white);
        if (!TextUtils.isEmpty(this.adData.flagColor)) {
            try {
                tagColor = Color.parseColor(this.adData.flagColor);
            } catch (Exception e) {
                LogUtils.e2("AdvertisementLog", "Can't parse color : " + this.adData.flagColor + " for AdCard " + this.adData.toString());
            }
        }
        // mutate() gives this card its own drawable state, so changing the stroke does not alter
        // the shared resource seen by other views.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.ad_dynamic_tag).mutate();
        drawable.setStroke(1, tagColor);
        // setBackground exists from API 16; older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.tagText.setBackground(drawable);
        } else {
            this.tagText.setBackgroundDrawable(drawable);
        }
        return tagColor;
    }

    @Override
    protected void showDefaultTag() {
        // The text is cleared so that only the icon background shows.
        this.tagText.setText("");
        Drawable tag = getResources().getDrawable(R.drawable.ad_19_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.tagText.setBackground(tag);
        } else {
            this.tagText.setBackgroundDrawable(tag);
        }
    }
}
