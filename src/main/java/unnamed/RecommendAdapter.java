/*
 * Backs a nine-row recommendation list that shows five channels from a RecommendChannelListItem,
 * with a divider between neighbouring channels. setModel stores the model and fills a five-entry
 * window by cycling through the model's channels, and a reload action advances that window.
 * Channel rows are WeMediaHolder instances. They report taps and follow-state requests through the
 * shared ActionListener, which maps each row position to its channel and passes it to the
 * presenter. The presenter must be set before any action other than reload arrives.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Source of channels. It is null until setModel receives a RecommendChannelListItem, and while
     * it is null the list has no rows.
     */
    private RecommendChannelListItem model;

    /**
     * Holds exactly five channels after each fillItems; row position p uses entry p / 2.
     */
    private List<ChannelInfo2> items = new ArrayList<>(5);
    ChannelBatchHolder.BatchCallback callback;

    /**
     * Index into the model's channels where the next fill starts. It wraps to 0 on reaching the
     * list size and is kept between fills, so each reload continues where the last one stopped.
     */
    private int nextIndex = 0;
    private WellatroHaoContract.Presenter presenter;

    public RecommendAdapter(Context context, ChannelBatchHolder.BatchCallback callback) {
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    private ActionListener actionListener = new ActionListener() {
        @Override
        public void onAction(int action, int position, Object... args) {
            // Reload skips the position check; every other action needs a position within the
            // nine rows.
            if (action == MSG_RELOAD || position >= 0 && position < getItemCount()) {
                switch (action) {
                    case MSG_OPEN_DETAIL:
                        // Positions map to channels by halving, so row 6 opens items.get(3); an
                        // odd divider position such as 5 would map to items.get(2).
                        presenter.setItem(items.get(position / 2));
                        presenter.loadItem(position);
                        break;
                    case MSG_FOLLOW:
                        // MSG_FOLLOW and MSG_TOGGLE_STATE need a FollowStateCallback as the first
                        // extra argument; otherwise they are dropped.
                        if (args == null || args.length < 1 || !(args[0] instanceof WellatroHaoContract.Presenter.FollowStateCallback)) {
                            return;
                        }
                        presenter.setItem(items.get(position / 2));
                        presenter.loadItemWithState(position, (WellatroHaoContract.Presenter.FollowStateCallback) args[0]);
                        break;
                    case MSG_TOGGLE_STATE:
                        if (args == null || args.length < 1 || !(args[0] instanceof WellatroHaoContract.Presenter.FollowStateCallback)) {
                            return;
                        }
                        presenter.setItem(items.get(position / 2));
                        presenter.setFollowCallback((WellatroHaoContract.Presenter.FollowStateCallback) args[0]);
                        break;
                    case MSG_RELOAD:
                        fillItems();
                        break;
                }
            }
        }
    };

    public ActionListener getActionListener() {
        return actionListener;
    }

    public void setPresenter(WellatroHaoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void setModel(NewsItem item) {
        // Items that are not recommendation lists are ignored, and the current model stays.
        if (!(item instanceof RecommendChannelListItem)) {
            return;
        }
        model = (RecommendChannelListItem) item;
        // Resetting the index makes every new model start from its first channel.
        nextIndex = 0;
        fillItems();
        // With exactly five channels, every fill shows the same five in the same order, so the
        // batch state is set to false. Any other count, such as 7, lets a reload show a different
        // set, so it is set to true.
        if(model.getChannels().size() == 5){
            callback.updateBatchState(false);
        } else {
            callback.updateBatchState(true);
        }
    }

    private void fillItems() {
        items.clear();
        // Fills five slots, wrapping around the channel list. With 7 channels, the first fill
        // takes 0 to 4 and leaves nextIndex at 5, and the next takes 5, 6, 0, 1, 2. With fewer
        // than five channels, entries repeat.
        for (int i = 0; i < 5; i++) {
            if (nextIndex == model.getChannels().size()) {
                nextIndex = 0;
            }
            items.add(model.getChannels().get(nextIndex));
            nextIndex++;
        }
        if(callback != null) {
            callback.scrollToTop();
        }
        // After the list is replaced, every row is refreshed. Then an UpdateList action is sent,
        // with a page value chosen by whether channelId equals "u25582", and the model's ids are
        // dispatched through ActionReporter.
        notifyDataSetChanged();
        new UserActionReporter.ActionSender(801)
                .setPage("u25582".equals(model.channelId) ? 88 : 17).setCard(710).setActionId("UpdateList").send();

        ActionReporter reporter = new ActionReporter(null);
        reporter.setIds(model.docId, model.channelId, model.impId, model.sourceId);
        reporter.dispatch();
    }

    @Override
    public int getItemViewType(int position) {
        // Odd positions are dividers (type 0) and even positions are channel rows (type 1), so
        // positions 0, 2, 4, 6 and 8 carry the five channels.
        return position%2 == 1 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == 0) {
            View view = inflater.inflate(R.layout.item_wellatro_hao_recommend_divider, parent, false);
            holder = new PlainViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_yidianhao_recommend, parent, false);
            holder = new WeMediaHolder(view, actionListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Divider holders get no data; only channel rows are bound.
        if (holder instanceof WeMediaHolder) {
            ((WeMediaHolder) holder).bind(items.get(position / 2));
        }
    }

    public interface ActionListener{
        static final int MSG_OPEN_DETAIL = 1;
        static final int MSG_FOLLOW = 2;
        static final int MSG_TOGGLE_STATE = 3;
        static final int MSG_RELOAD = 4;
        void onAction(int action, int position, Object... args);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at nine, five channel rows and four dividers, whenever a model with a
        // channel list is set. It does not depend on how many channels the model has, because
        // fillItems always fills five entries.
        return model == null || model.getChannels() == null ? 0 : 9;
    }

}
