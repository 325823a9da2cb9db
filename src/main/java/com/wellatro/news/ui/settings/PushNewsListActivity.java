/*
 * Hosts a news list fragment showing pushed articles, with the pushed-news count in the title.
 * onCreate sets the page identifiers, builds the title from GlobalDataCache.pushNewCount, adds the
 * fragment with source_type 14 and clears the hasNewPush flag. The fragment reports back through
 * updateState, which rebuilds the title. Swiping to the previous item and the back key both leave
 * through onBack.
 */
package com.wellatro.news.ui.settings;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import unnamed.GlobalDataCache;
import unnamed.UserActionReporter;
import unnamed.NewsListFragment;
import unnamed.BaseListFragment;

public class PushNewsListActivity extends HipuBaseAppCompatActivity implements BaseListFragment.StateListener {
    private BaseListFragment newsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // pageTag and pageEnumId must be set before super.onCreate, which reads them.
        pageTag = "uiPushNewsList";
        pageEnumId = 5;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.push_news_layout);

        // The count is appended even when it is zero, e.g. "(0)"; updateState later drops the
        // brackets for a zero count.
        setTitleText(getString(R.string.push_news) + "(" + GlobalDataCache.getInstance().pushNewCount + ")");
        SwipableVerticalLinearLayout swipableLayout = (SwipableVerticalLinearLayout) findViewById(R.id.root_container);
        swipableLayout.setOnSwipingListener(new SwipableVerticalLinearLayout.OnSwipingListener() {
            @Override
            public void showPreviousItem() {
                onBack(null);
            }

            @Override
            public void showNextItem() {
            }

            @Override
            public void onDoubleClicked() {
            }
        });

        newsFragment = new NewsListFragment();
        // Registers this activity as the fragment's StateListener so updateState receives its
        // state changes.
        newsFragment.setLetUserInputListener(this);
        Bundle args = new Bundle();

        args.putInt("source_type", 14);
        newsFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragment_container, newsFragment).commit();
        UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues) null);

        // Cleared once the pushed list has been opened, after the fragment transaction is
        // committed.
        GlobalDataCache.getInstance().hasNewPush = false;
    }

    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean processed = false;
        // Back is routed through onBack so the slide-out animation runs, and the event is reported
        // as handled without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(null);
            processed = true;
        } else {
            processed = super.onKeyUp(keyCode, event);
        }
        return processed;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateState(int countOfNow, Object data) {
        // Only state 0 refreshes the title; with pushNewCount 3 it reads the push_news string plus
        // "(3)", and with 0 the bare string.
        if (countOfNow == 0) {
            Boolean setpushcount = (Boolean) data;
            String pushNewsTitle = getString(R.string.push_news);
            int newpushcount = GlobalDataCache.getInstance().pushNewCount;
            if (newpushcount > 0)
                pushNewsTitle += "(" + newpushcount + ")";
            setTitleText(pushNewsTitle

            );
        }
    }
}
