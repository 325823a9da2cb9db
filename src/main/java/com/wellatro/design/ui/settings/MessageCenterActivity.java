/*
 * Hosts the push-message list. onCreate picks a day or night layout, shows the cached push count
 * in the title, and puts a MessageListFragment with source_type 13 into the fragment container.
 * The activity registers itself as the fragment's MessageCountListener, so count events of type 0
 * refresh the title and the empty tip. onResume compares the stored nightMode with the
 * application's. If they differ on platform levels above GINGERBREAD_MR1, it posts
 * MessageCenterRefreshRunnable; otherwise it only syncs the empty tip with the count.
 */
package com.wellatro.design.ui.settings;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import unnamed.MessageCenterSwipeListener;
import unnamed.MessageCenterRefreshRunnable;
import unnamed.GlobalDataCache;
import unnamed.Analytics;
import unnamed.MessageListFragment;
import unnamed.MessageCountListener;

public class MessageCenterActivity extends HipuBaseAppCompatActivity implements
        MessageCountListener {
    private MessageListFragment listFragment;
    private TextView titleText;
    private View emptyTipView;

    @Override
    public void onMessageEvent(int type, Object data) {
        // Only type 0 is handled, and the title and tip are read from the cached pushNewsCount. A
        // count of 0 shows the tip and a bare title. A count of 3 hides the tip and appends "(3)"
        // to the title.
        if (type == 0) {
            Boolean fromDB = (Boolean) data;
            String str = getString(R.string.title_push_news);
            if (GlobalDataCache.getInstance().pushNewsCount == 0) {
                emptyTipView.setVisibility(View.VISIBLE);
            } else {
                emptyTipView.setVisibility(View.GONE);
                str += "(" + GlobalDataCache.getInstance().pushNewsCount + ")";
            }
            titleText.setText(str);
        }
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Copies the application's mode into the inherited flag, so onResume can detect a later
        // change.
        nightMode = HipuApplication.getInstance().nightMode;
        if (nightMode) {
            if (HipuApplication.applyWindowStyle(this, false)) {
                getWindow().getDecorView().setBackgroundColor(
                        getResources().getColor(R.color.topbar_bg_nt));
            }
        } else {
            if (HipuApplication.applyWindowStyle(this, false)) {
                getWindow().getDecorView().setBackgroundColor(
                        getResources().getColor(R.color.topbar_bg));
            }
        }

        if (nightMode) {
            setContentView(R.layout.push_news_layout_night);
        } else {
            setContentView(R.layout.push_news_layout);
        }

        SwipableVerticalLinearLayout rootContainer = (SwipableVerticalLinearLayout) findViewById(R.id.root_container);
        rootContainer.setOnSwipingListener(new MessageCenterSwipeListener(this));

        titleText = (TextView) findViewById(R.id.txv_title);
        String str = getString(R.string.title_push_news);
        // Unlike onMessageEvent, this always appends the count, even "(0)".
        titleText.setText(str + "(" + GlobalDataCache.getInstance().pushNewsCount + ")");

        listFragment = new MessageListFragment();
        // The listener is registered before the transaction, so the fragment can report counts
        // back to this activity.
        listFragment.setMessageCountListener(this);
        Bundle args = new Bundle();
        args.putInt("source_type", 13);
        listFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, listFragment).commit();

        Analytics.trackPage(this, "PagePushList");

        // Both onMessageEvent and onResume change this view's visibility.
        emptyTipView = findViewById(R.id.empty_tip);

        // Opening the list clears the new-push flag.
        GlobalDataCache.getInstance().hasNewPush = false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;

        // The back key is consumed and routed to onBack, which plays the slide-out animation.
        // Every other key is handed to super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack(null);
                ret = true;
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        if (HipuApplication.getInstance().nightMode != nightMode
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Flips the stored flag so it matches the application's mode.
            nightMode = !nightMode ? true : false;
            Handler handler = new Handler();
            // Posted with a 1 ms delay, so the refresh runs after onResume returns.
            handler.postDelayed(new MessageCenterRefreshRunnable(this), 1L);
        } else {
            if (GlobalDataCache.getInstance().pushNewsCount == 0) {
                emptyTipView.setVisibility(View.VISIBLE);
            } else {
                emptyTipView.setVisibility(View.GONE);
            }
        }
    }
}
