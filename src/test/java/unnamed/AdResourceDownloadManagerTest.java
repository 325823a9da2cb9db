package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ads' resource downloads: on Wi-Fi an ad's video is fetched in the background and its caller told. */
@RunWith(RobolectricTestRunner.class)
public class AdResourceDownloadManagerTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void aVideoDownloadTellsItsCallerEvenAfterACollection() throws Exception {
        // the app's network receiver tells the manager it is on Wi-Fi
        String video = news.playable("/media/video/ad_9001.mp4", 1000);
        AdResourceDownloadManager.getInstance().onNetworkChanged();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad_resources");
        File file = new File(dir, "ad_9001.mp4");
        String[] done = new String[1];
        AdResourceDownloadManager.getInstance().enqueueVideoDownload(video, file.getPath(), new AdResourceDownloadManager.DownloadCallback() {
            @Override
            public void onSucceeded(String url, String filePath) {
                done[0] = filePath;
            }

            @Override
            public void onFailed(String url) {
                done[0] = "failed";
            }
        });
        // a picture queued behind it is taken by the worker while the video is fetched
        AdResourceDownloadManager.getInstance().enqueueImageDownload("http://" + news.server().getAddress() + "/image/ad_9001.png",
                new File(dir, "ad_9001.png").getPath(), null);

        // the whole file (a second of sound) is written; the task's end waits for the main looper
        long end = System.currentTimeMillis() + 10000;
        while (file.length() < 16044 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        System.gc();
        assertTrue("no answer", NewsServerRule.await(() -> done[0] != null));
        assertEquals(file.getPath(), done[0]);
    }
}
