/*
 * Hosts WeMediaFeedFragment in a bare FragmentActivity, with an ExtraChannelPresenter set to
 * channel type 32. It then waits for the news server's answer to fill the fragment's list.
 * findList looks through the direct children of the fragment's root view for the
 * WellatroHaoRecyclerView, and getRefreshableView yields the RecyclerView inside it. The first
 * test checks the loaded rows, their binding and a tap that opens the account's channel. The
 * second detaches and reattaches the fragment and expects the feed to be shown again in the
 * rebuilt view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.wellatro.news.ui.yidianhao.feed.WellatroHaoRecyclerView;

import newsserver.NewsServerPerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The we-media feed tab: WeMediaFeedFragment with its ExtraChannelPresenter shows the we-media
 * channel's news from the news server, each account's header row above its article.
 */
@RunWith(RobolectricTestRunner.class)
public class WeMediaFeedFragmentTest extends NewsServerPerClass {
    @Test
    public void theWeMediaTabShowsTheAccountsNews() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeMediaFeedFragment fragment = WeMediaFeedFragment.newInstance();
        // The presenter is built on the fragment and not kept here; its channel type is set before
        // the commit, so it is in place when the fragment's view is created.
        new ExtraChannelPresenter(fragment).setChannelType(32);
        // commitNow runs the transaction at once, so the fragment has a view when findList is
        // called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = null;
        // The answer arrives off the main thread and is posted to the main looper. Each round
        // sleeps 50 ms of real time, then advances the looper 300 ms. It stops once there are more
        // than two rows, or after 60 rounds.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            WellatroHaoRecyclerView view = findList(fragment);
            list = view == null ? null : view.getRefreshableView();
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 2) {
                break;
            }
        }
        // If the loop ran out without finding the list, list is still null and this line throws.
        WeMediaFeedAdapter adapter = (WeMediaFeedAdapter) list.getAdapter();
        // source row and article for each of the two accounts, then the footer
        assertTrue(adapter.getItemCount() >= 4);
        assertEquals(3, adapter.getItemViewType(0));
        // The first document the manager holds is the server's first we-media article, wm001.
        assertEquals("wm001", NewsListManager.getInstance().getItems().get(0).docId);
        // the rows are bound: the first account's header shows its name
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
        // A RecyclerView creates and binds its child views only during layout. Measuring at an
        // exact 480 by 1600 and laying out makes getChildAt(0) exist.
        list.layout(0, 0, 480, 1600);
        android.widget.TextView source = (android.widget.TextView) list.getChildAt(0).findViewById(com.wellatro.news.R.id.source_name);
        assertEquals("Demo Kitchen", source.getText().toString());

        // tapping the account's row opens its channel
        list.getChildAt(0).findViewById(com.wellatro.news.R.id.channel_news_normal_item).performClick();
        // Robolectric records the activity started by the click instead of launching it, and hands
        // it back here.
        android.content.Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(com.wellatro.news.ui.lists.ContentListActivity.class.getName(), next.getComponent().getClassName());
        // The opened channel travels as a serialized ChannelInfo2 under the "channel" extra, with
        // the first account's id m_demo1.
        assertEquals("m_demo1", ((ChannelInfo2) next.getSerializableExtra("channel")).channelId);
    }

    @Test
    public void theFeedIsShownAgainWhenItsViewIsRebuilt() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeMediaFeedFragment fragment = WeMediaFeedFragment.newInstance();
        new ExtraChannelPresenter(fragment).setChannelType(32);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // awaitAnswers comes from NewsServerPerClass; it is called after each transaction so the
        // list has loaded before it is read.
        awaitAnswers();
        // the view goes and comes back while the fragment stays, as on a return from the back stack
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        awaitAnswers();
        // The list is looked up again because the view seen before the detach is gone.
        RecyclerView list = findList(fragment).getRefreshableView();
        assertTrue(list.getAdapter().getItemCount() >= 4);
    }

    private static WellatroHaoRecyclerView findList(WeMediaFeedFragment fragment) {
        // Called only after a committed transaction, when getView is expected to be non-null.
        android.view.ViewGroup root = (android.view.ViewGroup) fragment.getView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WellatroHaoRecyclerView) {
                return (WellatroHaoRecyclerView) root.getChildAt(i);
            }
        }
        // Only direct children are searched: a list nested deeper is not found, and callers then
        // see null.
        return null;
    }
}
