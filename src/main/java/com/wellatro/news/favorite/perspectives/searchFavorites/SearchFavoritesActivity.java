/*
 * Favorites search screen: it reuses or adds the search fragment and builds a SearchPresenterImpl
 * over a FavoriteManager. That manager combines a local source for the current user with the
 * shared remote source. The fragment gets a SearchState listener that passes its events to that
 * presenter. The right button reads as cancel and closes the screen.
 */
package com.wellatro.news.favorite.perspectives.searchFavorites;

import android.os.Bundle;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.FavoriteManager;
import unnamed.LocalFavoriteSource;
import unnamed.RemoteFavoriteSource;
import unnamed.SearchFavoritesFragment;
import unnamed.SearchPresenterImpl;
import unnamed.SearchState;
import unnamed.NavigationHelper;

public class SearchFavoritesActivity extends HipuBaseAppCompatActivity {

    SearchPresenterImpl searchPresenter;
    SearchFavoritesFragment searchFragment;
    SearchState searchEventHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate, so they already hold their values while the base
        // class's onCreate runs.
        pageTag = this.getClass().getSimpleName();
        pageEnumId = 81;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_favorites);

        setTitleText("搜索");
        setRightButtonText("取消");

        searchFragment = (SearchFavoritesFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        if (searchFragment == null) {

            searchFragment = SearchFavoritesFragment.newInstance();

            // Add the fragment
            NavigationHelper.addFragment(getSupportFragmentManager(), searchFragment, R.id.contentFrame);
        }

        // Create the presenter with model and fragment as injection parameters
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        searchPresenter = new SearchPresenterImpl(
                FavoriteManager.getInstance(new LocalFavoriteSource(userInfo.userId), RemoteFavoriteSource.getInstance()), searchFragment
        );
        searchEventHandler = new SearchState(searchPresenter);
        searchFragment.setListener(searchEventHandler);

    }

    @Override
    public void onRightButtonClick(View view) {
        // Closes directly, without the base click handling and without the slide-out animation
        // used by back.
        finish();
    }

    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back closes with a right slide-out and no enter animation.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
