package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.NewsActivity;

import newsserver.NewsServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;

/**
 * A video doc tapped in a feed opens in the news page (the feed hands its list over as
 * NewsBaseCardView does): the video fragment takes the top of the page with the video's picture
 * and starts the video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoNewsFragmentTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private String base;

    @Before
    public void setUp() throws Exception {
        base = "http://" + news.server().getAddress();
        news.playable("/media/video/v200.mp4", 60000);
        VideoPlayerManager.getInstance().onRelease();
    }

    @Test
    public void aVideoDocPlaysAtTheTopOfItsPage() throws Exception {
        VideoItem video = (VideoItem) DocumentParser.parse(new JSONObject().put("ctype", "video").put("sub_type", 21).put("docid", "v200")
                .put("title", "A video doc").put("image", base + "/image/v200.png")
                .put("video_url", base + "/media/video/v200.mp4"));
        // the feed's list, handed to the next page through the application
        unnamed.DataSource feedList = new unnamed.DataSource("c_tech", "Technology", null, null) {
            @Override
            protected void fetchData(int firstRowKey, int end, boolean refresh) {
            }
        };
        feedList.getItems().add(video);
        HipuApplication.getInstance().mTempDataSource = feedList;
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        NewsActivity.launchActivity(feed, "v200", 0, 1, null, "c_tech", null, null, null, NewsItem.ItemType.Video, 0, 0);
        Intent intent = shadowOf(feed).getNextStartedActivity();

        NewsActivity page = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // the video's picture at the top of the page, and its stream in the player
        VideoNewsFragment fragment = (VideoNewsFragment) page.getSupportFragmentManager().findFragmentByTag("videoNewsFragment");
        assertEquals(base + "/image/v200.png", ((YdNetworkImageView) fragment.getView()
                .findViewById(com.wellatro.news.R.id.large_image)).getImageUrl());
        assertEquals(base + "/media/video/v200.mp4",
                ((AndroidMediaPlayer) VideoPlayerManager.getInstance().getPlayer()).getDataSource());
    }
}
