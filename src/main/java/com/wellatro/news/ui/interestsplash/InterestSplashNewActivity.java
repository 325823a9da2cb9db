/*
 * Full-screen interest picker that shows a four-column grid and records the user's choice when
 * they leave. Selection state lives in InterestData's shared static items, which both the
 * next-button handler and getSelectedCareers read. InterestSelectedEvent messages from the event
 * bus swap the next button's image as the selection changes. Tapping next stores the comma-joined
 * selection as a JSON refresh message when anything is chosen, logs the outcome with the elapsed
 * time, and finishes. Back logs without submitting.
 */
package com.wellatro.news.ui.interestsplash;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.R;
import com.wellatro.news.ui.interestsplash.base.BaseInterestSplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.InterestAdapter;
import unnamed.InterestData;
import unnamed.InterestItem;
import unnamed.InterestSelectedEvent;
import unnamed.InterestSplashManager;

public class InterestSplashNewActivity extends BaseInterestSplashActivity {    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private InterestSplashManager interestManager = InterestSplashManager.getInstance();
    private ImageView nextButton;
    public static final String TAG = "SplahTAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Items are initialized before any view is built, so selection checks made later in this
        // activity read a prepared list.
        InterestData.initItems();
        setContentView(com.wellatro.news.R.layout.activity_new_splash_main);
        // Clearing the window background leaves only the layout's own background to draw.
        getWindow().setBackgroundDrawable(null);
        initView();
        setupRecyclerView();
        // Registration comes after initView because onMessageEvent writes to nextButton; it is
        // undone in onDestroy so the bus stops holding this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setupRecyclerView() {

        layoutManager = new InterestGridLayoutManager(this, 4, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InterestAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 615 dp converted to pixels and truncated, e.g. density 2.0 gives 1230 px and density 1.5
        // gives 922 px.
        int minHeight = (int) (615.0F * getDisplayMetrics().density);
        recyclerView.setMinimumHeight(minHeight);
    }

    /**
     * Adds nothing to GridLayoutManager; here it is built with 4 spans, vertical, not reversed.
     */
    class InterestGridLayoutManager extends GridLayoutManager {

        public InterestGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }
    }

    /**
     * Delivered on the main thread because the handler changes an ImageView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InterestSelectedEvent event) {
        if (event.selected) {
            nextButton.setImageResource(com.wellatro.news.R.drawable.new_spalsh_selected_btn);
        } else {
            nextButton.setImageResource(R.drawable.new_splash_next_btn);
        }
    }

    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.interest_recycle_view);
        nextButton = (ImageView) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                boolean hasSelected = InterestData.hasSelected();
                JSONObject jsonObject;
                String title = getResources().getString(R.string.splash_string_title);
                if (hasSelected) {
                    jsonObject = new JSONObject();
                    try {
                        // The value is the comma-joined titles string, so the message looks like
                        // {"interest_answer":"A,C"}. If put throws, the object is dropped and no
                        // refresh message is set, but the choice is still logged below.
                        jsonObject.put("interest_answer", getSelectedCareers());
                    } catch (Exception e) {

                        jsonObject = null;
                    }
                    if (jsonObject != null) {
                        String jsonString = jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonObject) : jsonObject.toString();
                        interestManager.setRefreshMessage(jsonString);
                    }
                    interestManager.logInterestChoice(getElapsedSeconds(), SELECT_SUBMIT, title, getSelectedCareers());

                } else {
                    interestManager.logInterestChoice(getElapsedSeconds(), NO_SELECT_SUBMIT, title, getSelectedCareers());
                }
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    protected String getSelectedCareers() {
        StringBuilder jsonArray = new StringBuilder();
        boolean sepMark = true;

        // Titles of selected items are joined with commas in list order, with no brackets or
        // quotes. For example, A selected, B not, and C selected gives "A,C"; nothing selected
        // gives an empty string.
        for (InterestItem i : InterestData.items) {
            if (i.isSelected()) {
                if (sepMark) {
                    jsonArray.append(i.getTitle());
                    sepMark = false;
                } else {
                    jsonArray.append(",");
                    jsonArray.append(i.getTitle());
                }
            }
        }

        return jsonArray.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back logs with this fixed literal title instead of the resource string used on the next
        // button, and reports SELECT_NO_SUBMIT if anything was chosen.
        final String title = "\u9009\u62e9\u4f60\u7684\u5174\u8da3,\u63a8\u8350\u66f4\u7cbe\u51c6";
        if (InterestData.hasSelected()) {

            interestManager.logInterestChoice(getElapsedSeconds(), SELECT_NO_SUBMIT, title, getSelectedCareers());
        } else {
            interestManager.logInterestChoice(getElapsedSeconds(), NO_SELECT_SUBMIT, title, getSelectedCareers());
        }
        // Logging happens before the default back handling; no refresh message is stored on this
        // path.
        super.onBackPressed();
    }

    private DisplayMetrics getDisplayMetrics() {
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

}
