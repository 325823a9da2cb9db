/*
 * Shows a user's profile feed in a RecyclerView as the view side of a presenter. setPresenter and
 * setCommentMode must be called before the view is created: onCreateView builds the FeedAdapter
 * from both and calls presenter.start(), which shows the spinner and loads the first page.
 * Scrolling near the end asks the presenter for more, loaded pages go straight to the adapter, and
 * EventBus events received between onCreateView and onDestroyView update rows in place. A swipe
 * back finishes the hosting ProfileFeedActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.profile.ProfileFeedActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFeedFragment extends ContentFragment implements FeedCallbacks.DataCallback {
    private FeedAdapter adapter;
    private View loadingView;
    private RecyclerView recyclerView;

    private boolean commentMode = false;
    /**
     * Set through setPresenter or setInitListener; read in initViews and onCreateView, so it must
     * be non-null by then.
     */
    private FeedCallbacks.ItemCallback presenter;
    private boolean loadMoreEnabled = true;

    @Override
    public void setPresenter(FeedCallbacks.ItemCallback presenter) {
        setInitListener(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile_feed_layout, container, false);
        initViews(rootView);
        // Runs after initViews so the adapter and loadingView exist when the presenter calls
        // setLoading and onDataLoaded.
        presenter.start();
        // Registered per view; onDestroyView unregisters, so events stop reaching an adapter whose
        // views are gone.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public static ProfileFeedFragment newInstance() {
        return new ProfileFeedFragment();
    }

    private void initViews(View rootView) {
        this.loadingView = rootView.findViewById(com.wellatro.ad.R.id.loadingAnimation);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.contentView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // commentMode picks between the two values passed here, so setCommentMode after this point
        // does not change the adapter.
        adapter = new FeedAdapter(recyclerView, presenter, commentMode, commentMode ? 100 : 101);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int visibleCount;
            int totalCount;
            int firstVisiblePosition;

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Only downward scrolls check; with ProfileFeedPresenter, loadMore ignores calls
                // while a page is loading or once no more remain, so repeated triggers in one
                // fling send one request.
                if (dy > 0 && loadMoreEnabled) {
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // Load the next page when scrolling within two items of the end
                    if ((visibleCount + firstVisiblePosition) >= totalCount - 2) {
                        // Example: 5 children visible from position 13 of 20 gives 18 >= 18, so
                        // loading starts; from position 12 it gives 17 and waits.
                        presenter.loadMore();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
        recyclerView.setAdapter(adapter);
        SwipableVerticalLinearLayout frameLayout = (SwipableVerticalLinearLayout) rootView.findViewById(R.id.rootView);
        frameLayout.setOnSwipingListener(new SwipableVerticalLinearLayout.OnSwipingListener() {
            @Override
            public void showPreviousItem() {
                Activity activity = getActivity();
                // Swiping back closes the screen only when hosted by ProfileFeedActivity; the exit
                // transition has no enter animation and slides the page out to the right.
                if (activity instanceof ProfileFeedActivity && !activity.isFinishing()) {
                    ProfileFeedActivity profileFeedActivity = (ProfileFeedActivity) activity;
                    profileFeedActivity.finish();
                    profileFeedActivity.overridePendingTransition(0, R.anim.slide_out_right);
                }
            }

            @Override
            public void showNextItem() {
            }

            @Override
            public void onDoubleClicked() {
            }
        });
    }

    /**
     * Same as setPresenter; either must run before onCreateView.
     */
    public void setInitListener(FeedCallbacks.ItemCallback initListener) {
        this.presenter = initListener;
    }

    @Override
    public boolean adjustToolbarPadding() {
        return !isDetached() && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Can be called before onCreateView or after detaching, when there is no view to toggle.
        if (isDetached() || loadingView == null) {
            return;
        }
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDataLoaded(UserProfile profile, List items) {
        adapter.setData(profile, items);
    }

    /**
     * Two steps: a bottom sheet with one accuse option, then a reason picker. The alive check
     * repeats when the option is chosen, since the activity may have gone in between.
     */
    public void showAccuseDialog() {
        if (adjustToolbarPadding()) {
            BottomOptionsDialog.create(getContext(), getActivity().getSupportFragmentManager())
                    .setCancelText(getResources().getString(com.wellatro.ad.R.string.cancel))
                    .setOptions(new String[]{getResources().getString(R.string.accuse_user)})
                    .setCancelable(true)
                    .setListener(new BottomOptionsDialog.OnOptionListener() {
                        @Override
                        public void onDismiss(BottomOptionsDialog dialog, boolean isChecked) {
                        }

                        @Override
                        public void onOptionSelected(BottomOptionsDialog dialog, int position) {
                            if (position == 0) {
                                if (adjustToolbarPadding()) {
                                    showAccuseInput(getActivity());
                                }
                            }
                        }
                    }).show();
        }
    }

    private void showAccuseInput(Context context) {
        AccuseDialog dialog = new AccuseDialog(context);
        dialog.setListener(new SimpleListDialog.OnPickListener() {
            @Override
            public void onPicked(int position, String text) {
                // The picked text becomes the report reason; with ProfileFeedPresenter this sends
                // a ReportUserRequest for the utk set on it, and the toast shows the outcome.
                presenter.onItemChanged(text, new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.showToastRes(R.string.report_accuse_success, false);
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showToastRes(R.string.operation_fail_retry, false);
                    }
                });
            }
        });
        dialog.setTitle(context.getResources().getString(R.string.accuse_user));
        dialog.show();
    }

    public void setCommentMode(boolean commentMode) {
        // Read only when the view is created.
        this.commentMode = commentMode;
    }


    /**
     * NamedPriorityEvent comes from ProfileFeedActions.upvoteComment; each event type maps to one
     * adapter update, and other IBaseEvent types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent event) {
        if (event instanceof NamedPriorityEvent) {
            NamedPriorityEvent priorityEvent = (NamedPriorityEvent) event;
            adapter.updateStatus(priorityEvent.name, priorityEvent.enabled, priorityEvent.priority);
        } else if (event instanceof ScrollHeightEvent) {
            ScrollHeightEvent scrollHeightEvent = (ScrollHeightEvent) event;
            adapter.updateHeight(scrollHeightEvent.getId(), scrollHeightEvent.getHeight());
        } else if (event instanceof PagedStateEvent) {
            PagedStateEvent viewPagerEvent = (PagedStateEvent) event;
            adapter.updateSortOrder(viewPagerEvent.isVisible(), viewPagerEvent.getPage());
        } else if (event instanceof ShowEvent) {
            adapter.applyTheme();
        }
    }
}
