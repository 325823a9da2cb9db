/*
 * Shows the user's favorites in a NewsListView and offers login through several providers from the
 * same screen. Each login entry point builds a helper, stores it in loginHelper and registers this
 * activity as its callback. Results come back through onActivityResult, which forwards them to a
 * helper of the matching type, or through onLoginResult. account holds a copy of the user info
 * taken in onCreate and onResume, and onLoginResult compares its userId with the session's to tell
 * a new user from the same one. Swipes, the back button and finished logins all leave through
 * onBackPressed.
 */
package com.wellatro.design.ui.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.news.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.newslist.NewsListView;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.util.UUID;

import unnamed.AppSession;
import unnamed.Analytics;
import unnamed.AccountLoadingListener;
import unnamed.CacheManager;
import unnamed.HideLoadingTask;
import unnamed.LoginCallback;
import unnamed.LoginHelper;
import unnamed.MiConfig;
import unnamed.Prefs;
import unnamed.QqLogin;
import unnamed.RequestCodes;
import unnamed.SwipeListener;
import unnamed.UserInfo;
import unnamed.WeiboLogin;
import unnamed.XiaomiAccountLogin;
import unnamed.XiaomiTokenLogin;

public class ProfileActivity extends HipuBaseAppCompatActivity implements AccountLoadingListener,
        SwipeListener, View.OnClickListener, LoginCallback {

    private TextView titleView;

    /**
     * Configured by setupNewsList, and it reports loading and empty state back through this
     * activity's listener methods.
     */
    NewsListView newsListView = null;

    View headerView = null;

    View footerView = null;

    public TextView statusView = null;

    View emptyTipView = null;

    /**
     * The last helper started; result handlers check its type with instanceof before forwarding
     * anything to it.
     */
    LoginHelper loginHelper = null;

    /**
     * Held as a copy, so later changes to the session's user info do not alter it, and
     * onLoginResult can detect a switched user.
     */
    UserInfo account = null;

    View loadingView = null;

    boolean loginFlag = false;

    /**
     * Set once the user explicitly picks account login; after that, startLogin skips token login.
     */
    boolean xiaomiLoginRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initApp();
        // The layout is chosen once from app.nightMode, and onResume recreates the activity if
        // that setting changes.
        setContentView(app.nightMode ? R.layout.user_favorite_list_layout_night : R.layout.user_favorite_list_layout);

        account = AppSession.getInstance().getUserInfo().copy();

        final SwipableVerticalLinearLayout lay = (SwipableVerticalLinearLayout) findViewById(R.id.container);
        lay.setOnSwipingListener(this);

        newsListView = (NewsListView) findViewById(R.id.listView1);

        emptyTipView = findViewById(R.id.empty_tip);

        titleView = (TextView) findViewById(R.id.txv_title);
        final int favoriteCount = AppSession.getInstance().favoriteCount;
        titleView.setText(getString(R.string.title_my_favorite) + " (" + favoriteCount + ")");

        loadingView = findViewById(R.id.loadingAnimation);

        setupNewsList();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodes.ACCOUNT_LOGIN) {
            if (loginHelper != null &&
                    loginHelper instanceof XiaomiAccountLogin) {
                final XiaomiAccountLogin miLogin = (XiaomiAccountLogin) loginHelper;
                miLogin.onAccountResult(resultCode, data.getExtras());
            }
        } else {
            switch (requestCode) {
                case 32973:
                    // Forwarded to the Weibo helper only on RESULT_OK and only when it is the
                    // current helper.
                    if (resultCode == RESULT_OK && loginHelper != null && loginHelper instanceof WeiboLogin) {
                        ((WeiboLogin) loginHelper).onAuthorizeResult(requestCode, resultCode, data);
                    }
                    break;
                case 200:
                    if (resultCode == RESULT_OK) {
                        // On platforms newer than HONEYCOMB the activity is rebuilt in place; on
                        // older ones it is closed instead.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                            recreate();
                        } else {
                            onBackPressed();
                        }
                    }
                    break;
                // 100 is the request code used by onWellatroLogin. A successful login marks the
                // account changed and clears the cache before leaving.
                case 100:
                    if (resultCode == RESULT_OK) {
                        HipuApplication.getInstance().accountChanged = true;
                        CacheManager.getInstance().clear();
                        onBackPressed();
                    }
                    break;
            }
        }
    }

    private void setupNewsList() {
        final Bundle b = new Bundle();
        newsListView.setStatusListener(this);
        // An empty bundle with source type 9, the same value the favorites screen passes to its
        // list fragment.
        newsListView.setParams(9, b);
    }

    @Override
    public void onSwipeBack() {
        onBackPressed();
    }

    @Override
    public void onSwipeClose() {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        account = AppSession.getInstance().getUserInfo().copy();

        // Any positive sync state triggers one forced refresh; resetting it to -1 first keeps the
        // next resume from refreshing again.
        if(AppSession.getInstance().favoriteSyncState > 0){
            AppSession.getInstance().favoriteSyncState = -1;
            newsListView.refresh(true);
        }

        if(HipuApplication.getInstance().nightMode != nightMode && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
            // The flag is flipped before recreate so the stored mode matches the app-wide one.
            nightMode = nightMode ? false : true;
            recreate();
        }
        int pendingScrollPosition = AppSession.getInstance().pendingScrollPosition;
        // A position of 0 or more is applied once and then reset to -1, so later resumes do not
        // scroll again.
        if (pendingScrollPosition >= 0) {
            if (newsListView != null) {
                newsListView.scrollTo(pendingScrollPosition);
            }
            AppSession.getInstance().pendingScrollPosition = -1;
        }
        Analytics.trackPage(this, "PageProfile");
    }


    @Override
    public void onClick(View v) {
        final int ID = v.getId();
        // Tapping the avatar or the name starts login only when the username begins with "HG_" and
        // MiConfig is enabled; the loading view stays up until onLoginResult hides it.
        if (ID == R.id.imgProfile || ID == R.id.txtName) {
            final UserInfo account = AppSession.getInstance().getUserInfo();
            if (!TextUtils.isEmpty(account.username) && account.username.startsWith("HG_") &&
                    MiConfig.enabled) {
                loadingView.setVisibility(View.VISIBLE);
                startLogin();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a slide to the right, and every exit path in
        // this screen calls this method.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onEmptyChanged(boolean show) {
        if (show) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSwipeCancel() {
    }

    @Override
    public void onMessage(String s) {
    }

    @Override
    public void onLoadingChanged(boolean flag) {
        if (flag) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
        // HideLoadingTask is run on the UI thread after the visibility has been set from the flag.
        runOnUiThread(new HideLoadingTask(this));
    }

    @Override
    public void onLoginResult(int result) {
        loadingView.setVisibility(View.GONE);

        // A result of 0 is success, -2 ends quietly, and every other code shows a failure toast.
        if (result == 0) {
            if (loginHelper != null) {
                final UserInfo info = AppSession.getInstance().getUserInfo();
                Prefs.putBoolean("login_finished", true);
                // A different userId means a different user. The cache and session are cleared,
                // but the session id is read first and put back afterwards, so it survives
                // clearSession.
                if (account.userId != info.userId) {
                    // new user logins
                    HipuApplication.getInstance().accountChanged = true;
                    final String channels = AppSession.getInstance().getSessionId();
                    CacheManager.getInstance().clear();
                    AppSession.getInstance().clearSession();
                    // The new user info is set and saved before the session id is restored and
                    // loggedIn is set.
                    AppSession.getInstance().setUserInfo(info);
                    info.save();
                    AppSession.getInstance().setSessionId(channels);
                    AppSession.getInstance().loggedIn = true;

                } else {
                    // When the same user logs in again, the session is kept but loggedIn is set to
                    // false.
                    AppSession.getInstance().loggedIn = false;
                }
                Prefs.putBoolean("login_finished", true);
                // In both branches the app is told that login finished and the screen closes.
                HipuApplication.getInstance().onLoginFinished();
                onBackPressed();
            }
        } else if(result != -2){
            Toast.makeText(this, R.string.operation_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public void onWellatroLogin(View view) {
        final Intent intent = new Intent(this, LoginActivity.class);
        // A random UUID is stored in the application and also passed to LoginActivity, so both
        // sides hold the same value. Request code 100 matches the case in onActivityResult.
        final String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().setLoginUuid(uuid);
        intent.putExtra("uuid", uuid);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        Analytics.trackEvent(this, "email_login", "actionSrc", "profilePage");
    }

    public void onWeiboLogin(View view) {
        final WeiboLogin login = new WeiboLogin(this);
        login.setCallback(this);
        login.authorize(0);
        loginHelper = login;
        Analytics.trackEvent(this, "weibo_login", "actionSrc", "profilePage");
    }

    public void onQQLogin(View view) {
        final QqLogin login = new QqLogin(this);
        login.setCallback(this);
        loginHelper = login;
        login.start();
        Analytics.trackEvent(this, "weibo_login", "actionSrc", "profilePage");
    }

    public void onXiaomiLogin(View view) {
        // Records that account login was chosen, so a later avatar tap in startLogin goes straight
        // to account login.
        xiaomiLoginRequested = true;
        XiaomiAccountLogin login = new XiaomiAccountLogin(this);
        login.setCallback(this);
        login.start();
        loginHelper = login;
        Analytics.trackEvent(this, "weibo_login", "actionSrc", "profilePage");
    }


    private void startLogin() {
        // Token login is tried first, with loginAs(null). Once onXiaomiLogin has run, the stored
        // "xiaomiAccUserName" is cleared and account login starts instead.
        if (MiConfig.enabled && !xiaomiLoginRequested) {
            XiaomiTokenLogin login = new XiaomiTokenLogin(this);
            login.setCallback(this);
            login.loginAs(null);
            loginHelper = login;
        } else {
            Prefs.putString("xiaomiAccUserName", null);
            XiaomiAccountLogin login = new XiaomiAccountLogin(this);
            loginHelper = login;
            login.setCallback(this);
            login.start();
        }
    }

    /**
     * Static accessor that lets other classes reach the title view.
     */
    public static TextView getTitleView(ProfileActivity profileActivity) {
        return profileActivity.titleView;
    }


}
