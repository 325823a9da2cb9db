/*
 * Loads tags and then favorites for the search view. start only registers an observer on the
 * repository. Results are fetched after that observer reports either tags or an error, so tags are
 * always shown before results are requested.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenterImpl implements SearchContract.SearchPresenter {
    FavoriteManager repository;
    SearchContract.SearchView view;


    public SearchPresenterImpl(FavoriteManager repository, SearchContract.SearchView view) {
        this.repository = repository;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        loadTags();
    }

    public void loadResults() {
        repository.loadFavorites(new FavoriteService.ItemsCallback() {
            @Override
            public void onSuccess(List<FavoriteItem> items) {
                // A success reaches the view only while it is alive.
                if (view.isAlive()) view.showResults(items);

            }

            @Override
            public void onFailure() {
                // Unlike onSuccess, a failure shows an empty result without checking isAlive.
                view.showResults(new ArrayList<FavoriteItem>());
            }
        }, new FavoriteManager.FetchGate() {
            @Override
            public boolean canFetch() {
                return view.isAlive();
            }
        });
    }

    public void loadTags() {
        repository.setObserver(new FavoriteService.Observer() {
            @Override
            public void onLoaded(List<TagItem> tags) {
                view.showTags(tags);
                loadResults();
            }

            @Override
            public void onError() {
                // On error the view gets null tags, and the results still load.
                view.showTags(null);
                loadResults();
            }
        });
    }
}
