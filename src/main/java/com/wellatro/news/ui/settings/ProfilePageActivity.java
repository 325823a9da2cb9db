/*
 * Drives the profile screen: it shows the cached account's avatar, nickname, shortened
 * introduction, push-news count and two social binding states, and it routes taps to editors,
 * lists and binding flows. All of this is read from GlobalDataCache's account. It is read again on
 * resume and whenever a ShowEvent arrives over EventBus, which is registered in onCreate and
 * unregistered in onDestroy. An avatar change runs from gallery or camera into cropping, then into
 * a delayed save and upload, with each step chained through onActivityResult by request code.
 * Sign-off wipes local state, then starts a guest login whose listener either retries within a
 * fixed budget or, on success, sets up push again and opens the home screen.
 */
package com.wellatro.news.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.ui.BaseActivity;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.message.MessageCenterFragmentActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;
import com.wellatro.news.ui.widgets.dialog.SimpleSelectorDialog;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;
import com.wellatro.news.util.DebugReportService;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppConfig;
import unnamed.FileUploadTask;
import unnamed.ProfilePicUploadTask;
import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.DocStore;
import unnamed.ShowEvent;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.TaskDispatcher;
import unnamed.BaseLoginHelper;
import unnamed.GuestLoginHelper;
import unnamed.TencentWeiboHelper;
import unnamed.SinaWeiboLogin;
import unnamed.ProfileImageUtils;
import unnamed.ChannelManager;
import unnamed.OfflineSettings;
import unnamed.DeviceUtils;
import unnamed.ToastUtils;
import unnamed.ExperimentConfigManager;
import unnamed.DeviceIdentity;
import unnamed.LocationUtils;
import unnamed.LogUtils;
import unnamed.RefreshTimeUtil;
import unnamed.PrefsStore;
import unnamed.MessageCenterUtils;
import unnamed.PermissionDeniedAnnotation;
import unnamed.PermissionGrantedAnnotation;

/**
 * Implements the swipe listener so that a swipe to the previous item acts as Back; the other two
 * swipe callbacks do nothing.
 */
@NBSInstrumented
public class ProfilePageActivity extends HipuBaseAppCompatActivity implements SwipableVerticalLinearLayout.OnSwipingListener {
    /**
     * Request code passed to TencentWeiboHelper.authorize; onActivityResult matches it to toast
     * the outcome and, on RESULT_OK, to post the share message.
     */
    public static final int REQUEST_TENCENT_AUTH = 12345;
    private static final String TAG = ProfilePageActivity.class.getSimpleName();
    TextView sinaBindText = null;
    TextView tencentBindText = null;
    TextView pushCountText = null;
    TextView nicknameText = null;
    TextView introductionText = null;
    ImageView avatarView = null;
    Button signOffButton = null;
    /**
     * These two flags hold the last refresh*BindState result. onBindSina and onBindTencent read
     * them to choose between the unbind dialog and a new bind, so they are current only after
     * onResume or a refresh.
     */
    boolean sinaBound = false;
    boolean tencentBound = false;
    /**
     * Kept in a field so onActivityResult can forward results with request code 32973 to it, and
     * so the login listener can check that it is still set.
     */
    SinaWeiboLogin sinaAuth = null;
    /**
     * Holds the latest guest login started by retryLogin. onLoginFailed ignores failures while it
     * is null, and cancelLoginTask clears it before scheduling the next attempt.
     */
    private BaseLoginHelper loginRequest = null;
    Handler handler = new Handler();
    /**
     * Filled lazily from LocationUtils.getWeatherCityId on the first retryLogin and reused as the
     * guest login channel on every retry; if the lookup yields an empty value, no channel is set.
     */
    String sessionToken = null;
    /**
     * Budget of guest login attempts after sign-off: each retryLogin call that starts a login uses
     * one, so at most five start, and a sixth call only shows the failure toast.
     */
    int retryCount = 5;
    /**
     * True between onResume and onPause.
     */
    boolean resumed = false;
    View progressLayout = null;

    /**
     * Shared by every guest login created in retryLogin; result code 0 counts as success, and any
     * other value goes to the retry path.
     */
    private BaseLoginHelper.LoginListener loginListener = new BaseLoginHelper.LoginListener() {
        @Override
        public void onLoginFinished(int resultCode) {
            if (resultCode == 0) {
                onLoginSuccess();
            } else {
                onLoginFailed();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        pageTag = "uiProfileV1";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_page_layout);

        sinaBindText = (TextView) findViewById(R.id.bindSina);
        tencentBindText = (TextView) findViewById(R.id.bindTencent);
        pushCountText = (TextView) findViewById(R.id.push_count);
        nicknameText = (TextView) findViewById(R.id.nickname);
        introductionText = (TextView) findViewById(R.id.introduction);
        avatarView = (ImageView) findViewById(R.id.profile_img);
        signOffButton = (Button) findViewById(R.id.btnSignOff);
        progressLayout = findViewById(R.id.progressBar_layout);
        // The spinner starts hidden; only the Weibo bind and avatar upload flows show it.
        hideProgress();

        Intent intent = getIntent();
        // Callers can pass hideExtraOption=true to collapse the optionalItems block; when the
        // extra is absent it defaults to false and the block stays visible.
        if (intent.getBooleanExtra("hideExtraOption", false)) {
            findViewById(R.id.optionalItems).setVisibility(View.GONE);
        }

        // Sign-off is offered only when AppConfig.disableAccountSwitch is off.
        if (AppConfig.disableAccountSwitch) {
            signOffButton.setVisibility(View.GONE);
        } else signOffButton.setVisibility(View.VISIBLE);

        ReportTracker.onEvent(this, "pageProfile");

        if (AppConfig.disableAccountSwitch) {
            signOffButton.setVisibility(View.GONE);
        }
        // Fills avatar, nickname and introduction once here; push count and bind states are left
        // to onResume, which always follows onCreate.
        refreshProfile();
        // Registered last, after all views are bound, so the views it updates already exist by the
        // time an event is delivered; this is balanced by unregister in onDestroy.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Push count and both bind states are read again on every resume, so values changed while
        // another screen was in front show up on return.
        refreshPushCount();
        refreshSinaBindState();
        refreshTencentBindState();
    }

    private void refreshProfile() {
        loadAvatar();
        refreshNickname();
        refreshIntroduction();
    }

    /**
     * Slot 0 of the account's social tokens stands for this binding. A non-null token shows the
     * cancel label in the muted color and sets sinaBound; otherwise the bind label appears in link
     * color.
     */
    private void refreshSinaBindState() {
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        if (userInfo.getSnsToken(0) != null) {
            sinaBindText.setText(R.string.profile_cancel_bind);
            sinaBindText.setTextColor(getResources().getColor(R.color.content_other_text));
            sinaBound = true;
        } else {
            sinaBindText.setText(R.string.profile_bind);
            sinaBindText.setTextColor(getResources().getColor(R.color.link_text));
            sinaBound = false;
        }
    }

    private void refreshTencentBindState() {
        // The bound state comes from TencentWeiboHelper.isLoggedIn rather than from the account's
        // token slots.
        if (TencentWeiboHelper.isLoggedIn(this)) {
            tencentBindText.setText(R.string.profile_cancel_bind);
            tencentBindText.setTextColor(getResources().getColor(R.color.content_other_text));
            tencentBound = true;
        } else {
            tencentBindText.setText(R.string.profile_bind);
            tencentBindText.setTextColor(getResources().getColor(R.color.link_text));
            tencentBound = false;
        }
    }

    private void loadAvatar() {
        ProfileImageUtils.setProfileImage(avatarView);
    }

    /**
     * Called on the main thread for any IBaseEvent; only a ShowEvent refreshes avatar, nickname
     * and introduction, and all other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent event) {
        if (event instanceof ShowEvent) {
            loadAvatar();
            refreshNickname();
            refreshIntroduction();
        }

    }

    private void refreshPushCount() {
        int pushCount = GlobalDataCache.getInstance().pushNewCount;
        // Counts below 1 clear the label; otherwise the count is formatted with a suffix, for
        // example 3 becomes "3篇".
        if (pushCount < 1) {
            pushCountText.setText("");
        } else {
            pushCountText.setText(String.format("%d篇", pushCount));
        }
    }

    private void refreshNickname() {
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        nicknameText.setText(userInfo.nickname);
    }

    private void refreshIntroduction() {
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        String text = userInfo.introduction;
        // Introductions longer than 10 characters are cut to their first 10 plus "...", so a
        // 14-character text shows as 13 characters; null, empty or shorter texts are shown
        // unchanged.
        if (!TextUtils.isEmpty(userInfo.introduction)) {
            if (userInfo.introduction.length() > 10) {
                text = userInfo.introduction.substring(0, 10) + "...";
            }
        }

        introductionText.setText(text);
    }

    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the finishing screen slides out to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onFavorite(View view) {
        Intent intent = new Intent(this, FavoriteSearchActivity.class);
        String dispid = UUID.randomUUID().toString();
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        ReportTracker.onEvent(this, "showFavorite");
    }

    /**
     * Opens PushNewsListActivity with the slide-in animation; the tap is reported under the event
     * name showMessageCenter.
     */
    public void onPushNews(View view) {
        Intent intent = new Intent(this, PushNewsListActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        ReportTracker.onEvent(this, "showMessageCenter");
    }


    /**
     * When a token is present, a tap offers to unbind; otherwise it starts a bind on a worker
     * thread through BindSinaTask.
     */
    public void onBindSina(View view) {
        if (sinaBound) {
            confirmUnbindSina();
        } else {
            startSinaBind();
        }
    }

    /**
     * Touches a view, so it must run on the UI thread; the background flows wrap it in
     * runOnUiThread.
     */
    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private void confirmUnbindSina() {
        // When SinaWeiboLogin reports a direct login, the tap does nothing, so that binding cannot
        // be removed from this screen.
        if (SinaWeiboLogin.isDirectLogin()) {
            return;
        }

        new SimpleDialog.SimpleDialogBuilder()
                .setMessage(getString(R.string.unbind_dialog_message, getString(R.string.bind_sina_weibo)))
                .setLeftText(getString(R.string.cancel))
                .setRightText(getString(R.string.ok))
                .setListener(new SimpleDialog.SimpleDialogListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        // Confirming clears token slot 0, saves the account, then reads the state
                        // again so the label flips back to the bind text.
                        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
                        userInfo.clearSnsToken(0);
                        userInfo.save();
                        dialog.dismiss();
                        refreshSinaBindState();
                    }
                }).build(this).show();
    }

    private void startSinaBind() {
        new BindSinaTask(this).start();
    }

    /**
     * Runs bindSinaWeibo on AsyncTask's shared thread pool and holds the activity only weakly, so
     * a queued job that starts after the activity is collected just returns.
     */
    static class BindSinaTask {
        /**
         * Static, so every BindSinaTask shares this flag; start skips scheduling while an earlier
         * bindSinaWeibo call is still running.
         */
        private static AtomicBoolean running = new AtomicBoolean();
        private WeakReference<ProfilePageActivity> activityRef;
        public BindSinaTask(ProfilePageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void start() {
            if (!running.get()) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The constructor always sets the reference; the get check covers an
                        // activity that has already been garbage collected.
                        if (activityRef == null || activityRef.get() == null) {
                            return;
                        }

                        // The flag covers only the synchronous part of bindSinaWeibo; it is
                        // cleared once startLogin returns, not when the login listener fires.
                        running.set(true);
                        activityRef.get().bindSinaWeibo();
                        running.set(false);
                    }
                });
            }
        }
    }

    /**
     * Runs on the worker thread from BindSinaTask, so the spinner is posted to the UI thread. A
     * guest user with account switching allowed logs in through mode 0, which resets the cached
     * account on success; everyone else uses mode 1 and keeps the current account.
     */
    private void bindSinaWeibo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        });
        boolean useAccount;
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        if (!AppConfig.disableAccountSwitch && userInfo.isGuest()) {
            useAccount = true;
        } else {
            useAccount = false;
        }

        sinaAuth = new SinaWeiboLogin(this);
        // A final copy, so the anonymous listener can read the choice made above.
        final boolean useAccountCopy = useAccount;
        sinaAuth.setLoginListener(new BaseLoginHelper.LoginListener() {
            @Override
            public void onLoginFinished(int resultCode) {
                // hide progress when login finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });

                // A nonzero code, or sinaAuth cleared in the meantime, counts as failure and only
                // shows a toast.
                if (resultCode != 0 || sinaAuth == null) {
                    ToastUtils.showToastRes(R.string.bind_weibo_failed, false);
                } else {
                    // In the account-switching case the cached account is reset and the caller
                    // receives RESULT_OK with accountChanged=true.
                    if (useAccountCopy) {
                        GlobalDataCache.getInstance().getAccount().reset();
                        Intent data = new Intent();
                        data.putExtra("accountChanged", true);
                        setResult(RESULT_OK, data);
                    }
                    // On success the global bind flag is set, the label is refreshed and the app's
                    // share message is posted.
                    HipuApplication.isBindSuccess = true;
                    refreshSinaBindState();
                    shareAfterSinaBind();
                }
            }
        });
        if (useAccount) {
            sinaAuth.startLogin(0);
        } else {
            sinaAuth.startLogin(1);
        }
    }

    /**
     * The same toggle as onBindSina, driven by tencentBound.
     */
    public void onBindTencent(View view) {
        if (tencentBound) {
            confirmUnbindTencent();
        } else {
            startTencentBind();
        }
    }

    private void confirmUnbindTencent() {
        new SimpleDialog.SimpleDialogBuilder()
                .setMessage(getString(R.string.unbind_dialog_message, getString(R.string.bind_tencent_weibo)))
                .setLeftText(getString(R.string.cancel))
                .setRightText(getString(R.string.ok))
                .setListener(new SimpleDialog.SimpleDialogListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        // Confirming logs out through TencentWeiboHelper and then refreshes, so
                        // isLoggedIn now reports false and the label shows the bind text.
                        TencentWeiboHelper.logout(ProfilePageActivity.this);
                        dialog.dismiss();
                        refreshTencentBindState();
                    }
                }).build(this).show();
    }

    private void startTencentBind() {
        // Authorization can report through this callback or through onActivityResult with
        // REQUEST_TENCENT_AUTH. Both paths toast, but only the activity-result path shares
        // afterwards.
        TencentWeiboHelper.authorize(this, new TencentWeiboHelper.AuthCallback() {
            @Override
            public void onAuthPassed() {
                ToastUtils.showToastRes(R.string.t3rd_auth_success, true);
                refreshTencentBindState();
            }

            @Override
            public void onAuthFailed() {
                ToastUtils.showToastRes(R.string.t3rd_auth_failed, false);
                refreshTencentBindState();
            }
        }, REQUEST_TENCENT_AUTH);
    }

    public void onEditNickname(View view) {
        Intent intent = new Intent(this, NicknameEditActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        ReportTracker.onEvent(this, "editNickname");
        // Reported twice: once to ReportTracker and once as action 85 for this page.
        UserActionReporter.reportActionId85(pageEnumId, "editNickname");
    }

    public void onEditIntroduction(View view) {
        Intent intent = new Intent(this, IntroductionEditActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
    }

    /**
     * Asks for confirmation first; only the positive button reaches signOff, while the negative
     * one just closes the dialog.
     */
    public void onSignOff(View view) {
        new AlertDialog.Builder(this).setTitle(R.string.signoff)
                .setMessage(R.string.signoff_confirm)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                    }
                })
                .setPositiveButton(R.string.signoff, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        signOff();
                    }
                }).create().show();
    }

    private void signOff() {
        // Reported before any of the stores below are wiped.
        UserActionReporter.reportCode82(pageEnumId);
        // PrefsStore is cleared before skipped_login_signoff is written further down, so that flag
        // survives the wipe.
        PrefsStore.clear();
        HipuApplication.getInstance().resetSettings();
        LogUtils.d2(TAG, "clear old account in profile page signOff");
        GlobalDataCache.getInstance().clearOldAccountData();
        // Old account data is cleared through the current cache instance before
        // GlobalDataCache.reset is called.
        GlobalDataCache.reset();
        HipuApplication.getInstance().setSignOffHappened(true);
        HipuApplication.getInstance().weMediaUpdated = true;
        // Cancels every task queued with TaskDispatcher and drops the stored cookie before the
        // guest login below starts.
        TaskDispatcher.getInstance(HipuApplication.getInstanceApplication()).cancelAll();
        GlobalDataCache.getInstance().setCookie((String) null);

        PrefsStore.putBoolean("skipped_login_signoff", true);
        RefreshTimeUtil.clearAll();
        OfflineSettings.getInstance().cancelContentFetch();
        ReportTracker.onEvent(this, "signOff");
        OfflineSettings.getInstance().reset();
        //清除阅读历史
        DocStore.clearReadingHistory();
        //清除消息中心未读消息个数
        MessageCenterUtils.clearUnreadCount(this);
        ExperimentConfigManager.getInstance().clearSplashInterest();
        // a new guest takes the account's place (retried on failure); its login ends the sign-off
        retryLogin();
        // Finishes right after the first guest login attempt starts, without waiting for its
        // result.
        finish();
    }


    /**
     * Each call starts one GuestLoginHelper with the shared loginListener and the cached channel,
     * stores it in loginRequest and uses one retry. Traced: sign-off calls it with 5 left, and
     * each failure comes back here through cancelLoginTask 1 s later. Attempts therefore run at 5,
     * 4, 3, 2 and 1, and a sixth call with 0 left only toasts that sign-off failed.
     */
    private void retryLogin() {
        // Looked up only while sessionToken is still null or empty, so a value once found is
        // reused by later retries.
        if (TextUtils.isEmpty(sessionToken)) {
            sessionToken = LocationUtils.getWeatherCityId(this);
        }
        if (retryCount > 0) {
            GuestLoginHelper guestLoginHelper = new GuestLoginHelper(this);
            guestLoginHelper.setLoginListener(loginListener);
            if (!TextUtils.isEmpty(sessionToken)) {
                guestLoginHelper.setChannel(sessionToken);
            }
            guestLoginHelper.startGuestLogin(false);
            loginRequest = guestLoginHelper;
            retryCount--;
        } else {
            Toast.makeText(this, "退出失败，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the home screen only when the cached account's user id is 0 or more. Before that it
     * marks login as finished and resets the relogin status; afterwards
     * DebugReportService.checkAndLaunch runs.
     */
    public void launchHomeScreen() {
        LogUtils.v("AdvertisementLog", "launchHomeScreen");
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        if (userInfo.userId < 0) {
            return;
        }
        PrefsStore.putBoolean("login_finished", true);
        HipuApplication.getInstance().resetReloginStatus();
        LocationUtils.startLocate();
        Intent intent = new Intent(this, NavibarHomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing NavibarHomeActivity to the top and closes the
        // activities above it in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        DebugReportService.checkAndLaunch(HipuApplication.getInstanceApplication());
    }



    /**
     * Dispatches by request code. REQUEST_TENCENT_AUTH results toast and share, and 32973 goes to
     * the pending SinaWeiboLogin. The remaining codes form the avatar chain: gallery pick (23456)
     * or camera capture (34567) leads to cropping, and the crop result (45678) leads to
     * saveAvatar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        if (requestCode == REQUEST_TENCENT_AUTH) {
            if (resultCode == RESULT_OK) {
                ToastUtils.showToast(getString(R.string.t3rd_auth_success), true);
                shareAfterTencentBind();
            } else if (resultCode == RESULT_CANCELED) {
                ToastUtils.showToast(getString(R.string.t3rd_auth_cancel), false);
            }
        } else if (requestCode == 32973 && sinaAuth != null) {
            sinaAuth.onActivityResult(requestCode, resultCode, returnedIntent);
        } else {
            if (requestCode == 23456
                    && resultCode == RESULT_OK) {
                // A gallery result with no intent or no data URI is dropped.
                if (returnedIntent == null) {
                    return;
                }
                Uri originalUri = returnedIntent.getData();
                if (originalUri == null) {
                    return;
                }
                final String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Content URIs are turned into a file path through the MediaStore DATA column,
                // file URIs already carry the path, and any other scheme is ignored.
                if (originalUri.getScheme().toString().compareTo("content") == 0) {
                    Cursor cursor = getContentResolver().query(originalUri, filePathColumn, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    int column_index = cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    // Returns when the provider has no DATA column; on an empty cursor moveToFirst
                    // is false and nothing is cropped.
                    if (column_index == -1) {
                        return;
                    }
                    if (cursor.moveToFirst()) {
                        String picturePath = cursor.getString(column_index);
                        cursor.close();
                        cropImage(picturePath);
                    }
                } else if (originalUri.getScheme().toString().compareTo("file") == 0) {
                    String uri = originalUri.toString();
                    cropImage(originalUri.getPath());
                } else {
                    return;
                }

            }
            if (requestCode == 34567
                    && resultCode == RESULT_OK) {
                // The camera was told to write to avatarCachePath through EXTRA_OUTPUT, so that
                // file is cropped and the returned intent is not read.
                cropImage(avatarCachePath());
            }
            if (requestCode == 45678 && resultCode == RESULT_OK) {
                // The cropped bitmap arrives in the data extra because cropImage set return-data
                // to true; saving is posted 10 ms later on this thread's looper rather than run
                // inline.
                Bitmap avatar = (Bitmap) returnedIntent.getParcelableExtra("data");
                if (avatar != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveAvatar(avatar);
                        }
                    }, 10);
                }
            }
        }
    }

    /**
     * Builds the app's share message with a download link appended and an image URL. The event and
     * action 83 are reported only when DeviceUtils.shareToWeibo returns true.
     */
    private void shareAfterSinaBind() {
        String text = HipuApplication.getInstanceApplication().getString(R.string.share_app_message);
        text += "http://www.news-app.example/download";
        if (DeviceUtils.shareToWeibo(text, "http://static.news-app.example/img/app_share.jpg", null)) {
            ReportTracker.onEvent(this, "sendSinaWeiboAfterBind");
            UserActionReporter.reportActionIdPage(83, "sendSinaWeiboAfterBind", pageEnumId);
        }
    }

    /**
     * Works like shareAfterSinaBind but shares through TencentWeiboHelper and reports under a
     * different event name.
     */
    private void shareAfterTencentBind() {
        String text = HipuApplication.getInstanceApplication().getString(R.string.share_app_message);
        text += "http://www.news-app.example/download";
        if (TencentWeiboHelper.shareWeibo(text, "http://static.news-app.example/img/app_share.jpg", null)) {
            ReportTracker.onEvent(this, "SendTencentWeiboAfterBind");
            UserActionReporter.reportActionIdPage(83, "SendTencentWeiboAfterBind", pageEnumId);
        }
    }

    /**
     * A swipe to the previous item behaves like Back, including the slide-out animation.
     */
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

    /**
     * Shows three choices: the gallery starts an image picker for request code 23456, the camera
     * first asks for permission, and cancel only closes. Items are matched by their displayed
     * strings, and a null item leaves the dialog open.
     */
    public void onChangeAvatar(View view) {

        SimpleSelectorDialog.SimpleSelectorBuilder builder = new SimpleSelectorDialog.SimpleSelectorBuilder();
        builder.addItems(getString(R.string.device_gallery),
                getString(R.string.device_camera),
                getString(R.string.cancel));
        builder.setListener(new SimpleSelectorDialog.SimpleSelectorListener() {
            @Override
            public void onItemSelected(Dialog dialog, String item) {
                if (item != null) {
                    if (item.equals(getString(R.string.device_gallery))) {
                        //from disk
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 23456);
                    } else if (item.equals(getString(R.string.device_camera))) {
                        //from camera
                        requestCameraPermission();
                    }
                    dialog.dismiss();
                }
            }
        });
        builder.build(this).show();
    }

    /**
     * The file name is fixed, so each capture overwrites the last one; when cacheDirPath returns
     * an empty string the path becomes "/avatar_cache.jpg".
     */
    private String avatarCachePath() {
        return cacheDirPath() + "/avatar_cache.jpg";
    }

    /**
     * Uses external cache when media is mounted, or on API 9+ when storage is not removable;
     * otherwise internal cache, also when the external cache dir is null.
     */
    private String cacheDirPath() {
        // Stays empty when either branch hits a NullPointerException, which is caught and ignored.
        String cacheDirPath = "";
        // On API 9 and up, a null external cache dir falls back to the internal one; below that, a
        // null external dir throws, and the catch leaves the empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                    File externalCacheDir = getExternalCacheDir();
                    cacheDirPath = externalCacheDir != null ? externalCacheDir.getPath() : getCacheDir().getPath();
                } else
                    cacheDirPath = getCacheDir().getPath();
            } catch (NullPointerException e) {
            }
        } else {
            try {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    cacheDirPath = getExternalCacheDir().getPath();
                } else {
                    cacheDirPath = getCacheDir().getPath();
                }
            } catch (NullPointerException e) {
            }
        }
        return cacheDirPath;
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        // MediaStore.EXTRA_OUTPUT makes the camera app write the full image to avatarCachePath,
        // which the 34567 result branch then crops.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(avatarCachePath())));
        startActivityForResult(intent, 34567);
    }

    /**
     * Invoked for request code 4010 once the camera permission is granted; this is the only place
     * openCamera is called.
     */
    @PermissionGrantedAnnotation(requestCode = 4010)
    public void onRequestPermissionSuccess() {
        openCamera();
    }

    @PermissionDeniedAnnotation(requestCode = 4010)
    public void onRequestPermissionFailed() {
        dialog.show();
    }


    /**
     * Requests CAMERA under code 4010 with an explanatory message; the two annotated methods above
     * handle the outcome, and permissionListener shows toasts.
     */
    private void requestCameraPermission() {
        requestPermissionWithDialog(4010, "android.permission.CAMERA", R.string.request_camera_msg, permissionListener);
    }

    /**
     * Toast callbacks for the permission request: on denial it asks the user to turn on camera
     * permission, and on grant it shows the request message.
     */
    private BaseActivity.OnPermissionResultListener permissionListener = new BaseActivity.OnPermissionResultListener() {

        @Override
        public void onDenied() {
            ToastUtils.showToastRes(R.string.user_need_turn_on_camera_permission, false);
        }

        @Override
        public void onGranted() {
            ToastUtils.showToastRes(R.string.request_camera_msg, false);
        }

    };

    /**
     * Hands the path to CropImage for a scaled 1:1 crop at 180 x 180 pixels, returned inline as a
     * bitmap; the result comes back under request code 45678.
     */
    private void cropImage(String path) {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);

        // 宽高比设为1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // 输出尺寸
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);

        intent.putExtra("return-data", true);
        startActivityForResult(intent, 45678);
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the avatar path, then uploads that file. If the
     * file cannot be opened or compression fails, nothing is uploaded and no message is shown.
     */
    private void saveAvatar(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        String path = ProfileImageUtils.getAvatarPath();
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (fos != null) {
            boolean ret = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            try {
                // The stream is closed before the upload starts, so its data is flushed to the
                // file that ProfilePicUploadTask reads.
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (ret) {
                // Spinner changes are posted through runOnUiThread, so they work whichever thread
                // calls these callbacks.
                FileUploadTask uploadTask = new ProfilePicUploadTask(path, new FileUploadTask.UploadListener() {
                    @Override
                    public String onStart(FileUploadTask task, String key) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress();
                            }
                        });
                        // Returns the key unchanged.
                        return key;
                    }

                    @Override
                    public void onProgress(String key, int percent) {
                        // do nothing.
                    }

                    @Override
                    public void onSuccess(FileUploadTask task, String key, String newId) {
                        // On success the new image id goes to copyProfileImage before the spinner
                        // is hidden; on error a failure toast is shown instead.
                        ProfileImageUtils.copyProfileImage(newId);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                    }

                    @Override
                    public void onError(FileUploadTask task, String key, int errorCode, String error) {
                        ToastUtils.showToastRes(R.string.operation_fail, false);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                    }
                });

                uploadTask.execute();
            }
        }
    }

    public void onReadingHistory(View view) {
        Intent intent = new Intent(this, ReadingHistoryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
    }

    public void onMessageCenter(View view) {
        Intent intent = new Intent(this, MessageCenterFragmentActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
    }

    /**
     * Runs when the guest login after sign-off succeeds. It clears the sign-off flag, marks
     * channels dirty and the account as changed, records login_finished and binds push again, then
     * goes home.
     */
    private void onLoginSuccess() {
        HipuApplication.getInstance().setSignOffHappened(false);
        ChannelManager.getInstance().setDirty(true);
        HipuApplication.getInstance().mbAccountChannged = true;
        PrefsStore.putBoolean("login_finished", true);
        HipuApplication.getInstance().resetReloginStatus();

        HipuApplication.getInstance().bindPushToken(false);
        HipuApplication.getInstance().initUmengPush();
        HipuApplication.getInstance().initJpush();
        HipuApplication.getInstance().bindJpushTokenForService();

        startPostLogin();
    }

    /**
     * Only failures of a GuestLoginHelper request are retried; with no pending request, the
     * failure is ignored.
     */
    private void onLoginFailed() {
        if (loginRequest == null) {
            return;
        }

        if (loginRequest instanceof GuestLoginHelper) {
            cancelLoginTask();
        }
    }

    private void cancelLoginTask() {
        if (loginRequest == null) {
            return;
        }

        // Error codes 32 and 30 clear the stored guest identity before retrying; other codes retry
        // with it unchanged.
        int error = loginRequest.getErrorCode();
        if (error == 32
                || error == 30) {
            DeviceIdentity.clearGuest();
        }

        // Cleared before the retry is posted, so a second failure report for the same request
        // finds nothing to act on.
        loginRequest = null;

        // The retry waits 1000 ms on the handler created with the activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                retryLogin();
            }
        }, 1000);
    }

    /**
     * Starts the launch task, then opens the home screen.
     */
    private void startPostLogin() {
        runLaunchTask();
        launchHome();
    }

    private void runLaunchTask() {
        // The background body does nothing and returns null; the task is started through
        // NBSAsyncTaskInstrumentation.execute with an empty argument array.
        AsyncTask<Void, Void, Void> launchTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                return null;
            }
        };

        Void[] args = {};
        NBSAsyncTaskInstrumentation.execute((AsyncTask)launchTask, args);
    }

    /**
     * Like launchHomeScreen but without the login prefs and debug report, and it finishes this
     * activity after starting home. A negative user id logs and returns, leaving this screen open.
     */
    private void launchHome() {
        LogUtils.v("AdvertisementLog", "launchHomeScreen");
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        if (userInfo.userId < 0) {
            Log.d(TAG, "launchHomeScreen:return ");
            return;
        }
        LocationUtils.startLocate();

        Intent intent = new Intent(this, NavibarHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, mirroring onResume, which sets it after super.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no ShowEvent reaches the views of a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
