/*
 * Shows recent messages from the local message database in a pull-to-refresh list and fetches new
 * ones from the server on demand. The host activity must implement MessageCallback, which receives
 * item taps and notice of a successful fetch; a no-op callback is used while detached.
 * onCreateView builds the list from a database cursor, and each successful MessageListRequest
 * replaces the cursor and adapter. The empty tip and the host's clear button follow the row count.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.message.MessageCenterFragmentActivity;

public class MessageListFragment extends ContentFragment implements PageEnumIdProvider {
    private static final String TAG = MessageListFragment.class.getSimpleName();

    /**
     * No-op default, so callback is never null; reloadCursor compares against it to tell that the
     * fragment is detached.
     */
    private static MessageCallback EMPTY_CALLBACK = new MessageCallback() {

        @Override
        public void getMessageAPICallSuccessFromMessage() {
        }

        @Override
        public void actionForMessage(BaseItem item) {
        }
    };

    PullToRefreshListView listView = null;
    View loadingView = null;
    View emptyView = null;
    MessageAdapter adapter = null;
    Cursor cursor = null;

    private MessageCallback callback = EMPTY_CALLBACK;
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows carry their item as a view tag under R.id.name; taps on rows without one are
            // ignored.
            BaseItem item = (BaseItem) view.getTag(R.id.name);
            if (item == null) {
                return;
            }
            callback.actionForMessage(item);
        }
    };

    public MessageListFragment() {
        title = TAG;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Activity c = activity;
        // Attaching to an activity that lacks MessageCallback fails at once with a
        // ClassCastException.
        if (!(c instanceof MessageCallback)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        callback = (MessageCallback) c;

        UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues) null);
        ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "messageTab");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching clears the application's new-message flag and sets the badge's new-message
        // count to 0.
        callback = EMPTY_CALLBACK;
        HipuApplication.getInstance().mbHasNewsMessage = false;
        BadgeState.getInstance().setNewMessageCount(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.message_center_message_view, container, false);
        listView = (PullToRefreshListView) v.findViewById(R.id.msg_pull_refresh);
        loadingView = v.findViewById(com.wellatro.ad.R.id.loadingAnimation);
        emptyView = v.findViewById(R.id.emptyTip);
        // adjustToolbarPadding wires the list listeners and loads the first data, so it must run
        // after the views above are found.
        adjustToolbarPadding();

        return v;
    }

    private void adjustToolbarPadding() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                refresh();
            }
        });

        listView.getRefreshableView().setOnItemClickListener(itemClickListener);
        // Only the pull-from-start loading layout is styled, with a lighter gray text in night
        // mode.
        LoadingLayoutProxy loadingLayoutProxy = (LoadingLayoutProxy) listView.getLoadingLayoutProxy(true, false);
        if (ThemeManager.getInstance().isNightMode()) {
            loadingLayoutProxy.setHeaderTextColor(Color.rgb(172, 172, 172));
        } else {
            loadingLayoutProxy.setHeaderTextColor(Color.rgb(119, 119, 119));
        }
        loadingLayoutProxy.setColor(getResources().getColor(R.color.navi_tab_color_h));
        loadingView.setVisibility(View.VISIBLE);

        // A null cursor means the database query failed: the loading view is hidden, the empty tip
        // shows the load-failed text, and no fetch starts.
        cursor = MessageDb.queryRecentMessages();
        if (cursor == null) {
            loadingView.setVisibility(View.GONE);
            TextView emptyText = (TextView) emptyView.findViewById(R.id.txtEmpty);
            emptyText.setText(R.string.load_message_db_failed);
        } else {
            adapter = new MessageAdapter(getActivity(), cursor, true);
            listView.setAdapter(adapter);
            // If there are local rows, or a fetch has already succeeded since the flag was last
            // cleared, the list shows at once and a fetch runs only when the badge reports new
            // messages. With zero rows and no fetch yet, the loading view stays until the fetch
            // answers.
            if (cursor.getCount() > 0 || (HipuApplication.getInstance().mbMessageFetched)) {
                loadingView.setVisibility(View.GONE);
                HipuApplication.getInstance().mbMessageFetched = true;
                updateEmptyView(cursor.getCount());
                if (0 != BadgeState.getInstance().getNewMessageCount()) {
                    refresh();
                }
            } else {
                refresh();
            }
        }
    }

    RequestCallback fetchCallback = new RequestCallback() {
        @Override
        public void onResponse(RequestResult r) {
            // Other result types are ignored and leave the refresh indicator running.
            if (!(r instanceof MessageListRequest)) {
                return;
            }

            listView.onRefreshComplete();
            loadingView.setVisibility(View.GONE);

            MessageListRequest request = (MessageListRequest) r;
            // Both the request status and the server's response status must succeed before the
            // cursor reloads; otherwise only the indicators stop and the old list stays.
            if (request.getStatus().isSuccess()) {
                if (request.getResponseStatus().isSuccess()) {
                    HipuApplication.getInstance().mbMessageFetched = true;
                    reloadCursor();
                    callback.getMessageAPICallSuccessFromMessage();
                }
            }
        }

        @Override
        public void onCancel() {
        }
    };

    private void refresh() {
        listView.setRefreshing();
        new MessageListRequest(fetchCallback).execute();
    }

    /**
     * Skipped once detached, when callback is the no-op again. The old cursor is closed before the
     * new query, and a new adapter is built instead of swapping cursors.
     */
    public void reloadCursor() {
        if (EMPTY_CALLBACK == this.callback) {
            return;
        }
        if (cursor != null) {
            cursor.close();
        }
        cursor = MessageDb.queryRecentMessages();
        // A failed query clears the adapter, shows the load-failed text and treats the list as
        // empty, which also disables the clear button.
        if (cursor == null) {
            adapter = null;
            listView.setAdapter(null);
            TextView emptyText = (TextView) emptyView.findViewById(R.id.txtEmpty);
            emptyText.setText(R.string.load_message_db_failed);
            updateEmptyView(0);
            return;
        }
        adapter = new MessageAdapter(getActivity(), cursor, true);
        listView.setAdapter(adapter);
        updateEmptyView(cursor.getCount());
    }

    private void updateEmptyView(int count) {
        // The host's clear button is enabled only while count is above zero; 0 rows disables it
        // and shows the empty tip.
        if (getContext() instanceof MessageCenterFragmentActivity) {
            ((MessageCenterFragmentActivity) getContext()).enableClearButton(count > 0);
        }
        if (count > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getPageEnumid() {
        return 54;
    }

    public interface MessageCallback {
        void getMessageAPICallSuccessFromMessage();
        void actionForMessage(BaseItem item);

    }
}
