/*
 * Shows the user's locally stored favorites in a pull-to-refresh list with two tabs, articles
 * (tabType 1) and jokes (tabType 10), each backed by a cursor from LocalFavoriteDao filtered by
 * the search text. setupList builds the adapter, listeners and pull labels, and runs again on
 * every tab switch, so tabType must be set before it is called. Pulling down, or opening a tab for
 * the first time, starts a FavoriteSyncTask on its own thread; its callbacks drive the syncing
 * dialogs and reload the list. Edit mode lets the user select rows and delete them both on the
 * server and in the local table. savedPosition is written by row clicks and EventBus events and
 * read back by restoreScrollPosition.
 */
package com.wellatro.news.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.report.protoc.Entity;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.guide.LightLoginActivity;
import com.wellatro.news.ui.newslist.NewsListView;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;
import com.wellatro.news.ui.widgets.dialog.SimpleSyncingDialog;
import com.wellatro.news.ui.widgets.edittext.CusEditText;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ArticleShareContent;
import unnamed.ChannelGroup;
import unnamed.CommonBusinessModule;
import unnamed.ContentFragment;
import unnamed.DataSource;
import unnamed.LocalFavoriteDao;
import unnamed.FavoriteSyncTask;
import unnamed.GlobalDataCache;
import unnamed.HighlightCursorAdapter;
import unnamed.IntentCallback;
import unnamed.JokeFavoriteAdapter;
import unnamed.LabeledCountEvent;
import unnamed.LikeNewsRequest;
import unnamed.LocalFavoriteAdapter;
import unnamed.LogUtils;
import unnamed.LoginPosition;
import unnamed.NewsItem;
import unnamed.NewsItem2;
import unnamed.NewsListViewNames;
import unnamed.PageEnumIdProvider;
import unnamed.ReportTracker;
import unnamed.ScreenUtil;
import unnamed.SharePopup;
import unnamed.TempNewsDataSource;
import unnamed.ThemeManager;
import unnamed.UserActionReporter;
import unnamed.UserInfo;

/**
 * Favorites screen fragment. The host may be told about edit mode changes through
 * EditModeListener, and startSync requires the host activity to be a HipuBaseAppCompatActivity,
 * because the cast there throws otherwise.
 */
public class LocalDBListFragment extends ContentFragment {
    private HighlightCursorAdapter adapter;
    /**
     * True while rows are selectable for deletion. It also hides the login tip and disables
     * pull-to-refresh, the tabs and the search controls.
     */
    private boolean editMode;
    private EditModeListener editModeListener;
    private Handler handler;
    private boolean useSyncAdapter = false;
    /**
     * Lets onResume skip its reload on the first resume, when setupList in onCreateView has only
     * just queried the cursor.
     */
    boolean firstResume = true;	
    /**
     * Row to scroll back to in restoreScrollPosition. Row clicks store the raw list position here,
     * and matching EventBus events move it forward to the index of a document. Values below 1 mean
     * no restore.
     */
    int savedPosition = 0;

    /**
     * Runs after each filter pass started by the search TextWatcher, so the list redraws with the
     * filtered rows.
     */
    private Filter.FilterListener filterListener = new Filter.FilterListener() {

        @Override
        public void onFilterComplete(int count) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    };
    private ImageButton clearInputButton;
    private TextView deleteNumberText;
    private ImageView deleteIcon;
    private View deleteButton;
    private CusEditText searchEditText;
    private PullToRefreshListView listView;
    private View emptyTipView;
    private View noResultView;
    private TextView searchButton;
    private String searchKeyword;

    private RelativeLayout loginTipLayout;

    private View footerView;

    /**
     * Current tab. Only 1 (articles) and 10 (jokes) are assigned in this class; it selects the
     * query, the adapter type, the sync task and the extras used when opening a news item.
     */
    private int tabType = 1;

    private View articleTab;
    private TextView articleTabText;
    private ImageView articleTabIcon;
    private View jokeTab;
    private TextView jokeTabText;
    private ImageView jokeTabIcon;

    /**
     * Each flag is set once the first automatic sync for its tab has started, so for each fragment
     * instance a tab syncs by itself only the first time it is set up.
     */
    private boolean jokeLoaded = false;
    private boolean articleLoaded = false;
    private SimpleSyncingDialog syncingDialog;
    private SimpleDialog stopSyncDialog;
    private View overlayView;

    /**
     * Capacity hint of 2. The same instance is handed to every FavoriteSyncTask, so any state a
     * task stores there outlives that task.
     */
    private SparseBooleanArray syncFlags = new SparseBooleanArray(2);

    /**
     * Keeps the empty, no-result and login-tip views in step with the adapter each time its data
     * changes, including after reloads and filtering.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyState();
        }
    };

    /**
     * Must run before the adapter is replaced and when the view is destroyed. It detaches the
     * observer and closes the old cursor so it is not left open. If the adapter or its cursor is
     * null, nothing is done.
     */
    private void releaseAdapter() {
        if (adapter != null && adapter.getCursor() != null) {
            adapter.unregisterDataSetObserver(dataObserver);
            adapter.getCursor().close();
        }
    }

    public void setInitListener(EditModeListener listener) {
        editModeListener = listener;
    }

    /**
     * The running sync, or null. The dialog handlers treat a non-null value as "sync still in
     * progress", so cancelSync must clear it.
     */
    private FavoriteSyncTask syncTask;

    /**
     * Callbacks for the sync thread. onStart shows the blocking dialog only if the tab has never
     * been synced (last sync time of 0 or less). setupList resets that time to 0 for an empty tab
     * that has no search text.
     */
    FavoriteSyncTask.TaskCallback syncListener = new FavoriteSyncTask.TaskCallback() {

        @Override
        public void onStart() {
            if (FavoriteSyncTask.getLastSyncTime(tabType) <= 0) {
                showSyncingDialog();
            }
        }

        @Override
        public void onFinish() {
            // Clearing syncTask first means a cancel of the dialog after this point will not open
            // the stop-sync prompt.
            cancelSync();
            if (syncingDialog != null) {
                syncingDialog.showSuccess();
            }
            // The success state stays on screen for 500 ms before the dialog is dismissed on the
            // fragment's handler.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismissSyncingDialog();
                }

            }, 500);

            // Requeries the cursor with the current keyword so synced rows appear, and
            // onRefreshComplete ends the pull-to-refresh spinner.
            reloadData();
            listView.onRefreshComplete();
        }

        @Override
        public void onCancel() {
            // Same sequence as onFinish, but the dialog shows the cancelled state before its
            // delayed dismissal.
            cancelSync();
            if (syncingDialog != null) {
                syncingDialog.showCanceled();
            }
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismissSyncingDialog();
                }

            }, 500);

            reloadData();
            listView.onRefreshComplete();

        }
    };
    /**
     * Row actions raised from inside the adapter's item views, kept apart from the ListView click
     * listener set in setupList.
     */
    private HighlightCursorAdapter.OnItemActionListener adapterListener = new HighlightCursorAdapter.OnItemActionListener() {

        @Override
        public void onItemClick(NewsItem2 newsItem, int position) {
            openNews(newsItem, position, true);

        }

        @Override
        public void onShare(NewsItem2 newsItem) {
            // The dim overlay is removed when the share popup is dismissed.
            showOverlay();
            ArticleShareContent shareContent = new ArticleShareContent(newsItem);
            new SharePopup(getActivity(), shareContent, -1, new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    hideOverlay();
                }
            }, null, false, false, 0, "newsContentView", null).show();
            // showOverlay always removes any existing overlay first, so this second call replaces
            // the overlay rather than adding another one.
            showOverlay();

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created on the main thread. It is used for the delayed dialog dismissals and is handed
        // to each FavoriteSyncTask.
        handler = new Handler();

        View contentView = inflater.inflate(R.layout.local_db_list, container, false);

        articleTab = contentView.findViewById(R.id.tab_article);
        articleTabText = (TextView) contentView.findViewById(R.id.txv_tab_article);
        articleTabIcon = (ImageView) contentView.findViewById(R.id.imv_tab_article);
        articleTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchToArticleTab();
            }
        });

        jokeTab = contentView.findViewById(R.id.tab_joke);
        jokeTabText = (TextView) contentView.findViewById(R.id.txv_tab_joke);
        jokeTabIcon = (ImageView) contentView.findViewById(R.id.imv_tab_joke);
        jokeTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchToJokeTab();
            }
        });

        listView = (PullToRefreshListView) contentView.findViewById(R.id.lsv_db_list);

        emptyTipView = contentView.findViewById(R.id.empty_tip);
        noResultView = contentView.findViewById(R.id.no_result_view);

        searchEditText = (CusEditText) contentView.findViewById(R.id.edt_search);
        // Filtering already happens live in the TextWatcher, so the IME search key only hides the
        // keyboard and consumes the event. Other actions fall through to the default handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        searchEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the field only reports analytics. The page-level report is sent only
                // when the context is a HipuBaseAppCompatActivity that is not finishing.
                ReportTracker.onEvent(v.getContext(), "favorite_search");

                new Entity().actionId = "click_favorite_search";
                Context ctx = getContext();
                if (ctx instanceof HipuBaseAppCompatActivity && !((HipuBaseAppCompatActivity) ctx).isFinishing()) {
                    HipuBaseAppCompatActivity activity = (HipuBaseAppCompatActivity) ctx;
                    UserActionReporter.reportActionIdPage(801,
                            "click_favourite_search", activity.getPageEnumid());
                }

            }
        });

        searchButton = (TextView) contentView.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        deleteIcon = (ImageView) contentView.findViewById(R.id.imv_delete_icon);
        deleteNumberText = (TextView) contentView.findViewById(R.id.txv_delete_number);
        deleteButton = contentView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });

        clearInputButton = (ImageButton) contentView.findViewById(R.id.imv_clear_input);
        clearInputButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting null empties the field, which fires the TextWatcher and re-runs the
                // filter with an empty query.
                searchEditText.setText(null);
                clearInputButton.setVisibility(View.GONE);
            }
        });

        loginTipLayout = (RelativeLayout) contentView.findViewById(R.id.tip_login_favorite_layout);
        loginTipLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login screen is started with loginListener as its callback. Otherwise only a
                // toast is shown. The action log is sent on every tap.
                UserInfo account = GlobalDataCache.getInstance().getAccount();
                new UserActionReporter.ActionLogBuilder(803).send();
                if (account.isLogin()) {
                    LightLoginActivity.launchActivityWithListener(getActivity(), loginListener, -1, LoginPosition.LOGIN_CARD_FAVOURITE);
                } else {
                    Toast.makeText(getContext(), "已经登录成功了,刷新一下", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Builds the adapter for the initial tabType of 1; it also starts that tab's first sync.
        setupList();
        return contentView;
    }

    /**
     * Each selected id is removed from the shared temporary data source, if one exists, and then
     * through removeFavorite. Analytics and a single reload follow the loop. Whether or not
     * anything was selected, edit mode is left afterwards through adjustToolbarPadding.
     */
    private void deleteSelected() {
        List<String> selectedIdList = adapter.getSelectedKeys();
        if (!selectedIdList.isEmpty()) {
            for (String id : selectedIdList) {
                DataSource mTempDataSource = HipuApplication.getInstance().mTempDataSource;
                if (mTempDataSource != null) {
                    mTempDataSource.removeItem(id, false);
                }
                removeFavorite(id);
            }
            ReportTracker.reportEventPair(getActivity(), "favorite_edit",
                    "bulk_delete_number", "" + selectedIdList.size());
            UserActionReporter.reportActionId(3076,
                    String.valueOf(selectedIdList.size()));
            reloadData();
        }

        adjustToolbarPadding();

    }

    /**
     * Sends a LikeNewsRequest for the id with the current tabType, reports the action, and then
     * deletes the local row. useSyncAdapter is passed along. pageEnumId stays 0 when the host is
     * not a PageEnumIdProvider.
     */
    private void removeFavorite(String id) {
        LikeNewsRequest request = new LikeNewsRequest(null);
        request.setLikeNewsParams(id, null, tabType, 10, false,
                null, null, "");
        request.send();

        int pageEnumId = 0;
        FragmentActivity activity = getActivity();
        if (activity instanceof PageEnumIdProvider) {
            pageEnumId = ((PageEnumIdProvider) activity).getPageEnumid();
        }
        ContentValues cv = new ContentValues();
        cv.put("actionSrc", NewsListViewNames.getListViewName(10));

        UserActionReporter.reportDocValues22(pageEnumId, null, cv, 0);

        ReportTracker.cancelLikeNews(getActivity(), NewsListViewNames.getListViewName(10));
        LocalFavoriteDao.deleteById(id, useSyncAdapter);
    }

    /**
     * Switches the adapter to selection mode and locks search, the tabs and pull-to-refresh. The
     * delete button starts in its disabled look with no count.
     */
    public void enterEditMode() {
        editMode = true;
        adapter.setSelectMode(editMode);
        searchEditText.setEnabled(false);
        clearInputButton.setEnabled(false);
        articleTab.setEnabled(false);
        jokeTab.setEnabled(false);

        deleteButton.setVisibility(View.VISIBLE);
        deleteIcon.setImageResource(R.drawable.collection_delete_disabled);
        deleteNumberText.setText("");
        searchButton.setEnabled(false);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The blank footer is 60 dp tall (for example, density 3.0 gives 180 px). It is created
        // once and reused until setupList drops it outside edit mode.
        if (footerView == null) {
            footerView = new View(getActivity());
            int height = (int) (ScreenUtil.getDensity() * 60);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            footerView.setLayoutParams(params);
        }
        listView.getRefreshableView().addFooterView(footerView);

        // Listener notifications are shared by enterEditMode and adjustToolbarPadding so the host
        // can refresh its own edit controls.
        if (editModeListener != null) {
            editModeListener.onEditModeChanged();
        }
    }

    /**
     * Leaves edit mode: it undoes each change made by enterEditMode, clears the selection,
     * restores pull-from-start refresh and removes the footer.
     */
    public void adjustToolbarPadding() {
        editMode = false;
        adapter.setSelectMode(editMode);
        searchEditText.setEnabled(true);
        clearInputButton.setEnabled(true);
        articleTab.setEnabled(true);
        jokeTab.setEnabled(true);

        adapter.clearSelection();
        deleteButton.setVisibility(View.GONE);
        deleteIcon.setImageResource(R.drawable.collection_delete_disabled);
        deleteNumberText.setText("");
        searchButton.setEnabled(true);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().removeFooterView(footerView);

        if (editModeListener != null) {
            editModeListener.onEditModeChanged();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Closes the cursor and dismisses both dialogs so neither remains attached after the view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseAdapter();
        dismissStopSyncDialog();
        dismissSyncingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes requery the data, so changes made on other screens appear. hideOverlay
        // removes any dim layer still left from a share popup.
        if (!firstResume) {
            if (adapter != null)
                adapter.reload();
        }
        firstResume = false;
        hideOverlay();
    }



    private void setupList() {
        // Reads the text the field holds now, so a rebuild after a tab switch keeps the current
        // search and the clear button's visibility.
        searchKeyword = searchEditText.getText().toString();
        if (hasSearchKeyword()) {
            clearInputButton.setVisibility(View.VISIBLE);
        } else {
            clearInputButton.setVisibility(View.GONE);
        }
        releaseAdapter();

        // The query uses tabType and the keyword. The adapter class is chosen by
        // NewsItem.isJokeType, while the loaded flags below compare tabType with 10 directly.
        Cursor cursor = LocalFavoriteDao.queryFavorites(searchKeyword, tabType);
        if (NewsItem.isJokeType(tabType)) {
            adapter = new JokeFavoriteAdapter(getActivity(), cursor);
            // Deletes pass this flag to LocalFavoriteDao.deleteById. It is true for joke tabs and
            // false for the article tab.
            useSyncAdapter = true;
        } else {
            adapter = new LocalFavoriteAdapter(getActivity(), cursor);
            useSyncAdapter = false;
        }

        // Carries the current edit state over to the new adapter, since setupList can also run
        // while rows are selectable.
        adapter.selectMode = editMode;
        adapter.registerDataSetObserver(dataObserver);
        adapter.setQuery(searchKeyword);

        // Outside edit mode the footer is removed and forgotten. enterEditMode will then create a
        // fresh one.
        if (footerView != null && !editMode) {
            listView.getRefreshableView().removeFooterView(footerView);
            footerView = null;
        }
        listView.setAdapter(adapter);
        adapter.setListener(adapterListener);
        updateEmptyState();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps searchKeyword current, so reloads, the empty-state choice and openNews use
                // the text the user typed.
                searchKeyword = s.toString();
                adapter.getFilter().filter(s, filterListener);
                if (s.length() > 0) {
                    clearInputButton.setVisibility(View.VISIBLE);
                } else {
                    clearInputButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is one less than the list position, so a click on list
                // position 3 reads favorite item 2. A null item (for example, on the header) is
                // ignored.
                savedPosition = position;
                NewsItem2 item = adapter.getFavoriteItem(position - 1);
                if (item == null) {
                    return;
                }
                if (editMode) {

                    // In edit mode a click toggles selection. With one or more rows selected, the
                    // delete icon is enabled and the count is shown, such as "(2)".
                    adapter.toggleSelection(item.docId, view);
                    int selectedCount = adapter.getSelectedCount();
                    if (selectedCount > 0) {
                        deleteIcon.setImageResource(R.drawable.collection_delete);
                        deleteNumberText.setText("(" + selectedCount + ")");
                    } else {
                        deleteIcon.setImageResource(R.drawable.collection_delete_disabled);
                        deleteNumberText.setText("");
                    }
                } else {
                    openNews(item, position - 1, false);
                }
            }
        });

        listView.addOnScrollListener(NewsListView.class.getSimpleName(), new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any move out of the idle state, whether dragging or flinging, hides the
                // keyboard.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }

        });

        LoadingLayoutProxy loadingLayoutProxy = (LoadingLayoutProxy) listView
                .getLoadingLayoutProxy(true, false);

        // Header text is grey: rgb 172 in night mode and rgb 119 otherwise. The accent color comes
        // from parseTabColor.
        if (ThemeManager.getInstance().isNightMode()) {
            loadingLayoutProxy.setHeaderTextColor(Color.rgb(172, 172, 172));
        } else {
            loadingLayoutProxy.setHeaderTextColor(Color.rgb(119, 119, 119));
        }

        loadingLayoutProxy.setColor(parseTabColor(CommonBusinessModule.getInstance()
                .deviceToken));
        loadingLayoutProxy.setReleaseLabel("释放后同步您的收藏");
        loadingLayoutProxy.setRefreshingLabel("同步进行中...");
        loadingLayoutProxy.setPullLabel("下拉同步您的收藏");
        // A pull from the top starts a full sync of the current tab.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                startSync();
            }
        });

        // An empty tab with no search text has its last sync time reset to 0, so the coming sync's
        // onStart shows the blocking dialog.
        if (!hasSearchKeyword() && adapter.getCount() <= 0) {
            FavoriteSyncTask.setLastSyncTime(0L, tabType);
        }

        // Auto-sync runs the first time each tab is set up. For example: opening the fragment
        // syncs articles, switching to jokes syncs jokes, and switching back to articles does not
        // sync again.
        if ((tabType == 1 && !articleLoaded)
                || (NewsItem.isJokeType(tabType) && !jokeLoaded)) {

            if (tabType == 10) {
                jokeLoaded = true;
            } else {
                articleLoaded = true;
            }

            startSync();

        }
        // Runs after the adapter is set, so the selection refers to the new rows.
        restoreScrollPosition();
    }

    /**
     * Looks up the channel group stored under the given key and uses its bgColor. A missing group,
     * an empty color or a string that Color.parseColor rejects all fall back to the
     * navi_tab_color_h resource.
     */
    private int parseTabColor(String key) {
        ChannelGroup group = GlobalDataCache.getInstance().getUserData()
                .findGroup(key);
        int def = getResources().getColor(R.color.navi_tab_color_h);
        if (group == null || TextUtils.isEmpty(group.bgColor)) {
            return def;
        } else {
            try {
                return Color.parseColor(group.bgColor);
            } catch (IllegalArgumentException e) {
                return def;
            }
        }
    }
    /**
     * Scrolls the list to savedPosition, capped at the row count. For example, savedPosition 5
     * with 3 rows selects row 3. The value is then reset to 0, so it applies only once.
     */
    private void restoreScrollPosition() {
        if(savedPosition < 1 || adapter ==null) {
            return;
        }
        if(savedPosition < adapter.getCount()) {
            listView.getRefreshableView().setSelection(savedPosition);
        } else {
            listView.getRefreshableView().setSelection(adapter.getCount());
        }
        savedPosition = 0;
    }
    /**
     * Replaces the application-wide temporary data source with one covering this keyword, position
     * and tab. NewsActivity is opened only after that source's first fetch completes.
     * deleteSelected also removes deleted ids from this shared source.
     */
    private void openNews(final NewsItem2 newsItem, final int position,
                          boolean fromClick) {
        if (newsItem != null) {
            HipuApplication.getInstance().mTempDataSource = new TempNewsDataSource(searchKeyword,
                    position, tabType);
            HipuApplication.getInstance().mTempDataSource.fetch(new DataSource.BaseCallback() {

                @Override
                public void onFetchComplete(int type, boolean has_more, int num_display) {
                    Activity activity = getActivity();
                    // The fetch may complete after the user has left, so the intent is built only
                    // while the activity exists and is not finishing. The callback is unregistered
                    // so it handles just this fetch.
                    if (activity != null && !activity.isFinishing()) {
                        HipuApplication.getInstance().mTempDataSource
                                .unregisterCallback(this);
                        Intent intent = new Intent(activity, NewsActivity.class);
                        // Joke favorites open the same activity and add the is_joke extra.
                        if (tabType == 10) {
                            intent = new Intent(activity, NewsActivity.class);
                            intent.putExtra("is_joke", true);
                        }
                        intent.putExtra("docid",
                                newsItem.docId);
                        intent.putExtra("index", position);
                        intent.putExtra("source_type",
                                10);
                        intent.putExtra("sourcename",
                                newsItem.sourceName);

                        int pageEnumId = 0;
                        FragmentActivity activity1 = getActivity();
                        if (activity1 instanceof PageEnumIdProvider) {
                            pageEnumId = ((PageEnumIdProvider) activity1).getPageEnumid();
                        }

                        UserActionReporter.reportDocWithWord(pageEnumId, newsItem,
                                10, newsItem.fromId, null, 0);
                        ReportTracker.clickDoc(activity, NewsListViewNames.getListViewName(10));
                        startActivity(intent);
                    }
                }
            }, null);
        }
    }

    /**
     * Requeries with the current search keyword and then refreshes the empty-state views. It
     * assumes the adapter already exists.
     */
    public void reloadData() {
        adapter.setQueryAndReload(searchKeyword);
        updateEmptyState();
    }

    private boolean hasSearchKeyword() {
        return (searchKeyword != null && !searchKeyword.equals(""));
    }

    /**
     * Chooses among three states. No rows and search text shows the no-result view. No rows and no
     * search text shows the empty tip. Rows present shows neither; in that case the login tip is
     * shown only for a logged-in account outside edit mode. FavoriteSearchActivity hosts also get
     * their edit button enabled only when rows exist.
     */
    private void updateEmptyState() {
        if (getContext() instanceof FavoriteSearchActivity) {
            ((FavoriteSearchActivity) getContext()).enableEditButton(adapter.getCount() > 0);
        }
        if (adapter.getCount() == 0) {
            if (hasSearchKeyword()) {
                emptyTipView.setVisibility(View.GONE);
                noResultView.setVisibility(View.VISIBLE);
            } else {
                emptyTipView.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
            }
            loginTipLayout.setVisibility(View.GONE);
        } else {
            UserInfo account = GlobalDataCache.getInstance().getAccount();
            if (account != null && account.isLogin() && !editMode) {
                loginTipLayout.setVisibility(View.VISIBLE);
            } else {
                loginTipLayout.setVisibility(View.GONE);
            }
            emptyTipView.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the application context's input method manager with the search field's window token.
     * This works whichever view currently has focus.
     */
    private void hideKeyboard() {
        ((InputMethodManager) HipuApplication.getInstanceApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                searchEditText.getWindowToken(), 0);
    }

    /**
     * Any earlier task is cancelled first, so only the newest task is referenced by syncTask. The
     * task runs on a plain new thread and is given the main-thread handler, the callbacks and the
     * shared flags.
     */
    private void startSync() {
        ReportTracker.onEvent(getActivity(), "favorite_sync");
        UserActionReporter.reportActionEntityType(3043,
                ((HipuBaseAppCompatActivity) getActivity()).getPageEnumid(), 0);

        cancelSync();
        syncTask = new FavoriteSyncTask(handler, syncListener, tabType, syncFlags);
        new Thread(syncTask).start();
    }

    private void cancelSync() {
        if (syncTask != null) {
            syncTask.cancel();
            syncTask = null;
        }
    }

    /**
     * Replaces any open syncing dialog. It shows nothing once the fragment is detached.
     */
    private void showSyncingDialog() {
        dismissSyncingDialog();
        if (isAdded()) {
            syncingDialog = new SimpleSyncingDialog(getActivity());
            syncingDialog.setCanceledOnTouchOutside(false);
            // If the user backs out of the dialog while a task is still referenced, a stop-sync
            // prompt is shown instead of silently dropping the dialog.
            syncingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (syncTask != null) {
                        showStopSyncDialog();
                    }
                }
            });
            syncingDialog.show();
        }
    }

    private void dismissSyncingDialog() {
        if (syncingDialog != null) {
            syncingDialog.dismiss();
            syncingDialog = null;
        }

    }

    /**
     * Cannot be dismissed with back. The right button returns to the syncing dialog if the task is
     * still running; the left button cancels the sync and reloads whatever is stored locally.
     */
    private void showStopSyncDialog() {
        dismissStopSyncDialog();
        if (isAdded()) {
            SimpleDialog.SimpleDialogBuilder dialogBuilder = new SimpleDialog.SimpleDialogBuilder()
                    .setLeftText(getString(R.string.stop_sync_left_button))
                    .setRightText(getString(R.string.stop_sync_right_button))
                    .setMessage(getString(R.string.stop_sync_message))
                    .setListener(new SimpleDialog.SimpleDialogListener() {

                        @Override
                        public void onRightClick(Dialog dialog) {
                            dismissStopSyncDialog();
                            if (syncTask != null) {
                                showSyncingDialog();
                            }
                        }

                        @Override
                        public void onLeftClick(Dialog dialog) {
                            cancelSync();
                            dismissStopSyncDialog();
                            reloadData();
                        }
                    });
            stopSyncDialog = dialogBuilder.build(getActivity());
            stopSyncDialog.setCancelable(false);
            stopSyncDialog.show();
        }
    }

    private void dismissStopSyncDialog() {
        if (stopSyncDialog != null) {
            stopSyncDialog.dismiss();
            stopSyncDialog = null;
        }
    }

    /**
     * Does nothing if the article tab is already shown. Otherwise it sets the tab colors and icons
     * for day or night theme, and sets tabType before setupList because the query reads it.
     */
    private void switchToArticleTab() {
        if (tabType != 1) {
            if (ThemeManager.getInstance().isNightMode()) {
                articleTabText.setTextColor(getResources().getColor(R.color.like_text));
                articleTabIcon.setImageResource(R.drawable.collection_icon_article_h);
                jokeTabText.setTextColor(getResources().getColor(R.color.title_text_nt));
                jokeTabIcon.setImageResource(R.drawable.collection_icon_joke_nt);
            } else {
                articleTabText.setTextColor(getResources().getColor(R.color.like_text));
                articleTabIcon.setImageResource(R.drawable.collection_icon_article_h);
                jokeTabText.setTextColor(getResources().getColor(R.color.title_text));
                jokeTabIcon.setImageResource(R.drawable.collection_icon_joke);
            }

            tabType = 1;

            setupList();
        }
    }

    /**
     * Joke counterpart of switchToArticleTab. It sets tabType to 10 before rebuilding the list.
     */
    private void switchToJokeTab() {
        if (tabType != 10) {
            if (ThemeManager.getInstance().isNightMode()) {
                articleTabText.setTextColor(getResources().getColor(R.color.title_text_nt));
                articleTabIcon.setImageResource(R.drawable.collection_icon_article_nt);
                jokeTabText.setTextColor(getResources().getColor(R.color.like_text));
                jokeTabIcon.setImageResource(R.drawable.collection_icon_joke_h);
            } else {
                articleTabText.setTextColor(getResources().getColor(R.color.title_text));
                articleTabIcon.setImageResource(R.drawable.collection_icon_article);
                jokeTabText.setTextColor(getResources().getColor(R.color.like_text));
                jokeTabIcon.setImageResource(R.drawable.collection_icon_joke_h);
            }

            tabType = 10;
            setupList();
        }
    }

    /**
     * Adds a full-window translucent black view to the activity's decor view. Any previous overlay
     * is removed first, so at most one overlay exists.
     */
    private void showOverlay() {
        hideOverlay();
        overlayView = new View(getActivity());
        overlayView.setBackgroundColor(0x5b000000);
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        rootView.addView(overlayView);
    }

    private void hideOverlay() {
        if (overlayView != null) {
            ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
            rootView.removeView(overlayView);
            overlayView = null;
        }
    }

    /**
     * Registration here is paired with unregistration in onDetach, so events reach the fragment
     * only while it is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Result of the login screen. On a delivered result, a tab that was never synced starts
     * syncing, and the login tip is re-evaluated.
     */
    IntentCallback loginListener = new IntentCallback() {

        @Override
        public void onIntentReceived(Intent intent) {
            if (FavoriteSyncTask.getLastSyncTime(tabType) <= 0) {
                startSync();
            }

            updateEmptyState();
        }

        @Override
        public void onCancel() {
            // Waits one second before reading the account state. When the account then reports not
            // logged in, it may start a sync and refreshes the views; otherwise it only logs at
            // verbose level.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!GlobalDataCache.getInstance().getAccount().isLogin()) {
                        if (FavoriteSyncTask.getLastSyncTime(tabType) <= 0) {
                            startSync();
                        }
                        if(LogUtils.getLevel()<= Log.VERBOSE) {
                            LogUtils.d2("LocalDBListFragment", " 从登录页面快速回来,并且登录成功了");
                        }
                        updateEmptyState();
                    } else {
                        if(LogUtils.getLevel()<= Log.VERBOSE) {
                            LogUtils.d2("LocalDBListFragment", " 从登录页面快速回来,在 ls 内登录失败");
                        }
                    }
                }
            }, 1000);
        }
    };

    /**
     * Delivered on the main thread. It ignores events that arrive before the view and adapter
     * exist, events of other classes, and labels that are null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent event) {
        if (event == null || adapter == null || getView() == null) {
            return;
        }
        if (!(event instanceof LabeledCountEvent)) {
            return;
        }

        // The expected count depends on the tab: 18 on tab 10 and 10 on any other tab. Events with
        // any other count are ignored.
        int event_type = tabType == 10 ? 18 : 10;

        if (!(((LabeledCountEvent) event).getCount() == event_type)) {
            return;
        }

        String docId = ((LabeledCountEvent) event).getLabel();
        if (docId == null) {
            return;
        }

        // Move the saved position forward to the item with the given doc id
        int tempPos = savedPosition;
        NewsItem2 item = null;
        boolean hasFound = false;
        // Only rows from savedPosition onward are checked, and getFavoriteItem returning null ends
        // the scan. For example, savedPosition 2 with the matching doc at index 4 gives 4. If no
        // row matches, savedPosition is left unchanged.
        while ((item = adapter.getFavoriteItem(tempPos)) != null) {
            if (TextUtils.equals(item.docId, docId)) {
                hasFound = true;
                break;
            }
            tempPos++;
        }
        if(hasFound) {
            savedPosition = tempPos;
        }

    }

    /**
     * Notified on each entry to and exit from edit mode.
     */
    public interface EditModeListener {
        void onEditModeChanged();
    }
}
