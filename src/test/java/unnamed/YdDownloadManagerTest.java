/*
 * Exercises the ad-video cache against a local news server. Each test starts a YdDownloadManager
 * download for a key built from a video URL and an expire time, and a Recorder collects the single
 * outcome while await pumps the main looper. One test checks that a finished file is registered as
 * downloaded and that VideoParamsFactory gives an autoplaying ad the local path. The other checks
 * that a 404 leaves neither a cache entry nor a partial file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import newsserver.NewsServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The ad-video cache: an ad's video is fetched into the cache and an autoplaying ad then plays the local file. */
@RunWith(RobolectricTestRunner.class)
public class YdDownloadManagerTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so DownloadManager2 is initialised with the application before
        // any download is started.
        DownloadManager2.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Its latch starts at one and either callback opens it, so await returns on the first outcome;
     * file stays null after an error, and error stays null after a finish.
     */
    static class Recorder extends EmptyDownloadListener {
        final CountDownLatch done = new CountDownLatch(1);
        File file;
        String error;

        @Override
        public void onFinish(String url, File file) {
            this.file = file;
            done.countDown();
        }

        @Override
        public void onError(String url, String errorMessage) {
            error = errorMessage;
            done.countDown();
        }
    }

    /**
     * Waits up to 10 s in 20 ms steps, idling the main looper each round, and once more at the
     * end, so work posted to it can run. A timeout is not an error here; the assertions that
     * follow catch it.
     */
    private static void await(Recorder recorder) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (recorder.done.getCount() > 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            recorder.done.await(20, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    private static AdView videoAd(String videoUrl) {
        AdView ad = new AdView();
        ad.videoUrl = videoUrl;
        ad.setExpireTime(1900000000L);
        return ad;
    }

    @Test
    public void aCachedAdVideoAutoplaysFromTheLocalFile() throws Exception {
        AdView ad = videoAd("http://ad.example/media/ad-7.mp4");
        // The key is built from both the URL and the ad's expire time; it is passed to the
        // download as its URL and as its key.
        String key = UrlKeyBuilder.buildKey(ad.videoUrl, ad.getExpireTime());
        Recorder recorder = new Recorder();
        new YdDownloadManager.Builder().setUrl(key).build().start(key, recorder);
        await(recorder);

        assertNull(recorder.error);
        assertNotNull(recorder.file);
        assertTrue(recorder.file.length() > 44);
        assertTrue(YdDownloadManager.getInstance().isDownloaded(key));

        VideoInfo autoPlay = VideoParamsFactory.toModel(ad, VideoInfo.VideoType.AD_FLOW, false, true);
        assertEquals(recorder.file.getAbsolutePath(), autoPlay.getTitle());
        // Tapped (no autoplay), the player gets the key of the remote video.
        VideoInfo tapped = VideoParamsFactory.toModel(ad, VideoInfo.VideoType.AD_FLOW, false, false);
        assertEquals(key, tapped.getTitle());
    }

    @Test
    public void aFailedDownloadLeavesNoFile() throws Exception {
        String key = UrlKeyBuilder.buildKey("http://ad.example/nothing/here.mp4", 1900000000L);
        Recorder recorder = new Recorder();
        new YdDownloadManager.Builder().setUrl(key).build().start(key, recorder);
        await(recorder);

        assertEquals("HTTP 404", recorder.error);
        // Idled again so any clean-up posted after the error has run before the cache and the
        // .download file are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(YdDownloadManager.getInstance().isDownloaded(key));
        assertFalse(new File(YdDownloadManager.getInstance().getFilePath(key) + ".download").exists());
    }
}
