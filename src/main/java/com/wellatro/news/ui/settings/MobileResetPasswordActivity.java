/*
 * Runs a two-page password reset. MobileNumberFragment, optionally prefilled from
 * AccountApi.getPlaceholder, reports a number through onGetUserMobile, which pushes
 * MobileResetPasswordFragment; that page ends the flow through onChangePassword. A successful
 * reset returns RESULT_OK with the number in extra m, which MobileLoginAcivity reads in
 * onActivityResult. Every other exit returns RESULT_CANCELED.
 */
package com.wellatro.news.ui.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.AccountApi;
import unnamed.MobileNumberFragment;
import unnamed.MobileResetPasswordFragment;
import unnamed.ReportTracker;

public class MobileResetPasswordActivity extends HipuBaseAppCompatActivity implements MobileNumberFragment.OnGetUserMobileListener, MobileResetPasswordFragment.OnChangePasswordListener {
    private final String tag = MobileResetPasswordActivity.class.getSimpleName();

    /**
     * Starts the screen with startActivity, so its result reaches no one; callers that want the
     * returned number start it for result instead.
     */
    public static void launch(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(new Intent(activity, MobileResetPasswordActivity.class));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.fromPage = "uiMobileReset";
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mobile_fragment_activity_layout);
        this.setTitleText(this.getString(R.string.reset_password));
        String ph = AccountApi.getPlaceholder();
        MobileNumberFragment frag = new MobileNumberFragment();
        // An empty or null placeholder leaves the fragment without arguments.
        if (!TextUtils.isEmpty(ph)) {
            Bundle bundle = new Bundle();
            bundle.putString(MobileNumberFragment.MOBILE_KEY, ph);
            frag.setArguments(bundle);
        }

        try {
            this.getSupportFragmentManager().beginTransaction().add(R.id.container, frag).commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
        }

    }

    @Override
    public void onBack(View view) {
        ContentValues values = new ContentValues();
        // Back pops the reset page if it is stacked, otherwise it cancels the flow; the event's
        // from value tells the two cases apart.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            this.getSupportFragmentManager().popBackStack();
            values.put("from", "reset_f2");
            ReportTracker.reportEventWithValues(this, "mbRegResetBack", this.tag, values);
        } else {
            this.onChangePassword(false, null);
            values.put("from", "reset_f1");
            ReportTracker.reportEventWithValues(this, "mbRegResetBack", this.tag, values);
        }

    }

    @Override
    public void onChangePassword(boolean ok, String mobile) {
        if (ok) {
            Intent intent = new Intent();
            // Extra key m matches KEY_MOBILE in MobileLoginAcivity.
            intent.putExtra("m", mobile);
            this.setResult(RESULT_OK, intent);
        } else {
            this.setResult(RESULT_CANCELED);
        }

        this.finish();
        this.overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
    }

    @Override
    public void onGetUserMobile(boolean ok, String mobile) {
        if (ok) {
            MobileResetPasswordFragment fragment = new MobileResetPasswordFragment();
            Bundle bundle = new Bundle();
            // The number from the first page reaches the reset page under ARG_PHONE; a failed
            // lookup cancels the whole flow instead.
            bundle.putString(MobileResetPasswordFragment.ARG_PHONE, mobile);
            fragment.setArguments(bundle);

            try {
                // If the commit throws IllegalStateException, it is swallowed and the user stays
                // on the first page.
                this.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.mobile_register_fragment_slide_in_right, R.anim.mobile_register_fragment_slide_out_left, R.anim.mobile_register_fragment_slide_in_left, R.anim.mobile_register_fragment_slide_out_right).replace(R.id.container, fragment).addToBackStack((String) null).commit();
            } catch (IllegalStateException e) {
            }
        } else {
            this.onChangePassword(false, null);
        }

    }
}
