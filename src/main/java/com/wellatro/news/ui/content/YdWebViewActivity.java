/*
 * Shows a web page in a fragment with a header bar, and times visits that were opened for an ad.
 * The launchActivity variants put the url, title and refresh flag into the Intent, and can also
 * add an ad card and cid. onCreate reads these extras back and passes the url, ad and progress bar
 * to the fragment. It gives the header a different style when the title equals one fixed label.
 * Back actions first step back through the page history before leaving. finish waits 2.5 seconds
 * while the fragment reports pending work.
 */
package com.wellatro.news.ui.content;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.YdWebViewFragment;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import unnamed.AdActionHelper;
import unnamed.AdView;
import unnamed.CommonBusinessModule;
import unnamed.UserActionReporter;

public class YdWebViewActivity extends HipuBaseAppCompatActivity {

    private static final String TAG = YdWebViewActivity.class.getSimpleName();

    private YdWebViewFragment webFragment;
    private SwipableVerticalLinearLayout container = null;

    private TextView titleView;
    private ImageButton refreshButton;
    private ImageButton backButton;
    private String title;
    private String url;
    private boolean showRefreshButton = true;

    private RelativeLayout headerLayout;
    private View headerDivider;
    private boolean isWeMedia = false;

    private AdView adCard;
    private long resumeTime = 0;
    private long cid;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageTag = "uiActivity";
        pageEnumId = 8;
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        showRefreshButton = intent.getBooleanExtra("refreshBtn", true);
        // adCard is null when the launcher added no ad; cid is read only in that case and defaults
        // to -1, otherwise it keeps its field default of 0.
        adCard = (AdView) intent.getSerializableExtra("ad_card");
        if (adCard != null) {
            cid = intent.getLongExtra("cid", -1);
        }
        setContentView(R.layout.yd_webview_layout);

        // True only on an exact match, so a null title gives false.
        isWeMedia = TextUtils.equals(title, "一点号");

        container = (SwipableVerticalLinearLayout) findViewById(R.id.container);
        // A swipe toward the previous item acts like the back action; the other gestures do
        // nothing.
        container.setOnSwipingListener(new SwipableVerticalLinearLayout.OnSwipingListener() {
            @Override
            public void showNextItem() {

            }

            @Override
            public void showPreviousItem() {
                onBack(null);
            }

            @Override
            public void onDoubleClicked() {

            }
        });

        // The fragment is declared in the layout, so it can only be found after setContentView.
        webFragment = (YdWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webFragment);

        webFragment.loadUrl(url);

        if (adCard != null) {
            webFragment.setAdCard(adCard, cid);
        }

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webFragment.setProgressBar(progressBar);

        titleView = (TextView) findViewById(R.id.txtTitle);
        refreshButton = (ImageButton) findViewById(R.id.btnRefresh);

        // A null or empty title hides the title view; setWebViewTitle can show it again later.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        if (!showRefreshButton) {
            refreshButton.setVisibility(View.GONE);
        }

        headerLayout = (RelativeLayout) findViewById(R.id.webHeader);
        backButton = (ImageButton) findViewById(R.id.btnBack);
        headerDivider = findViewById(R.id.webDivider);

        // Alternate header style: hidden divider, white text and icons, a back button background
        // made fully transparent by alpha 0, and 25 px of extra left padding on the back button.
        if (isWeMedia) {
            headerDivider.setVisibility(View.GONE);
            headerLayout.setBackgroundColor(getResources().getColor(R.color.we_media_bg));
            titleView.setTextColor(getResources().getColor(R.color.text_white));
            backButton.setBackgroundColor(getResources().getColor(R.color.text_white));
            backButton.setImageResource(R.drawable.big_back_white);
            refreshButton.setImageResource(R.drawable.topbar_refresh_white);
            ImageButton btn = (ImageButton) findViewById(R.id.closeBtn);
            btn.setImageResource(R.drawable.topbar_close_white);
            backButton.getBackground().setAlpha(0);
            backButton.setPadding(backButton.getPaddingLeft() + 25, backButton.getPaddingTop(), backButton.getPaddingRight(), backButton.getPaddingBottom());
        }
        // The 3001 report is sent only when the common module says it cannot run.
        if (!CommonBusinessModule.getInstance().canRun()) {
            UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues) null);
        }
        // Closing goes through the overridden finish, so it also respects the pending-work delay.
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_webview_layout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start time of the current visit, read by onPause to compute the stay duration.
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only ad visits are reported. For example, a resume at 10000 ms and a pause at 13500 ms
        // give 3500 ms, which is reported; 100 ms or less is dropped.
        if (adCard != null) {
            Long stayDuration = System.currentTimeMillis() - resumeTime;
            if (stayDuration > 100) {
                AdActionHelper.reportStayDuration(adCard, cid, url, stayDuration);
            }
        }
    }

    /**
     * Like onBackPressed, this first steps back through the fragment's page history.
     */
    public void onWebBack(View v) {
        if (webFragment != null && webFragment.canGoBack()) {
            webFragment.goBack();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * Depends on webFragment having been found in onCreate.
     */
    public void onRefresh(View v) {
        webFragment.reload();
    }

    @Override
    public void onBackPressed() {

        // While the page has history, back only navigates within it and the activity stays open.
        if (webFragment != null && webFragment.canGoBack()) {
            webFragment.goBack();
            return;
        }

        // The result is set before super.onBackPressed finishes the activity, and the exit slide
        // replaces the default animation.
        setResult(RESULT_OK);
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);

    }

    /**
     * Launchers without an ad put no ad_card or cid extras, so onCreate leaves adCard null and no
     * stay time is reported.
     */
    public static void launchActivity(Activity activity, String title, boolean showRefreshButton, String url) {
        Intent intent = new Intent(activity, YdWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("refreshBtn", showRefreshButton);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);

    }

    /**
     * Resolves the string resource and delegates to the String-title launcher.
     */
    public static void launchActivity(Activity activity, int titleResId, boolean showRefreshButton, String url) {
        launchActivity(activity, activity.getString(titleResId), showRefreshButton, url);
    }

    public static void launchActivity(Activity activity, int titleResId, boolean showRefreshButton, String url, AdView adCard, long cid) {
        Intent intent = new Intent(activity, YdWebViewActivity.class);
        intent.putExtra("title", activity.getString(titleResId));
        intent.putExtra("refreshBtn", showRefreshButton);
        intent.putExtra("url", url);
        intent.putExtra("cid", cid);
        // The ad card travels as a Serializable extra, which onCreate reads back with
        // getSerializableExtra.
        intent.putExtra("ad_card", adCard);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);

    }


    /**
     * Override finish method from Activity; when the fragment asks for it,
     * the actual finish is delayed.
     */
    @Override
    public void finish() {
        // With pending work, the real finish is posted 2500 ms later on this thread's handler;
        // superFinish skips this override, so the delayed call does not check again.
        if (!webFragment.hasPendingWork()) {
            super.finish();
        } else {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    YdWebViewActivity.this.superFinish();
                }
            };
            handler.postDelayed(runnable, 2500);
        }
    }

    private void superFinish() {
        super.finish();
    }

    /**
     * Empty titles are ignored, and titleView is null until onCreate has looked it up.
     */
    public void setWebViewTitle(String title) {
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

}
