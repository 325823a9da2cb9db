/*
 * Hosts the full favourites list and its edit mode. The presenter, set through setPresenter before
 * onCreateView, is wrapped in FavoriteActions for row taps, and results come back through
 * setItems, setEditable and showTags. showTags launches the tag editor for a result.
 * onActivityResult then turns the returned name and id lists into TagItems and sends them to the
 * presenter: per item for one checked row, or as a bulk add for several. editActions and listener
 * are optional, and every call on them is guarded by a null check.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.favorite.perspectives.tagsEdit.TagsEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites list: rows of every saved item, checkable in edit mode, with the bottom bar to
 * tag or delete the checked ones. Tags are edited in TagsEditActivity and applied on its result.
 */
public class FavoritesListFragment extends Fragment implements FavoritesContract.FavoritesView {

    /** Implemented by the hosting activity: the toolbar follows the edit mode and the count. */
    public interface Listener {
        void onEditStatusChanged(boolean canDelete);

        void showCount(int count);
    }

    private FavoritesContract.FavoritesPresenter presenter;
    private FavoriteEditActions editActions;
    private FavoriteActions actions;
    private FavoritesListBinding binding;
    private FavoritesAdapter adapter;
    private Listener listener;
    private boolean alive;

    public static FavoritesListFragment newInstance() {
        return new FavoritesListFragment();
    }

    /**
     * Can be called before or after the view exists. When the binding is live it is rebound now;
     * otherwise onCreateView binds it.
     */
    public void setListener(FavoriteEditActions editActions) {
        this.editActions = editActions;
        if (binding != null) {
            binding.setViewModel(editActions);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FavoritesListBinding.inflate(inflater, container, false);
        // FavoriteActions receives the presenter reference held now; a later setPresenter changes
        // only this fragment's field.
        actions = new FavoriteActions(presenter, this);
        adapter = new FavoritesAdapter(new ArrayList<FavoriteItem>(), actions);
        binding.favoritesList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.favoritesList.setAdapter(adapter);
        binding.setPresenter(actions);
        binding.setState(this);
        binding.setViewModel(editActions);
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
    public void setPresenter(FavoritesContract.FavoritesPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isAlive() {
        return alive && isAdded();
    }

    @Override
    public List<FavoriteItem> getItems() {
        return adapter == null ? new ArrayList<FavoriteItem>() : adapter.getItems();
    }

    @Override
    public void setItems(List<FavoriteItem> items) {
        if (adapter == null) {
            return;
        }
        // The list is copied, so the adapter does not share the caller's list object.
        adapter.setItems(new ArrayList<FavoriteItem>(items));
        adapter.notifyDataSetChanged();
        // Both the edit bar and the host get the full size of the list passed in; no filter is
        // applied here.
        if (editActions != null) {
            editActions.setStatus(items.size());
        }
        if (listener != null) {
            listener.showCount(items.size());
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (editActions != null) {
            editActions.setEditing(loading);
        }
    }

    /**
     * Opens the tag editor with the tags of the one checked item (null for several).
     */
    @Override
    public void showTags(List<String> tags) {
        Intent intent = new Intent(getActivity(), TagsEditActivity.class);
        // With null tags the extra is left out, and the editor is started with no preselected
        // tags.
        if (tags != null) {
            intent.putStringArrayListExtra(TagsEditActivity.CURRENT_SELECTED_TAG_LSIT, new ArrayList<String>(tags));
        }
        startActivityForResult(intent, TagsEditActivity.REQUEST_FOR_TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result of this request that carries data is used, and only when a presenter
        // exists to take it. Anything else, such as a cancelled editor, changes nothing.
        if (requestCode != TagsEditActivity.REQUEST_FOR_TAG || resultCode != Activity.RESULT_OK || data == null
                || presenter == null) {
            return;
        }
        List<TagItem> added = toTags(data.getStringArrayListExtra(TagsEditActivity.ADD_TAGS_LIST),
                data.getStringArrayListExtra(TagsEditActivity.ADD_TAGS_ID_LIST));
        List<TagItem> removed = toTags(data.getStringArrayListExtra(TagsEditActivity.RM_TAGS_LIST),
                data.getStringArrayListExtra(TagsEditActivity.RM_TAGS_ID_LIST));
        // The checked rows are read from the adapter when the result arrives, not when the editor
        // was opened.
        List<FavoriteItem> selected = new ArrayList<FavoriteItem>();
        for (FavoriteItem item : getItems()) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        if (selected.size() == 1) {
            // One item: the added tags are put on it and the removed ones taken off.
            presenter.moveItem(selected.get(0), added, removed);
        } else if (selected.size() > 1) {
            // With several rows only the added tags are sent and the removed ones are not. With no
            // row checked, nothing is sent.
            presenter.applyTags(selected, added);
        }
    }

    private static List<TagItem> toTags(List<String> names, List<String> ids) {
        List<TagItem> tags = new ArrayList<TagItem>();
        // The names drive the loop: a null name list gives an empty result. Example: names [a, b,
        // c] with ids [1, 2] gives a:1 and b:2, while c gets a null uid and is marked new.
        for (int i = 0; names != null && i < names.size(); i++) {
            TagItem tag = new TagItem(names.get(i));
            tag.uid = ids != null && i < ids.size() ? ids.get(i) : null;
            // Tags without a server id are new ones typed in the editor.
            tag.isNew = tag.uid == null;
            tags.add(tag);
        }
        return tags;
    }

    @Override
    public void setEditable(boolean editMode) {
        // Leaving edit mode unchecks every row, so no selection carries into the next edit
        // session.
        if (!editMode) {
            for (FavoriteItem item : getItems()) {
                item.setSelected(false);
            }
        }
        if (actions != null) {
            actions.refreshAt(10);
            actions.refreshAt(5);
        }
        if (editActions != null) {
            editActions.refreshCanOpenLogin();
        }
        if (adapter != null) {
            // Redraws after the flags change, so cleared selections and the edit-mode rows show.
            adapter.notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onEditStatusChanged(editMode);
        }
    }

    @Override
    public void showItems(List<FavoriteItem> items) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
