/*
 * Shows the notice tab of the message center as a pull-to-refresh list of notices stored in
 * NoticeDb. On view creation it opens a cursor and shows the stored rows. It sends a
 * MessageListRequest when the store is empty and the application-wide fetched flag is unset, or
 * when the badge reports new messages. A successful response queries the database again, installs
 * a new adapter and tells the host activity through Listener. The host must implement Listener:
 * onAttach installs it, and onDetach restores the no-op listener, clears the new-notice flag and
 * resets the badge count.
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
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.message.MessageCenterFragmentActivity;

public class NoticeFragment extends ContentFragment implements PageEnumIdProvider {
    private static final String TAG = NoticeFragment.class.getSimpleName();

    /**
     * No-op listener used while the fragment is detached; refreshNotices compares against it to
     * skip work in that state.
     */
    private static Listener EMPTY_LISTENER = new Listener() {
        @Override
        public void getMessageAPICallSuccessFromNotice() {
        }

        @Override
        public void actionForNotice(Notice notice) {
        }
    };
    private Listener listener = EMPTY_LISTENER;

    PullToRefreshListView listView = null;
    View loadingView = null;
    View emptyView = null;

    NoticeCursorAdapter adapter = null;
    /**
     * Owned by this fragment: refreshNotices closes it before opening the next cursor.
     */
    Cursor cursor = null;

    public NoticeFragment() {
        this.title = TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_center_notice_view, container, false);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.msg_pull_refresh);
        loadingView = rootView.findViewById(com.wellatro.ad.R.id.loadingAnimation);
        emptyView = rootView.findViewById(R.id.emptyTip);

        setupViews();

        return rootView;
    }

    private void setupViews() {

        // The arguments select only the start (pull-down) header, whose text color follows night
        // mode.
        LoadingLayoutProxy proxy = (LoadingLayoutProxy) listView.getLoadingLayoutProxy(true, false);
        if (ThemeManager.getInstance().isNightMode()) {
            proxy.setHeaderTextColor(Color.rgb(172, 172, 172));
        } else {
            proxy.setHeaderTextColor(Color.rgb(119, 119, 119));
        }
        proxy.setColor(getResources().getColor(R.color.navi_tab_color_h));
        listView.getLoadingLayoutProxy().setHeaderTextColor(Color.rgb(119, 119, 119));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNotices();
            }
        });
        // The item click listener goes on the inner ListView, since the pull-to-refresh wrapper is
        // not itself the adapter view.
        listView.getRefreshableView().setOnItemClickListener(itemClickListener);

        
        loadingView.setVisibility(View.VISIBLE);
        
        cursor = NoticeDb.queryRecentNotices();
        
        // A null cursor means the database query failed: the spinner is hidden, the empty tip
        // shows a failure message and no adapter is set.
        if(cursor == null){
            loadingView.setVisibility(View.GONE);
            ((TextView)emptyView.findViewById(R.id.txtEmpty)).setText(R.string.load_message_db_failed);
        } else {
            adapter = new NoticeCursorAdapter(HipuApplication.getInstanceApplication(), cursor, true);
            listView.setAdapter(adapter);
            
            // Example: with 0 stored rows and the fetched flag unset, a network load starts and
            // the spinner stays up. With 5 stored rows, they show at once, the flag is set, and a
            // load starts only if the badge count is non-zero.
            if (cursor.getCount() <= 0 && !HipuApplication.getInstance().mbNoticeFetched) 
            {
                loadNotices();
            } else {
                loadingView.setVisibility(View.GONE);
                HipuApplication.getInstance().mbNoticeFetched = true;
				updateEmptyState(cursor.getCount());
                if (BadgeState.getInstance().getNewMessageCount()!=0) {
                    loadNotices();                    
                }
            }
        } 
        
    }

    private void loadNotices() {
    	// Shows the refresh header as if the user had pulled, then starts the request.
    	listView.setRefreshing();
        new MessageListRequest(requestListener).execute();
    }

    RequestCallback requestListener = new RequestCallback() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onResponse(RequestResult result) {
            // Any MessageListRequest result, success or not, clears the spinner and the refresh
            // header. Only a success at both the transport and the response level marks notices as
            // fetched, queries again and notifies the host.
            if (result instanceof MessageListRequest) {
            	loadingView.setVisibility(View.GONE);
            	listView.onRefreshComplete();
                MessageListRequest request = (MessageListRequest) result;
                
                if (request.getStatus().isSuccess() && request.getResponseStatus().isSuccess() ) {
                    HipuApplication.getInstance().mbNoticeFetched = true;
                    refreshNotices();
                    listener.getMessageAPICallSuccessFromNotice();
                }
            }
        }

    };
    
    /*
     * re-query the stored notices
     * and rebind our listView.
     */
    public void refreshNotices() {
        // Does nothing while detached, because listener is then EMPTY_LISTENER; this also covers a
        // response that arrives after onDetach.
        if (EMPTY_LISTENER != listener) {
            // Each refresh wraps a fresh cursor in a new adapter rather than swapping cursors, so
            // the old cursor is closed here.
            if(cursor!=null)
            	cursor.close();
            cursor = NoticeDb.queryRecentNotices();

            adapter = new NoticeCursorAdapter(HipuApplication.getInstanceApplication(), cursor, true);
            listView.setAdapter(adapter);
            
            if (cursor == null) {
                ((TextView)emptyView.findViewById(R.id.txtEmpty)).setText(R.string.load_message_db_failed);
            }
            // A null cursor counts as zero rows, which shows the empty tip.
            updateEmptyState(cursor == null ? 0 : cursor.getCount());
        }
    }

    private void updateEmptyState(int count) {
    	// The host's clear button is enabled only when at least one notice is shown, and only if
    	// the host is MessageCenterFragmentActivity.
    	if (getContext() instanceof MessageCenterFragmentActivity){
			((MessageCenterFragmentActivity)getContext()).enableClearButton(count>0);
		}

		if (count > 0){
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	 NBSEventTraceEngine.onItemClickEnter(view, position, this);
        	 // Reads the Notice that NoticeCursorAdapter.bindView stored under R.id.notice and
        	 // passes it to the host, which decides what to do with it.
        	 Notice notice = (Notice) view.getTag(R.id.notice);
        	 listener.actionForNotice(notice);
        	 NBSEventTraceEngine.onItemClickExit();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that does not implement Listener throws ClassCastException.
        if (!(activity instanceof Listener)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        } else {
            listener = (Listener) activity;
        }
        // Every attach reports a view of page 55 and the "noticeTab" event.
        UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues) null);
        ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "noticeTab");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = EMPTY_LISTENER;
        // Leaving the tab counts notices as seen: the new-notice flag is cleared and the badge
        // count is set to 0, so the next setupViews skips the badge-triggered load.
        HipuApplication.getInstance().mbHasNewsNotice = false;
        BadgeState badgeState = BadgeState.getInstance();
        badgeState.setNewMessageCount(0);
    }
    
    @Override
    public int getPageEnumid() {
        return 55;
    }  

    public interface Listener {
        public void getMessageAPICallSuccessFromNotice();
    	
        public void actionForNotice(Notice notice);
    }
}
