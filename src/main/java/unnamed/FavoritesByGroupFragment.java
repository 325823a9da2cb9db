/*
 * Shows one filtered favourites list. newInstance stores either an int category or a String tag in
 * the arguments, and onCreateView builds a FavoriteAdapter filtered by the tag when one is
 * present, or else by the category. Data flows from the presenter, which must be set through
 * setPresenter to be started in onResume, into showFavorites. showFavorites copies the list into
 * the adapter and reports the visible count to both the status holder and the hosting activity.
 * The alive flag is set in onCreateView and cleared in onDestroyView, so isAdded and alive
 * together tell callers whether the view still exists.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites of one content category (argument "category") or of one tag (argument "tag").
 */
public class FavoritesByGroupFragment extends Fragment implements FavoriteContract.View2 {

    /** Implemented by the hosting activity. */
    public interface Listener {
        void showCount(int count);

        void onTagRemoved(String tagId);
    }

    private FavoriteContract.Presenter presenter;
    private ActionStatusHolder statusHolder;
    private FragmentFavoritesByGroupBinding binding;
    private FavoriteAdapter adapter;
    private Listener listener;
    private boolean alive;

    public static FavoritesByGroupFragment newInstance(int category) {
        FavoritesByGroupFragment fragment = new FavoritesByGroupFragment();
        Bundle args = new Bundle();
        args.putInt("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    public static FavoritesByGroupFragment newInstance(String tag) {
        FavoritesByGroupFragment fragment = new FavoritesByGroupFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * May run before or after onCreateView. When the binding already exists it is updated now;
     * otherwise onCreateView passes the holder to the adapter and binding. The adapter keeps
     * whatever holder it was built with.
     */
    public void setListener(ActionStatusHolder statusHolder) {
        this.statusHolder = statusHolder;
        if (binding != null) {
            binding.setGroup(statusHolder);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken only from a context that implements it. Otherwise it stays null,
        // and the count and tag callbacks are dropped.
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentFavoritesByGroupBinding.inflate(inflater, container, false);
        // The opener receives the presenter reference held at this moment, so setPresenter has to
        // come before the view is created for taps to reach a presenter.
        FavoriteItemOpener opener = new FavoriteItemOpener(presenter, this);
        adapter = new FavoriteAdapter(new ArrayList<FavoriteItem>(), opener, statusHolder);
        Bundle args = getArguments();
        // A tag wins over a category. newInstance("x") filters by tag "x", newInstance(3) filters
        // by type 3, and with no arguments at all the type filter is 0.
        String tag = args == null ? null : args.getString("tag");
        if (tag != null) {
            adapter.setTagFilter(tag);
        } else {
            adapter.setTypeFilter(args == null ? 0 : args.getInt("category", 0));
        }
        binding.favoritesList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.favoritesList.setAdapter(adapter);
        binding.setPresenter(opener);
        binding.setGroup(statusHolder);
        alive = true;
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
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
    public void setPresenter(FavoriteContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isAlive() {
        // Both tests are needed: alive follows the view's lifetime, and isAdded tells whether the
        // fragment is still attached.
        return alive && isAdded();
    }

    @Override
    public void showFavorites(List<FavoriteItem> favorites) {
        if (adapter == null) {
            return;
        }
        adapter.setItems(new ArrayList<FavoriteItem>(favorites));
        adapter.notifyDataSetChanged();
        // The count is taken after filtering. Example: 5 favourites passed in with 2 matching the
        // tag gives 2, not 5.
        int count = adapter.getVisibleItems().size();
        if (statusHolder != null) {
            statusHolder.setStatus(count);
        }
        if (listener != null) {
            listener.showCount(count);
        }
    }

    /**
     * Called once the shown tag has been taken off its favourites.
     */
    @Override
    public void showNewTag(TagItem tag) {
        if (listener != null) {
            listener.onTagRemoved(tag.uid);
        }
    }

    @Override
    public List<FavoriteItem> getFavorites() {
        // Before the view exists, an empty list is returned rather than null.
        return adapter == null ? new ArrayList<FavoriteItem>() : adapter.getVisibleItems();
    }

    @Override
    public void showLoading(boolean isLoading) {
    }
}
