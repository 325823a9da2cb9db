/*
 * Inflates the favourite layout through data binding, giving it the stored item and a
 * FavoriteItemDelegate built on this fragment as its handler; onItemClick is the only step that
 * reaches the host, and only through the Callback interface.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment of the context-menu favourite screen: shows the saved text (argument "cmf") and hands
 * a click on it to the hosting activity, which opens the document the text was taken from.
 */
public class ItemClickListener extends Fragment {

    /** Implemented by the activity that hosts the fragment. */
    public interface Callback {
        void jumpToContextMenuFavorite(FavoriteItem item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContextMenuFavoriteBinding binding = ContextMenuFavoriteBinding.inflate(inflater, container, false);
        Bundle args = getArguments();
        // Missing arguments bind a null item rather than failing.
        binding.setItem(args == null ? null : (FavoriteItem) args.getSerializable("cmf"));
        binding.setHandler(new FavoriteItemDelegate(this));
        return binding.getRoot();
    }

    public void onItemClick(FavoriteItem item) {
        // A host that does not implement Callback, or a detached fragment whose getActivity is
        // null, makes the tap do nothing.
        if (getActivity() instanceof Callback) {
            ((Callback) getActivity()).jumpToContextMenuFavorite(item);
        }
    }
}
