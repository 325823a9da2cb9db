/*
 * Hosts a MyFollowedItemRecyclerView through BaseListFragment. When the view is created, it passes
 * the fragment arguments and an action listener to the list. It asks the list to fetch the latest
 * data on resume, on any visibility change and on refresh, and cancels the fetch when the view is
 * destroyed.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.ad.R;
import com.wellatro.news.ui.navibar.MyFollowedItemRecyclerView;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;

public class FollowedWeMediaFragment extends BaseListFragment<
        MyFollowedItemRecyclerView> {

    private SimpleDialog dialog;

    /**
     * An empty listener; the interface declares no methods, so it is only handed to the list view.
     */
    private ActionListener actionListener = new ActionListener() {

    };

    public interface ActionListener {

    }

    @Override
    protected int getLayoutId() {
        return com.wellatro.news.R.layout.yidianhao_recyclerview;
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        listView.fetchLatest(true);
    }

    @Override
    public void refreshData() {
        listView.fetchLatest(true);
    }

    @Override
    protected void onEmptyAction() {

    }

    @Override
    public void onNetworkRetry() {

    }

    @Override
    public void onTabChanged(int index) {

    }

    private View loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The root must be built by super.onCreateView before the loading view can be looked up
        // and the list configured.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        loadingView = root.findViewById(R.id.loadingAnimation);
        Bundle args = getArguments();
        listView.setParams(args);
        listView.setActionListener(actionListener);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            listView.fetchLatest(true);
        }
    }

    @Override
    public void onDestroyView() {
        // The fetch is cancelled before super.onDestroyView, while the list view still exists.
        if (listView != null) {
            listView.cancelFetch();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }

}
