/*
 * Shows a list of share targets and recommends the app through the chosen service.
 * FriendItemClickListener handles list clicks, and the static entry points expose the adapter, the
 * helper and the share checks to such outside classes. Each share check shares at once when the
 * service is already authorized and closes the screen if the share succeeds. Otherwise it starts
 * authorization: Sina through a new WeiboHelper, Tencent through TencentShareHelper.authorize with
 * request code 12345. onActivityResult retries the Tencent share after a successful authorization
 * and hands request code 32973 to weiboHelper.
 */
package com.wellatro.design.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.wellatro.design.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.design.ui.widgets.SwipableVerticalLinearLayout;

import unnamed.RecommendSwipeListener;
import unnamed.FriendItemClickListener;
import unnamed.ShareWeiboAuthCallback;
import unnamed.RecommendTencentAuthListener;
import unnamed.FriendAdapter;
import unnamed.ShareHelper;
import unnamed.AppFlags;
import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.TencentShareHelper;
import unnamed.WeiboHelper;

public class RecommendToFriendActivity extends HipuBaseAppCompatActivity {
    private ListView friendListView;
    private FriendAdapter friendAdapter;
    /**
     * Null until checkSinaShare first starts a bind, and replaced on each later bind.
     */
    private WeiboHelper weiboHelper;
    /**
     * Built during field initialization, before onCreate runs. onCreate attaches it to the list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new FriendItemClickListener(
            this);

    // Entry points used by the listener and callback classes outside this package.
    public static FriendAdapter getAdapter(RecommendToFriendActivity activity) {
        return activity.friendAdapter;
    }

    public static void requestSinaShare(RecommendToFriendActivity activity) {
        activity.checkSinaShare();
    }

    public static void requestTencentShare(RecommendToFriendActivity activity) {
        activity.checkTencentShare();
    }

    public static WeiboHelper getWeiboHelper(RecommendToFriendActivity activity) {
        return activity.weiboHelper;
    }

    private void startSinaBind() {
        UserInfo account = GlobalDataCache.getInstance().getAccount();
        // Same rule as binding elsewhere: startAuth(0) only when web bind is not disabled and the
        // account allows it, otherwise startAuth(1).
        boolean webBind = !AppFlags.disableWebBind && account.isWebBindAllowed();
        weiboHelper = new WeiboHelper(this);
        weiboHelper.setAuthCallback(new ShareWeiboAuthCallback(this, webBind));
        if (webBind)
            weiboHelper.startAuth(0);
        else
            weiboHelper.startAuth(1);
    }

    private void checkSinaShare() {
        // When not authorized, this starts a bind and shares nothing now. The outcome goes to
        // ShareWeiboAuthCallback.
        if (!ShareHelper.isAuthorized()) {
            startSinaBind();
        } else {
            String content = HipuApplication.getInstance().getString(
                    R.string.share_app_message)
                    + "http://www.newsportal.example/l/shareX";
            String picUrl = "http://www.newsportal.example/img/app_share.jpg";
            if (ShareHelper.share(content, picUrl, null)) {
                // The screen closes only when the share reports success. A failed share leaves it
                // open.
                finish();
            }
        }
    }

    private void checkTencentShare() {
        // Check if a Tencent account is bound.
        if (TencentShareHelper.isAuthorized()) {
            String content = HipuApplication.getInstance().getString(
                    R.string.share_app_message)
                    + "http://www.newsportal.example/l/shareX";
            String picUrl = "http://www.newsportal.example/img/app_share.jpg";
            if (TencentShareHelper.share(content, picUrl, null)) {
                finish();
            }
        } else {
            // The request code 12345 sends the result to onActivityResult, which calls this method
            // again after RESULT_OK.
            TencentShareHelper.authorize(this, new RecommendTencentAuthListener(this),
                    12345);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (nightMode) {
            if (HipuApplication.applyWindowStyle(this, false)) {
                getWindow().getDecorView().setBackgroundColor(
                        getResources().getColor(R.color.panel_bg_nt));
            }
        } else {
            if (HipuApplication.applyWindowStyle(this, true)) {
                getWindow().getDecorView().setBackgroundColor(
                        getResources().getColor(R.color.panel_bg));
            }
        }

        if (nightMode) {
            setContentView(R.layout.recommend_to_friend_night);
        } else
            setContentView(R.layout.recommend_to_friend);

        SwipableVerticalLinearLayout container = (SwipableVerticalLinearLayout) findViewById(R.id.recommend_us_container);
        container.setOnSwipingListener(new RecommendSwipeListener(this));

        friendListView = (ListView) findViewById(R.id.lsv_social_list);
        friendAdapter = new FriendAdapter(this, null);
        friendListView.setAdapter(friendAdapter);
        friendListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK retries the share, now authorized, which may finish the activity.
        // RESULT_CANCELED only shows a toast, and other codes do nothing here.
        if (requestCode == 12345) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, getString(R.string.t3rd_auth_success),
                        Toast.LENGTH_SHORT).show();
                checkTencentShare();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.t3rd_auth_cancel),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 32973) {
            // Forwarded only if a Sina bind has created weiboHelper; otherwise the result is
            // dropped.
            if (weiboHelper != null)
                weiboHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the screen out to the right with no enter animation, as the other settings
        // screens do.
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
