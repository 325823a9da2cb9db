/*
 * Lets the user replace the current local city with another one picked from a searchable list. The
 * launcher passes the current city name and cid as extras. On each resume, CityDatabase is queried
 * with the search text and the cursor is bound to a CityListAdapter, whose filter reruns on each
 * keystroke. Tapping a different city that is not yet followed sends a SwitchLocationRequest while
 * a loading dialog shows. On success the matching channel in the current group is pointed at the
 * new city, its caches are cleared and listeners notified, then home opens on that channel and
 * this screen finishes.
 */
package com.wellatro.news.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.widgets.dialog.SimpleLoadingDialog;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.util.List;

import unnamed.ChannelCacheUtils;
import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.CityDatabase;
import unnamed.CityItem;
import unnamed.CityListAdapter;
import unnamed.CommonBusinessModule;
import unnamed.GlobalDataCache;
import unnamed.ReportTracker;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.SwitchLocationRequest;
import unnamed.ThemeManager;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;

public class ResetCityActivity extends HipuBaseAppCompatActivity {
    private SwipableVerticalLinearLayout swipeContainer;//滑动外层布局

    private ListView cityListView;//城市列表
    private EditText searchInput;//搜索框
    // 列表适配器
    private CityListAdapter cityAdapter;
    private ImageView clearInputButton;
    private String currentCity;  //当前定位城市
    private String currentCid;  //当前定位城市id
    private SimpleLoadingDialog loadingDialog;

    /** Filter结果的通知监听 */
    private Filter.FilterListener filterListener = new Filter.FilterListener() {

        @Override
        public void onFilterComplete(int count) {
            // Redraws the list with the rows the filter kept; the count argument is not used.
            if (cityAdapter != null) {
                cityAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Starts the screen only when the caller is not finishing and both cid and city name are
     * non-empty; otherwise it returns silently. The title and the cid comparison in the item click
     * handler both depend on these two extras.
     */
    public static void launch(Activity context, String currentCid, String currentCity) {
        if (context == null || context.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(currentCity) || TextUtils.isEmpty(currentCid)) {
            return;
        }
        Intent intent = new Intent(context, ResetCityActivity.class);
        intent.putExtra("current_city", currentCity);
        intent.putExtra("current_cid", currentCid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pageTag is assigned before super.onCreate, so it is already set while the base class
        // runs its own onCreate.
        pageTag = "uiResetCity";
        super.onCreate(savedInstanceState);
        // Night and day modes use separate layout files, picked once here from the theme at
        // creation time.
        if (ThemeManager.getInstance().isNightMode()) {
            setContentView(R.layout.reset_city_night);
        } else {
            setContentView(R.layout.reset_city);
        }

        Intent intent = getIntent();
        currentCity = intent.getStringExtra("current_city");
        currentCid = intent.getStringExtra("current_cid");

        swipeContainer = (SwipableVerticalLinearLayout) findViewById(R.id.bind_container);
        // A swipe toward the previous item acts like the back button; the next-item swipe and
        // double click are ignored.
        swipeContainer.setOnSwipingListener(new SwipableVerticalLinearLayout.OnSwipingListener() {
            @Override
            public void showPreviousItem() {
                onBack(null);
            }

            @Override
            public void showNextItem() {
                //do nothing
            }

            @Override
            public void onDoubleClicked() {
                //do nothing
            }
        });

        // For current_city "Beijing" the title is the reset_city_title string, a space, then
        // Beijing.
        setTitleText(getString(R.string.reset_city_title) + " " + currentCity);
        cityListView = (ListView) findViewById(R.id.lsv_city);
        clearInputButton = (ImageView) findViewById(R.id.imv_clear_input);
        clearInputButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Setting empty text triggers the search watcher, which refilters with an empty
                // query and also hides this button.
                searchInput.setText(null);
                clearInputButton.setVisibility(View.GONE);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The click listener above reads searchInput only when clicked, and reloadCityList needs
        // it before onResume, so assigning it here is enough.
        searchInput = (EditText) findViewById(R.id.edt_search);
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No enter animation for the screen underneath; this screen slides out to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor held by the most recently bound adapter.
        closeCursor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requeries on every resume, using whatever is currently typed in the search box.
        reloadCityList();
    }

    private void reloadCityList() {
        String s = searchInput.getText().toString();
        // The old cursor is closed before the new query, and the old adapter is replaced right
        // after, so the list never reads a closed cursor.
        closeCursor();
        Cursor cr = CityDatabase.queryByName(s);
        cityAdapter = new CityListAdapter(this, cr);
        cityListView.setAdapter(cityAdapter);
        // The watcher reads the cityAdapter field when the text changes, so it filters the adapter
        // bound most recently.
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cityAdapter.getFilter().filter(s, filterListener);
                // The clear button shows only while there is text: typing "a" shows it, and
                // deleting back to empty hides it.
                if (s.length() > 0) {
                    clearInputButton.setVisibility(View.VISIBLE);
                } else {
                    clearInputButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing.
            }
        });
        cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll start, whether touch drag or fling, hides the keyboard; returning to
                // idle does nothing.
                if (scrollState != SCROLL_STATE_IDLE) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // do nothing.
            }
        });
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                if (cityAdapter != null) {
                    // The clicked row is read from the adapter's cursor at that position and
                    // converted to a CityItem.
                    CityItem cityItem = CityDatabase.toCityItem((Cursor) cityAdapter.getItem(position));
                    // Only a city other than the current one can be chosen; a null item or a
                    // null cid (a heading row) is ignored.
                    if (cityItem != null && cityItem.cid != null && !cityItem.cid.equals(currentCid)) {
                        // check if city is followed already
                        ChannelInfo2 ch = new ChannelInfo2();
                        // This temporary local channel built from the picked city is used only for
                        // the followed check below.
                        ch.fromId = cityItem.cid;
                        ch.name = cityItem.name;
                        ch.type = "local";
                        if (!ChannelManager.getInstance().isChannelFollowed(ch)) {
                            resetToCity(cityItem);
                        } else {
                            // A city that is already followed is not switched to; the tapped row
                            // is made non-clickable instead.
                            view.setClickable(false);
                        }
                    }
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    private void resetToCity(final CityItem cityItem) {
        final SwitchLocationRequest switchRequest = new SwitchLocationRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                // The result is cast to SwitchLocationRequest, which carries its own response.
                if (((SwitchLocationRequest) result).getResponse().isSuccess()) {
                    // update channel info
                    List<ChannelInfo2> chList = ChannelManager.getInstance()
                            .getAllChannels(currentGroupId);
                    for (int i = 0; i < chList.size(); i++) {
                        ChannelInfo2 ch = chList.get(i);
                        // Only the channel whose channelId equals the old cid is changed, and the
                        // loop stops at the first match. If nothing matches, the success steps
                        // after the loop still run.
                        if (ch.channelId.equals(currentCid)) {
                            // update id and name
                            ch.fromId = cityItem.cid;
                            ch.name = cityItem.name;
                            ch.items.clear();
                            // The channel's items are cleared and its status set to 2, marking it
                            // for the reload below.
                            ch.status = 2;

                            // clear channel cache
                            ChannelCacheUtils.deleteChannelList(ch.channelId);
                            // The GlobalDataCache copy of the channel, looked up by channelId and
                            // device token, gets the same status 2 so both copies agree.
                            GlobalDataCache
                                    .getInstance()
                                    .getChannel(ch.channelId,
                                            CommonBusinessModule.getInstance().deviceToken).status = 2;

                            // update ui
                            ChannelGroup group = GlobalDataCache.getInstance().getUserData()
                                    .getGroup(currentGroupId);

                            // Group listeners are notified before ensureChannelsLoaded(true)
                            // reloads the channel data.
                            ChannelManager.getInstance().notifyGroupListeners(0, group);

                            // reload channels data
                            ChannelManager.getInstance().ensureChannelsLoaded(true);
                            break;
                        }
                    }
                    ReportTracker.onEvent(ResetCityActivity.this, "resetCitySuccess");
                    new UserActionReporter.ActionSender(3075).send();
                    // jump to the reset channel
                    NavibarHomeActivity.launchToChannel(ResetCityActivity.this, currentCid, true);
                    finish();
                    // The loading dialog is dismissed on both the success and failure paths.
                    dismissLoading();
                } else {
                    // On failure the user stays on the list, sees a network error toast and can
                    // pick again.
                    dismissLoading();
                    ReportTracker.onEvent(ResetCityActivity.this, "resetCityFailed");
                    ToastUtils.showToast(getString(R.string.network_error), false);
                }
            }

            @Override
            public void onCancel() {
            }
        });

        // city cid |zone cid_name
        switchRequest.switchLocation(currentCid, cityItem.name, cityItem.cid, false);

        // The request is sent before the dialog appears; the callback dismisses the dialog on
        // either outcome.
        switchRequest.execute();

        showLoading();
    }

    private void closeCursor() {
        // Before the first reload there is no adapter, so this does nothing.
        if (cityAdapter != null && cityAdapter.getCursor() != null) {
            cityAdapter.getCursor().close();
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) HipuApplication
                .getInstanceApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard tied to the search box's window.
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void showLoading() {
        // Any dialog already showing is dismissed first, so at most one is open.
        dismissLoading();
        loadingDialog = new SimpleLoadingDialog(this, R.style.SimpleDialog);
        loadingDialog.show();
    }


    private void dismissLoading() {
        // The null check makes repeated calls harmless, and clearing the field lets showLoading
        // create a fresh dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
