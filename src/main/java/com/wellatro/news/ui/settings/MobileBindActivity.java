/*
 * Runs a two-step phone binding flow. BindMobileFragment is added on create and reports through
 * onGetBindMobile, which swaps in MobileBindStep2Fragment on the back stack; that fragment ends
 * the flow through onFinish. Callers pick change-mobile or real-name mode through intent extras.
 * launchWithListener may also park a static BindListener, which onFinish notifies and onDestroy
 * clears. Back from step 2 pops to step 1, while back from step 1 finishes with a cancel.
 */
package com.wellatro.news.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import org.greenrobot.eventbus.EventBus;

import unnamed.BindMobileFragment;
import unnamed.ClearEvent;
import unnamed.MobileBindStep2Fragment;
import unnamed.ReportTracker;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;

public class MobileBindActivity extends HipuBaseAppCompatActivity implements BindMobileFragment.BindMobileCallback, MobileBindStep2Fragment.BindFinishListener {
    public static final String SHOW_CHANGE_MOBILE = "showChangeMobile";
    public static final String NEED_REAL_NAME = "need_real_name";
    private boolean changeMobile = false;
    private boolean needRealName = false;
    /**
     * Static so it can be set before the activity exists. Only one listener is held at a time, and
     * a later launchWithListener replaces it.
     */
    private static BindListener bindListener = null;

    public static void launch(Activity owner, boolean showChangeMobile) {
        if (owner != null && !owner.isFinishing()) {
            Intent intent = new Intent(owner, MobileBindActivity.class);
            intent.putExtra("bind_mobile_show_change_mobile", showChangeMobile);
            owner.startActivity(intent);
        }
    }

    public static void launchWithListener(Activity owner, boolean needRealName, MobileBindActivity.BindListener listener) {
        if (owner != null && !owner.isFinishing()) {
            bindListener = listener;
            Intent intent = new Intent(owner, MobileBindActivity.class);
            // Real-name mode and change-mobile mode exclude each other: true for needRealName sets
            // the change-mobile extra to false, and false sets it to true.
            intent.putExtra("bind_mobile_show_change_mobile", !needRealName);
            intent.putExtra("need_real_name_when_publish_something", needRealName);
            owner.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mobile_fragment_activity_layout);
        Intent intent = this.getIntent();
        if (intent != null) {
            // Missing extras default to false, so an intent without them opens plain bind mode
            // with the bind title.
            this.changeMobile = intent.getBooleanExtra("bind_mobile_show_change_mobile", false);
            this.needRealName = intent.getBooleanExtra("need_real_name_when_publish_something", false);
        }

        if (this.changeMobile) {
            this.setTitleText("更换手机号");
        } else {
            this.setTitleText("绑定手机号");
        }

        BindMobileFragment mobileFragment = new BindMobileFragment();
        mobileFragment.setInitListener(this);
        Bundle bundle = new Bundle();
        // The fragment gets the flags under the same strings as SHOW_CHANGE_MOBILE and
        // NEED_REAL_NAME.
        bundle.putBoolean("showChangeMobile", this.changeMobile);
        bundle.putBoolean("need_real_name", this.needRealName);
        mobileFragment.setArguments(bundle);
        this.getSupportFragmentManager().beginTransaction().add(R.id.container, mobileFragment).commitNowAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super whatever the back stack holds, so this path always ends the
        // activity and reports a cancel to the listener.
        this.onFinish(false);
    }

    @Override
    public void onBack(View view) {
        // Only onGetBindMobile puts entries on the back stack, so a non-empty stack means a step 2
        // fragment is showing.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            this.getSupportFragmentManager().popBackStack();
        } else {
            this.onBackPressed();
        }
    }

    @Override
    public void onFinish(boolean ok) {
        if (ok) {
            ToastUtils.showToast(this.getString(R.string.mobile_bind_success), true);
            // The listener hears of success first. Then action 3162 and the A_CompleteBind event
            // are reported and a ClearEvent is posted on the default EventBus.
            if (bindListener != null) {
                bindListener.onBindSuccess();
            }

            (new UserActionReporter.ActionSender(3162)).send();
            ReportTracker.onEvent(this, "A_CompleteBind");
            EventBus.getDefault().post(new ClearEvent());
        } else if (bindListener != null) {
            bindListener.onBindCancel();
        }

        this.finish();
        this.overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
    }

    @Override
    public void onGetBindMobile(boolean ok, String oldMobile, String newMobile, String bindOKTxt, boolean needResendApiToGetMobileCode) {
        if (ok) {
            // An ok result with an empty newMobile does nothing: there is no step 2 and no finish,
            // and the user stays on step 1.
            if (!TextUtils.isEmpty(newMobile)) {
                MobileBindStep2Fragment fragment = new MobileBindStep2Fragment();
                fragment.setInitListener(this);
                Bundle bundle = new Bundle();
                bundle.putString("newMobile", newMobile);
                bundle.putString("oldMobile", oldMobile);
                bundle.putString("captcha", bindOKTxt);
                bundle.putBoolean("need_resend_api_to_get_mobile_code", needResendApiToGetMobileCode);
                bundle.putBoolean("showChangeMobile", this.changeMobile);
                fragment.setArguments(bundle);

                try {
                    // If the commit throws IllegalStateException, the exception is dropped and
                    // step 2 is not shown.
                    this.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.mobile_register_fragment_slide_in_right, R.anim.mobile_register_fragment_slide_out_left, R.anim.mobile_register_fragment_slide_in_left, R.anim.mobile_register_fragment_slide_out_right).replace(R.id.container, fragment).addToBackStack((String) null).commit();
                } catch (IllegalStateException e) {
                }

            }
        } else {
            this.onFinish(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field keeps the listener from outliving this screen.
        bindListener = null;
    }

    /**
     * onFinish calls onBindSuccess only for an ok finish, and onBindCancel for every other finish,
     * including back.
     */
    public interface BindListener {
        void onBindSuccess();

        void onBindCancel();
    }
}
