/*
 * Binds a search screen over favourites. onCreateView builds the results adapter and a
 * TagSearchHandler around the presenter, and onViewCreated starts that presenter, which then
 * pushes tags through showTags and items through showResults. Typed keywords arrive in
 * onKeywordChanged and are kept in the keyword field, and showResults applies that keyword again
 * to every new list, so results always appear filtered by the latest text. setListener and
 * setPresenter must be called before the view is created, because onCreateView hands both the
 * state and the presenter on.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.favorite.perspectives.favoritesByGroup.FavoritesByGroupActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Search over the favourites: the typed keyword filters the saved items by title and tag; with
 * no keyword the user's tags and the content types are offered, each opening its own list.
 */
public class SearchFavoritesFragment extends Fragment implements SearchContract.SearchView {

    /**
     * The last tag list shown. It is public because the binding gets this fragment as its tags
     * model, and it stays null until the presenter first calls showTags.
     */
    public List<TagItem> tags;

    private SearchContract.SearchPresenter presenter;
    private SearchState state;
    private SearchResultsAdapter adapter;
    private String keyword;
    /**
     * True between onCreateView and onDestroyView. isAlive combines it with isAdded so the
     * presenter can skip updates to a view that has been torn down.
     */
    private boolean alive;

    public static SearchFavoritesFragment newInstance() {
        return new SearchFavoritesFragment();
    }

    public void setListener(SearchState state) {
        this.state = state;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentSearchFavoritesBinding binding = FragmentSearchFavoritesBinding.inflate(inflater, container, false);
        // The handler captures the presenter as it is now, so a later setPresenter does not reach
        // it.
        TagSearchHandler handler = new TagSearchHandler(presenter, this);
        adapter = new SearchResultsAdapter(new ArrayList<FavoriteItem>(), handler, state);
        binding.resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.resultList.setAdapter(adapter);
        binding.setSearchState(state);
        binding.setTagsModel(this);
        binding.setPresenter(handler);
        alive = true;
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a presenter nothing loads, and the view keeps its empty adapter.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onDestroyView() {
        alive = false;
        super.onDestroyView();
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isAlive() {
        return alive && isAdded();
    }

    /**
     * Opens the favourites of one content type; the tab index is the list's category.
     */
    @Override
    public void setTab(int index) {
        Intent intent = new Intent(getActivity(), FavoritesByGroupActivity.class);
        intent.putExtra(FavoritesByGroupActivity.CATEGORY, index);
        startActivity(intent);
    }

    @Override
    public void showTags(List<TagItem> tags) {
        this.tags = tags;
        if (state != null) {
            state.setTags(tags);
            // This clears only the state's keyword. The fragment's own keyword field keeps its
            // value, and showResults still applies it.
            state.clearKeyword();
        }
    }

    @Override
    public void showResults(List<FavoriteItem> items) {
        // Results that arrive before onCreateView has built the adapter are dropped, not queued.
        if (adapter == null) {
            return;
        }
        // Gives the adapter its own copy of the list, then applies the current keyword again so
        // the new results show already filtered.
        adapter.setItems(new ArrayList<FavoriteItem>(items));
        adapter.filter(keyword);
    }

    /**
     * Opens the favourites of one tag; the tag leaves the list if it is deleted there.
     */
    public void searchByTag(String name, String id) {
        Intent intent = new Intent(getActivity(), FavoritesByGroupActivity.class);
        intent.putExtra(FavoritesByGroupActivity.TAG_ID, id);
        intent.putExtra(FavoritesByGroupActivity.TAG_TITLE, name);
        startActivityForResult(intent, FavoritesByGroupActivity.REQUEST_FOR_TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the tag list that carries data changes the tags. With no
        // REMOVED_TAG_ID extra, removedId is null, and TextUtils.equals then drops only tags whose
        // uid is also null.
        if (requestCode == FavoritesByGroupActivity.REQUEST_FOR_TAG && resultCode == Activity.RESULT_OK
                && data != null && tags != null) {
            String removedId = data.getStringExtra(FavoritesByGroupActivity.REMOVED_TAG_ID);
            List<TagItem> kept = new ArrayList<TagItem>();
            for (TagItem tag : tags) {
                if (!TextUtils.equals(tag.uid, removedId)) {
                    kept.add(tag);
                }
            }
            // Goes through showTags so the state gets the shortened list and its keyword is
            // cleared as well.
            showTags(kept);
        }
    }

    /**
     * Runs on each keyword edit. The keyword is stored first so a later showResults filters with
     * it; then the state and the adapter are updated, each only if present.
     */
    public void onKeywordChanged(String keyword) {
        this.keyword = keyword;
        if (state != null) {
            state.setKeyword(keyword);
        }
        if (adapter != null) {
            adapter.filter(keyword);
        }
    }
}
