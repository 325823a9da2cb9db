/*
 * Drives paged loading of the profile feed between a data source and a view. start shows the
 * spinner and requests the first page only if the view reports it is alive; loadMore runs at most
 * one request at a time and stops once a page says no more remain. onItemChanged reports the user
 * set through setUtk with the given reason.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProfileFeedPresenter implements FeedCallbacks.ItemCallback {
    private final FeedCallbacks.DataCallback view;
    private final ProfileFeedDataSource repository;
    /**
     * Starts true so the first loadMore fetches; only a successful page changes it.
     */
    private AtomicBoolean hasMore = new AtomicBoolean(true);
    private AtomicBoolean loading = new AtomicBoolean(false);
    private String utk;

    public ProfileFeedPresenter(ProfileFeedDataSource repository, FeedCallbacks.DataCallback view) {
        this.repository = PermissionRequester.checkNotNull(repository);
        this.view = view;
    }

    @Override
    public void start() {
        // Skips the initial load if the fragment is detached or its activity is finishing.
        if (view.adjustToolbarPadding()) {
            view.setLoading(true);
            loadMore();
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean hasMore() {
        return hasMore.get();
    }

    @Override
    public void loadMore() {
        if (hasMore.get() && !loading.get()) {
            loading.set(true);
            repository.loadFeed(new ProfileFeedDataSource.LoadCallback() {
                @Override
                public void onLoaded(UserProfile profile, List items, boolean hasMore) {
                    // Updated from the page before the view sees the items, so a loadMore
                    // triggered after this reads the new value.
                    ProfileFeedPresenter.this.hasMore.set(hasMore);
                    loading.set(false);
                    view.onDataLoaded(profile, items);
                    view.setLoading(false);
                }

                @Override
                public void onError() {
                    // On error, hasMore is left alone and the spinner is hidden, so a later scroll
                    // retries the same page.
                    loading.set(false);
                    view.setLoading(false);
                }
            });
        }
    }

    /**
     * Sends the report for utk; callback may be null, and a cancelled request calls neither
     * onSuccess nor onFailure.
     */
    @Override
    public void onItemChanged(String reason, final ResultCallback callback) {
        ReportUserRequest reportUserRequest = new ReportUserRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                if (result instanceof ReportUserRequest && callback != null) {
                    int errCode = result.getResponse().getCode();
                    boolean isFail = errCode != 0 || !((ReportUserRequest) result).getApiResult().isSuccess();
                    if (isFail) {
                        callback.onFailure();
                    } else {
                        callback.onSuccess(null);
                    }

                }
            }

            @Override
            public void onCancel() {

            }
        });
        reportUserRequest.setReportParams(this.utk, reason);
        reportUserRequest.dispatch();
    }

    /**
     * Must be called before onItemChanged; until then utk is null when sent.
     */
    public void setUtk(String utk) {
        this.utk = utk;
    }
}
