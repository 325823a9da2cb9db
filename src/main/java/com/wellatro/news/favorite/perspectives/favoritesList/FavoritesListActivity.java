/*
 * Main favorites screen: it hosts the list fragment, toggles a manage mode from the right button
 * and may show a one-time header tip. The fragment drives it through the Listener callbacks
 * showCount and onEditStatusChanged, which update the title and the right button.
 * FavoriteEditActions holds the list state the activity queries before toggling, and it forwards
 * the fragment's events to FavoritesPresenterImpl. The tip is scheduled from showCount and shown
 * after one second, but only while the activity is resumed. It is dismissed after five seconds, on
 * pause, or once deletion becomes possible.
 */
package com.wellatro.news.favorite.perspectives.favoritesList;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.FavoriteManager;
import unnamed.LocalFavoriteSource;
import unnamed.RemoteFavoriteSource;
import unnamed.FavoritesListFragment;
import unnamed.FavoritesPresenterImpl;
import unnamed.FavoriteEditActions;
import unnamed.NavigationHelper;
import unnamed.UserActionReporter;
import unnamed.StaticImageManager;
import unnamed.ToastUtils;
import unnamed.PopupTipManager;

public class FavoritesListActivity extends HipuBaseAppCompatActivity implements
        FavoritesListFragment.Listener {

    // Presenter connecting the model and the view layer
    private FavoritesPresenterImpl presenter;
    /**
     * Shared with the fragment as its listener; its isEditing, isIdle and isEditMode answers
     * decide what the right button does.
     */
    private FavoriteEditActions listenerHandler;

    // Property to display header tip
    private PopupWindow tipWindow;

    // To prevent the popup to be prompted after activity is quitting
    private volatile boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageTag = this.getClass().getSimpleName();
        pageEnumId = 10;

        setContentView(R.layout.activity_favorites_list);

        setTitleText(getString(R.string.profile_favorite));


        // Try to get fragment first for fragment manager
        FavoritesListFragment fragment = (FavoritesListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);

        // If not available
        if (fragment == null) {
            // Create a new fragment instance
            fragment = FavoritesListFragment.newInstance();

            // Add the fragment
            NavigationHelper.addFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }

        // Create the presenter with model, local source, fragment as injection parameters
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        // onBack and onBackPressed query and set edit mode on this same presenter.
        presenter = new FavoritesPresenterImpl(
                FavoriteManager.getInstance(
                        new LocalFavoriteSource(userInfo.userId),
                        new RemoteFavoriteSource()), fragment
        );

        listenerHandler = new FavoriteEditActions(getApplicationContext(),presenter);
        // Inject fragments with correspondent listeners (to add a mutual reference)
        fragment.setListener(listenerHandler);
    }

    @Override
    public void onRightButtonClick(View view) {
        super.onRightButtonClick(view);
        if(HipuApplication.sFavoriteChanged){
        }
        // Three cases: while isEditing is true a wait toast is shown, and when isIdle is true a
        // no-favorites toast is shown. Only otherwise is manage mode flipped, the handler
        // refreshed and the label swapped between cancel and manage.
        if (listenerHandler.isEditing()) {
            ToastUtils.showToast("正在加载中，请稍等~", true);
        } else if (listenerHandler.isIdle()){
            ToastUtils.showToast("你还没有任何收藏~", true);
        } else {
            boolean editMode = !listenerHandler.isEditMode();
            presenter.setEditMode(editMode);
            listenerHandler.refresh();
            setRightButtonText(editMode ? "取消" : "管理");

            // The action is reported only when entering manage mode, not when leaving it.
            if (editMode) {
                new UserActionReporter.ActionSender(801)
                        .setPage(10)
                        .setActionId("favourite_manage")
                        .send();
            }
        }
    }

    @Override
    public void onBack(View view) {
        // Edit mode is switched off first so that onBackPressed, which only leaves edit mode while
        // it is on, goes on to close the screen in one tap.
        presenter.setEditMode(false);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The system back key first only leaves edit mode; a second press closes the screen with
        // the slide-out animation.
        if (presenter.isEditMode()) {
            presenter.setEditMode(false);
        } else {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.slide_out_right);
        }
    }

    @Override
    public void onEditStatusChanged(boolean canDelete) {
        listenerHandler.refresh();

        // With nothing to manage, the right button is cleared. Otherwise the label follows
        // canDelete, and once deletion is possible the tip is marked as shown and closed so it
        // does not appear again.
        if (listenerHandler.isIdle()) {
            setRightButtonText(null);
        } else {
            setRightButtonText(canDelete ? "取消" : "管理");
            // hidden above while there was nothing to manage: a text alone does not show it again
            showRightButton();
            if (canDelete){
                PopupTipManager.getInstance().markFavoritesListShown();
                dismissTip();
            }
        }

    }

    @Override
    public void showCount(int i) {
        // A zero count shows the plain title and clears the button. For example, a count of 3
        // appends (共3条) to the title and shows manage or cancel according to the current edit
        // mode.
        if (i == 0) {
            setTitleText("我的收藏");
            setRightButtonText(null);
        } else {
            setTitleText("我的收藏 (共" + String.valueOf(i) + "条) ");

            setRightButtonText(presenter.isEditMode() ? "取消" : "管理");
            showRightButton();

            // The tip is built only outside edit mode, only when PopupTipManager reports it
            // pending through isFavoritesListEmpty, and only when its background image is already
            // in the StaticImageManager cache.
            if (!presenter.isEditMode()
                    && PopupTipManager.getInstance().isFavoritesListEmpty()
                    && StaticImageManager.getInstance().isAllCached(new int[]{11})) {


                final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                View tip = inflater.inflate(R.layout.favorites_list_tip, null);
                Drawable d = Drawable.createFromPath(StaticImageManager.getInstance().getCachedPath(11));
                // setBackground exists only from API 16, Jelly Bean; older versions use
                // setBackgroundDrawable instead.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                    tip.setBackground(d);
                } else {
                    tip.setBackgroundDrawable(d);
                }

                tipWindow = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // A Handler created with no arguments posts to the looper of the thread that calls
                // showCount.
                Handler handler = new Handler();

                final int toolbarHeight = (int) getResources().getDimension(R.dimen.toolbar_height);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Showing waits for resumed, so a tip scheduled just before the user
                        // leaves is skipped, and the tip is marked as shown only when this branch
                        // runs. tipWindow can already be null if onPause or onEditStatusChanged
                        // dismissed it.
                        if (resumed) {
                            if (tipWindow != null) {
                                tipWindow.showAtLocation(getWindow().getDecorView(), Gravity.RIGHT | Gravity.TOP , 0, toolbarHeight);

                            }
                            PopupTipManager.getInstance().markFavoritesListShown();
                        }
                    }
                }, 1000);

                // The auto-dismiss at 5000 ms leaves the tip up for about four seconds after its
                // 1000 ms show delay; dismissTip does nothing if the window is already gone.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissTip();
                    }
                }, 5000);

            }
        }

    }

    @Override
    protected void onPause() {
        // The flag is cleared before dismissing so that a pending show runnable that runs later
        // finds resumed false.
        resumed = false;
        dismissTip();
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    private void dismissTip() {
        // Nulling the field after dismiss is what the show runnable checks, so a pending runnable
        // does not show a window that was already closed.
        if (tipWindow != null) {
            tipWindow.dismiss();
            tipWindow = null;
        }
    }


}
