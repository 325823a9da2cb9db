/*
 * Builds the profile tab. onCreateView inflates the layout, wires the click targets and views, and
 * applies the current skin. It then fills the badges and user info from shared singletons such as
 * GlobalDataCache and BadgeState. While resumed, the fragment binds to OfflineDownloadService and
 * receives progress callbacks that drive the download bar; onPause swaps in a no-op callback and
 * unbinds. An EventBus subscription and a theme broadcast receiver, both set up during view
 * creation and released in onDestroy, re-run the refresh and theme methods, while one onClick
 * dispatcher sends taps to activities and web pages.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.favorite.perspectives.favoritesList.FavoritesListActivity;
import com.wellatro.news.profile.ProfileFeedActivity;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.YdWebViewActivity;
import com.wellatro.news.ui.guide.NormalLoginActivity;
import com.wellatro.news.ui.message.MessageCenterFragmentActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.offline.OfflineDownloadActivity;
import com.wellatro.news.ui.offline.OfflineDownloadService;
import com.wellatro.news.ui.settings.FeedbackMessageActivity;
import com.wellatro.news.ui.settings.PurchaseRecordActivity;
import com.wellatro.news.ui.settings.PushNewsListActivity;
import com.wellatro.news.ui.settings.ReadingHistoryActivity;
import com.wellatro.news.ui.settings.SettingsActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every row, as the back interceptor for the host, and as the
 * progress callback that the offline service calls while bound.
 */
@NBSInstrumented
public class ProfileFragment extends ContentFragment implements View.OnClickListener, BackInterceptor, OfflineDownloadService.ProgressCallback {

    private static final String TAG = ProfileFragment.class.getSimpleName();
    RelativeLayout feedbackLine;
    View rootView = null;
    ImageView profileImage = null;
    FrameLayout profileImageLayout = null;
    TextView nameText = null;
    ImageView nightIcon = null;
    ProgressBar downloadProgress = null;
    String sessionKey = null;
    ProgressBar loginProgress = null;
    TextView progressText = null;
    BaseLoginHelper loginHelper = null;
    TextView messageBadge = null;
    TextView nightText = null;
    ImageView pushBadge = null;
    ImageView activityBadge = null;
    TextView activityName = null;
    RelativeLayout wemediaLine = null;
    RelativeLayout testDriveLine = null;
    View testDriveDivider = null;
    RelativeLayout specialSellingLine = null;
    View specialSellingDivider = null;
    RelativeLayout purchaseRecordLine = null;
    View mymediaDivider = null;
    ImageView feedbackBadge = null;
    /**
     * Id of the account last seen. It stays -1 until openProfile or a successful login stores one,
     * and loginListener compares it against the current account to detect a switch of user.
     */
    long accountId = -1;
    /**
     * Set when a login task starts; loginListener or refreshBadges clears it, and each of them
     * also hides loginProgress.
     */
    boolean loginPending = false;
    View profileBackground = null;
    BroadcastReceiver themeReceiver;
    ImageView collectionIcon = null;
    ImageView messageIcon = null;
    ImageView feedbackIcon = null;
    ImageView themeNightIcon = null;
    View profileOuterLayout = null;
    View profileSecondLayout = null;
    /**
     * Page value passed with the 3001 report in onCreateView.
     */
    private int reportPage = 2;
    boolean isResumed = false;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; onPause reads it to detach
     * this fragment as the callback before unbinding.
     */
    private OfflineDownloadService offlineService = null;
    // offline service
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast to the service's own binder class holds only for a local, in-process
            // binding of OfflineDownloadService.
            offlineService = ((OfflineDownloadService.ServiceBinder) binder).getService();
            offlineService.setCallback(ProfileFragment.this);
            // When a download is already running, asks for the last progress so the bar shows it
            // at once instead of waiting for the next update.
            if (offlineService.isRunning()) {
                offlineService.reportLastProgress(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            offlineService = null;
        }
    };
    private FrameLayout toolbarContainer3;
    private FrameLayout baseToolbarContainer;
    /**
     * A result of 0 counts as success, -2 ends quietly without a toast, and any other value shows
     * the failure toast. loginProgress is hidden unconditionally, so it must already be set when
     * this runs.
     */
    private BaseLoginHelper.LoginListener loginListener = new BaseLoginHelper.LoginListener() {
        @Override
        public void onLoginFinished(int result) {
            loginProgress.setVisibility(View.GONE);
            loginPending = false;
            if (loginHelper != null && result == 0) {
                UserInfo account = GlobalDataCache.getInstance().getAccount();
                // Only a different user id resets caches and rebinds push; logging in again as the
                // same user just refreshes the views. Because accountId starts at -1, a first
                // login normally counts as a change unless openProfile stored the id first.
                if (account.userId != accountId) {
                    accountId = account.userId;
                    HipuApplication.getInstance().mbAccountChannged = true;
                    UserInfo.clearCache();
                    new PushBinder(null).bindPush();
                    HipuApplication.getInstance().startPushQuery();
                }
                refreshBadges();
                refreshUserInfo();
            } else if (result != -2) {
                AppToast.showToastRes(R.string.operation_fail, false);
            }
        }
    };

    @Override
    protected boolean shouldUseLightStatusBarOnExit() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = "uiNaviProfile";
        rootView = inflater.inflate(R.layout.navibar_profile_layout_new, container, false);
        // The views are wired before refreshBadges and refreshUserInfo run, because both of them
        // write to the fields found there.
        adjustToolbarPadding();
        refreshBadges();
        refreshUserInfo();
        AnalyticsLogger.onEvent(HipuApplication.getInstanceApplication(), "pageNaviProfile");
        // The cast to ContentValues selects which overload receives the null.
        ActionLogger.reportValues3001(reportPage, (ContentValues) null);

        return rootView;
    }

    /**
     * Looks up every view used later, routes clicks to onClick, applies the skin, and registers
     * the theme receiver and the EventBus subscriber. It must run before any refresh method
     * touches the fields.
     */
    private void adjustToolbarPadding() {

        rootView.findViewById(R.id.line_favorite).setOnClickListener(this);
        rootView.findViewById(R.id.line_push).setOnClickListener(this);
        rootView.findViewById(R.id.line_message).setOnClickListener(this);
        rootView.findViewById(R.id.line_history).setOnClickListener(this);
        rootView.findViewById(R.id.line_activity).setOnClickListener(this);
        rootView.findViewById(R.id.line_comment).setOnClickListener(this);
        rootView.findViewById(R.id.btn_offline).setOnClickListener(this);
        rootView.findViewById(R.id.btn_night).setOnClickListener(this);
        rootView.findViewById(R.id.btn_settings).setOnClickListener(this);

        feedbackLine = (RelativeLayout) rootView.findViewById(R.id.btn_feedback);
        feedbackLine.setOnClickListener(this);

        nightIcon = (ImageView) rootView.findViewById(R.id.icon_night);

        profileImage = (ImageView) rootView.findViewById(R.id.img_profile);
        profileImageLayout = (FrameLayout) rootView.findViewById(R.id.img_profile_layout);
        profileImageLayout.setOnClickListener(this);
        nameText = (TextView) rootView.findViewById(R.id.txt_name);
        nameText.setOnClickListener(this);
        loginProgress = (ProgressBar) rootView.findViewById(com.wellatro.ad.R.id.progress);
        downloadProgress = (ProgressBar) rootView.findViewById(R.id.download_progress);
        progressText = (TextView) rootView.findViewById(R.id.txtProgress);
        pushBadge = (ImageView) rootView.findViewById(R.id.flagPushIcon);
        messageBadge = (TextView) rootView.findViewById(R.id.flagMessageIcon);
        nightText = (TextView) rootView.findViewById(R.id.txt_night);
        activityBadge = (ImageView) rootView.findViewById(R.id.flagActivityIcon);
        activityName = (TextView) rootView.findViewById(R.id.activity_name);
        wemediaLine = (RelativeLayout) rootView.findViewById(R.id.lineWemedia);
        wemediaLine.setOnClickListener(this);
        feedbackBadge = (ImageView) rootView.findViewById(R.id.flagFeedbackIcon);

        toolbarContainer3 = (FrameLayout) rootView.findViewById(com.wellatro.ad.R.id.toolbar_container);
        baseToolbarContainer = (FrameLayout) rootView.findViewById(com.wellatro.ad.R.id.base_toolbar_container);

        mymediaDivider = rootView.findViewById(R.id.divider_mymedia);

        testDriveLine = (RelativeLayout) rootView.findViewById(R.id.line_test_drive);
        testDriveDivider = rootView.findViewById(R.id.divider_test_drive);
        testDriveLine.setOnClickListener(this);

        specialSellingLine = (RelativeLayout) rootView.findViewById(R.id.line_special_selling);
        specialSellingDivider = rootView.findViewById(R.id.divider_special_selling);
        specialSellingLine.setOnClickListener(this);

        purchaseRecordLine = (RelativeLayout) rootView.findViewById(R.id.line_purchase_record);
        purchaseRecordLine.setOnClickListener(this);
        // The purchase record row and its divider start hidden, even though the row has a click
        // handler.
        purchaseRecordLine.setVisibility(View.GONE);
        rootView.findViewById(R.id.divider_purchase_record).setVisibility(View.GONE);

        profileBackground = rootView.findViewById(R.id.profile_bg);

        collectionIcon = (ImageView) rootView.findViewById(R.id.icon_collection);
        messageIcon = (ImageView) rootView.findViewById(R.id.icon_message);
        feedbackIcon = (ImageView) rootView.findViewById(R.id.icon_feedback);
        // themeNightIcon refers to the same view as nightIcon; both are looked up by
        // R.id.icon_night.
        themeNightIcon = (ImageView) rootView.findViewById(R.id.icon_night);

        profileOuterLayout = rootView.findViewById(R.id.img_profile_outter_layout);
        profileSecondLayout = rootView.findViewById(R.id.img_profile_second_layout);

        // applyTheme needs the icon and layout fields above to be set already.
        applyTheme();

        SwipableVerticalLinearLayout rootContainer = (SwipableVerticalLinearLayout) rootView.findViewById(R.id.rootContainer);
        // All three swipe callbacks are empty, so swipes and double clicks on the container do
        // nothing here.
        rootContainer.setOnSwipingListener(new SwipableVerticalLinearLayout.OnSwipingListener() {
            @Override
            public void showPreviousItem() {
            }

            @Override
            public void showNextItem() {
            }

            @Override
            public void onDoubleClicked() {
            }
        });

        // The night icon follows the day/night switch, as in applyTheme.
        if (themeReceiver != null) {
            // Drops any receiver left from an earlier view creation, so two receivers never update
            // the icon at once.
            BroadcastHelper.unregister(getActivity(), themeReceiver);
        }
        themeReceiver = BroadcastHelper.register(getActivity(), new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (NightModeManager.getInstance().isNightMode()) {
                    themeNightIcon.setImageResource(R.drawable.profile_day);
                } else {
                    themeNightIcon.setImageResource(R.drawable.profile_night);
                }
            }
        });

        // Guarded because the view can be created again while the fragment stays registered, and
        // EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void applyTheme() {
        // The background and circle resources come from the current skin, while the text colour
        // and icon images set below are fixed.
        SkinResource colorSet = FeedPreloader.getCurrentSkin().getResources();
        int backgroundRes = colorSet.getProfileBackground();
        profileBackground.setBackgroundResource(backgroundRes);

        int iconRes = colorSet.getCircleBackground();
        collectionIcon.setBackgroundResource(iconRes);
        messageIcon.setBackgroundResource(iconRes);
        feedbackIcon.setBackgroundResource(iconRes);
        themeNightIcon.setBackgroundResource(iconRes);
        // Every skin has a coloured header, so the text and icons are white on it.
        profileSecondLayout.setBackgroundResource(R.drawable.profile_image_white_circle_bg);
        nameText.setTextColor(getResources().getColor(R.color.text_white));
        collectionIcon.setImageResource(R.drawable.profile_collection);
        messageIcon.setImageResource(R.drawable.profile_message);
        feedbackIcon.setImageResource(R.drawable.profile_feedback);

        // The theme receiver runs the same check, so the two paths always pick the same drawable.
        if (NightModeManager.getInstance().isNightMode()) {
            themeNightIcon.setImageResource(R.drawable.profile_day);
        } else {
            themeNightIcon.setImageResource(R.drawable.profile_night);
        }
    }

    /**
     * Pulses the view from scale 1.0 up to 1.2 and back over 2500 ms, repeated 2000 times after
     * the first run. One call therefore keeps animating for 2001 × 2.5 s, about 83 minutes.
     */
    private void playScalePulse(View view) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.2f, 1f);
        xAnimator.setRepeatCount(2000);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.2f, 1f);
        yAnimator.setRepeatCount(2000);
        set.playTogether(xAnimator, yAnimator);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(2500);
        set.start();

    }

    /**
     * Reads badge and row flags from shared singletons and explicitly shows or hides each view.
     * This lets it run repeatedly: at view creation, after a login and on a ReloadEvent.
     */
    private void refreshBadges() {
        if (pushBadge != null) {
            if (GlobalDataCache.getInstance().hasNewPush) {
                pushBadge.setVisibility(View.VISIBLE);
            } else {
                pushBadge.setVisibility(View.GONE);
            }
        }
        // Only pushBadge and messageBadge get null checks; the other views used below must already
        // be set by adjustToolbarPadding.
        if (messageBadge != null) {
            if (HipuApplication.getInstance().mbHasNewsMessage || HipuApplication.getInstance().mbHasNewsNotice
                    || BadgeState.getInstance().getNewMessageCount() > 0) {
                messageBadge.setVisibility(View.VISIBLE);
                String text = "";
                int count = BadgeState.getInstance().getNewMessageCount();
                messageBadge.setTextSize(DisplayUtil.unscaleFont(9.0f));
                // Counts above 9999 show 9999+, so 12000 becomes 9999+. A count of 0 hides the
                // badge even when the news message or notice flag is set, and any other count is
                // shown as is, for example 7.
                if (count > 9999) {
                    text = "9999+";
                    messageBadge.setText(text);
                } else if (count == 0) {
                    text = "";
                    messageBadge.setText(text);
                    messageBadge.setVisibility(View.GONE);
                } else {
                    text = String.valueOf(count);
                    messageBadge.setText(text);
                }
            } else {
                messageBadge.setVisibility(View.GONE);
            }
        }
        // With new activities the badge shows and the activity state is fetched. With none, a
        // fetch happens only when no page URL is cached yet.
        if (BadgeState.getInstance().getNewActivityCount() > 0) {
            activityBadge.setVisibility(View.VISIBLE);
            ActivityState.getInstance().fetchIfNeeded();
        } else {
            if (TextUtils.isEmpty(ActivityState.getInstance().getPageUrl())) {
                ActivityState.getInstance().fetchIfNeeded();
            }
            activityBadge.setVisibility(View.GONE);
        }

        activityName.setText(BadgeState.getInstance().getNewActivityName());

        // set feedback badge
        if (FeedbackMessagePoller.getInstance().hasUnread()) {
            feedbackBadge.setVisibility(View.VISIBLE);
        } else {
            feedbackBadge.setVisibility(View.GONE);
        }

        // A refresh also ends any pending login indicator, so the spinner does not stay up.
        if (loginPending && loginProgress != null) {
            loginPending = false;
            loginProgress.setVisibility(View.GONE);
        }

        String testDriveUrl = BadgeState.getInstance().getTestDriveUrl();
        // Each optional row needs both its show flag and a non-empty URL; if either is missing,
        // the row and its divider are hidden.
        if (BadgeState.getInstance().isShowTestDrive() && !TextUtils.isEmpty(testDriveUrl)) {
            testDriveDivider.setVisibility(View.VISIBLE);
            testDriveLine.setVisibility(View.VISIBLE);
        } else {
            testDriveDivider.setVisibility(View.GONE);
            testDriveLine.setVisibility(View.GONE);
        }

        String sellingUrl = BadgeState.getInstance().getSpecialSellingUrl();
        if (BadgeState.getInstance().isShowSpecialSelling() && !TextUtils.isEmpty(sellingUrl)) {
            specialSellingDivider.setVisibility(View.VISIBLE);
            specialSellingLine.setVisibility(View.VISIBLE);
        } else {
            specialSellingDivider.setVisibility(View.GONE);
            specialSellingLine.setVisibility(View.GONE);
        }

        String yidianhaoUrl = BadgeState.getInstance().getWellaTroHaoUrl();
        if (BadgeState.getInstance().isShowWellaTroHao() && !TextUtils.isEmpty(yidianhaoUrl)) {
            wemediaLine.setVisibility(View.VISIBLE);
        } else {
            wemediaLine.setVisibility(View.GONE);
            // On hiding, this divider is looked up by id each time instead of being kept in a
            // field.
            rootView.findViewById(R.id.divider_mypush).setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        HipuApplication.getInstance().isInYidianhaoChannel = false;
        isResumed = true;
        // mark selected
        if (getActivity() instanceof FragmentSelectionListener) {
            ((FragmentSelectionListener) getActivity()).setSelectedFragment(this);
        }

        // Bound on every resume and unbound in onPause. BIND_AUTO_CREATE starts the service if
        // needed, so onServiceConnected can attach this fragment as the callback.
        getActivity().bindService(new Intent(getActivity(), OfflineDownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    // shows the account name and avatar
    private void refreshUserInfo() {

        // A null account leaves the name and image untouched; a guest shows the guest string
        // instead of a nickname.
        UserInfo account = GlobalDataCache.getInstance().getAccount();
        if (account != null) {
            if (account.isGuest()) {
                nameText.setText(R.string.guest);
            } else {
                nameText.setText(account.nickname);
            }
            ProfileImageUtils.setProfileImage(profileImage);
            // Each call starts a new pulse animation on the outer profile layout.
            playScalePulse(profileOuterLayout);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;

        // Replaces this fragment with a callback that ignores everything before unbinding, so the
        // service stops touching this fragment's views while it is paused.
        if (offlineService != null) {
            offlineService.setCallback(new OfflineDownloadService.ProgressCallback() {

                @Override
                public void onOperationProgress(String itemId, String opr, int progress) {

                }

                @Override
                public void onError(int operation, String msg) {

                }

                @Override
                public void onCompleted() {

                }

                @Override
                public boolean needTotalProgress() {
                    // Unlike this fragment's own needTotalProgress, the idle callback asks for no
                    // total progress.
                    return false;
                }
            });
        }

        getActivity().unbindService(serviceConnection);
    }

    @Override
    public void onDestroy() {
        // Releases the theme receiver and the EventBus registration made in adjustToolbarPadding.
        BroadcastHelper.unregister(getActivity(), themeReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The trace enter call is paired with an exit call on every path out, which is why each
        // early return calls exit first.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Branches that only build an Intent leave it in i, and the shared block after the chain
        // starts it with a slide-in transition. Branches that start their own screen leave i null.
        Intent i = null;
        int id = v.getId();
        if (id == R.id.line_favorite) {
            i = new Intent(getActivity(), FavoritesListActivity.class);
            AnalyticsLogger.onEvent(getActivity(), "profileV2Favorite");
            ActionLogger.reportActionEntityType(3040, ((HipuBaseAppCompatActivity) getActivity()).getPageEnumid(),  0);
        } else if (id == R.id.line_push) {
            // The push badge hides on tap, before the list opens, and is shown again only if
            // refreshBadges finds new push.
            pushBadge.setVisibility(View.GONE);
            i = new Intent(getActivity(), PushNewsListActivity.class);
            new ActionLogger.ActionLogBuilder(3066).send();
            AnalyticsLogger.onEvent(getActivity(), "profileV2Push");
        } else if (id == R.id.line_message) {
            messageBadge.setVisibility(View.GONE);
            openMessageCenter();
        } else if (id == R.id.line_history) {
            i = new Intent(getActivity(), ReadingHistoryActivity.class);
            AnalyticsLogger.onEvent(getActivity(), "profileV2History");
            new ActionLogger.ActionLogBuilder(3053).send();
        } else if (id == R.id.btn_night) {
            toggleNightMode();
        } else if (id == R.id.btn_offline) {
            openOfflineDownloads();
        } else if (id == R.id.btn_settings) {
            i = new Intent(getActivity(), SettingsActivity.class);
        } else if (id == R.id.img_profile_layout || id == R.id.txt_name) {
            openProfile();
            NBSEventTraceEngine.onClickEventExit();
            return;
        } else if (id == R.id.line_activity) {
            String pageUrl = ActivityState.getInstance().getPageUrl();
            // An empty URL, or one shorter than 8 characters, is logged and the tap ignored; the
            // badge and the activity count stay as they were.
            if (TextUtils.isEmpty(pageUrl) || pageUrl.length() < 8) {
                Logger.e2(TAG, "Invalid activity page url");
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            YdWebViewActivity.launchActivity(getActivity(), R.string.activity_title, true, pageUrl);
            // After the page opens, the activity count drops to 0 and the page id is committed, so
            // the next refreshBadges keeps the badge hidden.
            BadgeState.getInstance().setNewActivityCount(0);
            ActivityState.getInstance().commitPageId();
            activityBadge.setVisibility(View.GONE);
        } else if (id == R.id.btn_feedback) {
            FeedbackMessageActivity.launch(getActivity());
            FeedbackMessagePoller.getInstance().suppressNotifications();
            feedbackBadge.setVisibility(View.GONE);

            NBSEventTraceEngine.onClickEventExit();
            return;
        } else if (id == R.id.lineWemedia) {
            ActionLogger.reportActionIdType801(0, LoginPosition.MINE_WEMEDIA.toString());
            new WeMediaApplyLauncher(getContext()).startWeMediaApply(LoginPosition.MINE_WEMEDIA);
        } else if (id == R.id.line_test_drive) {
            YdWebViewActivity.launchActivity(getActivity(), R.string.test_drive, true, BadgeState.getInstance().getTestDriveUrl());
        } else if (id == R.id.line_purchase_record) {
            // Guests go through login first; the callback opens the purchase record when the login
            // screen returns a result, and cancelling does nothing.
            if (GlobalDataCache.getInstance().getAccount().isGuest()) {
                NormalLoginActivity.launchActivityWithListener(getContext(), new IntentCallback() {
                    @Override
                    public void onIntentReceived(Intent intent) {
                        startActivity(new Intent(getActivity(), PurchaseRecordActivity.class));
                    }

                    @Override
                    public void onCancel() {

                    }
                }, -1, LoginPosition.PURCHASE_RECORD);
            } else {
                i = new Intent(getActivity(), PurchaseRecordActivity.class);
            }
        } else if (id == R.id.line_special_selling) {
            // A default ad object and the click time are created first, so the web page receives
            // both along with the URL.
            AdView ad = AdView.createDefault();
            long start = System.currentTimeMillis();
            String url = BadgeState.getInstance().getSpecialSellingUrl();
            AdActionHelper.handleAdClick(ad, true, null, false);
            YdWebViewActivity.launchActivity(getActivity(), R.string.special_selling, true, url, ad, start);
        }
        if (i != null) {
            startActivity(i);
            getActivity().overridePendingTransition(com.wellatro.ad.R.anim.slide_in_right, com.wellatro.ad.R.anim.stay);
        }

        NBSEventTraceEngine.onClickEventExit();
    }

    private void openMessageCenter() {
        Intent msgIntent = new Intent(getActivity(), MessageCenterFragmentActivity.class);
        startActivity(msgIntent);
        AnalyticsLogger.onEvent(getActivity(), "profileV2Message");
        ActionLogger.reportActionEntityType(3047, ((HipuBaseAppCompatActivity) getActivity()).getPageEnumid(),  0);
    }

    /**
     * Stores the current user id, then chooses between login and the profile feed. With neither an
     * HG_ id nor a utk, nothing happens.
     */
    private void openProfile() {

        UserInfo account = GlobalDataCache.getInstance().getAccount();
        accountId = account.userId;
        // Login opens only when hgId is non-empty and starts with HG_. For example, HG_123 opens
        // login, while an empty hgId or abc falls through to the utk check.
        if (!(TextUtils.isEmpty(account.hgId) || !account.hgId.startsWith("HG_"))) {
            openLogin();
            return;
        }

        // normal user
        if (!TextUtils.isEmpty(account.utk)) {
            new ActionLogger.ActionLogBuilder(910).setPage(17).send();
            Intent utkIntent = new Intent(getActivity(), ProfileFeedActivity.class);
            utkIntent.putExtra("utk", account.utk);

            // profile transition
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), profileImageLayout, "profile");
                ActivityCompat.startActivity(getActivity(), utkIntent, options.toBundle());
            } else {
                startActivity(utkIntent);
                getActivity().overridePendingTransition(com.wellatro.ad.R.anim.slide_in_right, com.wellatro.ad.R.anim.stay);
            }
        }
    }

    private void openLogin() {
        // Passes no listener and position UNKNOW, so nothing here reacts directly to the login
        // result.
        NormalLoginActivity.launchActivityWithListener(getActivity(), null, -1, LoginPosition.UNKNOW);
    }

    // toggles the day or night mode
    private void toggleNightMode() {
        // Logging runs only when canToggleNightMode returns true.
        if (ThemeUtils.canToggleNightMode()) {
            new ActionLogger.ActionLogBuilder(3063).send();
            AnalyticsLogger.onEvent(HipuApplication.getInstanceApplication(), "nightModeSwitch");
        }
    }

    private void openOfflineDownloads() {
        startActivity(new Intent(getActivity(), OfflineDownloadActivity.class));
        getActivity().overridePendingTransition(com.wellatro.ad.R.anim.slide_in_right, com.wellatro.ad.R.anim.stay);
    }

    // callback offline download
    @Override
    public void onOperationProgress(String itemId, String opr, int progress) {
        // Only the tp operation moves the bar; other operation names are ignored here.
        if ("tp".equalsIgnoreCase(opr)) {
            updateDownloadProgress(progress);
        }
    }

    private void updateDownloadProgress(int progress) {
        // A progress of 42 shows 42% and sets the bar to 42; the bar becomes visible on the first
        // update.
        progressText.setText(String.valueOf(progress) + "%");
        downloadProgress.setVisibility(View.VISIBLE);
        downloadProgress.setProgress(progress);
    }

    @Override
    public void onError(int operation, String msg) {
        // Shows the service's own message text as the toast.
        AppToast.showToast(msg, false);
    }

    @Override
    public void onCompleted() {
        AppToast.showToast(getString(R.string.offline_download_complete), false);
    }

    @Override
    public boolean needTotalProgress() {
        // Returns true while this fragment is the callback, whereas the idle callback installed in
        // onPause returns false.
        return true;
    }

    @Override
    public boolean isEnabled() {
        // For back handling, a NavibarHomeActivity host returns whatever switchTabToHome returns,
        // and any other host gets false.
        if (getActivity() instanceof NavibarHomeActivity) {
            return ((NavibarHomeActivity) getActivity()).switchTabToHome();
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent event) {
        // The three checks are separate ifs, so an event matching several types runs each matching
        // refresh.
        if (event != null) {
            if (event instanceof ReloadEvent) {
                // A ReloadEvent restarts the push query and refreshes the badges and user info, a
                // ShowEvent refreshes only the user info, and a ColorEvent reapplies the skin.
                HipuApplication.getInstance().startPushQuery();
                refreshBadges();
                refreshUserInfo();
            }
            if (event instanceof ShowEvent) {
                refreshUserInfo();
            }
            if (event instanceof ColorEvent) {
                applyTheme();
            }
        }
    }

    /**
     * Marks a login as pending, keeps the task in loginHelper, then starts it; loginListener later
     * clears the pending flag and hides the spinner.
     */
    public void onXiaomiLogin() {
        loginPending = true;
        XiaomiLoginTask xiaomiTask = new XiaomiLoginTask(getActivity());
        xiaomiTask.setLoginListener(loginListener);
        // loginHelper must be set before start, because loginListener handles a success only when
        // it is non-null.
        loginHelper = xiaomiTask;
        xiaomiTask.start();
    }

}
