/*
 * Shows account binding: the bound mobile number or a placeholder, a reset-password row only when
 * a real number is shown, and a third-party account row when the cached account has one.
 * loadAccountInfo hides the retry view, shows progress and fetches the account through AccountApi.
 * On success it fills the views from GlobalDataCache; on error it uses placeholders and shows the
 * retry view. Registration with EventBus happens in initViews and is undone in onDestroy, and a
 * ClearEvent triggers a reload.
 */
package com.wellatro.news.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AccountApi;
import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.ClearEvent;

/**
 * description: 绑定手机
 */
@NBSInstrumented
public class BindMobileActivity extends HipuBaseAppCompatActivity implements View.OnClickListener {
    private View bindMobileLayout = null;
    private TextView bindMobileText = null;
    private View resetPasswordLayout = null;

    private View thirdAccountTip = null;
    private View thirdAccountLayout = null;
    private TextView thirdAccountName = null;
    private TextView thirdAccountStatus = null;

    private View progressLayout = null;
    private View getInfoFailedView = null;

    /**
     * Does nothing for a null context or an Activity that is already finishing.
     */
    public static void launch(Context context) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }

        context.startActivity(new Intent(context, BindMobileActivity.class));
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.bind_mobile_layout);

        setTitleText(getString(R.string.bind_mobile_account));

        // initViews must run before loadAccountInfo, because the load and its callbacks use the
        // view fields it assigns.
        initViews();

        loadAccountInfo();
    }

    private void initViews() {
        bindMobileLayout = findViewById(R.id.bind_mobile_layout);
        bindMobileText = (TextView) findViewById(R.id.txt_bind_mobile);
        resetPasswordLayout = findViewById(R.id.reset_password_layout);
        bindMobileLayout.setOnClickListener(this);
        resetPasswordLayout.setOnClickListener(this);

        thirdAccountTip = findViewById(R.id.thirdAccount_tip);
        thirdAccountLayout = findViewById(R.id.bind_thirdAccount_layout);
        thirdAccountName = (TextView) findViewById(R.id.bind_thirdAccount_name);
        thirdAccountStatus = (TextView) findViewById(R.id.txv_thirdAccount_status);
        progressLayout = findViewById(R.id.progressBar_layout);
        getInfoFailedView = findViewById(R.id.get_info_failed);
        getInfoFailedView.setOnClickListener(this);
        // These rows start hidden and are shown only once account data decides them.
        resetPasswordLayout.setVisibility(View.GONE);
        thirdAccountTip.setVisibility(View.GONE);
        thirdAccountLayout.setVisibility(View.GONE);
        getInfoFailedView.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.empty_tip)).setText("获取信息失败，请点击空白区域重试");
        // onCreate is the only caller, so registration happens once and matches the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    private void loadAccountInfo() {
        getInfoFailedView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        AccountApi.fetchAccountInfo(new AccountApi.Callback() {
            @Override
            public void onSuccess(int type) {
                progressLayout.setVisibility(View.GONE);
                UserInfo account = GlobalDataCache.getInstance().getAccount();
                String mobile = account.mobile;
                // An unbound account gets the placeholder string instead of a number. showMobile
                // recognizes that exact string and hides the reset row.
                if (!account.isMobileBound()) {
                    mobile = "绑定手机号";
                }
                showMobile(mobile);
                showThirdAccount(account.thirdAccountName);
            }

            @Override
            public void onError(int type) {
                progressLayout.setVisibility(View.GONE);
                getInfoFailedView.setVisibility(View.VISIBLE);
                showMobile("绑定手机号");
                showThirdAccount(null);
            }
        });
    }

    private void showMobile(String mobile) {
        bindMobileText.setText(mobile);
        // The placeholder text itself is the signal. The error path and an unbound account both
        // pass it, which hides reset-password. Any other text, such as a bound number, shows it.
        if ("绑定手机号".equalsIgnoreCase(mobile)) {
            resetPasswordLayout.setVisibility(View.GONE);
        } else {
            resetPasswordLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showThirdAccount(String accountName) {
        // A null or empty name hides both the tip and the row, which is what the error path relies
        // on when it passes null.
        if (TextUtils.isEmpty(accountName)) {
            thirdAccountTip.setVisibility(View.GONE);
            thirdAccountLayout.setVisibility(View.GONE);
        } else {
            thirdAccountTip.setVisibility(View.VISIBLE);
            thirdAccountLayout.setVisibility(View.VISIBLE);
            thirdAccountName.setText(accountName);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.bind_mobile_layout:
                // Passes the cached account's bound flag to the binding screen.
                MobileBindActivity.launch(this,
                        GlobalDataCache.getInstance().getAccount().isMobileBound());
                break;

            case R.id.reset_password_layout:
                Intent intenrt = new Intent(this, MobileResetPasswordActivity.class);
                startActivity(intenrt);
                break;

            case R.id.get_info_failed:
                // A tap on the failure view retries the whole fetch, resetting the progress and
                // failure views first.
                loadAccountInfo();
                break;

            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN thread mode delivers the event on the main thread, so loadAccountInfo can change views
     * directly. Event types other than ClearEvent are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent event) {
        if (event instanceof ClearEvent) {
            loadAccountInfo();
        }
    }
}
