package com.wellatro.news.ui.guide;

import android.support.v4.view.ViewPager;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class UserGuideSlideActivity$1 implements ViewPager.OnPageChangeListener {
    final UserGuideSlideActivity this$0;

    UserGuideSlideActivity$1(UserGuideSlideActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        this.this$0.selectPage(position);
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int currentPage) {
    }
}
