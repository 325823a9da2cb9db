/*
 * Shows a swipeable series of full-screen image pages with a row of dot indicators, and returns a
 * result code to the activity that launched it. onCreate builds every page view up front into
 * pageViews, then the dot row, then the ViewPager, whose adapter hands out those prebuilt views by
 * index. Page changes move the selected dot. The button on the last page ends the screen with
 * result -2, while Back ends it with -1. Opening the screen and tapping the button are each
 * reported twice, once by action id and once as a named event.
 */
package com.wellatro.news.ui.guide;

import android.app.Activity;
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
import com.wellatro.news.R;
import com.wellatro.news.report.protoc.EnumNames;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.ReportTracker;
import unnamed.UserActionReporter;

public class UserUpgradeActivity
  extends HipuBaseAppCompatActivity
{
  private static final String TAG = UserUpgradeActivity.class.getSimpleName();
  ViewPager viewPager;
  private int pageCount;
  private View[] pageViews;
  
  /**
   * pageCount and pageViews are sized once from imageResIds here, so a different image list must
   * be assigned before these lines or the page array and dot count will not match it.
   */
  public UserUpgradeActivity() { this.viewPager = null; this.imageResIds = new int[0];
    this.pageCount = this.imageResIds.length;
    this.pageViews = new View[this.pageCount];
    this.lastClickTime = 0L; }
  
  LinearLayout dotLayout;
  View selectedDot;
  private int[] imageResIds;
  
  /**
   * Started for a result under request code 10001, so the caller's onActivityResult sees -2 from
   * the last page's button or -1 from Back.
   */
  public static void launchActivity(Activity source) {
    Intent intent = new Intent(source, UserUpgradeActivity.class);
    source.startActivityForResult(intent, 10001);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // pageEnumId must be set before pageTag, since pageTag is derived from it.
    this.pageEnumId = 0;
    this.pageTag = EnumNames.fromPage(this.pageEnumId);
    setContentView(R.layout.guide_upgrade_layout);
    // Order matters: the adapter set in initViewPager serves views from pageViews, and page
    // selection updates dots in dotLayout, so both must already exist.
    initPages();
    initDots();
    initViewPager();
    new UserActionReporter.ActionSender(3158).send();
    ReportTracker.onEvent(this, "A_WelcomePageView");
  }
  
  private void initPages()
  {
    LayoutInflater inflater = LayoutInflater.from(this);
    for (int i = 0; i < this.pageCount; i++) {
      // Inflated with no parent, so the item root's layout params are not applied here; the
      // pager's container receives the view later in instantiateItem.
      View pageView = inflater.inflate(R.layout.guide_upgrade_item, null);
      ImageView nextButton = (ImageView)pageView.findViewById(R.id.next_btn);
      nextButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          NBSEventTraceEngine.onClickEventEnter(v, this);
          new UserActionReporter.ActionSender(3159).send();
          ReportTracker.onEvent(UserUpgradeActivity.this, "A_WelcomePageClick");
          // The result is set before finish so that it is delivered to the launching activity.
          UserUpgradeActivity.this.setResult(-2);
          UserUpgradeActivity.this.finish();
          NBSEventTraceEngine.onClickEventExit();
        }
      });
      // Every page hides the button except the last one (index
      // pageCount - 1).
      nextButton.setVisibility(View.GONE);
      if (i == this.pageCount - 1) {
        nextButton.setVisibility(View.VISIBLE);
      }
      ((ImageView)pageView.findViewById(R.id.image)).setImageResource(this.imageResIds[i]);
      this.pageViews[i] = pageView;
    }
  }
  
  private void initDots()
  {
    this.dotLayout = ((LinearLayout)findViewById(R.id.ll_pager_num));
    for (int i = 0; i < this.pageCount; i++) {
      View dotView = new View(this);
      LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(21, 21);
      dp.leftMargin = 12;
      dp.rightMargin = 12;
      dotView.setLayoutParams(dp);
      if (i == 0) {
        dotView.setBackgroundResource(R.drawable.upgrade_dot_selected);
      } else {
        dotView.setBackgroundResource(R.drawable.upgrade_dot_normal);
      }
      this.dotLayout.addView(dotView);
    }
    // getChildAt returns null when no dots were added, and selectDot checks selectedDot for null
    // before using it.
    this.selectedDot = this.dotLayout.getChildAt(0);
    // A single page hides the dot row (GONE). Otherwise it is set to INVISIBLE, which
    // keeps the space but never shows the dots.
    if (this.pageCount == 1) {
      this.dotLayout.setVisibility(View.GONE);
    } else {
      this.dotLayout.setVisibility(View.INVISIBLE);
    }
  }
  
  private void initViewPager() {
    this.viewPager = ((ViewPager)findViewById(R.id.viewflipper));
    this.viewPager.setAdapter(new GuidePagerAdapter());
    this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageScrollStateChanged(int state) {}
      
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
      
      @Override
      public void onPageSelected(int position)
      {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        UserUpgradeActivity.this.selectDot(position);
        NBSEventTraceEngine.onPageSelectedExit();
      }
    });
    this.viewPager.setCurrentItem(0);
  }
  
  private void selectDot(int position) {
    if (this.selectedDot != null) {
      this.selectedDot.setBackgroundResource(R.drawable.upgrade_dot_normal);
    }
    // position must be below the dot count; a ViewPager position is bounded by getCount, which has
    // to equal the number of dots made from pageCount.
    View dot = this.dotLayout.getChildAt(position);
    dot.setBackgroundResource(R.drawable.upgrade_dot_selected);
    this.selectedDot = dot;
  }
  
  @Override
  public boolean implementTranslucentBarBaseOnBaseActivity()
  {
    return false;
  }
  
  class GuidePagerAdapter extends PagerAdapter
  {
    private GuidePagerAdapter() {}
    
    @Override
    public int getCount() {
      // Counted from imageResIds directly, while pageViews was sized from pageCount; the two agree
      // only while the array is not reassigned after construction.
      return UserUpgradeActivity.this.imageResIds.length;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The same prebuilt view is added and returned as the page key, which is why
      // isViewFromObject can compare by identity; destroyItem detaches it so it can be added again
      // when the page comes back.
      container.addView(UserUpgradeActivity.this.pageViews[position]);
      return UserUpgradeActivity.this.pageViews[position];
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView(UserUpgradeActivity.this.pageViews[position]);
    }
  }
  
  private long lastClickTime = 0L;
  
  @Override
  public void onBackPressed()
  {
    // -1 is the value of Activity.RESULT_OK, which the caller gets on Back, distinct from the -2
    // sent by the page button.
    setResult(-1);
    finish();
  }
}
