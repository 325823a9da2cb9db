/*
 * Runs the channel search page. As the user types, each new keyword is sent as a
 * SearchChannelRequest and the returned channels fill a RecyclerView hint list. While no hints are
 * shown, the page shows a recommended-channels header and a recent-search history list. The
 * history is an ArrayList of ChannelInfo2 stored in a file, one file per search type;
 * addSearchWordInHistory writes it and refreshHistoryList redraws it. A pick from the hints, the
 * recommended header, a history row or the search button reports the click, goes through
 * toNextActivity to open the right channel page, and records the channel at the head of the
 * history. The text watcher is attached in onResume, so text put in during onCreate does not
 * search by itself; a launch flag starts that first search explicitly.
 */
package com.wellatro.news.ui.search;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.report.protoc.Entity;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.widgets.edittext.CusEditText;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;
import com.wellatro.news.util.activityrecycle.ActivityType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ChannelCacheUtils;
import unnamed.ChannelHintAdapter;
import unnamed.ChannelInfo2;
import unnamed.ChannelListRequest;
import unnamed.ChannelManager;
import unnamed.CommonBusinessModule;
import unnamed.CommunicationLogger;
import unnamed.BadgeDrawables;
import unnamed.GlobalDataCache;
import unnamed.ImageCache;
import unnamed.NewsItem;
import unnamed.ObjectFileStore;
import unnamed.ReportTracker;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.ScreenUtil;
import unnamed.SearchChannelRequest;
import unnamed.ThemeManager;
import unnamed.ToastUtils;
import unnamed.LogUtils;
import unnamed.PrefsStore;
import unnamed.UserActionReporter;

/**
 * Implements the swipe listener so that a swipe to the previous item acts as back. searchType 1 is
 * the default channel search. Any other value uses the stock search, the stock hint and a separate
 * stock history file. The value 2 also hides the search button and makes doSearch do nothing.
 */
@ActivityType(contentType = ActivityType.ActivityContentType.SEARCH_ACTIVITY)
public class SearchChannelActivity extends HipuBaseAppCompatActivity implements SwipableVerticalLinearLayout.OnSwipingListener {
    /**
     * Keyword from the launch intent; it is also sent with the recommendation request.
     */
    private String searchKeywords;
    private int sourceType;
    /**
     * Name of a channel that was not followed when this page opened it. onBackPressed uses it to
     * jump home to that channel if it has since been booked. toNextActivity clears it before each
     * navigation.
     */
    private String pendingChannelName;
    /**
     * Text of the last dispatched search. startSearch skips a request whose text matches it, and
     * the watcher resets it to null when the box is emptied.
     */
    private String lastSearchText;
    /**
     * Read from the intent with default 1. It selects the history file, the request kind, the
     * history limit (10 for type 1, 20 otherwise) and the hint text.
     */
    private int searchType;
    private ChannelHintAdapter hintAdapter;
    /**
     * These three views are the ones setTheme recolours; the first two are replaced whenever the
     * header or footer is rebuilt.
     */
    TextView recentSearchTitle;
    TextView clearHistoryText;
    View dividerView;
    private RecyclerView hintRecyclerView;
    private ImageButton clearInputButton;
    private View hotWordsContainer;
    private ListView historyListView;
    private View historyFooterView;
    private View historyHeaderView;
    private View recommendHeaderView;
    /**
     * Channel the user came from; sent with the recommendation request and used to name that
     * channel in the recommended header title.
     */
    private String srcChannelId;
    private String recommendWord;
    /**
     * Launch origin. The value channel_edit_recommend switches the recommended header title, and
     * the value is also sent with the recommendation request.
     */
    private String position;
    /**
     * Latest search response, with each entry flagged as followed or not. The hint adapter and
     * doSearch share it, and doSearch reuses the first entry when its name equals the typed
     * keyword.
     */
    private LinkedList<ChannelInfo2> searchResults = new LinkedList();
    private CusEditText searchEditText = null;
    /**
     * Copy of the needStartSearch extra. When it is true and keywords were passed, onCreate
     * searches at once.
     */
    boolean startSearchOnCreate = false;
    /**
     * Set whenever the history file is written, so onResume redraws the list when the user returns
     * from the opened channel page.
     */
    private boolean historyChanged = false;
    /**
     * Set to "hot" when a recommended channel is clicked. toNextActivity passes it on only for
     * unfollowed channels without an id and clears it there.
     */
    private String channelSource = null;
    /**
     * Group whose channel list createRecommendHeader scans to find the source channel's name; it
     * is assigned only through setGroupId.
     */
    private String groupId = null;
    /**
     * Handles each edit. Non-empty text shows the clear button and the hint list, then searches.
     * Empty text resets all hint state.
     */
    private TextWatcher keywordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s != null && s.length() > 0) {
                SearchChannelActivity.this.clearInputButton.setVisibility(View.VISIBLE);
                SearchChannelActivity.this.showHintList();
                // Hidden input codes that switch debug features on or off
                if(s.toString().equalsIgnoreCase("hipu1234hipu")) {
                    // Each of the first two codes sets a flag in memory, stores it in preferences,
                    // shows a toast and returns without searching.
                    HipuApplication.getInstance().mbInternalReportEnabled = true;
                    PrefsStore.putBoolean("enableInternalReport", true);
                    ToastUtils.showToast("内部报告模式已激活，在分享界面中选择内部报告", true);
                } else if(s.toString().equalsIgnoreCase("hipu1234test")) {
                    CommonBusinessModule.getInstance().setTestUiEnabled(true);
                    PrefsStore.putBoolean("enableTestUI", true);
                    ToastUtils.showToast("测试模式已激活，请查看Setting UI", true);
                } else {
                    // The two log codes change the log level and the communication logger but,
                    // unlike the codes above, still fall through to a normal search for the typed
                    // text.
                    if(s.toString().equalsIgnoreCase("YDLOG#ON")) {
                        LogUtils.setLevel(Log.VERBOSE);
                        CommunicationLogger.getInstance().setEnabled(true);
                        ToastUtils.showToast("网络日志上报已打开，关闭请输入YDLOG#OFF ", true);
                    } else if(s.toString().equalsIgnoreCase("YDLOG#OFF")) {
                        LogUtils.setLevel(Log.DEBUG);
                        CommunicationLogger.getInstance().setEnabled(false);
                        ToastUtils.showToast("网络日志上报已关闭", true);
                    }

                    // Every other non-empty text goes to startSearch, which drops it if it equals
                    // lastSearchText.
                    SearchChannelActivity.this.startSearch(s);
                }
            } else {
                SearchChannelActivity.this.clearInputButton.setVisibility(View.INVISIBLE);
                // Resetting lastSearchText means that typing the same keyword again after clearing
                // the box sends a fresh request.
                SearchChannelActivity.this.lastSearchText = null;
                SearchChannelActivity.this.hideHintList();
                // The shared result list is emptied and handed to the adapter with a null keyword,
                // so no stale hints remain.
                SearchChannelActivity.this.searchResults.clear();
                SearchChannelActivity.this.hintAdapter.setData(SearchChannelActivity.this.searchResults, null);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Click handler for the recommended channel slots built by createRecommendHeader. Each slot
     * carries its ChannelInfo2 as the view tag, and a view without a tag does nothing.
     */
    private View.OnClickListener channelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            if(view.getTag() == null) {
                NBSEventTraceEngine.onClickEventExit();
            } else {
                ChannelInfo2 e = (ChannelInfo2)view.getTag();
                ContentValues values = new ContentValues();
                // Action 202 is reported for channels with an id, and 203 when channelId is empty.
                int action = 202;
                if(TextUtils.isEmpty(e.channelId)) {
                    action = 203;
                }

                // The NewsItem only carries the page's current group ids into the click report.
                NewsItem newsItem=new NewsItem();
                newsItem.groupId=SearchChannelActivity.this.currentGroupId;
                newsItem.groupFromId=SearchChannelActivity.this.currentGroupFromId;
                UserActionReporter.reportChannelClick(SearchChannelActivity.this.getPageEnumid(), action, e, newsItem, e.name, (String)null);
                ReportTracker.onEvent(view.getContext(), "clickChannel");
                // Here history is written before navigation. channelSource is set just before
                // toNextActivity so that the call can hand "hot" to the opened page.
                SearchChannelActivity.this.addSearchWordInHistory(e);
                SearchChannelActivity.this.channelSource = "hot";
                SearchChannelActivity.this.toNextActivity(e, false);
                NBSEventTraceEngine.onClickEventExit();
            }
        }
    };
    /**
     * Result handler for search requests. It first removes the finished task from the activity's
     * task list, then rebuilds the hint data from the returned channels.
     */
    private RequestCallback searchCallback = new RequestCallback() {
        @Override
        public void onResponse(RequestResult result) {
            SearchChannelActivity.this.removeTaskFromList(result);
            if(result instanceof SearchChannelRequest) {
                SearchChannelRequest r = (SearchChannelRequest)result;
                CopyOnWriteArrayList list = r.getChannels();
                // The old results are cleared first, so an empty or null channel list leaves the
                // hints empty.
                SearchChannelActivity.this.searchResults.clear();
                if(list != null && list.size() > 0) {
                    Iterator iterator = list.iterator();

                    while(iterator.hasNext()) {
                        ChannelInfo2 c = (ChannelInfo2)iterator.next();
                        // Each channel's booked flag is recomputed from ChannelManager, so the
                        // hints show the current follow state.
                        c.booked = ChannelManager.getInstance().isChannelFollowed(c);
                        SearchChannelActivity.this.searchResults.add(c);
                    }
                }

                // The adapter receives the box's current text, not the text the request was made
                // with.
                SearchChannelActivity.this.hintAdapter.setData(SearchChannelActivity.this.searchResults, SearchChannelActivity.this.searchEditText.getText().toString());
            }

        }

        @Override
        public void onCancel() {
        }
    };
    private RecyclerView.OnScrollListener hintScrollListener = new RecyclerView.OnScrollListener() {
        // Starts at 0, which is SCROLL_STATE_IDLE, so the first settle to idle does not hide the
        // keyboard.
        private int scrollState = 0;

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            // Hides the keyboard only when scrolling settles to idle after touch-scroll or
            // fling, not on every state change.
            if(newState == RecyclerView.SCROLL_STATE_IDLE && (this.scrollState == RecyclerView.SCROLL_STATE_DRAGGING || this.scrollState == RecyclerView.SCROLL_STATE_SETTLING)) {
                SearchChannelActivity.this.hideKeyboard();
            }

            this.scrollState = newState;
        }
    };
    /**
     * Read by dispatchTouchEvent. While it is false, touches to the whole page are blocked until
     * resumeHintScroll sets it back.
     */
    private boolean hintScrollEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pageTag and pageEnumId are assigned before super.onCreate runs; pageEnumId is the page
        // id used in every report below.
        pageTag = "uiSearch";
        pageEnumId = 13;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search_view_layout);
        SwipableVerticalLinearLayout swipableVerticalLinearLayout = (SwipableVerticalLinearLayout)this.findViewById(R.id.swipper);
        swipableVerticalLinearLayout.setOnSwipingListener(this);
        this.searchEditText = (CusEditText)this.findViewById(R.id.edtKeyword);
        // The keyboard is forced open as soon as the page is created so the user can type at once.
        this.showKeyboard(this.searchEditText);
        this.searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // A tap on the box reports an entity whose group fields hold the device and push
                // tokens, not the page's group ids.
                Entity entity = new Entity();
                entity.actionId = "from_search_page";
                entity.groupId = CommonBusinessModule.getInstance().deviceToken;
                entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
                UserActionReporter.reportEntity1401(SearchChannelActivity.this.pageEnumId, entity);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action from the keyboard counts as a
                // non-button search, so no 205 action is reported.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SearchChannelActivity.this.doSearch(false);
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.searchEditText.setCusKeyListener(new CusEditText.CusKeyListener() {
            @Override
            public boolean onPreImeKey(KeyEvent event) {
                // Back key on key-up while the hint list is visible closes the list and
                // the keyboard instead of leaving the page. Returning false lets the normal back
                // handling run.
                if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if(SearchChannelActivity.this.hintRecyclerView.getVisibility() == View.VISIBLE) {
                        SearchChannelActivity.this.hideHintList();
                        SearchChannelActivity.this.hideKeyboard();
                        return true;
                    }
                }

                return false;
            }
        });
        Intent intent = this.getIntent();
        this.searchKeywords = intent.getStringExtra("keywords");
        // The keywords are appended before the watcher is attached in onResume, so this fills the
        // box without firing a search.
        if(this.searchKeywords != null) {
            this.searchEditText.getText().append(this.searchKeywords);
        }

        this.srcChannelId = intent.getStringExtra("srcChnId");
        this.recommendWord = intent.getStringExtra("recommend_word");
        this.searchType = intent.getIntExtra("search_type", 1);
        this.sourceType = intent.getIntExtra("source_type", 1);
        // For channel search, a real recommended word becomes the hint with the others_search
        // prefix. For example, recommendWord "sports" gives others_search + ":sports". When the
        // word is empty or equals the default hint text, the hint is set to recommendWord itself.
        if(this.searchType == 1) {
            if(!TextUtils.isEmpty(this.recommendWord) && !TextUtils.equals(this.recommendWord, this.getResources().getString(R.string.search_hint))) {
                this.searchEditText.setHint(this.getString(R.string.others_search) + ":" + this.recommendWord);
            }

            if(TextUtils.equals(this.recommendWord, this.getResources().getString(R.string.search_hint)) || TextUtils.isEmpty(this.recommendWord)) {
                this.searchEditText.setHint(this.recommendWord);
            }
        } else {
            this.searchEditText.setHint(this.getResources().getString(R.string.search_stock_hint));
        }

        this.position = intent.getStringExtra("position");
        this.historyListView = (ListView)this.findViewById(R.id.lsv_search_history);
        // The history is drawn first without the recommended header; requestSearchRecommend
        // redraws the list with the header once its response arrives.
        this.initHistoryList();
        this.requestSearchRecommend();
        this.hotWordsContainer = this.findViewById(R.id.container_hot_words);
        this.hintRecyclerView = (RecyclerView)this.findViewById(R.id.hintList);
        this.initHintList();
        this.startSearchOnCreate = intent.getBooleanExtra("needStartSearch", false);
        // The hint list is shown explicitly because no watcher event fires for the prefilled text.
        if(this.startSearchOnCreate && !TextUtils.isEmpty(this.searchKeywords)) {
            this.startSearch(this.searchKeywords);
            this.showHintList();
        }

        this.clearInputButton = (ImageButton)this.findViewById(R.id.imv_clear_input);
        this.clearInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Setting null text fires the watcher, which is attached by the time this can be
                // clicked; it hides the hint list and clears the results.
                SearchChannelActivity.this.searchEditText.setText((CharSequence)null);
                SearchChannelActivity.this.clearInputButton.setVisibility(View.INVISIBLE);
                SearchChannelActivity.this.showKeyboard(SearchChannelActivity.this.searchEditText);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        TextView searchBtn = (TextView)this.findViewById(R.id.btnSearch);
        // The stock search of type 2 has no search button, and doSearch also ignores that type.
        if(this.searchType == 2) {
            searchBtn.setVisibility(View.GONE);
        }

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Passing true marks this as a button search, so doSearch reports action 205
                // instead of 0.
                SearchChannelActivity.this.doSearch(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        this.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                SearchChannelActivity.this.onBackPressed();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Reports the page opening once per creation, with no extra values.
        UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues)null);
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_search_input_line;
    }

    /**
     * The file lives in the image cache's internal directory. Type 1 uses saved_search_history and
     * every other type uses saved_search_stock, so the two histories never mix.
     */
    public String getSavedHistoryPath() {
        return ImageCache.getInternalDir() + (this.searchType == 1?"/saved_search_history":"/saved_search_stock");
    }

    /**
     * Never returns null. A read failure, or a stored object that is not an ArrayList, both give a
     * new empty list. The returned list is the one addSearchWordInHistory edits and saves back.
     */
    private List<ChannelInfo2> loadSearchHistory() {
        ArrayList channelInfos = null;

        Object da;
        try {
            da = ObjectFileStore.readObject(this.getSavedHistoryPath());
        } catch (Exception e) {
            channelInfos = new ArrayList();
            e.printStackTrace();
            da = null;
        }

        if(da instanceof ArrayList) {
            channelInfos = (ArrayList)da;
        }

        if(channelInfos == null) {
            channelInfos = new ArrayList();
        }

        return channelInfos;
    }

    /**
     * Moves the channel to the head of the stored history and saves the file. A null argument does
     * nothing.
     */
    public void addSearchWordInHistory(ChannelInfo2 c) {
        if(c != null) {
            int SEARCH_HISTORY_COUNT = this.searchType == 1?10:20;
            // A bare name with no type is swapped for the user's own channel of that name, but
            // only when that channel exists and is neither a web nor a hidden channel. The history
            // then stores the full channel.
            if(!TextUtils.isEmpty(c.name) && c.type == null) {
                ChannelInfo2 channelInfos = GlobalDataCache.getInstance().getUserData().findChannelByName(c.name, ChannelManager.getInstance().getCurrentChannelId());
                if(channelInfos != null && !ChannelInfo2.isWebChannel(channelInfos) && !ChannelInfo2.isHiddenChannel(channelInfos)) {
                    c = channelInfos;
                }
            }

            List channelInfos1 = this.loadSearchHistory();
            // ssize counts the kept entries whose name differs. Once it passes the limit minus
            // two, every later entry is removed. With limit 10, nine entries pass with ssize 0 to
            // 8, the tenth sees ssize 9 > 8 and is removed, and inserting c gives ten.
            int ssize = 0;
            Iterator iterator = channelInfos1.iterator();

            // Drop older entries with the same name and trim the list to its limit; the new entry goes first
            while(iterator.hasNext()) {
                ChannelInfo2 ch = (ChannelInfo2)iterator.next();
                // Same name and same type is a duplicate and is removed. Same name with different
                // types is merged through pickBetterChannel, unless either side is a media
                // channel. In that media case the old entry stays and is not counted toward the
                // limit.
                if(ch.name != null && ch.name.equals(c.name)) {
                    if(TextUtils.equals(c.type, ch.type)) {
                        iterator.remove();
                    } else if(!TextUtils.equals(c.type, "media") && !TextUtils.equals(ch.type, "media")) {
                        c = this.pickBetterChannel(ch, c);
                        iterator.remove();
                    }
                } else if(ssize > SEARCH_HISTORY_COUNT - 2) {
                    iterator.remove();
                } else {
                    ++ssize;
                }
            }

            // The new or merged entry goes in at index 0 and the whole list is rewritten.
            // historyChanged makes onResume redraw the list.
            channelInfos1.add(0, c);
            ObjectFileStore.saveObject(channelInfos1, this.getSavedHistoryPath());
            this.historyChanged = true;
        }
    }

    /**
     * Returns c1 when the types differ and c1 has a type, otherwise c2. In the history loop the
     * types always differ, so the older entry wins whenever it has a type: an old "source" entry
     * against a new null-type entry keeps the old one.
     */
    private ChannelInfo2 pickBetterChannel(ChannelInfo2 c1, ChannelInfo2 c2) {
        return !TextUtils.equals(c1.type, c2.type) && c1.type != null?c1:c2;
    }

    /**
     * Saves an empty list over the file and redraws. This drops the recent-search header and the
     * clear footer, because both are added only for non-empty history.
     */
    private void clearSearchHistory() {
        ObjectFileStore.saveObject((Object) new ArrayList(), this.getSavedHistoryPath());
        this.refreshHistoryList();
        ReportTracker.onEvent(this, "cleanSearchHistory");
        UserActionReporter.reportActionEntityType(3049, this.pageEnumId, 0);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onResume() {
        super.onResume();
        // Plays the slide-in animation each time the page resumes.
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        // The watcher is attached here rather than in onCreate, so text set during creation does
        // not trigger a search.
        this.searchEditText.addTextChangedListener(this.keywordWatcher);
        // A blank or whitespace-only box hides the clear button with GONE, while the watcher uses
        // INVISIBLE for an empty box.
        if(this.searchEditText.getText().toString().trim().equals("")) {
            this.clearInputButton.setVisibility(View.GONE);
        } else {
            this.clearInputButton.setVisibility(View.VISIBLE);
        }

        // The list is redrawn only when a pick was recorded, which usually happens just before
        // another page opens over this one.
        if(this.historyChanged) {
            this.refreshHistoryList();
            this.historyChanged = false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaves with no enter animation for the page below and keeps the current page in place.
        this.overridePendingTransition(0, R.anim.stay);
        this.hideKeyboard();
        // If the last opened channel was not followed at the time but is now booked under that
        // name and not hidden, the home screen opens on that channel before this page closes.
        if(!TextUtils.isEmpty(this.pendingChannelName)) {
            ChannelInfo2 c = GlobalDataCache.getInstance().getUserData().findBookedChannelByName(this.pendingChannelName, ChannelManager.getInstance().getCurrentChannelId());
            if(c != null && !ChannelInfo2.isHiddenChannel(c)) {
                NavibarHomeActivity.launchToChannel(this, c.channelId, false);
            }
        }

        // If the default back handling throws, the page is finished directly.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            this.finish();
        }

    }

    private void initHintList() {
        // The hint adapter gets its data only through setData, which is called from the watcher
        // and the search callback; the list lays it out vertically.
        this.hintAdapter = new ChannelHintAdapter(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        this.hintRecyclerView.setAdapter(this.hintAdapter);
        this.hintRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void showHintList() {
        // Showing the hints also attaches the keyboard-hiding scroll listener and hides the
        // hot-words area; hideHintList reverses all three.
        this.hintRecyclerView.setVisibility(View.VISIBLE);
        this.hintRecyclerView.addOnScrollListener(this.hintScrollListener);
        this.hotWordsContainer.setVisibility(View.GONE);
    }

    private void hideHintList() {
        this.hintRecyclerView.setVisibility(View.GONE);
        this.hintRecyclerView.removeOnScrollListener(this.hintScrollListener);
        this.hotWordsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the flag that dispatchTouchEvent reads; resumeHintScroll undoes it.
     */
    public void forbidHintScroll() {
        this.hintScrollEnabled = false;
    }

    public void resumeHintScroll() {
        this.hintScrollEnabled = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While hint scrolling is forbidden, every touch event except ACTION_SCROLL is
        // swallowed before any view sees it.
        return !this.hintScrollEnabled && ev.getAction() != MotionEvent.ACTION_SCROLL?false:super.dispatchTouchEvent(ev);
    }

    /**
     * Sends one request for each distinct text. Type 1 asks for a channel search and other types
     * for a stock search, both with the device and push tokens. The request is tracked with
     * addTaskToList so the callback can remove it, and lastSearchText is updated after dispatch.
     */
    private void startSearch(CharSequence text) {
        if(!TextUtils.equals(this.lastSearchText, text)) {
            SearchChannelRequest request = new SearchChannelRequest(this.searchCallback);
            if(this.searchType == 1) {
                request.requestSearch(text.toString(), CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken);
            } else {
                request.requestStockSearch(text.toString(), CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken);
            }

            this.addTaskToList(request);
            request.dispatch();
            this.lastSearchText = text.toString();
        }
    }

    @Override
    public void showPreviousItem() {
        this.onBackPressed();
    }

    @Override
    public void showNextItem() {
    }

    @Override
    public void onDoubleClicked() {
    }

    /**
     * Searches the typed text, or the recommended word when the box is blank. Type 2 does nothing.
     * No keyword at all, or a keyword equal to the default hint text, shows the no_keyword_hint
     * toast.
     */
    private void doSearch(boolean fromSearchButton) {
        if(this.searchType != 2) {
            String keyword = this.searchEditText.getText().toString().trim();
            if(TextUtils.isEmpty(keyword)) {
                keyword = this.recommendWord;
            }

            if(!TextUtils.isEmpty(keyword) && !TextUtils.equals(keyword, this.getResources().getString(R.string.search_hint))) {
                ChannelInfo2 c;
                // Reuses the top search result when its name matches exactly, which keeps its id
                // and type; otherwise a channel with only a name is built. For example, typing
                // "tech" with "tech" as the first result opens that result, but with "technology"
                // first a new name-only channel is opened.
                if(this.searchResults.size() > 0 && keyword != null && keyword.equals(this.searchResults.get(0).name)) {
                    c = this.searchResults.get(0);
                } else {
                    c = new ChannelInfo2();
                    c.name = keyword;
                }

                // doSearch never opens or records a channel whose name is the hot news channel's
                // name.
                if(!TextUtils.isEmpty(c.name) && !this.getString(R.string.hot_news_channel).equals(c.name)) {
                    int action = 0;
                    if(fromSearchButton) {
                        action = 205;
                    }
                    NewsItem newsItem=new NewsItem();
                    newsItem.groupId=this.currentGroupId;
                    newsItem.groupFromId=this.currentGroupFromId;
                    UserActionReporter.reportChannelClick(this.getPageEnumid(), action, c, newsItem, c.name, (String)null);
                    ReportTracker.onEvent(this, "clickChannel");
                    // Here navigation comes before the history write, and ageInfoUpdate is
                    // requested.
                    this.toNextActivity(c, true);
                    this.addSearchWordInHistory(c);
                }
            } else {
                ToastUtils.showToast(this.getResources().getString(R.string.no_keyword_hint), false);
            }

        }
    }

    private void hideKeyboard() {
        // Hides the keyboard with the search box's window token; "input_method" is the input
        // method service name.
        InputMethodManager imm = (InputMethodManager)this.getSystemService("input_method");
        imm.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
    }

    private void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)HipuApplication.getInstanceApplication().getSystemService("input_method");
        // SHOW_FORCED forces the soft keyboard on. The view argument is not used.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Routes a chosen channel to its page. A null channel does nothing. pendingChannelName is
     * cleared first and set again only for channels that are not followed yet.
     */
    public void toNextActivity(ChannelInfo2 channel, boolean ageInfoUpdate) {
        if(channel != null) {
            this.pendingChannelName = null;
            // The channel's own skipAgeInfoUpdate flag overrides the caller's request.
            if(channel.skipAgeInfoUpdate) {
                ageInfoUpdate = false;
            }

            // A url_channel that has a url opens in the web view with a header=2 parameter added.
            // A url that already contains "?" gets "&header=2", and any other url gets
            // "?header=2".
            if("url_channel".equalsIgnoreCase(channel.type) && !TextUtils.isEmpty(channel.url)) {
                this.hideKeyboard();
                String url = channel.url;
                if(url.contains("?")) {
                    url = url + "&header=2";
                } else {
                    url = url + "?header=2";
                }

                HipuWebViewActivity.launchActivity(this, url, "transparent", "", null, null);
            } else if(ChannelInfo2.isWebChannel(channel)) {
                // Web channels open their share url. If that url is empty nothing opens, though
                // pendingChannelName may already be set.
                if(!ChannelManager.getInstance().isChannelFollowed(channel)) {
                    this.pendingChannelName = channel.name;
                }

                String shareUrl = ChannelCacheUtils.buildChannelShareUrl(channel);
                if(!TextUtils.isEmpty(shareUrl)) {
                    this.hideKeyboard();
                    HipuWebViewActivity.launchActivity(this, shareUrl, "transparent", "", null, null);
                }
            } else if(!ChannelManager.getInstance().isChannelFollowed(channel)) {
                // Unfollowed channels without an id open by name in mode 4. A channel that is not
                // a content-list channel opens BookedChannelContentActivity, and a content-list
                // channel opens ContentListActivity. When channelSource is set, it is passed on
                // and then cleared.
                this.pendingChannelName = channel.name;
                if(TextUtils.isEmpty(channel.channelId)) {
                    if(TextUtils.isEmpty(this.channelSource)) {
                        if(!ChannelManager.isContentListChannel(channel)) {
                            BookedChannelContentActivity.launch(this, channel, 4);
                        } else {
                            ContentListActivity.launchForSearch(this, channel, 4, channel.name, ageInfoUpdate);
                        }
                    } else {
                        if(!ChannelManager.isContentListChannel(channel)) {
                            BookedChannelContentActivity.launch(this, channel, channel.name, 4, false, null, false, true, true, this.channelSource, false);
                        } else {
                            ContentListActivity.launchForSearch(this, channel, 4, channel.name, ageInfoUpdate, this.channelSource);
                        }

                        this.channelSource = null;
                    }
                } else {
                    // An unfollowed channel that has an id opens ContentListActivity in mode 1.
                    ContentListActivity.launchForSearch(this, channel, 1, channel.name);
                }
            } else {
                // A followed channel is replaced by a copy of the booked channel with the same
                // name when that booked channel has an id, so the page opens with the user's
                // stored channel data.
                if(!TextUtils.isEmpty(channel.name)) {
                    ChannelInfo2 bookedChannel = GlobalDataCache.getInstance().getUserData().findBookedChannelByName(channel.name, ChannelManager.getInstance().getCurrentChannelId());
                    if(bookedChannel != null && !TextUtils.isEmpty(bookedChannel.channelId)) {
                        channel = bookedChannel.copy();
                    }
                }

                BookedChannelContentActivity.launch(this, channel, 1);
            }

        }
    }

    /**
     * Builds the recommended-channels header from GlobalDataCache.pageChannels. It returns null
     * when fewer than two channels are cached. Each of up to eight slots gets a name, a tag and
     * channelClickListener, and empty slots are cleared.
     */
    private View createRecommendHeader(boolean isHasHistory) {
        List iterator = GlobalDataCache.getInstance().pageChannels;
        View header = null;
        if(iterator != null && !iterator.isEmpty() && iterator.size() >= 2) {
            header = LayoutInflater.from(this).inflate(R.layout.search_recommend_header, this.historyListView, false);
            TextView txtRank = (TextView)header.findViewById(R.id.txv_recommend_title);
            // From the channel editor the title is others_book. Otherwise it is others_search,
            // replaced by others_book_2 with the source channel's name when srcChannelId is set,
            // is not one of the two excluded ids, matches a channel in groupId's list, and that
            // channel is not a group.
            if(TextUtils.equals(this.position, "channel_edit_recommend")) {
                txtRank.setText(R.string.others_book);
            } else {
                String channel2 = this.getApplication().getResources().getString(R.string.others_search);
                if(!TextUtils.isEmpty(this.srcChannelId) && !this.srcChannelId.equalsIgnoreCase("-999") && !this.srcChannelId.equalsIgnoreCase("-998")) {
                    List allChannels = ChannelManager.getInstance().getGroupChannels(this.groupId);
                    if(allChannels != null) {
                        Iterator chnRank = allChannels.iterator();

                        while(chnRank.hasNext()) {
                            ChannelInfo2 c = (ChannelInfo2)chnRank.next();
                            if(this.srcChannelId.equalsIgnoreCase(c.channelId)) {
                                if(!"group".equals(c.type) && !TextUtils.isEmpty(c.name)) {
                                    channel2 = this.getString(R.string.others_book_2, new Object[]{c.name});
                                }
                                break;
                            }
                        }
                    }
                }

                txtRank.setText(channel2);
            }

            // Rows are hidden from the first empty slot onward. An empty slot 3 or 4 hides line2
            // to line4, an empty slot 5 or 6 hides line3 and line4, and an empty slot 7 or 8 hides
            // line4. With six channels, slots 7 and 8 are empty, so only line4 is hidden.
            if(iterator.size() >= 2) {
                TextView chnRank1 = (TextView)header.findViewById(R.id.txv_rank_1);
                if(iterator.size() >= 1) {
                    chnRank1.setText(((ChannelInfo2)iterator.get(0)).name);
                    chnRank1.setTag(iterator.get(0));
                    chnRank1.setOnClickListener(this.channelClickListener);
                } else {
                    chnRank1.setText((CharSequence)null);
                }

                TextView chnRank21 = (TextView)header.findViewById(R.id.txv_rank_2);
                if(iterator.size() >= 2) {
                    chnRank21.setText(((ChannelInfo2)iterator.get(1)).name);
                    chnRank21.setTag(iterator.get(1));
                    chnRank21.setOnClickListener(this.channelClickListener);
                } else {
                    chnRank21.setText((CharSequence)null);
                    header.findViewById(R.id.line2).setVisibility(View.GONE);
                    header.findViewById(R.id.line3).setVisibility(View.GONE);
                    header.findViewById(R.id.line4).setVisibility(View.GONE);
                }

                TextView chnRank3 = (TextView)header.findViewById(R.id.txv_rank_3);
                if(iterator.size() >= 3) {
                    chnRank3.setText(((ChannelInfo2)iterator.get(2)).name);
                    chnRank3.setTag(iterator.get(2));
                    chnRank3.setOnClickListener(this.channelClickListener);
                } else {
                    chnRank3.setText((CharSequence)null);
                    header.findViewById(R.id.line2).setVisibility(View.GONE);
                    header.findViewById(R.id.line3).setVisibility(View.GONE);
                    header.findViewById(R.id.line4).setVisibility(View.GONE);
                }

                TextView chnRank4 = (TextView)header.findViewById(R.id.txv_rank_4);
                if(iterator.size() >= 4) {
                    chnRank4.setText(((ChannelInfo2)iterator.get(3)).name);
                    chnRank4.setTag(iterator.get(3));
                    chnRank4.setOnClickListener(this.channelClickListener);
                } else {
                    chnRank4.setText((CharSequence)null);
                    header.findViewById(R.id.line2).setVisibility(View.GONE);
                    header.findViewById(R.id.line3).setVisibility(View.GONE);
                    header.findViewById(R.id.line4).setVisibility(View.GONE);
                }

                TextView chnRank5 = (TextView)header.findViewById(R.id.txv_rank_5);
                if(iterator.size() >= 5) {
                    chnRank5.setText(((ChannelInfo2)iterator.get(4)).name);
                    chnRank5.setTag(iterator.get(4));
                    chnRank5.setOnClickListener(this.channelClickListener);
                } else {
                    chnRank5.setText((CharSequence)null);
                    header.findViewById(R.id.line3).setVisibility(View.GONE);
                    header.findViewById(R.id.line4).setVisibility(View.GONE);
                }

                TextView chnRank6 = (TextView)header.findViewById(R.id.txv_rank_6);
                if(iterator.size() >= 6) {
                    chnRank6.setText(((ChannelInfo2)iterator.get(5)).name);
                    chnRank6.setTag(iterator.get(5));
                    chnRank6.setOnClickListener(this.channelClickListener);
                } else {
                    chnRank6.setText((CharSequence)null);
                    header.findViewById(R.id.line3).setVisibility(View.GONE);
                    header.findViewById(R.id.line4).setVisibility(View.GONE);
                }

                TextView chnRank7 = (TextView)header.findViewById(R.id.txv_rank_7);
                if(iterator.size() >= 7) {
                    chnRank7.setText(((ChannelInfo2)iterator.get(6)).name);
                    chnRank7.setTag(iterator.get(6));
                    chnRank7.setOnClickListener(this.channelClickListener);
                } else {
                    chnRank7.setText((CharSequence)null);
                    header.findViewById(R.id.line4).setVisibility(View.GONE);
                }

                TextView chnRank8 = (TextView)header.findViewById(R.id.txv_rank_8);
                if(iterator.size() >= 8) {
                    chnRank8.setText(((ChannelInfo2)iterator.get(7)).name);
                    chnRank8.setTag(iterator.get(7));
                    chnRank8.setOnClickListener(this.channelClickListener);
                } else {
                    chnRank8.setText((CharSequence)null);
                    header.findViewById(R.id.line4).setVisibility(View.GONE);
                }

                // The bottom line is shown only when no history list follows the header.
                if(isHasHistory) {
                    header.findViewById(R.id.last_line).setVisibility(View.GONE);
                } else {
                    header.findViewById(R.id.last_line).setVisibility(View.VISIBLE);
                }
            }
        }

        return header;
    }

    /**
     * Rebuilds the history list from the file. The old header and footer views and the adapter are
     * removed, then the recommended header, the recent-search header and the clear footer are
     * added as needed. The recommended header is added first, so it sits above the recent-search
     * header.
     */
    private void refreshHistoryList() {
        this.historyListView.removeFooterView(this.historyFooterView);
        this.historyListView.removeHeaderView(this.historyHeaderView);
        this.historyListView.removeHeaderView(this.recommendHeaderView);
        this.historyListView.setAdapter(null);
        List channels = this.loadSearchHistory();
        this.recommendHeaderView = this.createRecommendHeader(!channels.isEmpty());
        if(this.recommendHeaderView != null) {
            this.historyListView.addHeaderView(this.recommendHeaderView);
        }

        if(!channels.isEmpty()) {
            this.historyHeaderView = this.createRecentSearchHeader();
            this.historyListView.addHeaderView(this.historyHeaderView);
        }

        // Before API 14 the footer is added only after the adapter has been set
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !channels.isEmpty()) {
            this.historyFooterView = this.createClearHistoryFooter();
            this.historyListView.addFooterView(this.historyFooterView);
        }

        // The adapter holds the list just loaded, so later saves only show after another refresh.
        SearchChannelActivity.SearchHistoryAdapter adapter = new SearchChannelActivity.SearchHistoryAdapter(this, channels);
        this.historyListView.setAdapter(adapter);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && !channels.isEmpty()) {
            this.historyFooterView = this.createClearHistoryFooter();
            this.historyListView.addFooterView(this.historyFooterView);
        }

    }

    /**
     * First build at creation. The recent-search header and the clear footer are added only for
     * non-empty history. A scroll listener hides the keyboard when a drag or fling settles, as on
     * the hint list.
     */
    private void initHistoryList() {
        List channels = this.loadSearchHistory();
        if(!channels.isEmpty()) {
            this.historyHeaderView = this.createRecentSearchHeader();
            this.historyListView.addHeaderView(this.historyHeaderView);
        }

        if(!channels.isEmpty()) {
            this.historyFooterView = this.createClearHistoryFooter();
            this.historyListView.addFooterView(this.historyFooterView);
        }

        SearchChannelActivity.SearchHistoryAdapter adapter = new SearchChannelActivity.SearchHistoryAdapter(this, channels);
        this.historyListView.setAdapter(adapter);
        this.historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int newState) {
                if(newState == SCROLL_STATE_IDLE && (this.scrollState == SCROLL_STATE_TOUCH_SCROLL || this.scrollState == SCROLL_STATE_FLING)) {
                    SearchChannelActivity.this.hideKeyboard();
                }

                this.scrollState = newState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private View createRecentSearchHeader() {
        // Builds the 33dp recent-search title. The field keeps a reference so that setTheme can
        // recolour the current title.
        float density = ScreenUtil.getDensity();
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(33.0F * density));
        this.recentSearchTitle = new TextView(this);
        this.recentSearchTitle.setLayoutParams(headerParams);
        // Sizes are in dp scaled by screen density, for example 33dp at density 3 is 99px.
        this.recentSearchTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.recentSearchTitle.setText(this.getString(R.string.recent_search));
        this.recentSearchTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        this.recentSearchTitle.setPadding((int)(15.0F * density), 0, 0, 0);
        // Night mode uses a fixed background colour and the _nt text colour; setTheme applies the
        // same pair.
        if(ThemeManager.getInstance().isNightMode()) {
            this.recentSearchTitle.setBackgroundColor(-15987698);
            this.recentSearchTitle.setTextColor(this.getResources().getColor(R.color.content_other_text_nt));
        } else {
            this.recentSearchTitle.setBackgroundColor(this.getResources().getColor(R.color.navi_bar_bg));
            this.recentSearchTitle.setTextColor(this.getResources().getColor(R.color.content_other_text));
        }

        return this.recentSearchTitle;
    }

    /**
     * Builds the 45dp clear-history footer: a centred 15sp label over a divider pinned to the
     * bottom. Tapping anywhere on the footer clears the history.
     */
    private View createClearHistoryFooter() {
        RelativeLayout footerContainer = new RelativeLayout(this);
        float density = ScreenUtil.getDensity();
        AbsListView.LayoutParams headerContainerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(45.0F * density));
        footerContainer.setLayoutParams(headerContainerParams);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.clearHistoryText = new TextView(this);
        this.clearHistoryText.setLayoutParams(headerParams);
        this.clearHistoryText.setGravity(Gravity.CENTER);
        this.clearHistoryText.setText(this.getString(R.string.clear_search_history));
        this.clearHistoryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        if(ThemeManager.getInstance().isNightMode()) {
            this.clearHistoryText.setTextColor(this.getResources().getColor(R.color.title_text_nt));
        } else {
            this.clearHistoryText.setTextColor(this.getResources().getColor(R.color.title_text));
        }

        footerContainer.addView(this.clearHistoryText);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // The rule pins the one-pixel divider to the bottom of the footer.
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View divider = new View(this);
        divider.setLayoutParams(dividerParams);
        footerContainer.addView(divider);
        if(ThemeManager.getInstance().isNightMode()) {
            divider.setBackgroundColor(this.getResources().getColor(R.color.divider_bg_nt));
        } else {
            divider.setBackgroundColor(this.getResources().getColor(R.color.divider_bg));
        }

        footerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                SearchChannelActivity.this.clearSearchHistory();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return footerContainer;
    }

    /**
     * Fetches up to eight recommended channels for this position, group, source channel and
     * keyword. On success the list is made even in length, stored in GlobalDataCache.pageChannels,
     * and the history list is redrawn to show it. A failed task or response leaves the cache as it
     * was.
     */
    private void requestSearchRecommend() {
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                ChannelListRequest r = (ChannelListRequest)result;
                if(r.getTaskStatus().isSuccess() && r.getResponseStatus().isSuccess()) {
                    LinkedList items = r.getChannels();
                    int i;
                    if(items != null && items.size() > 0) {
                        for(i = 0; i < items.size() && i < 8; ++i) {
                            ChannelInfo2 iterator = (ChannelInfo2)items.get(i);
                            if(iterator.name != null && iterator.name.equals(SearchChannelActivity.this.recommendWord)) {
                                break;
                            }
                        }
                    }

                    // Keep an even number of recommended channels
                    if(items != null && items.size() % 2 != 0) {
                        // For example, seven channels become six by dropping the last one, so the
                        // header rows fill in pairs.
                        items.removeLast();
                    }

                    // The cache is global, so a later search page can build its header from this
                    // list before its own request answers.
                    GlobalDataCache.getInstance().pageChannels = items;
                    SearchChannelActivity.this.refreshHistoryList();
                }

            }

            @Override
            public void onCancel() {
            }
        };
        ChannelListRequest r = new ChannelListRequest(requestCallback, 0, this.position, this.currentGroupId, this.currentGroupFromId, this.srcChannelId, this.searchKeywords);
        LogUtils.d2("SearchChannelActivity", "mPosition: " + this.position + ",mFromChannelId: " + this.srcChannelId + ",mKeyword: " + this.searchKeywords);
        // The limit of eight matches the number of slots in the recommended header.
        r.setNum(8);
        r.dispatch();
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing search page to the front
     * instead of stacking a new one. Launch failures are only logged.
     */
    public static void launchFromChannelEditor(Activity activity, int searchType) {
        if(activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, SearchChannelActivity.class);
            intent.putExtra("position", "channel_edit_recommend");
            intent.putExtra("search_type", searchType);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * cleanTask is stored as needStartSearch, so true makes onCreate search the keyword at once,
     * and fromPage becomes position. An existing search page is reordered to the front instead,
     * and then onCreate, which reads these extras, does not run again.
     */
    public static void launchSearchActivity(Activity activity, String searchKeyword, String fromPage, String fromChannelId, String recommendKeyword, boolean cleanTask, int searchType, int sourceType) {
        if(activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, SearchChannelActivity.class);
            intent.putExtra("keywords", searchKeyword);
            intent.putExtra("needStartSearch", cleanTask);
            intent.putExtra("srcChnId", fromChannelId);
            intent.putExtra("recommend_word", recommendKeyword);
            intent.putExtra("source_type", sourceType);
            intent.putExtra("position", fromPage);
            intent.putExtra("search_type", searchType);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Only createRecommendHeader reads this value.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * This can run before the header and footer exist, so placeholder TextViews are created to
     * take the colours. createRecentSearchHeader and createClearHistoryFooter later replace the
     * first two fields.
     */
    @Override
    public void setTheme(int resId) {
        super.setTheme(resId);
        if(this.recentSearchTitle == null) {
            this.recentSearchTitle = new TextView(this);
        }

        if(this.clearHistoryText == null) {
            this.clearHistoryText = new TextView(this);
        }

        if(this.dividerView == null) {
            this.dividerView = new TextView(this);
        }

        if(ThemeManager.getInstance().isNightMode()) {
            this.recentSearchTitle.setBackgroundColor(-15987698);
            this.recentSearchTitle.setTextColor(this.getResources().getColor(R.color.content_other_text_nt));
            this.clearHistoryText.setTextColor(this.getResources().getColor(R.color.title_text_nt));
            this.dividerView.setBackgroundColor(this.getResources().getColor(R.color.divider_bg_nt));
        } else {
            this.recentSearchTitle.setBackgroundColor(this.getResources().getColor(R.color.navi_bar_bg));
            this.recentSearchTitle.setTextColor(this.getResources().getColor(R.color.content_other_text));
            this.clearHistoryText.setTextColor(this.getResources().getColor(R.color.title_text));
            this.dividerView.setBackgroundColor(this.getResources().getColor(R.color.divider_bg));
        }

    }

    /**
     * Adapter over the history list passed in at construction. Each row shows the channel name, a
     * badge from badgeType, and a tag icon for source or media channels.
     */
    class SearchHistoryAdapter extends BaseAdapter {
        private Context context;
        private List<ChannelInfo2> histories;

        @Override
        public Object getItem(int position) {
            return this.getItemAt(position);
        }

        public SearchHistoryAdapter(Context con, List<ChannelInfo2> histories) {
            this.context = con;
            this.histories = histories;
        }

        @Override
        public int getCount() {
            return this.histories.size();
        }

        public ChannelInfo2 getItemAt(int position) {
            return this.histories.get(position);
        }

        /**
         * Every row reports id 0.
         */
        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field is bound again, including a new click listener.
            if(convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.search_history_item, parent, false);
            }

            final ChannelInfo2 item = this.getItemAt(position);
            TextView chlNameV = (TextView)convertView.findViewById(R.id.txv_channel_name);
            chlNameV.setText(item.name);
            chlNameV.setCompoundDrawablesWithIntrinsicBounds(0, 0, BadgeDrawables.getBigBadgeRes(item.badgeType), 0);
            ImageView imvTypeTag = (ImageView)convertView.findViewById(R.id.imv_type_tag);
            // Only the "source" and "media" types show a tag icon; otherwise the icon is hidden so
            // a recycled row does not keep an old one.
            if("source".equals(item.type)) {
                imvTypeTag.setImageResource(R.drawable.right_rss_icon);
                imvTypeTag.setVisibility(View.VISIBLE);
            } else if("media".equals(item.type)) {
                imvTypeTag.setImageResource(R.drawable.explore_wemedia);
                imvTypeTag.setVisibility(View.VISIBLE);
            } else {
                imvTypeTag.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    NewsItem newsItem=new NewsItem();
                    newsItem.groupId= SearchChannelActivity.this.currentGroupId;
                    newsItem.groupFromId= SearchChannelActivity.this.currentGroupFromId;
                    // A history click reports action 201, opens the channel and then moves it back
                    // to the head of the history.
                    UserActionReporter.reportChannelClick(SearchChannelActivity.this.getPageEnumid(), 201, item, newsItem, item.name, (String)null);
                    ReportTracker.onEvent(view.getContext(), "clickChannel");
                    SearchChannelActivity.this.toNextActivity(item, true);
                    SearchChannelActivity.this.addSearchWordInHistory(item);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            return convertView;
        }
    }
}
