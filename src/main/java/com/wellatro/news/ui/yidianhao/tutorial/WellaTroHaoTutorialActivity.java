/*
 * Runs a two-step subscription tutorial: the user picks categories, then picks channel packages
 * built from the submitted categories, and that choice is submitted. All remote work goes through
 * a CategorySubmitter created in onCreate. Its ChooseListener callbacks swap the fragment in the
 * content container, hide the loading dialog and show toasts. The fragments report back through
 * the ChooseFragmentCallback methods, which start the next presenter call and show a loading
 * dialog while it runs. Each presenter callback returns early once the activity is finishing,
 * except that the success flag is written before that check.
 */
package com.wellatro.news.ui.yidianhao.tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.widgets.dialog.SimpleLoadingDialog;

import java.util.List;

import unnamed.BackInterceptor;
import unnamed.CategoryChooseFragment;
import unnamed.CategorySubmitter;
import unnamed.Category;
import unnamed.ChannelInfo2;
import unnamed.ChooseFragmentCallback;
import unnamed.FragmentSelectionListener;
import unnamed.GlobalDataCache;
import unnamed.PackageChooseFragment;
import unnamed.SelectableListFragment;
import unnamed.StatusBarUtil;
import unnamed.ToastUtils;
import unnamed.UserPreference;

public class WellaTroHaoTutorialActivity extends HipuBaseAppCompatActivity implements FragmentSelectionListener, ChooseFragmentCallback {
    /**
     * At most one of these two is non-null. Each load callback assigns one and clears the other.
     */
    private SelectableListFragment categoryFragment;
    private SelectableListFragment listFragment;
    /**
     * Set through setSelectedFragment and read only by onBackPressed.
     */
    private SelectableListFragment selectedFragment;
    private CategorySubmitter presenter;
    /**
     * At most one loading dialog exists at a time, because showLoading dismisses any earlier one
     * first.
     */
    private SimpleLoadingDialog loadingDialog;
    private CategorySubmitter.ChooseListener presenterCallback = new CategorySubmitter.ChooseListener() {
        @Override
        public void onValidated(int error) {
            if (isFinishing()) {
                return;
            }
            hideLoading();
            // An error value of 0 shows the load-failed message. Any other value shows the
            // package-has-no-content message.
            ToastUtils.showToastRes(error == 0 ? R.string.load_wellatro_hao_info_failed : R.string.package_has_no_content, false);
            if (categoryFragment != null) {
                // refresh list
                categoryFragment.enableAction();
                categoryFragment.markListEnabled();
            }
        }

        @Override
        public void onCategoriesSubmitted(String categoriesJson) {
            if (isFinishing()) {
                return;
            }
            hideLoading();
            // Clearing this keeps a later onValidated from touching the fragment that is about to
            // be replaced.
            categoryFragment = null;
            listFragment = PackageChooseFragment.newInstance(categoriesJson);
            // The commit runs right away and does not throw if state was already saved, but the
            // swap may be lost when the activity is restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, listFragment).commitNowAllowingStateLoss();
        }

        @Override
        public void onCategoriesLoaded(String categoriesJson) {
            if (isFinishing()) {
                return;
            }
            hideLoading();
            listFragment = null;
            categoryFragment = CategoryChooseFragment.newInstance(categoriesJson);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, categoryFragment).commitNowAllowingStateLoss();

        }

        @Override
        public void onSubmitSucceeded() {
            // Written before the finishing check, so a successful subscription is recorded even
            // while the activity is closing.
            UserPreference.getInstance().setYidianhaoGuideSuccess(true);
            if (isFinishing()) {
                return;
            }
            hideLoading();
            // The cast holds because only onCategoriesSubmitted assigns listFragment, and it
            // always assigns a PackageChooseFragment.
            if (listFragment != null) {
                ((PackageChooseFragment) listFragment).showTutorialDialog();
            }
        }

        @Override
        public void onSubmitFailed() {
            if (isFinishing()) {
                return;
            }
            hideLoading();
            // refresh list
            if (listFragment != null) {
                listFragment.enableAction();
                listFragment.markListEnabled();
            }
            ToastUtils.showToastRes(R.string.subscribe_wellatro_hao_failed, false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wellatro_hao_tutorial);
        initToolbar();
        presenter = new CategorySubmitter(presenterCallback);
        // The load starts at creation. The dialog appears only if startCategoryLoad reports that a
        // load began.
        loadTutorialIfNeeded();
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_fragment_yi_dian_hao_layout;
    }

    protected boolean usesDefaultToolbar() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private void initToolbar() {
        TextView titleView = (TextView) findViewById(R.id.yidianhao_title);
        titleView.setText(getString(R.string.we_media));

        ImageButton back = (ImageButton) findViewById(R.id.btnBack);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                onBackPressed();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Without translucent status bar support, the top margins of the title and back button are
        // set to zero. Both casts require a FrameLayout parent.
        if (!StatusBarUtil.isTranslucentSupported()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.topMargin = 0;
            titleView.setLayoutParams(layoutParams);

            layoutParams = (FrameLayout.LayoutParams) back.getLayoutParams();
            layoutParams.topMargin = 0;
            back.setLayoutParams(layoutParams);
        }
    }

    private void loadTutorialIfNeeded() {
        if (presenter.startCategoryLoad()) {
            showLoading();
        }
    }

    private void showLoading() {
        // Dismissing first means repeated calls never stack dialogs.
        hideLoading();
        loadingDialog = new SimpleLoadingDialog(this, R.style.SimpleLoadingDialog);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public static void launchActivity(Context from) {
        Intent intent = new Intent(from, WellaTroHaoTutorialActivity.class);
        from.startActivity(intent);
    }

    @Override
    public void onFinishChooseCategory(List<Category> categories) {
        // The dialog is shown only after the presenter accepts the submission. The package
        // overloads below show it first and hide it again if the submission is refused.
        if (presenter.submitCategories(categories)) {
            showLoading();
        }
    }

    @Override
    public void onFinishChooseWellatroHao(List<ChannelInfo2> channels) {
        showLoading();
        if (!presenter.submitPackages(channels)) {
            hideLoading();
        }
    }

    /**
     * Unlike the list overload, this one sets isInYidianhaoChannel whether or not the submission
     * was accepted. onDestroy clears it again.
     */
    public void onFinishChooseWellatroHao(String result){
        showLoading();
        boolean isSuccess =  presenter.submitPackagesJson(result);
        final HipuApplication app = HipuApplication.getInstance();
        app.isInYidianhaoChannel = true;
        if (!isSuccess) {
            hideLoading();
        }
    }

    @Override
    public void onResetCategory() {
        // Resetting restarts the category load from the beginning.
        loadTutorialIfNeeded();
    }

    @Override
    public void launchHomePage() {
        ChannelInfo2 ci = GlobalDataCache.getInstance().getChannel("u25582", "g181");
        // Falls back to an empty group name when the channel is not in the cache.
        String name = ci == null ? "" : ci.name;
        NavibarHomeActivity.launchToGroup(this, "g181", name, true);
    }

    @Override
    public void launchWellatroHao() {
        // The flag is set before the home activity is launched.
        HipuApplication.getInstance().weMediaUpdated = true;
        NavibarHomeActivity.launchWellaTroHaoGroup(WellaTroHaoTutorialActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is detached after the superclass teardown, and any loading dialog still
        // showing is dismissed last.
        presenter.detach();
        HipuApplication.getInstance().isInYidianhaoChannel = false;
        hideLoading();
    }

    @Override
    public void setSelectedFragment(Fragment fragment) {
        // The fragment must be a SelectableListFragment, or this cast throws ClassCastException.
        selectedFragment = (SelectableListFragment) fragment;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the selected fragment is an enabled BackInterceptor. The toolbar
        // back button goes through this same check.
        if (selectedFragment instanceof BackInterceptor && selectedFragment.isEnabled()) {
            return;
        }
        super.onBackPressed();
    }
}
