/*
 * Lets the user search channels by keyword and hands one they do not yet follow back to the
 * calling activity as its result. Each change of the keyword text starts a SearchChannelRequest,
 * and only the response to the newest request (currentSearchTask) refills the channels list that
 * backs the adapter. A header row echoing the typed text is shown unless the first result's name
 * matches it, so the raw keyword can be picked as a new channel. Row taps, header taps, the search
 * button and the keyboard's search action all end in returnChannel, which either toasts or sets
 * RESULT_OK and finishes.
 */
package com.wellatro.news.ui.navibar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.edittext.CusEditText;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;
import com.wellatro.news.util.activityrecycle.ActivityType;

import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.CommonBusinessModule;
import unnamed.FontScaleUtil;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.SearchChannelRequest;
import unnamed.ThemeManager;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;

@ActivityType(contentType = ActivityType.ActivityContentType.SEARCH_ACTIVITY)
public class SearchChannelForGroupActivity extends HipuBaseAppCompatActivity implements SwipableVerticalLinearLayout.OnSwipingListener {

    /**
     * Request code that launchForGroup passes to startActivityForResult, so the caller can match
     * the result in onActivityResult.
     */
    public final static int REQIEST_CODE_FOR_CHANNEL = 1234;
    private static final String TAG = SearchChannelForGroupActivity.class.getSimpleName();
    private CusEditText keywordEdit = null;
    private TextView headerText;
    private View headerView;
    private ImageButton clearButton;
    /**
     * Rows behind the adapter: refilled only by taskListener and emptied by the text watcher when
     * the keyword is cleared.
     */
    private LinkedList<ChannelInfo2> channels = new LinkedList<>();
    /**
     * Read from the "voiceInput" intent extra in onCreate and set back to false in onPostResume.
     */
    boolean voiceInput = false;
    private ListView hintList;
    /**
     * Attached in onResume, after onCreate has built every view it touches.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null && s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                if (headerText != null) {
                    headerText.setText(s.toString());
                    // ListView historically accepts addHeaderView only while no adapter is set, so
                    // the adapter is detached and reattached around it; the zero-count check keeps
                    // the header from being added twice.
                    if (hintList.getHeaderViewsCount() == 0) {
                        hintList.setAdapter(null);
                        hintList.addHeaderView(headerView);
                        hintList.setAdapter(adapter);
                        hintList.requestLayout();
                    }
                }

                // search skips the request when the text equals lastKeyword, so an unchanged
                // keyword sends nothing.
                search(s);
                adapter.notifyDataSetChanged();
            } else {
                clearButton.setVisibility(View.INVISIBLE);
                channels.clear();
                // Resetting lastKeyword lets the same word be searched again after clearing;
                // nulling currentSearchTask makes taskListener drop any response still in flight.
                lastKeyword = "";
                currentSearchTask = null;
                if (headerText != null) {
                    headerText.setText("");
                    hintList.removeHeaderView(headerView);
                    hintList.requestLayout();
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Removes every finished task from the task list first, pairing with addTaskToList in search,
     * and only then applies the result if it is the current search and succeeded.
     */
    private RequestCallback taskListener = new RequestCallback() {
        @Override
        public void onResponse(RequestResult task) {
            removeTaskFromList(task);

            if (!(task instanceof SearchChannelRequest)) {
                return;
            }

            // Identity check drops stale answers: typing "ab" then "abc" sends two requests, and
            // if the "ab" reply arrives last it is ignored.
            if (task != currentSearchTask) {
                return;
            }

            // A non-zero response code leaves the rows already shown in place.
            if (task.getResponse().getCode() != 0) {
                return;
            }

            SearchChannelRequest doSearchTask = (SearchChannelRequest) task;
            CopyOnWriteArrayList<ChannelInfo2> newChannels = doSearchTask.getChannels();
            // Rows are rebuilt from scratch on each successful response to the latest request.
            channels.clear();
            if (newChannels != null) {
                for (ChannelInfo2 channel : newChannels) {
                    //用户未关注的频道才显示
                    if (!ChannelManager.getInstance().isChannelFollowed(channel)) {
                        channel.selected = false;
                        channels.add(channel);
                    }
                }
            }

            // An empty result leaves the header as it is; otherwise, for example, typing "nba"
            // with first result "NBA" matches case-insensitively and the header is removed, while
            // any other first name makes sure it is attached.
            if (!channels.isEmpty() && headerText != null) {
                if (channels.get(0).name.equalsIgnoreCase(headerText.getText().toString())) {
                    hintList.removeHeaderView(headerView);
                    hintList.requestLayout();
                } else {
                    if (hintList.getHeaderViewsCount() == 0) {
                        hintList.setAdapter(null);
                        hintList.addHeaderView(headerView);
                        hintList.setAdapter(adapter);
                        hintList.requestLayout();
                    }
                }
            }

            adapter.notifyDataSetChanged();

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Positions here count result rows only; the ListView places the header before them on its
     * own.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Recycled row views are reused, so every badge, text and image below is set again for
            // each channel.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_hint_list_item, parent, false);
            }

            TextView title = (TextView) convertView.findViewById(R.id.txtTitle);
            TextView count = (TextView) convertView.findViewById(R.id.txtCount);
            YdNetworkImageView image = (YdNetworkImageView) convertView.findViewById(R.id.image);
            ChannelInfo2 channel = (ChannelInfo2) getItem(position);
            if (channel != null) {
                final ImageView rssFlag = (ImageView) convertView.findViewById(R.id.rssFlag);
                // Type "source" and "media" each get their own badge; any other type, or null,
                // hides it.
                if (channel.type != null && channel.type.equals("source")) {
                    rssFlag.setImageResource(R.drawable.right_rss_icon);
                    rssFlag.setVisibility(View.VISIBLE);
                } else if (channel.type != null && channel.type.equals("media")) {
                    rssFlag.setImageResource(R.drawable.explore_wemedia);
                    rssFlag.setVisibility(View.VISIBLE);
                } else {
                    rssFlag.setVisibility(View.GONE);
                }
                title.setText(channel.name);
                if (count != null) {
                    count.setText(channel.countText);
                }
                // Base sizes of 15 and 11 are passed through FontScaleUtil.adjustForFontScale
                // before being applied.
                title.setTextSize(FontScaleUtil.adjustForFontScale(15.0F));
                count.setTextSize(FontScaleUtil.adjustForFontScale(11.0F));

                ImageView add_icon = (ImageView) convertView.findViewById(R.id.imv_search_icon);
                add_icon.setImageResource(R.drawable.explore_add_icon);
                image.setDisposeImageOnDetach(false);
                // A channel with no image URL shows the placeholder drawable.
                if (TextUtils.isEmpty(channel.image)) {
                    image.setImageResource(R.drawable.search_placeholder);
                } else {
                    image.setImageUrl(channel.image, 4, false);
                }
                // The row carries its channel as its tag, which itemClickListener reads back.
                convertView.setTag(channel);
                convertView.setOnClickListener(itemClickListener);
            }

            return convertView;
        }
    };

    /**
     * Rows with no tag, an empty name or the hot-news channel name are ignored; each return path
     * calls onClickEventExit to pair with onClickEventEnter.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (v.getTag() == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            ChannelInfo2 channel = (ChannelInfo2) v.getTag();
            if (TextUtils.isEmpty(channel.name) || channel.name.equals(getString(R.string.hot_news_channel))) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            returnChannel(channel);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both page fields are assigned ahead of super.onCreate, so they already hold these values
        // while the base class's onCreate runs.
        pageTag = "uiGroupChnSearch";
        pageEnumId = 16;
        super.onCreate(savedInstanceState);

        // Night mode picks a separate layout; both must define every id looked up below.
        if (ThemeManager.getInstance().isNightMode()) {
            setContentView(R.layout.search_view_for_group_layout_nt);
        } else {
            setContentView(R.layout.search_view_for_group_layout);
        }

        SwipableVerticalLinearLayout layout = (SwipableVerticalLinearLayout) this.findViewById(R.id.swipper);
        layout.setOnSwipingListener(this);

        keywordEdit = (CusEditText) this.findViewById(R.id.edtKeyword);
        // Returning true consumes the search action; any other action goes on to default handling.
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitKeyword();
                    return true;
                }
                return false;
            }
        });

        this.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                onBackPressed();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        this.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                submitKeyword();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        hintList = (ListView) this.findViewById(R.id.hintList);

        // hintList must be assigned first, since initHeader inflates against it and sets its
        // adapter.
        initHeader();

        Intent intent = getIntent();
        voiceInput = intent.getBooleanExtra("voiceInput", false);


        clearButton = (ImageButton) this.findViewById(R.id.imv_clear_input);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Setting null text fires the watcher's empty branch, which clears the rows and
                // detaches the header.
                keywordEdit.setText(null);
                clearButton.setVisibility(View.INVISIBLE);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        TextView cancel = (TextView) findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                onBackPressed();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        cancel.setTextSize(FontScaleUtil.adjustForFontScale(14.0F));
        UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues) null);
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_search_input_line;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (voiceInput) {
            voiceInput = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();
        keywordEdit.addTextChangedListener(textWatcher);
        // Whitespace-only text hides the clear button here (GONE) because of trim, while the
        // watcher counts it as content.
        String content = keywordEdit.getText().toString().trim();
        if (content.equals("")) {
            clearButton.setVisibility(View.GONE);

        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBack(View backBtn) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The exit animation is set before super.onBackPressed finishes the activity.
        overridePendingTransition(0, R.anim.stay);
        super.onBackPressed();
    }

    /**
     * Last keyword actually sent; compared by content in search.
     */
    private CharSequence lastKeyword = "";

    /**
     * Newest request; taskListener discards responses from any other.
     */
    private SearchChannelRequest currentSearchTask = null;

    /**
     * The header is inflated with hintList as parent only for layout params and is not attached;
     * the watcher and taskListener add or remove it. Tapping it submits the typed keyword.
     */
    private void initHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.search_hint_list_header_group, hintList, false);
        ImageView add_icon = (ImageView) headerView.findViewById(R.id.imv_search_icon);
        add_icon.setImageResource(R.drawable.explore_add_icon);
        headerText = (TextView) headerView.findViewById(R.id.txv_hint_header);
        headerText.setText("");
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                submitKeyword();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        //onscroll的时候收起键盘
        hintList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // The keyboard is hidden once, on the return to idle after a touch scroll or fling,
            // rather than on every state change.
            int lastScrollState = SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (lastScrollState == SCROLL_STATE_TOUCH_SCROLL || lastScrollState == SCROLL_STATE_FLING) {
                        hideKeyboard();
                    }
                }

                lastScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The adapter starts without the header; the first non-empty text adds it.
        hintList.setAdapter(adapter);
    }

    /**
     * TextUtils.equals compares contents, so "abc" after "abc" sends nothing. The task is
     * registered and made current before execute, so even a callback that comes during execute is
     * matched.
     */
    private void search(CharSequence s) {
        if (!TextUtils.equals(lastKeyword, s)) {
            SearchChannelRequest task = new SearchChannelRequest(taskListener);

            task.requestSearch(s.toString(), CommonBusinessModule.getInstance().deviceToken,
                    CommonBusinessModule.getInstance().pushToken);
            addTaskToList(task);
            currentSearchTask = task;
            task.execute();
            lastKeyword = s.toString();
        }
    }


    /**
     * A swipe to the previous item closes the screen the same way as back.
     */
    @Override
    public void showPreviousItem() {
        onBackPressed();
    }

    @Override
    public void showNextItem() {
    }

    @Override
    public void onDoubleClicked() {
    }

    /**
     * Works on trimmed text while the header shows the untrimmed text. If there are results and
     * the first one's name equals the header text, that channel is returned; otherwise a bare
     * channel named after the text is built, and only the no-results path sets its type to
     * "category".
     */
    private void submitKeyword() {
        String content = keywordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (content.equals(getString(R.string.hot_news_channel))) {
            return;
        }

        ChannelInfo2 channel;
        if (!channels.isEmpty() && headerText != null) {
            channel = channels.get(0);
            if (!channel.name.equals(headerText.getText())) {
                channel = new ChannelInfo2();
                channel.name = content;
            }
        } else {
            channel = new ChannelInfo2();
            channel.name = content;
            channel.type = "category";
        }
        returnChannel(channel);
    }

    private void hideKeyboard() {
        // Uses the keyword field's window token to close the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
    }

    /**
     * Does nothing for a null or finishing activity; a failing start is printed, and the fade/stay
     * transition is still applied afterwards.
     */
    public static void launchForGroup(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, SearchChannelForGroupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        try {
            activity.startActivityForResult(intent, REQIEST_CODE_FOR_CHANNEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.overridePendingTransition(R.anim.fade, R.anim.stay);
    }

    /**
     * An already-followed channel only shows a toast and keeps the screen open; otherwise the
     * channel goes back under "channel_result" with RESULT_OK, so ChannelInfo2 must be Parcelable
     * or Serializable for putExtra to accept it.
     */
    private void returnChannel(ChannelInfo2 channel) {
        if (channel != null) {
            if (ChannelManager.getInstance().isChannelFollowed(channel)) {
                ToastUtils.showToastRes(R.string.channel_is_booked, false);
            } else {
                Intent intent = new Intent();
                intent.putExtra("channel_result", channel);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        return;
    }
}
