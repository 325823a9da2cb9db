/*
 * Hosts a NewsListView for one channel, set up in onCreateView from the fragment arguments: source
 * type, push metadata, channel id and type, group, nested scrolling and video-player binding.
 * Fetch progress goes to the activity through FetchContentListener, which falls back to a no-op
 * listener while detached, and this fragment is registered on the channel's ChannelInfo2 data
 * source from view creation until onStop. Picture channels are timed between onResume and onPause,
 * seen articles are reported before each refresh, and on channel "-999" a big-picture prompt
 * dialog can appear once a chain of gates passes.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.newslist.NewsListView;
import com.wellatro.news.ui.widgets.dialog.BigPicPromptDialog;

import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

/**
 * 新闻列表页面
 *
 */
public class NewsListFragment extends BaseListFragment<NewsListView> implements DataSourceListener {
    /**
     * Looked up by channel id in onCreateView; stays null when no id was given, and then no
     * listener is registered.
     */
    private ChannelInfo2 dataSource;

    /**
     * No-op listener so fetchListener is never null; onDetach restores it so a detached fragment
     * stops calling into its old activity.
     */
    FetchContentListener emptyFetchListener = new FetchContentListener() {

        @Override
        public void beforeFetchContent() { }

        @Override
        public void afterFetchContent() { }
    };

    FetchContentListener fetchListener = emptyFetchListener;

    // 分组对象
    private ChannelGroup group = null;

    /**
     * Read by showBeautyDialog, which returns early when it is false, both on entry and again just
     * before showing.
     */
    private volatile boolean isAttached = true;

    private boolean listEditMode = false;

    /**
     * Start time in milliseconds of the current picture-channel viewing span; -1 until the first
     * onResume.
     */
    long pictureStartTime = -1;

    @Override
    public void onAttach(Activity activity) {
        isAttached = true;
        super.onAttach(activity);
        // Only an activity implementing FetchContentListener receives the before/after fetch
        // calls; otherwise the no-op listener stays in place.
        if (activity instanceof FetchContentListener) {
            fetchListener = (FetchContentListener) activity;
        }
    }

    @Override
    public void onDetach() {
        isAttached = false;
        fetchListener = emptyFetchListener;

        // Drops the callbacks set on the list view so it keeps none into this fragment after
        // detach; each setter does nothing when the view is null.
        setLetUserInputListener((NewsListView.ActionListener) null);
        setBeautyDlgListener(null);
        setRecommendedAppListener(null);

        super.onDetach();
    }

    /** Shows why a search keyword was refused; empty until then. */
    private TextView searchIllegalTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        searchIllegalTip = (TextView) v.findViewById(R.id.search_illegal_tip);

        newsListView.setStatusListener(this);
        newsListView.setSearchMode(searchMode);
        newsListView.setOnkeywordChannelNameListener(keywordListener);
        // Signals the start of the first load once at creation; later refreshes signal through the
        // before-refresh hook below.
        fetchListener.beforeFetchContent();
        newsListView.setOnBeforeRefreshListener(new NewsListView.BeforeRefreshListener() {

            @Override
            public void onBeforeRefresh() {
                // Each pull-to-refresh first signals the activity and then reports the articles
                // seen so far.
                fetchListener.beforeFetchContent();
                reportVisibleItems();
            }
        });
        newsListView.setOnFetchCompleteListenerForCustomer(new NewsListView.FetchCompleteListener() {

            @Override
            public void onComplete() {
                fetchListener.afterFetchContent();
            }
        });
        newsListView.setSearchErrorListener(new NewsListView.SearchErrorListener() {
            @Override
            public void onSearchError() {
                    searchIllegalTip.setText(R.string.search_illegal);
            }
        });

        if (headerViews != null) {
            for (View headerView : headerViews) {
                newsListView.getRefreshableView().addHeaderView(headerView);
            }
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt gives 0 for a missing key, which is treated as type 1; so arguments without
            // "source_type" yield source type 1.
            sourceType = bundle.getInt("source_type");
            if (sourceType == 0) {
                sourceType = 1;
            }
            // Only source types 16 and 26 carry push report metadata to the list view.
            if (sourceType == 16 ||
                    sourceType == 26) {
                pushMeta = (ReportParams) bundle.getSerializable("push_meta");
                newsListView.setPushMeta(pushMeta);
            }
            channelId = bundle.getString("channelid");
            channelType = bundle.getString("channeltype");
            group = (ChannelGroup) bundle.getSerializable("group");

            String groupFromId = bundle.getString("group_from_id");
            // An empty or missing "group_from_id" falls back to "g90", and this id is used only
            // when no group was passed in directly.
            if (TextUtils.isEmpty(groupFromId)) {
                groupFromId = "g90";
            }
            if (group == null) {
                group = GlobalDataCache.getInstance().getUserData().findGroup(groupFromId);
            }

            boolean nestedScrollingEnabled =
                    bundle.getBoolean("nested_scrolling_enabled", false);

            newsListView.setParams(sourceType, bundle);

            // Applies the current edit mode to the adapter now that the list parameters are set.
            refreshAdapterMode();

            applyNestedScrolling(nestedScrollingEnabled);

            // When nested in a parent fragment the video player's refresh binds to that fragment,
            // otherwise to the activity.
            if (getParentFragment() != null) {
                VideoPlayerManager.getInstance().bindRefreshForFragment(getParentFragment(), newsListView);
            } else {
                VideoPlayerManager.getInstance().bindRefreshForActivity(getActivity(), newsListView);
            }
            dataSource = createDataSource(channelId);
            // This registration is undone by removeListener in onStop.
            if (dataSource != null) {
                dataSource.addListener(this);
            }

            // A group marked not visible gets no pull-to-refresh.
            if (group != null && !group.visible) {
                newsListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }

        // The prompt hook is installed only for channel "-999" and only if a popup is pending at
        // view creation; showBeautyDialog checks the conditions again when the list fires it.
        if ("-999".equalsIgnoreCase(channelId)
                && isBeautyPromptEnabled()) {
            setBeautyDlgListener(new NewsListView.ActionListener() {
                @Override
                public void onAction() {
                    showBeautyDialog();
                }
            });
        }
        return v;
    }

    public void setEditMode(boolean listEditMode) {
        this.listEditMode = listEditMode;
        // Stores the flag first so refreshAdapterMode can apply it, or so a later call from
        // onCreateView picks it up.
        refreshAdapterMode();
    }

    private void refreshAdapterMode() {
        // Does nothing until the list holds a NewsListAdapter; in edit mode the adapter's header
        // is suppressed, then the list is redrawn.
        if (getListView() != null && getListView().getAdapter() != null
                && getListView().getAdapter() instanceof NewsListAdapter) {
            NewsListAdapter adapter = ((NewsListAdapter) getListView().getAdapter());
            adapter.setSuppressHeader(listEditMode);
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isBeautyPromptEnabled() {
        return RedPointManager.getInstance().shouldShowPopup();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.news_list_component_listview;
    }

    @Override
    public void refreshContent() {
        if (newsListView != null) {
            newsListView.resumeLoading();
        }
    }

    @Override
    public void setListScrollState(int state) {
        if (newsListView != null)
            newsListView.setListViewMovingStatus(state);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only picture channels time the viewing span.
        if ("picture".equals(channelType)) {
            pictureStartTime = System.currentTimeMillis();
        }

        newsListView.updateHeaderColor();
    }

    @Override
    public void onPause() {
        super.onPause();
        if ("picture".equals(channelType)) {
            long pictureEndTime = System.currentTimeMillis();
            // The cast applies to the sum before the division, so milliseconds round to the
            // nearest second: 2600 ms gives (2600 + 500) / 1000 = 3, and 1400 ms gives 1.
            int duration = (int)(pictureEndTime - pictureStartTime + 500) / 1000;
            LogUtils.v("PictureLog", (pictureEndTime - pictureStartTime) + ", duration = " + duration);

            UserActionReporter.reportDuration(3019, duration);

            // Moves the start to now so the next span does not reuse this one's start.
            pictureStartTime = pictureEndTime;

            PictureLogger.getInstance().flush(getActivity());
        }

        // The channel event is posted on both pause and stop.
        postChannelEvent();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Listeners are dropped at stop, and the data-source registration made in onCreateView is
        // undone.
        newsListView.releaseListeners();
        if (dataSource != null) {
            dataSource.removeListener(this);
        }

        postChannelEvent();
    }

    private void postChannelEvent() {
        EventBus.getDefault().post(ChannelSwitchEvent.getFactory().create(true));
    }

    @Override
    public void onSearchModeChanged(boolean searchMode) {
        super.onSearchModeChanged(searchMode);
        if (newsListView != null) {
            // Passes the field searchMode, read after super.onSearchModeChanged has run, rather
            // than the parameter.
            newsListView.setSearchMode(this.searchMode);
        }
    }

    @Override
    public void onEditorModeChanged(boolean isEditorModeNow) {
        newsListView.setEditorTopicIfNeed();
        newsListView.setEditMode(isEditorModeNow);
    }

    @Override
    public void refreshData() {
        newsListView.retryLoad();
    }

    @Override
    protected void reportVisibleItems() {
        if (newsListView == null) {
            return;
        }
        ListView listview = newsListView.getRefreshableView();
        if (listview == null) {
            return;
        }
        // Starts from the farthest position reached, or from the last visible one when none is
        // recorded (negative).
        int lastPosition = newsListView.getLastReachedPosition();
        // 从最后到达的位置往前上报可见的item
        if (lastPosition < 0) {
            lastPosition = listview.getLastVisiblePosition();
        }
        // Clamps into the adapter range: with 10 items a start of 12 becomes 9; with an empty
        // adapter it ends at -1 and nothing is scanned.
        while (lastPosition >= listview.getAdapter().getCount()) {
            lastPosition--;
        }

        String upId = null;
        HashSet<String> reportIds = new HashSet<String>();
        // Walks back to position 0 collecting the keys of article cards; the HashSet drops
        // duplicate keys, and upId is the item id of the highest-positioned article.
        while (lastPosition >= 0) {
            Object item = listview.getAdapter().getItem(lastPosition);
            if (item instanceof CardItem) {
                CardItem add = (CardItem) item;
                if (add.data instanceof ArticleItem2) {
                    ArticleItem2 article = (ArticleItem2) add.data;
                    if (article != null) {
                        if (upId == null) {
                            upId = article.itemId;
                        }
                        reportIds.add(article.itemKey);
                    }
                }
            }
            lastPosition--;
        }
        // With no article found, nothing is reported and the reached position is left as is.
        if (upId == null) {
            return;
        }
        ActionReporter ar = new ActionReporter(null);
        ar.setData(upId, reportIds);
        ar.report();
        // The reached position is reset only after a report has been sent.
        newsListView.resetLastReachedPosition();
    }


    @Override
    public void runOnUiThreadRefresh() {
        // Hops to the UI thread; the null check sits inside the Runnable because the view may be
        // gone by the time it runs.
        HipuApplication.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (newsListView != null) {
                    newsListView.refreshViews();
                }
            }
        });
    }

    public interface FetchContentListener {
        void afterFetchContent();
        void beforeFetchContent();
    }

    private ChannelInfo2 createDataSource(String channelId) {
        // An empty id yields null, so onCreateView skips registering a listener.
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }

        ChannelInfo2 dataSource = GlobalDataCache.getInstance().getUserData().getChannel(
                channelId, CommonBusinessModule.getInstance().deviceToken);
        return dataSource;
    }

    /**
     * Like the setters below, this does nothing until the list view exists.
     */
    public void setLocationSwitchListener(NewsListView.LocationSwitchListener locationSwitchListener) {
        if (newsListView != null) {
            newsListView.setOnLocationSwitchedListener(locationSwitchListener);
        }
    }

    public void setLetUserInputListener(NewsListView.ActionListener listener) {
        if (newsListView != null) {
            newsListView.setOnLetUserInputWordToSearchListener(listener);
        }
    }

    public void setBeautyDlgListener(NewsListView.ActionListener listener) {
        if (newsListView != null) {
            newsListView.setShowBeautyDlgListener(listener);
        }
    }

    public void setRecommendedAppListener(NewsListView.ActionListener listener) {
        if (newsListView != null) {
            newsListView.setShowRecommendedAppDlgListener(listener);
        }
    }

    private void showBeautyDialog() {
        // Returns early at each failed gate in turn: detached, wrong channel, login tip not due,
        // app not allowing dialogs, no pending popup, deep link null or not resolvable, or no
        // cached big image.
        if (!isAttached) {
            return;
        }

        if ("-999".equalsIgnoreCase(channelId)
                && PopupTipManager.getInstance().isLoginTipDue()
                && HipuApplication.getInstance().canShowDialog()) {
            if (RedPointManager.getInstance().shouldShowPopup()) {

                final DeepLinkTarget deepLink = RedPointManager.getInstance().getPopupInfo();

                if (deepLink == null || !deepLink.resolve()) {
                    return;
                }
                Bitmap bitmap = ImageCacheManager.getInstance().getCachedBitmap(
                        ImageCacheManager.TipBubbleType.BigImageForHomepage);

                if (bitmap == null) {
                    return;
                }
                BigPicPromptDialog.Listener listener = new BigPicPromptDialog.Listener() {

                    @Override
                    public void onPositiveClick(Dialog dlg) {
                        dlg.dismiss();
                        deepLink.launch(getContext());

                        ContentValues cv = new ContentValues();
                        cv.put("type", deepLink.type);
                        cv.put("data", deepLink.value);
                        UserActionReporter.reportDocAction(1902,
                                ((HipuBaseAppCompatActivity) getActivity()).getPageEnumid(), (NewsItem) null, (String) null, cv);

                        ReportTracker.reportEventPair(getActivity(),
                                "showBeautyDlg", "action", "yes");
                    }

                    @Override
                    public void onCloseClick(Dialog dlg) {
                        dlg.dismiss();
                    }
                };

                BigPicPromptDialog dlg = new BigPicPromptDialog.Builder().setListener(listener).setPicture(bitmap)
                        .setButtonText(deepLink.extra).build(getActivity());

                // Checked again after the dialog is built, right before it is shown.
                if (isAttached) {
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.show();

                    ContentValues cv = new ContentValues();
                    cv.put("action", "show");
                    UserActionReporter.reportDocAction(3042,
                            ((HipuBaseAppCompatActivity) getActivity()).getPageEnumid(), (NewsItem) null, (String) null, cv);

                    ReportTracker.reportEventPair(getActivity(),
                            "showBeautyDlg", "action", "show");

                    // The popup count is consumed only when the dialog was actually shown.
                    RedPointManager.getInstance().consumePopupCount();
                }
            }
        }
    }

    @Override
    public void showEmptyPushTip(boolean isEmpty) {
        // Skipped once detached, since the list and string resources are used below.
        if (isDetached()) {
            return;
        }
        super.showEmptyPushTip(isEmpty);
        // For source types 9 and 16 an empty result hides the list and puts the empty-push text
        // into its empty view.
        if ((sourceType == 9
                || sourceType == 16) && isEmpty) {
            newsListView.getRefreshableView().setVisibility(View.GONE);
            TextView emptyView = (TextView) newsListView.getRefreshableView()
                    .getEmptyView().findViewById(R.id.empty_tip);
            emptyView.setText(getString(R.string.empty_push_list));
        }
    }

}
