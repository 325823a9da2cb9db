/*
 * Shows the user's favorites in one fragment container, switching between a category grid, a flat
 * list, and the list narrowed to one category. The mode field decides which fragment is placed.
 * onToggle moves BY_CATEGORY to LIST and back, and returns from IN_CATEGORY to BY_CATEGORY.
 * showCategory enters IN_CATEGORY with the chosen category's id. Listener and task objects created
 * in onCreate and onResume reach back into the activity through the static accessors. The opened
 * category is saved across recreation and reopened in onCreate.
 */
package com.wellatro.design.ui.settings;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.design.data.FavoriteCategory;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import unnamed.AppSession;
import unnamed.Analytics;
import unnamed.CategorySelectListener;
import unnamed.CategoryDataListener;
import unnamed.FavoriteSwipeListener;
import unnamed.FavoriteMode;
import unnamed.FavoriteCategoryFragment;
import unnamed.FavoriteListFragment;
import unnamed.ResumeCategoryTask;
import unnamed.ThemeSwitchTask;

public class FavoriteActivity extends HipuBaseAppCompatActivity{

    /**
     * Starts as BY_CATEGORY, and the onToggle(null) call in onCreate relies on this to land in
     * LIST on a fresh start.
     */
    private FavoriteMode mode = FavoriteMode.BY_CATEGORY;
    private TextView titleView;
    private TextView rightButton;
    private FavoriteCategoryFragment categoryFragment;
    private FavoriteListFragment listFragment;
    private View emptyTipView;
    /**
     * Set by showCategory and not cleared by onToggle; this is the value onSaveInstanceState
     * stores.
     */
    private FavoriteCategory category;
    /**
     * Created lazily in onResume and then reused, so repeated resumes post onto the same handler.
     */
    private Handler handler;

    // Accessors used by the listener and task classes
    public static FavoriteCategoryFragment getCategoryFragment(FavoriteActivity activity) {
        return activity.categoryFragment;
    }

    /**
     * Lets the category select listener open a category, since showCategory is private.
     */
    public static void openCategory(FavoriteActivity activity, FavoriteCategory category) {
        activity.showCategory(category);
    }

    public static TextView getTitleView(FavoriteActivity activity) {
        return activity.titleView;
    }

    public static TextView getRightButton(FavoriteActivity activity) {
        return activity.rightButton;
    }

    public static View getEmptyTipView(FavoriteActivity activity) {
        return activity.emptyTipView;
    }

    public static FavoriteCategory getCategory(FavoriteActivity activity) {
        return activity.category;
    }

    public static FavoriteListFragment getListFragment(FavoriteActivity activity) {
        return activity.listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The night mode in effect at creation is remembered so onResume can detect a later change
        // and rebuild the screen.
        nightMode = HipuApplication.getInstance().nightMode;

        if(nightMode) {
            setContentView(R.layout.favorite_layout_night);
        } else {
            setContentView(R.layout.favorite_layout);
        }

        final SwipableVerticalLinearLayout lay = (SwipableVerticalLinearLayout) findViewById(R.id.root_container);

        lay.setOnSwipingListener(new FavoriteSwipeListener(this));

        titleView = (TextView) findViewById(R.id.txv_title);
        final int favoriteCount = AppSession.getInstance().favoriteCount;
        // The title count comes from the session's favoriteCount here; onResume later replaces it
        // with the category fragment's count.
        titleView.setText(getString(R.string.title_my_favorite) + " (" + favoriteCount + ")");

        rightButton = (TextView)findViewById(R.id.btn_right);
        if(AppSession.getInstance().favoriteCount == 0)
            rightButton.setVisibility(View.GONE);
        else
            rightButton.setVisibility(View.VISIBLE);

        categoryFragment = new FavoriteCategoryFragment();
        categoryFragment.setOnCategorySelectListener(new CategorySelectListener(this));
        categoryFragment.setOnCategoryDataListener(new CategoryDataListener(this));

        listFragment = new FavoriteListFragment();
        listFragment.setShowEmptyTip(true);
        final Bundle listBundle = new Bundle();
        // The same source_type value 9 goes into every bundle given to the list fragment: here, in
        // onToggle and in showCategory.
        listBundle.putInt("source_type", 9);
        listFragment.setArguments(listBundle);

        if (savedInstanceState != null) {
            // A category stored by onSaveInstanceState is taken back, so a recreated activity
            // reopens that category instead of the grid.
            final FavoriteCategory category = (FavoriteCategory) savedInstanceState.getParcelable("category");
            if (category != null) {
                this.category = category;
            }
        }
        if (this.category != null) {
            showCategory(this.category);
        } else {
            // Without a saved category the grid is placed first, and the onToggle call below then
            // replaces it with the list.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, categoryFragment)
                    .commit();
        }
        Analytics.trackPage(this, "PageFavorite");

        // Looked up after the fragment transactions; onResume uses it without a null check.
        emptyTipView = findViewById(R.id.empty_tip);

        // Unless showCategory ran, onToggle(null) runs with mode still BY_CATEGORY, so it switches
        // to LIST; it needs rightButton already looked up. The button is then hidden whatever
        // onToggle set.
        if (mode != FavoriteMode.IN_CATEGORY) {
            onToggle(null);
        }
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle saveBundle) {
        super.onSaveInstanceState(saveBundle);
        // category may be null here; onCreate checks the restored value before using it.
        saveBundle.putParcelable("category", category);
    }

    /**
     * Inside a category, back returns to the category grid instead of leaving; in the other two
     * modes the activity finishes through onBackPressed.
     */
    public void onBack(View view) {
        if (mode == FavoriteMode.IN_CATEGORY) {
            onToggle(null);
        } else {
            onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        // The back key is consumed and routed through onBack, so it follows the same
        // mode-dependent rule as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(null);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public void onResume(){
        super.onResume();

        // When the app-wide night mode differs from the one this screen was built with, the flag
        // is flipped and ThemeSwitchTask is posted 1 ms later. This branch skips the title and
        // empty-tip updates below.
        if(HipuApplication.getInstance().nightMode != nightMode && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
            nightMode = nightMode ? false : true;
            new Handler().postDelayed(new ThemeSwitchTask(this), 1);
        }else{

            if (mode == FavoriteMode.IN_CATEGORY) {
                if (handler == null) {
                    handler = new Handler();
                }
                // Inside a category the refresh is left to ResumeCategoryTask, posted 100 ms later
                // instead of running during onResume.
                handler.postDelayed(new ResumeCategoryTask(this), 100);
            } else {
                // In the other two modes the title count is taken from the category fragment, not
                // from the session.
                titleView.setText(getString(R.string.title_my_favorite) + " (" + categoryFragment.getCount() + ")");
            }

            final int favoriteCount = AppSession.getInstance().favoriteCount;
            // The empty tip follows the session's favoriteCount: 0 shows it, and any other value
            // hides it.
            if(favoriteCount == 0) {
                emptyTipView.setVisibility(View.VISIBLE);
            } else {
                emptyTipView.setVisibility(View.GONE);
            }
        }
    }

    public void onToggle(View view) {
        // Each branch sets mode, the right button's label and its icon (the _nt drawable when
        // nightMode is true), then replaces the container's fragment. For example, BY_CATEGORY in
        // night mode gets collect_group_icon_nt and switches to LIST.
        if (mode == FavoriteMode.BY_CATEGORY) {
            rightButton.setText(getString(R.string.btn_display_category));
            if (nightMode) {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_group_icon_nt, 0, 0, 0);
            } else {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_group_icon, 0, 0, 0);
            }
            mode = FavoriteMode.LIST;
            final Bundle listBundle = new Bundle();
            listBundle.putInt("source_type", 9);
            // The arguments are reset without a category_id, so an id left over from showCategory
            // is dropped.
            listFragment.setArguments(listBundle);

            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, listFragment).commit();

        } else if (mode == FavoriteMode.LIST) {
            mode = FavoriteMode.BY_CATEGORY;
            rightButton.setText(getString(R.string.btn_display_list));
            if (nightMode) {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_list_icon_nt, 0, 0, 0);
            } else {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_list_icon, 0, 0, 0);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, categoryFragment).commit();

        } else if (mode == FavoriteMode.IN_CATEGORY) {
            mode = FavoriteMode.BY_CATEGORY;
            // Leaving a category restores the overall title and shows the right button again,
            // since showCategory hid it.
            titleView.setText(getString(R.string.title_my_favorite) + " (" + categoryFragment.getCount() + ")");
            rightButton.setText(getString(R.string.btn_display_list));
            if (nightMode) {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_list_icon_nt, 0, 0, 0);
            } else {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_list_icon, 0, 0, 0);
            }
            rightButton.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, categoryFragment).commit();
        }
    }

    private void showCategory(FavoriteCategory category) {
        // mode is set first so that onBack, onToggle and onResume all treat the screen as inside a
        // category.
        mode = FavoriteMode.IN_CATEGORY;
        this.category = category;
        // The title shows the category's own name and count, for example a category named Recipes
        // with count 12 gives "Recipes (12)".
        titleView.setText(category.name + " (" + category.count + ")");
        rightButton.setVisibility(View.GONE);
        final Bundle bundle = new Bundle();
        bundle.putInt("source_type", 9);
        // The category id is what narrows the list fragment to this one category.
        bundle.putString("category_id", category.id);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, listFragment).commit();
        listFragment.setArguments(bundle);
    }
}
