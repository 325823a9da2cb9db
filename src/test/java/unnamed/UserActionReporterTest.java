package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.nano.MessageNano;
import com.wellatro.news.report.protoc.Entity;
import com.wellatro.news.report.protoc.UserAction;

import java.util.List;
import java.util.function.Predicate;

import newsserver.NewsServerRule;
import newsserver.ReportHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the user actions carry to the server in the next log upload: an action's id, a video that
 * fails while playing, a refreshed channel's origin and its group.
 */
@RunWith(RobolectricTestRunner.class)
public class UserActionReporterTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() {
        // the offline logger is a singleton that sends one file at a time until the answer: an
        // answer an earlier test left was dropped with that test's looper
        ReflectionHelpers.setStaticField(OfflineLogger.class, "instance", null);
    }

    /** The first action of this method and entity that the log upload brought to the server. */
    private UserAction sent(int method, Predicate<Entity> entity) throws Exception {
        OfflineLogger.flushNow();
        List<byte[]> records = ReportHandler.of(news.server()).logRecords;
        UserAction[] found = new UserAction[1];
        assertTrue("the report did not reach the server", NewsServerRule.await(() -> {
            synchronized (records) {
                for (byte[] record : records) {
                    UserAction action = MessageNano.mergeFrom(new UserAction(), record);
                    if (found[0] == null && action.actionMethod == method && entity.test(action.entity)) {
                        found[0] = action;
                    }
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    @Test
    public void anActionIsReportedWithItsId() throws Exception {
        // as an article page's script reports a tapped link (NewsJsInterface.link)
        UserActionReporter.reportActionOnly(3074, "link");
        assertEquals("link", sent(3074, e -> true).entity.actionId);
    }

    @Test
    public void aVideoThatFailsWhilePlayingIsReported() throws Exception {
        VideoItem item = new VideoItem();
        item.docId = "v1";
        VideoInfo video = new DownloadInfo();
        video.setStream(item);
        PlayerCallback.PlayerEventListener listener = VideoPlayerReporter.newVideoPlayerListener(17);
        listener.onPlayStart(video);
        listener.onPlayError(video);
        // a video's report tells its event by the status: 3 is a failure
        UserAction failed = sent(201, e -> e != null && "v1".equals(e.docId));
        assertEquals(3, failed.status);
        assertEquals("v1", failed.entity.docId);
    }

    @Test
    public void aRefreshedChannelIsReportedWithItsOriginAndItsGroup() throws Exception {
        ChannelInfo2 channel = new ChannelInfo2();
        channel.channelId = "c_stock";
        channel.fromId = "u25582";
        channel.name = "Stocks";
        // as a news list's pull to refresh reports it, with the current group's id and from-id
        UserActionReporter.reportChannelSource(17, channel, "g301", "g301f", 1);
        // an earlier test's list may have reported its own channel
        Entity entity = sent(302, e -> e != null && "c_stock".equals(e.channelId)).entity;
        assertEquals("u25582", entity.channelFromId);
        assertEquals("g301", entity.groupId);
        assertEquals("g301f", entity.groupFromId);
    }
}
