/*
 * Hosts a two-page mobile registration flow. MobileRegisterFragment collects a mobile and password
 * and reports through onGetMobileAndPassword, which pushes MobileBindFragment onto the back stack.
 * onFinish sets the activity result and shows a toast. Both back paths report the same
 * mbRegResetBack event, with a from value naming the page.
 */
package com.wellatro.news.ui.settings;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.MobileBindFragment;
import unnamed.MobileRegisterFragment;
import unnamed.ReportTracker;
import unnamed.ToastUtils;

@Deprecated
public class MobileRegisterActivity extends HipuBaseAppCompatActivity implements MobileRegisterFragment.RegisterListener, MobileBindFragment.RegisterCodeCallback {
    public static final String TAG = MobileRegisterActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.fromPage = "uiMobileReg";
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mobile_fragment_activity_layout);
        this.setTitleText(this.getString(R.string.mobile_register));
        MobileRegisterFragment fragment = new MobileRegisterFragment();
        String m = null;
        if (!TextUtils.isEmpty(m)) {
            Bundle bundle = new Bundle();
            bundle.putString(MobileRegisterFragment.MOBILE_ARG_KEY, m);
            fragment.setArguments(bundle);
        }

        try {
            // commitNowAllowingStateLoss adds the first page synchronously, so the container holds
            // it before onCreate returns.
            this.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
        }

    }

    @Override
    public void onBack(View view) {
        ContentValues values = new ContentValues();
        // A non-empty back stack means the second page is showing, so back pops it. On the first
        // page, back ends the flow through onFinish(false), which sets RESULT_CANCELED and shows
        // the network-error toast.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            this.getSupportFragmentManager().popBackStack();
            values.put("from", "reg_f2");
            ReportTracker.reportEventWithValues(this, "mbRegResetBack", TAG, values);
        } else {
            this.onFinish(false);
            values.put("from", "reg_f1");
            ReportTracker.reportEventWithValues(this, "mbRegResetBack", TAG, values);
        }

    }

    @Override
    public void onGetMobileAndPassword(boolean ok, String mobile, String password, String bindOKTxt) {
        if (ok) {
            MobileBindFragment fragment = new MobileBindFragment();
            Bundle bundle = new Bundle();
            // Values reach the next fragment under the short keys m, p and c. A failed step
            // instead finishes with RESULT_CANCELED.
            bundle.putString("m", mobile);
            bundle.putString("p", password);
            bundle.putString("c", bindOKTxt);
            fragment.setArguments(bundle);

            try {
                // An IllegalStateException from commit is swallowed, and the second page does not
                // appear.
                this.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.mobile_register_fragment_slide_in_right, R.anim.mobile_register_fragment_slide_out_left, R.anim.mobile_register_fragment_slide_in_left, R.anim.mobile_register_fragment_slide_out_right).replace(R.id.container, fragment).addToBackStack(null).commit();
            } catch (IllegalStateException e) {
            }
        } else {
            this.onFinish(false);
        }

    }

    @Override
    public void onFinish(boolean registered) {
        // The same false path serves both cancel and failure, so both show the network-error
        // toast.
        this.setResult(registered ? RESULT_OK : RESULT_CANCELED);
        if (registered) {
            ToastUtils.showToast(this.getString(R.string.mobile_register_success), true);
        } else {
            ToastUtils.showNetworkError();
        }
        this.finish();
        this.overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
    }
}
