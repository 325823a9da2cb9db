/*
 * Runs a search screen that looks up channels either by general keyword (search_type 1) or by
 * stock (any other value), chosen by the launching intent. Each edit to the input fires a remote
 * search whose results fill a hint list, and a stored history list with a header and a clear
 * footer sits underneath. A typed search, a history row or a hot word goes through toNextActivity
 * to the matching content screen, and the chosen channel is written to a history file kept
 * separately for each search type. bookStockChannel books a hint channel through ChannelManager,
 * and a flag plus a screen mask block input and further bookings until the answer arrives.
 * historyChanged holds back the history rebuild until onResume, after the user returns from a
 * result page.
 */
package com.wellatro.news.ui.stock;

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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.wellatro.news.ui.widgets.edittext.CusEditText;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppConfig;
import unnamed.CommonBusinessModule;
import unnamed.ChannelListRequest;
import unnamed.SearchChannelRequest;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.DataManager;
import unnamed.NewsItem;
import unnamed.FlaggedKeyValueEvent;
import unnamed.ImageCache;
import unnamed.ActionLogger;
import unnamed.AnalyticsLogger;
import unnamed.RequestResult;
import unnamed.RequestCallback;
import unnamed.ChannelCacheUtils;
import unnamed.ChannelManager;
import unnamed.ChannelHintAdapter;
import unnamed.AppToast;
import unnamed.DensityUtil;
import unnamed.Logger;
import unnamed.NetworkUtil;
import unnamed.ObjectFileStore;
import unnamed.AppPrefs;
import unnamed.NightModeManager;

/**
 * Also acts as the swipe listener of the top layout. A swipe that shows the previous item closes
 * the screen; the other swipe callbacks do nothing.
 */
public class SearchStockChannelActivity extends HipuBaseAppCompatActivity implements SwipableVerticalLinearLayout.OnSwipingListener {

    /**
     * Initial query from the "keywords" extra. It is put into the input and also sent with the
     * recommended-channel request.
     */
    private String keywords;
    private ChannelManager.ChannelResultListener addListener; // ChannelManager holds it weakly: kept till the answer comes
    private String sourceChannelId;
    private String position;
    private ListView historyListView;
    /**
     * A single list that is cleared and refilled on each successful search response and handed to
     * the hint adapter; it is emptied when the input is cleared.
     */
    private LinkedList<ChannelInfo2> resultList = new LinkedList<>();
    private CusEditText keywordEdit = null;

    private String recommendWord;
    TextView recentHeaderView;
    TextView clearHistoryView;
    View dividerView;
    private View hotWordsContainer;

    private View footerView, headerView;
    private ImageButton clearButton;
    private RecyclerView hintList;
    /**
     * Set by addSearchWordInHistory. onResume rebuilds the history list only when this is set,
     * then resets it.
     */
    private boolean historyChanged = false;
    private ChannelHintAdapter hintAdapter;

    /**
     * Read from the "search_type" extra with a default of 1. It picks the hint text, the search
     * endpoint, the history file and its size cap, and whether typed searches can be submitted.
     */
    private int searchType;// 1: general search, 2: stock search
    /**
     * Name of the last channel opened while it was not followed. It is reset at the start of every
     * toNextActivity call.
     */
    private String pendingChannelName;
    /**
     * The channel of the most recent bookStockChannel call. It is compared by fromId in
     * isChannelInBookingProcess.
     */
    private ChannelInfo2 bookingChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The page tag and page enum id are assigned before super.onCreate. Later logging calls in
        // this class pass pageEnumId and getPageEnumid().
        pageTag = "uiSearch";
        pageEnumId = 13;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_view_layout);


        SwipableVerticalLinearLayout top = (SwipableVerticalLinearLayout) findViewById(R.id.swipper);
        top.setOnSwipingListener(this);

        keywordEdit = (CusEditText) this.findViewById(R.id.edtKeyword);
        // Forces the soft keyboard open so the user can type right away.
        showKeyboard(keywordEdit);


        keywordEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Entity entity = new Entity();
                entity.actionId = "from_search_page";
                entity.groupId = CommonBusinessModule.getInstance().deviceToken;
                entity.groupFromId = CommonBusinessModule.getInstance().pushToken;

                ActionLogger.reportEntity1401(pageEnumId, entity);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch(false);
                    return true;
                }
                return false;
            }
        });

        // This listener runs before the IME consumes keys. On back key-up while hints are showing,
        // it closes the hint list and the keyboard and consumes the event, so that back press does
        // not leave the screen.
        keywordEdit.setCusKeyListener(new CusEditText.CusKeyListener() {
            @Override
            public boolean onPreImeKey(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    //back key
                    if (hintList.getVisibility() == View.VISIBLE) {
                        hideHintList();
                        hideKeyboard();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        Intent intent = getIntent();
        keywords = intent.getStringExtra("keywords");
        if (keywords != null) {
            keywordEdit.getText().append(keywords);
        }

        sourceChannelId = intent.getStringExtra("srcChnId");
        recommendWord = intent.getStringExtra("recommend_word");
        searchType = intent.getIntExtra("search_type", 1);
        // In general search, a recommended word shows as a hint prefixed by the others_search
        // label. If the word is empty or equals the default search hint, the hint is set to the
        // word itself. Example: "weather" gives "<others_search>:weather", while null clears the
        // hint.
        if (searchType == 1) {
            if (!TextUtils.isEmpty(recommendWord) && !TextUtils.equals(recommendWord, getResources().getString(R.string.search_hint))) {
                keywordEdit.setHint(getString(R.string.others_search) + ":" + recommendWord);
            }
            if (TextUtils.equals(recommendWord, getResources().getString(R.string.search_hint)) || TextUtils.isEmpty(recommendWord)) {
                keywordEdit.setHint(recommendWord);
            }
        } else {
            keywordEdit.setHint(getResources().getString(R.string.search_stock_hint));
        }
        position = intent.getStringExtra("position");

        historyListView = (ListView) findViewById(R.id.lsv_search_history);
        initHistoryList();
        loadRecommendWords();

        hintList = (RecyclerView) this.findViewById(R.id.hintList);
        initHintList();
        // The voice-input flag is only stored here; this class reads it nowhere else.
        voiceInput = intent.getBooleanExtra("voice_input", false);

        clearButton = (ImageButton) this.findViewById(R.id.imv_clear_input);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                keywordEdit.setText(null);
                clearButton.setVisibility(View.INVISIBLE);
                showKeyboard(keywordEdit);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        TextView btnSearch = (TextView) this.findViewById(R.id.btnSearch);
        // Stock mode hides the search button. submitSearch also returns at once for search type 2,
        // so in that mode a stock can only be picked from the hints.
        if (searchType == 2) {
            //搜索股票时，不需要搜索按钮
            btnSearch.setVisibility(View.GONE);
        }
        btnSearch.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                submitSearch(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                onBackPressed();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        hotWordsContainer = findViewById(R.id.container_hot_words);

        // Logs the page view with no extra values.
        ActionLogger.reportValues3001(getPageEnumid(), (ContentValues) null);
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_search_input_line;
    }


    //搜索历史路径
    public String getSavedHistoryPath() {
        // Each search type has its own file, so general and stock history never mix.
        return ImageCache.getInternalDir() + ((searchType == 1) ? "/saved_search_history" : "/saved_search_stock");
    }


    /**
     * Anything that is not an ArrayList, including a missing file, becomes a new empty list.
     * Callers never get null and may change the result freely.
     */
    private List<ChannelInfo2> loadSearchHistory() {
        Object o = ObjectFileStore.readObject(getSavedHistoryPath());
        ArrayList<ChannelInfo2> channels = (o instanceof ArrayList) ? (ArrayList<ChannelInfo2>) o : null;
        if (channels == null) {
            channels = new ArrayList<ChannelInfo2>();
        }
        return channels;
    }

    /**
     * Moves a channel to the top of the stored history and trims the list. An entry is a duplicate
     * when its name matches and its type matches, with two null types counting as equal.
     * Duplicates are removed wherever they sit and do not count toward the cap. Other entries are
     * kept until maxHistorySize - 1 have been kept, so the list never goes past the cap once the
     * new entry is added.
     */
    public void addSearchWordInHistory(ChannelInfo2 newChannel) {

        if (newChannel == null)
            return;
        // Example for general search: the cap is 10. A stored list of 10 distinct entries keeps
        // the first 9, since size runs 0 to 8 and the tenth entry sees size 9 > 8. Adding the new
        // entry at index 0 gives 10 again.
        int maxHistorySize = (searchType==1)?10:20;

        List<ChannelInfo2> channels = loadSearchHistory();
        Iterator<ChannelInfo2> iter = channels.iterator();
        int size = 0;
        while (iter.hasNext()) {
            ChannelInfo2 c = iter.next();
            if (c.name != null && c.name.equals(newChannel.name)
                    && ((c.type != null && c.type.equals(newChannel.type)) || (c.type == null && newChannel.type == null))) {
                iter.remove();
            } else if (size > maxHistorySize - 2) {
                iter.remove();
            } else {
                size++;
            }
        }

        channels.add(0, newChannel);
        ObjectFileStore.writeObject(channels, getSavedHistoryPath());

        historyChanged = true;
    }

    /**
     * Writes an empty list instead of deleting the file, so loadSearchHistory keeps reading a
     * valid ArrayList. The refresh then drops the header and the clear footer, because they are
     * only added for a non-empty history.
     */
    private void clearSearchHistory() {
        ObjectFileStore.writeObject(new ArrayList<ChannelInfo2>(), getSavedHistoryPath());
        refreshHistoryList();

        // report cleanSearchHistory
        AnalyticsLogger.onEvent(this, "cleanSearchHistory");
        // Reports the clear action under code 3049 for this page.
        ActionLogger.reportActionEntityType(3049, pageEnumId, 0);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();
        // Removing the watcher before adding it keeps a single registration across repeated
        // resumes. Otherwise every keystroke would start one search per registration.
        keywordEdit.removeTextChangedListener(searchTextWatcher);
        keywordEdit.addTextChangedListener(searchTextWatcher);
        // The clear button is shown only for non-blank input. Text that is only spaces hides it,
        // because the text is trimmed.
        if (keywordEdit.getText().toString().trim().equals("")) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        if (historyChanged) {
            refreshHistoryList();
            historyChanged = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sets the exit animation, with no enter animation and the "stay" exit, and hides the
        // keyboard before the activity finishes.
        overridePendingTransition(0, R.anim.stay);
        hideKeyboard();
        super.onBackPressed();
    }


    boolean voiceInput = false;

    private void initHintList() {
        hintAdapter = new ChannelHintAdapter(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        hintList.setAdapter(hintAdapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        hintList.setLayoutManager(mLayoutManager);
    }

    /**
     * Hides the keyboard once a drag or fling over the hint list comes to rest. A plain idle
     * callback does not trigger it, because the previous state is checked. It is attached only
     * while the hint list is visible.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private int lastScrollState = 0;

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastScrollState == RecyclerView.SCROLL_STATE_DRAGGING || lastScrollState == RecyclerView.SCROLL_STATE_SETTLING)) {
                hideKeyboard();
            }
            lastScrollState = newState;
        }
    };


    /**
     * Shows the hints in place of the hot-word area and clears the booking flag. The flag is
     * cleared with each new typed character, since onTextChanged calls this.
     */
    private void showHintList() {
        hintList.setVisibility(View.VISIBLE);
        hintList.addOnScrollListener(scrollListener);
        hotWordsContainer.setVisibility(View.GONE);
        bookingInProgress = false;
    }


    /**
     * Also calls resumeHintScroll, which hides the booking mask, enables the input again and
     * clears the booking flag.
     */
    private void hideHintList() {
        hintList.setVisibility(View.GONE);
        hintList.removeOnScrollListener(scrollListener);
        hotWordsContainer.setVisibility(View.VISIBLE);
        resumeHintScroll();
    }

    private boolean bookingInProgress = false;

    /**
     * Returns false without doing anything when the channel is null, a booking is already running
     * or the network is down; the offline case shows a toast. Otherwise it masks the screen,
     * copies fromId into channelId, logs action 301 on page 91 and asks ChannelManager to add the
     * channel with the "stock_hint" source.
     */
    public boolean bookStockChannel(final ChannelInfo2 channelInfo) {
        if (channelInfo == null || bookingInProgress) {
            return false;
        }
        if (!NetworkUtil.isConnected()) {
            AppToast.showToast(getApplication().getResources().getString(R.string.network_disconnected), false);
            return false;
        }
        showBookingMask();
        channelInfo.channelId = channelInfo.fromId;
        new ActionLogger.ActionLogBuilder(301)
                .setPage(91)
                .setChannelId(channelInfo.channelId)
                .setChannelFromId(channelInfo.fromId)
                .send();
        // The listener is also stored in addListener so it stays reachable until the answer
        // arrives. When the answer comes, the booking flag is cleared. If the screen is still
        // alive, the mask is removed and an EventBus event carrying the channel's fromId, its name
        // and true is posted. That event is posted whatever resultStatus is.
        ChannelManager.getInstance().addChannel(channelInfo, "stock_hint", addListener = new ChannelManager.ChannelResultListener() {
            @Override
            public void onChannelResult(int resultStatus, ChannelInfo2 retChannel) {
                bookingInProgress = false;
                if (!isFinishing()) {
                    resumeHintScroll();
                    EventBus.getDefault().post(new FlaggedKeyValueEvent(channelInfo.fromId, channelInfo.name, true));
                }
            }
        });
        // The flag and bookingChannel are set after addChannel is called. Together they block a
        // second booking and mark which hint is pending.
        bookingInProgress = true;
        bookingChannel = channelInfo;
        return true;
    }

    public boolean isChannelInBookingProcess(ChannelInfo2 channelInfo) {
        // Matches by fromId, the value bookStockChannel also copied into channelId. It is false
        // for a null channel or when no booking is running.
        return (channelInfo != null && bookingInProgress && bookingChannel != null
                && TextUtils.equals(bookingChannel.fromId, channelInfo.fromId));
    }

    public boolean isInBookingProcess() {
        return bookingInProgress;
    }

    /**
     * Covers the screen with the mask view and disables the input while a booking is pending.
     * resumeHintScroll undoes both.
     */
    private void showBookingMask() {
        View mask = findViewById(R.id.mask);
        mask.setVisibility(View.VISIBLE);
        keywordEdit.setEnabled(false);
    }

    public void resumeHintScroll() {
        View mask = findViewById(R.id.mask);
        mask.setVisibility(View.GONE);
        keywordEdit.setEnabled(true);

        bookingInProgress = false;
    }


    /**
     * Drives the hint list from the text. Non-empty text shows the clear button and the hints. Two
     * fixed keywords, compared without regard to case, switch on an internal-report mode or a
     * test-UI mode, save that flag in preferences and show a toast, and they are never sent to the
     * server. Any other text goes to searchRemote.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null && s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                showHintList();
                if (s.toString().equalsIgnoreCase("hipu1234hipu")) {
                    HipuApplication.getInstance().mbInternalReportEnabled = true;
                    AppPrefs.putBoolean("enableInternalReport", true);
                    AppToast.showToast("内部报告模式已激活，在分享界面中选择内部报告", true);
                } else if (s.toString().equalsIgnoreCase("hipu1234test")) {
                    AppConfig.getInstance().setTestUiEnabled(true);
                    AppPrefs.putBoolean("enableTestUI", true);
                    AppToast.showToast("测试模式已激活，请查看Setting UI", true);
                } else {
                    searchRemote(s);
                }
            } else {
                clearButton.setVisibility(View.INVISIBLE);
                hideHintList();
                resultList.clear();
                hintAdapter.setData(resultList, null);
                // lastQuery is reset so that typing the same query again after clearing starts a
                // new request instead of being skipped as a repeat.
                lastQuery = "";
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Hot word views carry their ChannelInfo2 as the tag. Views with no tag are ignored. Action 203
     * is logged for a word without a channel id and 202 for one with an id.
     */
    private View.OnClickListener hotWordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (v.getTag() == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // Action 203 is logged for a channel without a channel id and 202 for one with an id.
            ChannelInfo2 channel = (ChannelInfo2) v.getTag();
            ContentValues values = new ContentValues();
            int actionId;
            if (TextUtils.isEmpty(channel.channelId)) {
                actionId = 203;
            } else {
                actionId = 202;
            }
            NewsItem contentItem = new NewsItem();
            contentItem.groupId = currentGroupId;
            contentItem.groupFromId = currentGroupFromId;
            ActionLogger.reportSearchEntry(getPageEnumid(), actionId, channel, contentItem, channel.name, null);

            AnalyticsLogger.onEvent(v.getContext(), "clickChannel");
            addSearchWordInHistory(channel);

            // sourceTag is set just before navigating. toNextActivity uses it only for a channel
            // that is not followed and has no channel id, then resets it to null.
            sourceTag = "hot";
            toNextActivity(channel, false);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Handles search responses. Only a SearchChannelRequest with status code 0 changes the hints;
     * other responses are dropped. Each returned channel is marked booked when the user data
     * contains it under "g90". The adapter gets the rebuilt list and the input text as it is at
     * response time.
     */
    private RequestCallback searchTaskListener = new RequestCallback() {
        @Override
        public void onResponse(RequestResult data) {
            // The request is taken off the task list before the result is checked, so failed
            // searches are removed too.
            removeTaskFromList(data);

            if (data instanceof SearchChannelRequest) {
                if (data.getStatus().getCode() == 0) {
                    // Succeed
                    CopyOnWriteArrayList<ChannelInfo2> channels = ((SearchChannelRequest) data).getChannels();
                    resultList.clear();
                    DataManager channelUpdate = GlobalDataCache.getInstance().getUserData();
                    // If the response has no channel list, resultList stays cleared and the hint
                    // list shows nothing.
                    if (channels != null) {
                        for (ChannelInfo2 c : channels) {
                            c.booked = channelUpdate.containsChannel(c, "g90");
                            resultList.add(c);
                        }
                    }
                    hintAdapter.setData(resultList, keywordEdit.getText().toString());
                }
            }
        }

        @Override
        public void onCancel() {
        }
    };

    private CharSequence lastQuery = "";

    /**
     * Skips the request when the query equals the previous one. For example, typing "ab" and then
     * "ab" again sends one request, but "ab" then "abc" sends two. Search type 1 calls the general
     * endpoint and any other value calls the stock endpoint, both with the device and push tokens.
     */
    private void searchRemote(CharSequence query) {
        if (!TextUtils.equals(lastQuery, query)) {
            SearchChannelRequest request = new SearchChannelRequest(searchTaskListener);
            if (searchType == 1) {
                request.requestSearch(query.toString(), CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken);
            } else {
                request.requestStockSearch(query.toString(), CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken);
            }
            addTaskToList(request);
            request.execute();
            // Recorded only after execute() is called. A request whose response fails still counts
            // as the last query.
            lastQuery = query.toString();
        }
    }

    @Override
    public void showPreviousItem() {
        this.onBackPressed();
    }

    @Override
    public void showNextItem() {
        // do nothing
    }

    @Override
    public void onDoubleClicked() {
        // do nothing
    }

    /**
     * Returns false when nothing is submitted: in stock mode, or when the keyword is rejected. A
     * blank input falls back to recommendWord. A keyword that is empty or equals the default
     * search hint shows a toast. The hot-news channel name is rejected without a message.
     */
    private boolean submitSearch(boolean isSearchBtnClicked) {
        if (searchType == 2) {
            return false;
        }
        ChannelInfo2 c = new ChannelInfo2();
        String keyword = keywordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            keyword = recommendWord;
        }
        if (TextUtils.isEmpty(keyword) || TextUtils.equals(keyword, getResources().getString(R.string.search_hint))) {
            AppToast.showToast(getResources().getString(R.string.no_keyword_hint), false);
            return false;
        }
        c.name = keyword;
        if (TextUtils.isEmpty(c.name) || getString(R.string.hot_news_channel).equals(c.name)) {
            return false;
        }

        NewsItem contentItem = new NewsItem();
        contentItem.groupId = currentGroupId;
        contentItem.groupFromId = currentGroupFromId;
        // Logs action 205 for the search button and 0 for the keyboard's search action.
        int action = isSearchBtnClicked ? 205 : 0;
        ActionLogger.reportSearchEntry(getPageEnumid(), action, c, contentItem, c.name, null);

        AnalyticsLogger.onEvent(this, "clickChannel");
        // Unlike the hot-word handler, this code navigates first and records the history after
        // that. historyChanged is still set before the next onResume.
        toNextActivity(c, true);
        addSearchWordInHistory(c);

        return true;
    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
    }

    /**
     * Toggles the keyboard through the application's input method service with SHOW_FORCED. The
     * view argument is not used.
     */
    private void showKeyboard(View view) {
        InputMethodManager imm2 = (InputMethodManager) HipuApplication.getInstanceApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm2.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * One-shot source label for the next launch of a channel that is not followed and has no
     * channel id. The hot-word handler sets it, and toNextActivity resets it once it has been
     * passed on.
     */
    private String sourceTag = null;
    private String groupId = null;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Chooses the target screen. A web channel opens its share URL in a web view, or nothing when
     * the URL is empty. A channel that is not followed opens a search list or a booked-channel
     * page. A followed channel opens the booked-channel page, using the user's booked channel of
     * the same name when one exists. skipContentPage forces toChannelContent to false.
     */
    public void toNextActivity(ChannelInfo2 c, boolean toChannelContent) {
        if (c == null) {
            return;
        }

        pendingChannelName = null;

        if (c.skipContentPage) {
            toChannelContent = false;
        }
        if (ChannelInfo2.isWebChannel(c)) {
            if (!ChannelManager.getInstance().isChannelFollowed(c)) {
                pendingChannelName = c.name;
            }

            String shareUrl = ChannelCacheUtils.buildChannelShareUrl(c);
            if (!TextUtils.isEmpty(shareUrl)) {
                hideKeyboard();
                HipuWebViewActivity.launchActivity(this, shareUrl, "transparent", "", null, null);
            }
        } else if (!ChannelManager.getInstance().isChannelFollowed(c)) {
            pendingChannelName = c.name;
            // A channel without a channel id is launched with source 4. Channels that are not
            // regular go to BookedChannelContentActivity and regular ones go to the search list.
            // With a sourceTag the longer launch variants pass it along, and then the tag is
            // cleared.
            if (TextUtils.isEmpty(c.channelId)) {
                if (TextUtils.isEmpty(sourceTag)) {
                    if (!ChannelManager.isRegularChannel(c)) {
                        BookedChannelContentActivity.launch(this, c, 4);
                    } else {
                        ContentListActivity.launchForSearch(this, c, 4, c.name, toChannelContent);
                    }
                } else {
                    if (!ChannelManager.isRegularChannel(c)) {
                        BookedChannelContentActivity.launch(this, c, c.name, 4, false, null, false, true, true, sourceTag, false);
                    } else {
                        ContentListActivity.launchForSearch(this, c, 4, c.name, toChannelContent, sourceTag);
                    }
                    sourceTag = null;
                }
            } else {
                // A channel that is not followed but has a channel id always opens the search list
                // with source 1. toChannelContent and sourceTag are not used here.
                ContentListActivity.launchForSearch(this, c, 1, c.name);
            }
        } else {
            // prefer the booked channel with the same name
            if (!TextUtils.isEmpty(c.name)) {
                // Looks the name up in the user's booked channels, together with the current
                // channel id. The match replaces c only when it has a non-empty channel id, so the
                // page opens the booked copy rather than the search result.
                ChannelInfo2 cc = GlobalDataCache.getInstance().getUserData().findChannelByName(c.name, ChannelManager.getInstance().getCurrentChannelId());
                if (cc != null && !TextUtils.isEmpty(cc.channelId)) {
                    c = cc;
                }
            }
            BookedChannelContentActivity.launch(this, c, 1);
        }

    }


    /**
     * Shows stored history rows. The list passed in is used as it is, and getItemId always returns
     * 0. Each row shows the channel name and an icon for the "source" or "media" type; other types
     * hide the icon.
     */
    class HistoryAdapter extends BaseAdapter {

        private List<ChannelInfo2> channels;
        private Context context;

        public HistoryAdapter(Context context, List<ChannelInfo2> channels) {
            super();
            this.context = context;
            this.channels = channels;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int i) {
            return getChannel(i);
        }

        public ChannelInfo2 getChannel(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.search_history_item, parent, false);
            }
            final ChannelInfo2 channel = getChannel(position);
            ((TextView) view.findViewById(R.id.txv_channel_name)).setText(channel.name);
            ImageView tagIcon = (ImageView) view.findViewById(R.id.imv_type_tag);
            if ("source".equals(channel.type)) {
                tagIcon.setImageResource(R.drawable.right_rss_icon);
                tagIcon.setVisibility(View.VISIBLE);
            } else if ("media".equals(channel.type)) {
                tagIcon.setImageResource(R.drawable.explore_wemedia);
                tagIcon.setVisibility(View.VISIBLE);
            } else {
                tagIcon.setVisibility(View.GONE);
            }

            // A new click listener is attached on every bind, so a recycled row always acts on its
            // current channel. A click logs action 201, opens the channel with toChannelContent
            // set to true, and adds it to history again so it moves to the top.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);

                    NewsItem contentItem = new NewsItem();
                    contentItem.groupId = currentGroupId;
                    contentItem.groupFromId = currentGroupFromId;
                    ActionLogger.reportSearchEntry(getPageEnumid(), 201, channel, contentItem, channel.name, null);

                    AnalyticsLogger.onEvent(view.getContext(), "clickChannel");
                    toNextActivity(channel, true);
                    addSearchWordInHistory(channel);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            return view;
        }
    }

    /**
     * Rebuilds the history list from the file. The old header and footer are removed first and the
     * adapter is cleared. A new header and clear footer are added only for a non-empty history, so
     * clearing the history hides both.
     */
    private void refreshHistoryList() {
        historyListView.removeFooterView(footerView);
        historyListView.removeHeaderView(headerView);
        historyListView.setAdapter(null);
        List<ChannelInfo2> channels = loadSearchHistory();
        if (!channels.isEmpty()) {

            headerView = createRecentHeader();
            historyListView.addHeaderView(headerView);
        }
        // From Ice Cream Sandwich on, the footer is added before setAdapter. On older systems it
        // is added after setAdapter instead. Either way, only one footer is present at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !channels.isEmpty()) {
            footerView = createClearFooter();
            historyListView.addFooterView(footerView);
        }

        HistoryAdapter adapter = new HistoryAdapter(this, channels);
        historyListView.setAdapter(adapter);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && !channels.isEmpty()) {
            footerView = createClearFooter();
            historyListView.addFooterView(footerView);
        }
    }

    /**
     * First build of the history list, done once from onCreate. It adds the header and footer
     * before the adapter, and it attaches the listener that hides the keyboard after the list is
     * scrolled.
     */
    private void initHistoryList() {
        List<ChannelInfo2> channels = loadSearchHistory();

        if (!channels.isEmpty()) {
            headerView = createRecentHeader();
            historyListView.addHeaderView(headerView);
        }
        if (!channels.isEmpty()) {
            footerView = createClearFooter();
            historyListView.addFooterView(footerView);
        }

        HistoryAdapter adapter = new HistoryAdapter(this, channels);
        historyListView.setAdapter(adapter);

        historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastScrollState = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int newState) {
                // The keyboard is hidden only when a real scroll has just come to rest, not on
                // every idle callback.
                if (newState == SCROLL_STATE_IDLE && (lastScrollState == SCROLL_STATE_TOUCH_SCROLL || lastScrollState == SCROLL_STATE_FLING)) {
                    hideKeyboard();
                }
                lastScrollState = newState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Builds the "recent searches" header as a 33dp row with 15dp left padding and 12sp text.
     * Example: at density 2.0 that gives a 66px row and 30px padding. The view is kept in
     * recentHeaderView so setTheme can recolor it.
     */
    private View createRecentHeader() {
        float density = DensityUtil.getDensity();
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (33 * density));
        recentHeaderView = new TextView(this);
        recentHeaderView.setLayoutParams(params);
        recentHeaderView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        recentHeaderView.setText(getString(R.string.recent_search));
        recentHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        recentHeaderView.setPadding((int) (15 * density), 0, 0, 0);
        if (NightModeManager.getInstance().isNightMode()) {
            recentHeaderView.setBackgroundColor(0xff0c0c0e);
            recentHeaderView.setTextColor(getResources().getColor(R.color.content_other_text_nt));
        } else {
            recentHeaderView.setBackgroundColor(getResources().getColor(R.color.navi_bar_bg));
            recentHeaderView.setTextColor(getResources().getColor(R.color.content_other_text));
        }

        return recentHeaderView;
    }

    /**
     * Builds a 45dp clickable row with centered 15sp "clear history" text and a 1px divider along
     * its bottom edge. Tapping anywhere in the row clears the stored history. The text view is
     * kept in clearHistoryView for setTheme.
     */
    private View createClearFooter() {
        RelativeLayout layout = new RelativeLayout(this);
        float density = DensityUtil.getDensity();
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (45 * density));
        layout.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        clearHistoryView = new TextView(this);
        clearHistoryView.setLayoutParams(params2);
        clearHistoryView.setGravity(Gravity.CENTER);
        clearHistoryView.setText(getString(R.string.clear_search_history));
        clearHistoryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        if (NightModeManager.getInstance().isNightMode()) {
            clearHistoryView.setTextColor(getResources().getColor(R.color.title_text_nt));
        } else {
            clearHistoryView.setTextColor(getResources().getColor(R.color.title_text));
        }
        layout.addView(clearHistoryView);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View line = new View(this);
        line.setLayoutParams(params3);
        layout.addView(line);
        if (NightModeManager.getInstance().isNightMode()) {
            line.setBackgroundColor(getResources().getColor(R.color.divider_bg_nt));
        } else {
            line.setBackgroundColor(getResources().getColor(R.color.divider_bg));
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                clearSearchHistory();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        return layout;
    }

    /**
     * Asks for up to 8 recommended channels. On success the list is stored in
     * GlobalDataCache.pageChannels and the history list is rebuilt.
     */
    private void loadRecommendWords() {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(RequestResult session) {
                ChannelListRequest request = (ChannelListRequest) session;
                if (request.getStatus().isSuccess() && request.getApiStatus().isSuccess()) {
                    LinkedList<ChannelInfo2> channels = request.getChannels();
                    int i = 0;
                    if (channels != null && channels.size() > 0) {
                        for (i = 0; i < channels.size() && i < 8; i++) {
                            ChannelInfo2 me = channels.get(i);
                            if (me.name != null && me.name.equals(recommendWord)) {
                                break;
                            }
                        }
                    }
                    // Drops the last channel when the count is odd, so an even number is stored.
                    // For example, 7 returned channels become 6.
                    if (channels.size() % 2 != 0) {
                        channels.removeLast();
                    }
                    // The rebuild that follows uses the fresh result, so the history list is
                    // rebuilt after every successful load.
                    GlobalDataCache.getInstance().pageChannels = channels;
                    refreshHistoryList();
                }
            }

            @Override
            public void onCancel() {
            }
        };
        // The request carries the launch position, the base activity's current group ids, the
        // source channel and the initial keywords, and setNum asks for 8 channels.
        ChannelListRequest task = new ChannelListRequest(callback,
                0,
                position, currentGroupId, currentGroupFromId, sourceChannelId, keywords);
        Logger.d2("SearchChannelActivity", "mPosition: " + position + ",mFromChannelId: " + sourceChannelId + ",mKeyword: " + keywords);
        task.setNum(8);
        task.execute();
    }


    /**
     * Opens the screen from the channel editor with the fixed position "channel_edit_recommend"
     * and the given search type. REORDER_TO_FRONT brings an existing instance of this activity to
     * the front instead of stacking a new one. Launch errors are printed, and the fade-in
     * transition is applied either way.
     */
    public static void launchFromChannelEditor(Activity activity, int searchType) {
        if (activity == null || activity.isFinishing())
            return;
        final Intent newIntent = new Intent(activity, SearchStockChannelActivity.class);
        newIntent.putExtra("position", "channel_edit_recommend");
        newIntent.putExtra("search_type", searchType);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        try {
            activity.startActivity(newIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.overridePendingTransition(R.anim.fade, R.anim.stay);
    }

    /**
     * Passes every launch parameter as an intent extra that onCreate reads. Like the editor
     * launcher, it does nothing for a null or finishing activity, and it prints launch errors.
     */
    public static void launchSearchActivity(Activity activity, String keywords, String position, String srcChnId, String recommend_word, boolean voiceInput, int searchType) {

        if (activity == null || activity.isFinishing())
            return;
        final Intent newIntent = new Intent(activity, SearchStockChannelActivity.class);
        newIntent.putExtra("keywords", keywords);
        newIntent.putExtra("voice_input", voiceInput);
        newIntent.putExtra("srcChnId", srcChnId);
        newIntent.putExtra("recommend_word", recommend_word);
        newIntent.putExtra("position", position);
        newIntent.putExtra("search_type", searchType);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        try {
            activity.startActivity(newIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.overridePendingTransition(R.anim.fade, R.anim.stay);
    }

    /**
     * The framework may call setTheme before onCreate has built any views. Placeholder TextViews
     * are created for null fields so the night-mode and day-mode colors below can always be
     * applied. The header and footer colors set here match those chosen in createRecentHeader and
     * createClearFooter.
     */
    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);

        if (recentHeaderView == null) {
            recentHeaderView = new TextView(this);
        }
        if (clearHistoryView == null) {
            clearHistoryView = new TextView(this);
        }
        if (dividerView == null) {
            dividerView = new TextView(this);
        }

        if (NightModeManager.getInstance().isNightMode()) {
            recentHeaderView.setBackgroundColor(0xff0c0c0e);
            recentHeaderView.setTextColor(getResources().getColor(R.color.content_other_text_nt));
            clearHistoryView.setTextColor(getResources().getColor(R.color.title_text_nt));
            dividerView.setBackgroundColor(getResources().getColor(R.color.divider_bg_nt));
        } else {
            recentHeaderView.setBackgroundColor(getResources().getColor(R.color.navi_bar_bg));
            recentHeaderView.setTextColor(getResources().getColor(R.color.content_other_text));
            clearHistoryView.setTextColor(getResources().getColor(R.color.title_text));
            dividerView.setBackgroundColor(getResources().getColor(R.color.divider_bg));
        }
    }

}
