/*
 * Drives two channel-editing requests against the local NewsServer from NewsServerRule: a batch
 * request that books two channels and unbooks one, and an order request for group "g90". Each test
 * builds its request with a callback that stores the RequestResult in a one-slot array, calls
 * dispatch, then spins the main looper in await until that slot is filled. The user signed in by
 * setUp is the account whose channels the server changes, so setUp must run before any dispatch.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import newsserver.NewsServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The channel group editor's requests (GroupChannelListEditActivity): booking and unbooking in one
 * batch, then saving the group's order, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupEditRequestsTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        // the edits change the signed-in user's channels
        news.signIn(news.server().getStore().addUser("editor", "pw", "Editor", false));
    }

    @Test
    public void addedAndRemovedChannelsGoInOneBatch() throws Exception {
        ChannelInfo2 sports = new ChannelInfo2();
        sports.channelId = "c_sport";
        ChannelInfo2 keyword = new ChannelInfo2();
        // An empty channelId with only a name set is the by-name booking case that the second
        // created channel checks.
        keyword.channelId = "";
        keyword.name = "robots";
        ChannelInfo2 food = new ChannelInfo2();
        food.channelId = "c_food";
        // A one-element array lets the anonymous callback write its result into a local the test
        // can read afterwards.
        final RequestResult[] done = new RequestResult[1];
        BatchModifyChannelsApi request = new BatchModifyChannelsApi(callback(done));
        // The first list is booked and the second unbooked in the same call, so one dispatch
        // covers both directions.
        request.submitChannelChanges(Arrays.asList(sports, keyword), Collections.singletonList(food),
                "homeChnListEdit", "g90");
        request.dispatch();
        await(done);

        assertTrue(request.getStatus().isSuccess());
        List<ChannelInfo2> created = request.getCreatedChannels();
        assertEquals(2, created.size());
        // The created list keeps the order the channels were submitted in, and its entries carry
        // data from the server's reply, such as the name "Sports" that was never set locally.
        assertEquals("Sports", created.get(0).name);
        // a channel booked by name comes back with the id the server gave it
        assertEquals("w_robots", created.get(1).channelId);
        assertEquals(Collections.singletonList("c_food"), request.getDeletedChannelIds());
    }

    @Test
    public void theSavedOrderComesBackAsTheGroupsChannels() throws Exception {
        final RequestResult[] done = new RequestResult[1];
        GroupOrderRequest request = new GroupOrderRequest(callback(done));
        // blank ids (the editor's sentinel slots) are left out of the order
        request.setOrder("g90", new String[]{"c_food", null, "c_tech", ""});
        request.dispatch();
        await(done);

        assertTrue(request.getStatus().isSuccess());
        List<ChannelInfo2> channels = request.getChannels();
        assertEquals(2, channels.size());
        assertEquals("c_food", channels.get(0).channelId);
        assertEquals("c_tech", channels.get(1).channelId);
    }

    /**
     * The callback only records the result; await polls that slot, so the wait can end early only
     * once the callback has run.
     */
    private static RequestCallback callback(final RequestResult[] done) {
        return new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                done[0] = result;
            }
        };
    }

    /** Runs the main looper until the callback has been called (at most 10 s). */
    private static void await(Object[] done) throws InterruptedException {
        // The deadline makes a missing callback return after about 10 s instead of hanging; await
        // itself never fails, so the assertions after it are what catch a missing answer.
        long end = System.currentTimeMillis() + 10000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            // Idling the main looper runs posted work, which is how the response reaches done[0]
            // under Robolectric; the sleep gives the request's other work time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
