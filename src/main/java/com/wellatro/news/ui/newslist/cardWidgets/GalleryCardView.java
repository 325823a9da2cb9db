/*
 * Shows a list of news items as a swipeable, endlessly looping pager with a page indicator that
 * advances on its own every 4.5 seconds. The adapter reports a hundred virtual pages per real
 * item, and each position is mapped back to an item with a modulo. The pager starts in the middle
 * so the user can swipe either way, and onPageSelected jumps it back to the middle when it reaches
 * either end. A single Runnable is posted to the pager for each step and posts itself again. The
 * userScrolled and detached flags, shared by the listener and the scroll methods, decide whether a
 * step moves the page and whether anything is posted.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.widgets.IndicatorView;
import com.wellatro.nightmode.widget.YdImageView;
import com.wellatro.nightmode.widget.YdTextView;

import unnamed.ActionReporter;
import unnamed.DataSource;
import unnamed.DocumentList;
import unnamed.NewsItem;
import unnamed.NewsListHost;
import unnamed.ReportTracker;

/**
 * 画廊型Gallery全屏显示，翻页可以左右滑动
 */
public class GalleryCardView extends NewsBaseCardView {
    private ViewPager viewPager = null;
    private IndicatorView indicator = null;
    private DocumentList galleryData;
    /**
     * Set while the view is off the window; while true, scheduleAutoScroll and cancelAutoScroll do
     * nothing, so no further step is posted after detaching.
     */
    private boolean detached = false;
    /**
     * Private and never set false in this class, so autoScroll only takes the forward branch.
     */
    private boolean scrollForward = true;
    public int indicatorGravity = Gravity.LEFT | Gravity.TOP;
    Context context;

    /**
     * Cleared each time a step is scheduled and set by every page selection, so a selection during
     * the 4.5-second wait makes the next step skip its move.
     */
    private boolean userScrolled = false;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            // Maps the virtual position to a real item; with 4 items, position 201 gives index 1.
            int index = position % galleryData.size();
            // With 4 items there are 400 virtual pages; reaching 0 jumps to 200 and reaching 399
            // jumps to 199, which keep the same item index (0 and 3), so the looping stays
            // invisible.
            if (position == 0) {
                // inside start, so move to real start
                viewPager.setCurrentItem(galleryData.size() * 100/2);
            } else if ((position) == (galleryData.size() * 100 - 1)) {
                viewPager.setCurrentItem(galleryData.size() * 100/2 - 1);
            }
            // Uses the index computed before any jump, which is the same after the jump because
            // both targets keep position modulo size.
            indicator.setCurrentIndex(index);
            userScrolled = true;
            NBSEventTraceEngine.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    class GalleryPagerAdapter extends PagerAdapter {

        public GalleryPagerAdapter () {
            super();
        }

        @Override
        public int getCount() {
            // Reports a hundred virtual pages per item, giving room to swipe far in both
            // directions; with no data the pager shows nothing.
            return galleryData == null ? 0 : galleryData.size() * 100;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object returned by instantiateItem, so an identity
            // check is enough.
            return view == object;
        }

        /**
         * Removes the page view that instantiateItem added to the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int index) {

            // Inflated with attachToRoot false because the view is added to the container further
            // down, at index 0.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.gallery_item, container, false);
            YdNetworkImageView uv = (YdNetworkImageView) view.findViewById(R.id.image);
            // Captured as final so the click handler below looks up the same real item as this
            // page.
            final int itemIndex = index % galleryData.size();
            NewsItem item = galleryData.getItem(itemIndex);
            // A missing item makes this page return null, which destroyItem tolerates.
            if (item == null) {
                view = null;
            } else {
                uv.setImageUrl(item.image, 1, true);
                YdImageView bgImage = (YdImageView) view.findViewById(R.id.img_background);
                YdTextView titleImage = (YdTextView) view.findViewById(R.id.title);

                // The darkened background and the title are hidden together when there is no
                // title, leaving only the image.
                if (TextUtils.isEmpty(item.title)) {
                    bgImage.setVisibility(View.INVISIBLE);
                    titleImage.setVisibility(View.INVISIBLE);
                } else {
                    bgImage.setVisibility(View.VISIBLE);
                    titleImage.setVisibility(View.VISIBLE);
                    titleImage.setText(item.title);
                }
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Re-reads the item at click time, so a list swapped in by bindData since
                        // this page was built is what gets opened.
                        NewsItem news = galleryData.getItem(itemIndex);
                        if (news == null) {
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }
                        ActionReporter reporter = new ActionReporter(null);
                        reporter.setDocInfo(news.docId, news.docType, news.impId, news.extraInfo);
                        reporter.send();

                        ContentValues values = new ContentValues();
                        values.put("docId", news.docId);
                        ReportTracker.onEvent(getContext(), "clickGalleryCard");

                        // Hands the clicked item and its data source to the host before the
                        // article screen opens; the data source is put on the application object.
                        cardListView.setItemData(news);
                        DataSource source = cardListView.getDataSource();
                        if (source != null) {
                            HipuApplication.getInstance().mTempDataSource = source;
                        }
                        // The article screen receives the document id, impression id, log metadata
                        // and the host's source type as extras.
                        Intent intent = new Intent(context, NewsActivity.class);
                        intent.putExtra("docid", news.docId);
                        intent.putExtra("impid", news.impId);
                        intent.putExtra("logmeta", news.logMeta);
                        intent.putExtra("source_type", cardListView.getSourceType());
                        context.startActivity(intent);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                // If adding the page fails, null is returned instead of a page that is not in the
                // container.
                try {
                    container.addView(view, 0);
                } catch (Exception e) {
                    view = null;
                }
            }
            return view;
        }
    };

    public GalleryCardView(Context context) {
        this(context, null);
        this.context = context;
    }

    public GalleryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public GalleryCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // Inflated into this view itself, so the pager and indicator ids are found by initViews.
        LayoutInflater.from(context).inflate(R.layout.card_gallery, this);
    }

    /**
     * Host must be stored before bindData, because click handlers read cardListView.
     */
    public void setItemData(NewsListHost cardListener, NewsItem data) {
        this.cardListView = cardListener;
        initViews();
        bindData(data);
    }

    public void bindData(NewsItem data) {
        // Compares by identity: binding the same list again only restarts the timer and keeps the
        // current page.
        if (data != this.galleryData) {
            // The card data must be a DocumentList, or this cast throws.
            this.galleryData = (DocumentList) data;
            indicator.setTotalCount(galleryData.size());
            indicator.setCurrentIndex(0);
            viewPager.setAdapter(new GalleryPagerAdapter());
            viewPager.setOnPageChangeListener(pageChangeListener);
            // Starts on the middle virtual page, e.g. 200 of 400 for 4 items, which maps to item 0
            // and matches the indicator.
            viewPager.setCurrentItem(galleryData.size() * 100/2);
            // Cancelling first leaves at most one pending step for this task.
            cancelAutoScroll();
            scheduleAutoScroll();
        } else {
            cancelAutoScroll();
            scheduleAutoScroll();
        }
    }

    @Override
    protected void initViews() {
        // Runs once per view; later calls keep the views and indicator settings already found.
        if (viewsInitialized)
            return;
        viewsInitialized = true;
        viewPager = (ViewPager) findViewById(R.id.pager);
        indicator = (IndicatorView) findViewById(R.id.indicator);
        indicator.setSize(5, 5);
        indicator.setInnerCircleHeight(5);
        indicator.setShape(1);
        indicator.setPadding(6);
        indicator.setAlignRight(true);
        indicator.setColors(getResources().getColor(R.color.navi_tab_color_h), getResources().getColor(R.color.half_alpha_white));
    }

    private void scheduleAutoScroll() {
        if (!detached) {
            userScrolled = false;
            // Posted on the pager, so cancelAutoScroll removes it from the same queue.
            viewPager.postDelayed(autoScrollTask, 4500);
        }
    }

    public void cancelAutoScroll() {
        if (!detached) {
            viewPager.removeCallbacks(autoScrollTask);
        }
    }

    private Runnable autoScrollTask = new Runnable() {

        @Override
        public void run() {
            autoScroll();
        }

    };

    private void autoScroll() {
        int index = viewPager.getCurrentItem();
        // Skips the move, but still reschedules, when a page was selected since the last schedule.
        if (!userScrolled) {
            if (scrollForward) {
                index++;
                // Wraps past the last virtual page back to 0.
                if (index >= galleryData.size() * 100)
                    index = 0;
                viewPager.setCurrentItem(index, true);
            } else {
                index--;
                if (index == -1)
                    index = galleryData.size() * 100;
                viewPager.setCurrentItem(index, true);
            }
        }
        // Rescheduling here keeps auto-scroll going every 4.5 seconds until it is cancelled or the
        // view is detached.
        scheduleAutoScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }
}
