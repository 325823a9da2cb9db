/*
 * Hosts a web page in a YdWebViewFragment for adding app groups. It has a toolbar back button, a
 * swipe-back gesture, a button that opens GroupCreateActivity, and a test-only local/remote
 * toggle. A PayloadEvent from EventBus stores its group, and the next onResume tells the page
 * through a javascript URL that the group was installed, then clears it. Coming back from group
 * creation finishes this activity, whatever the result.
 */
package com.wellatro.news.ui.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.YdWebViewFragment;
import com.wellatro.news.ui.navibar.GroupCreateActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ChannelGroup;
import unnamed.CommonBusinessModule;
import unnamed.GlobalDataCache;
import unnamed.PayloadEvent;
import unnamed.ServerSetting;
import unnamed.UserActionReporter;
import unnamed.WebAppManager;

/**
 * 添加应用Activity
 */
public class AddAppActivity extends HipuBaseAppCompatActivity {


    /**
     * Request code for GroupCreateActivity; onActivityResult finishes this activity when a result
     * comes back under it.
     */
    public static int REQUEST_CODE_CREATE_GROUP = 101;
    private static final String TAG = AddAppActivity.class.getSimpleName();
    private YdWebViewFragment webFragment;
    private boolean useRemoteServer = false;
    /**
     * Set by onEventMainThread and consumed in onResume; only one group is held, so a second event
     * before resuming overwrites the first.
     */
    private ChannelGroup pendingGroup;

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, AddAppActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageTag = getClass().getSimpleName();
        pageEnumId = 52;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_activity_layout);
        initViews();
        // initViews runs before this assignment; that works because its debug listener reads
        // webFragment only when clicked.
        webFragment = (YdWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webFragment);
        webFragment.setPageName("addApp");
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webFragment.setProgressBar(progressBar);
        // The fixed address is passed through ServerSetting.serverUrl before loading.
        webFragment.loadUrl(ServerSetting.serverUrl("http://m.news-portal.example/hybrid/app/manage?rank=1"));
        SwipableVerticalLinearLayout container = (SwipableVerticalLinearLayout) findViewById(R.id.container);
        // Swiping toward the previous item acts as back; the other gestures do nothing.
        container.setOnSwipingListener(new SwipableVerticalLinearLayout.OnSwipingListener() {
            @Override
            public void showPreviousItem() {
                onBack();
            }

            @Override
            public void showNextItem() {
            }

            @Override
            public void onDoubleClicked() {
            }
        });
        UserActionReporter.reportPageView(getPageEnumid(), null);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }


    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);//不显示activity 标题
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                onBack();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        View container = findViewById(R.id.toolbar_container);
        TextView createFolder = (TextView) findViewById(R.id.create_interest_folder);
        createFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                UserActionReporter.reportClick(801, "create_interest_folder", pageEnumId);
                GroupCreateActivity.launchForCreate(AddAppActivity.this, null, REQUEST_CODE_CREATE_GROUP);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The debug view is looked up inside the toolbar container.
        final TextView debugView = (TextView) container.findViewById(R.id.debug);
        if (CommonBusinessModule.getInstance().isTestUiEnabled()) {
            debugView.setVisibility(View.VISIBLE);
            debugView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (useRemoteServer) {
                        debugView.setText("local");
                        Toast.makeText(AddAppActivity.this, "\u4f7f\u6e90", Toast.LENGTH_SHORT).show();
                    } else {
                        debugView.setText("remote");
                        Toast.makeText(AddAppActivity.this, "\u4f7f\u7528\u8fdc\u7a0b\u670d\u52a1\u5668", Toast.LENGTH_SHORT).show();
                    }
                    useRemoteServer = !useRemoteServer;
                    WebAppManager.getInstance().setUseRemote(useRemoteServer);
                    // Reloads the page so it is fetched again under the new server choice.
                    webFragment.reload();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            debugView.setVisibility(View.GONE);
            debugView.setClickable(false);
        }

    }


    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the exit slides out to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.add_app_toolbar_layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is notified only once the activity resumes, and the group is then cleared so
        // each install is reported once.
        if (pendingGroup != null) {
            notifyGroupInstalled();
            pendingGroup = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent event) {
        // Only a PayloadEvent carries a group; other events are ignored.
        if (event == null || !(event instanceof PayloadEvent)) {
            return;
        }
        pendingGroup = ((PayloadEvent) event).payload;
    }

    /**
     * Builds javascript:window.appGroupInstallCallback({status:'success', id:'<fromId>', index:N,
     * count:C});void(0); where N is the cached group count capped at 2. Example: 5 groups give
     * index 2 and count 5, while 1 group gives index 1 and count 1. The trailing void(0) keeps the
     * WebView from replacing the page with the expression's result.
     */
    private void notifyGroupInstalled() {
        StringBuilder js = new StringBuilder()
                .append("javascript:window.appGroupInstallCallback({status:")
                .append("'success', id:'")
                .append(pendingGroup.fromId)
                .append("', index:");
        int count = GlobalDataCache.getInstance().getUserData().getGroupCount();
        js.append(Math.min(count, 2));
        js.append(", count:").append(count).append("});void(0);");
        // A failed load is only printed, so the page simply misses the callback.
        if (webFragment != null) {
            try {
                webFragment.loadUrl(js.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes for this request code whatever the resultCode, and still passes the result to
        // super.
        if (requestCode == REQUEST_CODE_CREATE_GROUP) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
