/*
 * A favorites screen that hosts a LocalDBListFragment in R.id.frag_db_list, and whose title-bar
 * right button switches that fragment's edit mode. The button text tracks the fragment: onEdit
 * sets it whenever it changes the mode, and an edit-mode listener restores the "edit" label when
 * the fragment leaves edit mode by itself.
 */
package com.wellatro.news.ui.settings;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import unnamed.UserActionReporter;

public class FavoriteSearchActivity extends HipuBaseAppCompatActivity {
    private Handler handler;
    /**
     * Created with the activity; a recreated activity reuses the restored instance from the
     * container instead.
     */
    private LocalDBListFragment localListFragment = new LocalDBListFragment();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageTag = "uiFavSearch";
        // Both page identifiers are set before super.onCreate; the page id is reported as a page
        // view at the end of onCreate.
        pageEnumId = 10;

        super.onCreate(savedInstanceState);

        handler = new Handler();

        setContentView(R.layout.favorite_search_layout);

        setTitleText(getString(R.string.title_my_favorite));
        setRightButtonText(getString(R.string.edit_channel));

        SwipableVerticalLinearLayout swipeContainer = (SwipableVerticalLinearLayout) findViewById(R.id.root_container);
        swipeContainer.setOnSwipingListener(new SwipableVerticalLinearLayout.OnSwipingListener() {
            @Override
            public void showPreviousItem() {
                FavoriteSearchActivity.this.onBackPressed();
            }

            @Override
            public void showNextItem() {

            }

            @Override
            public void onDoubleClicked() {

            }
        });

        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // After a recreation, the container already holds the restored fragment, so it is
            // adopted instead of adding a second one on top.
            Fragment restored = fragmentManager.findFragmentById(R.id.frag_db_list);
            if (restored instanceof LocalDBListFragment) {
                localListFragment = (LocalDBListFragment) restored;
            } else {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.frag_db_list, localListFragment);
                // Commits right away, so the fragment is attached before the listener below is
                // set; state loss is allowed so a commit after state saving does not throw.
                fragmentTransaction.commitNowAllowingStateLoss();
            }
        } catch (IllegalStateException e) {

        }

        localListFragment.setInitListener(new LocalDBListFragment.EditModeListener() {
            @Override
            public void onEditModeChanged() {
                // Only a switch out of edit mode updates the label; entering edit mode is labeled
                // by onEdit.
                if (!localListFragment.isEditMode()) {
                    setRightButtonText(getString(R.string.edit_channel));
                }
            }
        });
        UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues) null);
    }


    /**
     * Shows or hides the right button; nothing in this class calls it.
     */
    public void enableEditButton(boolean enable) {
        if (enable) {
            showRightButton();
        } else {
            hideRightButton();
        }
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onRightButtonClick(View v) {
        onEdit(v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
    }


    public void onEdit(View v) {
        // A second tap while in edit mode calls adjustToolbarPadding and puts the "edit" label
        // back; otherwise the fragment enters edit mode and the button reads "cancel".
        if (localListFragment.isEditMode()) {
            localListFragment.adjustToolbarPadding();
            setRightButtonText(getString(R.string.edit_channel));
        } else {
            localListFragment.enterEditMode();
            setRightButtonText(getString(R.string.cancel));
        }
    }
}
