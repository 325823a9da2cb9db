/*
 * Inflates one page per image in imageResIds up front and serves those same views through
 * GuidePagerAdapter. It builds a matching row of dots and moves the highlight with selectPage
 * whenever the pager reports a new page. Only the last page shows the button, which sets
 * "login_finished" and opens the home screen.
 */
package com.wellatro.news.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import unnamed.PrefsStore;

/**
 * The first-launch slides: one picture a page with a dot row; the last page's button opens the
 * home screen and marks the guide as finished.
 */
public class UserGuideSlideActivity extends HipuBaseAppCompatActivity {
    private final int[] imageResIds = {R.drawable.guide_slide_1, R.drawable.guide_slide_2, R.drawable.guide_slide_3};
    /**
     * Built once in onCreate and reused: the adapter adds and removes these views but never
     * creates them.
     */
    private final View[] pageViews = new View[imageResIds.length];
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private View selectedDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_upgrade_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < imageResIds.length; i++) {
            // Inflated without a parent; the pager gives the view its parent when instantiateItem
            // adds it.
            View pageView = inflater.inflate(R.layout.guide_upgrade_item, null);
            ImageView nextButton = (ImageView) pageView.findViewById(R.id.next_btn);
            // With three images, only page index 2 shows the button.
            nextButton.setVisibility(i == imageResIds.length - 1 ? View.VISIBLE : View.GONE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchHomeScreen();
                }
            });
            ((ImageView) pageView.findViewById(R.id.image)).setImageResource(imageResIds[i]);
            pageViews[i] = pageView;
        }
        dotLayout = (LinearLayout) findViewById(R.id.ll_pager_num);
        for (int i = 0; i < imageResIds.length; i++) {
            View dotView = new View(this);
            // These layout sizes and margins are raw pixels, not density-independent units.
            LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(21, 21);
            dp.leftMargin = 12;
            dp.rightMargin = 12;
            dotView.setLayoutParams(dp);
            dotView.setBackgroundResource(R.drawable.upgrade_dot_normal);
            // Dots are added in page order, so the dot at child index i belongs to page i.
            dotLayout.addView(dotView);
        }
        viewPager = (ViewPager) findViewById(R.id.viewflipper);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // The pager does not report its first page as selected, so the first dot is highlighted
        // here.
        selectPage(0);
    }

    /** Moves the dot highlight to position. */
    void selectPage(int position) {
        // Only one dot is highlighted at a time: the previous one is reset before the new one is
        // marked.
        if (selectedDot != null) {
            selectedDot.setBackgroundResource(R.drawable.upgrade_dot_normal);
        }
        // Depends on the dot row holding exactly one child per page; any other count would give a
        // null or wrong child.
        selectedDot = dotLayout.getChildAt(position);
        selectedDot.setBackgroundResource(R.drawable.upgrade_dot_selected);
    }

    private void launchHomeScreen() {
        PrefsStore.putBoolean("login_finished", true);
        Intent intent = new Intent(this, NavibarHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean implementTranslucentBarBaseOnBaseActivity() {
        return false;
    }

    @NBSInstrumented
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The tracing calls bracket the handler, so selectPage runs between a matching enter
            // and exit.
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            selectPage(position);
            NBSEventTraceEngine.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int currentPage) {
        }
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews[position]);
            return pageViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view leaves the container but stays in pageViews, ready to be added again when
            // the page returns.
            container.removeView(pageViews[position]);
        }
    }
}
