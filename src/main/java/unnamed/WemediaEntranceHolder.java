/*
 * Holder for an entry row with three tappable areas: more subscriptions, my subscriptions and
 * ranking. Each tap is routed by view id to the matching presenter call. updateDivider hides or
 * shows the middle divider based on the row's selected flag.
 */
package unnamed;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;

@NBSInstrumented
public class WemediaEntranceHolder extends PresenterHolder implements View.OnClickListener {

    private View bookMoreLayout;
    private View bookedLayout;

    /**
     * Looked up in the constructor; updateDivider expects it to exist in the layout.
     */
    protected View middleDivider = null;
    private View rankingLayout;

    public WemediaEntranceHolder(View view) {
        super(view);

        bookMoreLayout = findView(R.id.book_more_wemedia_layout);
        bookedLayout = findView(R.id.my_booked_wemedia_layout);
        middleDivider = findView(R.id.middleDivider_Top);
        rankingLayout = findView(R.id.wemedia_ranking_layout);

        // All three areas share this holder's onClick, which tells them apart by view id; any
        // other id is ignored there.
        bookedLayout.setOnClickListener(this);
        bookMoreLayout.setOnClickListener(this);
        rankingLayout.setOnClickListener(this);
    }

    /**
     * Only ChannelCard items change the divider. INVISIBLE keeps the divider's space, so the
     * layout does not shift when a row is selected.
     */
    public void updateDivider(FeedItemWrapper feedItem) {
        // Items of other types leave the divider in whatever state the last bind set.
        if (feedItem.item instanceof ChannelCard) {

            if (feedItem.selected) {
                middleDivider.setVisibility(View.INVISIBLE);
            } else {
                middleDivider.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.book_more_wemedia_layout) {
            presenter.onMoreClick();

        } else if (id == R.id.wemedia_ranking_layout) {
            presenter.onRankingClick();

        } else if (id == R.id.my_booked_wemedia_layout) {
            presenter.onMyBookedClick();

        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
