/*
 * Shows the About screen, filling in a version line and opening policy and comment-rule pages in
 * HipuWebViewActivity with a slide-in transition. Page tracking fields are set before the base
 * onCreate. A long press on the content area appends the cached user's id and a build timestamp to
 * the version line, and only does so once. Back navigation plays the matching slide-out.
 */
package com.wellatro.news.ui.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;

import unnamed.AppConfig;
import unnamed.GlobalDataCache;
import unnamed.UserActionReporter;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;
import unnamed.UserInfo;

/**
 * About Activity, contains Privacy, Agreement and comment criterion
 */
public class AboutActivity extends HipuBaseAppCompatActivity {
    /**
     * Kept as a field so the long-press listener can read and extend the text that onCreate sets
     * afterwards.
     */
    TextView versionView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base activity already has them when it runs.
        pageTag = "uiAbout";
        pageEnumId = 12;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_layout);

        setTitleText(getString(R.string.about));
        // The edition flag swaps in a different about text. Otherwise the layout's own text stays.
        if (AppConfig.isZixunEdition) {
            TextView aboutInfo = (TextView) findViewById(R.id.about_info);
            aboutInfo.setText(R.string.zixun_about_info);
        }
        versionView = (TextView) findViewById(R.id.version);
        findViewById(R.id.content).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The "UID" check makes repeated long presses harmless: after the first append,
                // later presses change nothing. With no cached account, nothing is appended.
                // Returning true consumes the press either way.
                if (!versionView.getText().toString().contains("UID")) {
                    UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
                    if (userInfo != null) {
                        versionView.setText(versionView.getText() + " UID:" + userInfo.userId + "\n2017-09-21 11:54:57");
                    }
                }
                return true;
            }
        });
        // The version string resource takes two format arguments: the version name and a short
        // build hash.
        String versionContent = getString(R.string.version, "4.1.0.1", "3bacd83");
        versionView.setText(versionContent);

        findViewById(R.id.comment_promise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is wrapped in the tracing enter/exit calls so each click is recorded
                // as one event.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                onCommentCriterion(v);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Reports a page view under this screen's enum id with no extra values.
        UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues) null);
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The enter animation of 0 leaves the revealed screen still while this one slides out to
        // the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Public with a single View parameter, the signature Android needs for a click handler named
     * in a layout.
     */
    public void onPrivacy(View v) {
        Intent intent = new Intent(AboutActivity.this, HipuWebViewActivity.class);
        if (!NetworkUtils.isConnected()) {
            intent.putExtra("url", "http://www.newsportal.example/landing_privacy");
        } else {
            intent.putExtra("url", "http://www.newsportal.example/landing_privacy");
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
    }

    public void onUsage(View v) {
        Intent intent = new Intent(AboutActivity.this, HipuWebViewActivity.class);
        if (!NetworkUtils.isConnected()) {
            intent.putExtra("url", "http://www.newsportal.example/landing_agreement");
        } else {
            intent.putExtra("url", "http://www.newsportal.example/landing_agreement");
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
    }

    /**
     * When offline, only a toast is shown about the missing network, and the url extra is added
     * only when connected. The web activity is started in both cases.
     */
    public void onCommentCriterion(View v) {
        Intent intent = new Intent(AboutActivity.this, HipuWebViewActivity.class);
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showToastRes(R.string.about_no_network, false);
        } else {
            intent.putExtra("url", "http://m.newsportal.example/client/docs/comment_criterion");
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
    }
}
