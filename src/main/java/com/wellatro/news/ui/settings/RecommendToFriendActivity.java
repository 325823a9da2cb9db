/*
 * Lets the user recommend the app through a list of share channels. ShareAdapter builds the
 * channel list; the item click listener calls the matching ShareHelper or local share method, then
 * sends two reports with a per-channel code. The WEIBO path checks authorization first: startAuth
 * runs a SinaWeiboLogin and, on success, retries shareToApp. authThenShare follows the same
 * check-then-share pattern with a token check and REQUEST_TENCENT_AUTH, and onActivityResult
 * routes returning results to whichever flow started them.
 */
package com.wellatro.news.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.BaseLoginHelper;
import unnamed.TencentWeiboHelper;
import unnamed.SinaWeiboLogin;
import unnamed.ShareChannel;
import unnamed.ShareContent;
import unnamed.ShareContentProvider;
import unnamed.ShareHelper;
import unnamed.DeviceUtils;
import unnamed.ToastUtils;

public class RecommendToFriendActivity extends HipuBaseAppCompatActivity {
    /**
     * Request code passed to TencentWeiboHelper.authorize and matched in onActivityResult to
     * resume authThenShare.
     */
    public static final int REQUEST_TENCENT_AUTH = 12345;
    private ListView shareList;
    private ShareAdapter adapter;
    /**
     * Set by startAuth and kept so onActivityResult can hand the login result back to it.
     */
    private SinaWeiboLogin authHelper;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
            // Positions map straight into ShareAdapter's filtered list, so the channel shared is
            // the one shown in that row.
            ShareChannel channel = adapter.getShareItem(position);
            HipuApplication.getInstanceApplication().getString(R.string.share_app_message);

            ShareContentProvider shareContent = new ShareContentProvider() {

            };

            RecommendToFriendActivity activity = RecommendToFriendActivity.this;
            // Each case sends a ReportTracker event with the destination name and a
            // UserActionReporter code 3087 with a distinct second value, e.g. 1 for MOMENTS and 9
            // for WECHAT; channels without a case do nothing.
            switch (channel) {
                default:
                    break;
                case MOMENTS:
                    // Passing true here and false for WECHAT below is the only difference between
                    // the two calls.
                    ShareHelper.shareToWeChat(activity, shareContent, true);
                    ReportTracker.reportEventPair(RecommendToFriendActivity.this, "recommendOurApp", "destination", "pengyouquan");
                    UserActionReporter.reportFourCodes(3087, 1, getPageEnumid(), -1);
                    break;
                case WECHAT:
                    ShareHelper.shareToWeChat(activity, shareContent, false);
                    ReportTracker.reportEventPair(RecommendToFriendActivity.this, "recommendOurApp", "destination", "weixin");
                    UserActionReporter.reportFourCodes(3087, 9, getPageEnumid(), -1);
                    break;
                case WEIBO:
                    shareToApp(shareContent);
                    ReportTracker.reportEventPair(RecommendToFriendActivity.this, "recommendOurApp", "destination", "weibo");
                    UserActionReporter.reportFourCodes(3087, 4, getPageEnumid(), -1);
                    break;
                case QQ:
                    ShareHelper.shareToQq(activity, shareContent);
                    ReportTracker.reportEventPair(RecommendToFriendActivity.this, "recommendOurApp", "destination", "qq");
                    UserActionReporter.reportFourCodes(3087, 2, getPageEnumid(), -1);
                    break;
                case QQ_ZONE:
                    // Unlike the other cases, the event is reported before the share call.
                    ReportTracker.reportEventPair(RecommendToFriendActivity.this, "recommendOurApp", "destination", "QZone");
                    ShareHelper.shareToQzone(activity, shareContent);
                    UserActionReporter.reportFourCodes(3087, 3, getPageEnumid(), -1);
                    break;
                case SMS:
                    ShareHelper.shareBySms(activity, shareContent);
                    ReportTracker.reportEventPair(RecommendToFriendActivity.this, "recommendOurApp", "destination", "sms");
                    UserActionReporter.reportFourCodes(3087, 8, getPageEnumid(), -1);
                    break;
                case MAIL:
                    String title = HipuApplication.getInstanceApplication().getString(R.string.share_app_title);
                    ShareHelper.shareByMail(RecommendToFriendActivity.this, shareContent);
                    ReportTracker.reportEventPair(RecommendToFriendActivity.this, "recommendOurApp", "destination", "mail");
                    UserActionReporter.reportFourCodes(3087, 5, getPageEnumid(), -1);
                    break;
            }
        }
    };


    private void shareToApp(ShareContent content) {
        // Without authorization the share is deferred to startAuth, whose success path calls this
        // method again.
        if (!DeviceUtils.isWeiboAuthorized()) {
            startAuth();
        } else if (DeviceUtils.shareToWeibo(
                HipuApplication.getInstanceApplication().getString(R.string.share_app_message)
                        + "http://www.news-app.example/download",
                "http://static.news-app.example/img/app_share.jpg",
                null)) {
            // The activity closes only when shareToWeibo returns true; a false return leaves it
            // open.
            finish();
        }
    }

    private void startAuth() {
        UserInfo info = GlobalDataCache.getInstance().getAccount();
        // isBound is true only when the bind-only setting is off and the current account is
        // anonymous; it picks login mode 0 instead of 1 and decides whether the account is reset
        // afterwards.
        final boolean isBound = !AppConfig.isBindOnly && info.isAnonymous();
        authHelper = new SinaWeiboLogin(this);
        authHelper.setLoginListener(new BaseLoginHelper.LoginListener() {
            @Override
            public void onLoginFinished(int resultCode) {
                // Result code 0 counts as success; the null check on authHelper sends any call
                // without a helper to the failure toast.
                if (resultCode == 0 && authHelper != null) {
                    if (isBound) {
                        // After a login from an anonymous account the account state is reset and
                        // RESULT_OK with accountChanged set to true is returned to the caller.
                        info.resetAccountState();
                        Intent intent = new Intent();
                        intent.putExtra("accountChanged", true);
                        RecommendToFriendActivity.this.setResult(RESULT_OK, intent);
                    }
                    // Retries the share, which checks authorization again before sending.
                    shareToApp(null);
                } else {
                    ToastUtils.showToastRes(R.string.bind_weibo_failed, false);
                }
            }
        });
        if (isBound) {
            authHelper.startLogin(0);
        } else {
            authHelper.startLogin(1);
        }
    }

    private void authThenShare(ShareContent content) {
        // An invalid token starts authorization; both the auth callback and onActivityResult call
        // this method again on success, so the token is rechecked before sharing.
        if (!TencentWeiboHelper.isTokenValid()) {
            TencentWeiboHelper.authorize(this,
                    new TencentWeiboHelper.AuthCallback() {
                        @Override
                        public void onAuthPassed() {
                            ToastUtils.showToastRes(R.string.t3rd_auth_success, true);
                            authThenShare(null);
                        }

                        @Override
                        public void onAuthFailed() {
                            ToastUtils.showToastRes(R.string.t3rd_auth_failed, false);
                        }
                    }, REQUEST_TENCENT_AUTH);
        } else if (TencentWeiboHelper.shareWeibo(
                HipuApplication.getInstanceApplication().getString(R.string.share_app_message)
                        + "http://www.news-app.example/download",
                "http://static.news-app.example/img/app_share.jpg",
                null))
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageTag = "uiRecToFriend";
        pageEnumId = 11;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_to_friend);
        setTitleText(getString(R.string.recommend_us));
        SwipableVerticalLinearLayout swipableLayout = (SwipableVerticalLinearLayout) findViewById(R.id.recommend_us_container);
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
        shareList = (ListView) findViewById(R.id.lsv_social_list);
        adapter = new ShareAdapter(this);
        shareList.setAdapter(adapter);
        shareList.setOnItemClickListener(itemClickListener);
        ReportTracker.onEvent(this, "PageRecommendUs");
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for REQUEST_TENCENT_AUTH resume authThenShare on RESULT_OK and only toast on
        // RESULT_CANCELED; any other result code is ignored.
        if (requestCode == REQUEST_TENCENT_AUTH) {
            if (resultCode == RESULT_OK) {
                ToastUtils.showToast(getString(R.string.t3rd_auth_success), false);
                authThenShare(null);
            } else if (resultCode == RESULT_CANCELED) {
                ToastUtils.showToast(getString(R.string.t3rd_auth_cancel), false);
            }
        } else if (requestCode == 32973 && authHelper != null) {
            authHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Adapter over ShareChannel values; each row shows the channel's icon and label.
     */
    static class ShareAdapter extends BaseAdapter {
        private Context context;
        private List<ShareChannel> shareItems;

        public Object getItem(int position) {
            return getShareItem(position);
        }

        private ShareAdapter(Context cx) {
            context = cx;
            // Copies the full share list, then removes four channels this page does not offer;
            // remove drops only the first matching entry and does nothing if a channel is absent.
            shareItems = new ArrayList();
            shareItems.addAll(ShareChannel.getShareList());
            shareItems.remove(ShareChannel.YOUDAO);
            shareItems.remove(ShareChannel.SHARE_LIKE);
            shareItems.remove(ShareChannel.MORE);
            shareItems.remove(ShareChannel.SHARE_COPY_URL_TO_CLIPBOARD);  //don't display this item in the list
        }

        @Override
        public int getCount() {
            return shareItems.size();
        }

        public ShareChannel getShareItem(int position) {
            return shareItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, since channels carry no separate id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View lv = convertView;
            // Reuses a recycled row when the list supplies one and inflates a new one otherwise;
            // the icon and label are set every time so recycled rows never keep old content.
            if (lv == null) {
                lv = LayoutInflater.from(context)
                        .inflate(R.layout.recommend_to_friend_item, parent, false);
            }

            ShareChannel info = getShareItem(position);

            ImageView iconView = (ImageView) lv.findViewById(R.id.imv_social_icon);
            iconView.setImageResource(info.iconRes);
            TextView nameView = (TextView) lv.findViewById(R.id.txv_social_name);
            nameView.setText(info.label);

            return lv;
        }
    }

}
