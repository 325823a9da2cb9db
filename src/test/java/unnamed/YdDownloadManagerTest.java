/*
 * Drives the ad-video download path against the NewsServerRule's server. setUp initializes
 * DownloadManager2 with the application. Recorder stores the finished file or the error message
 * and releases a latch, and await drives the main looper until that latch opens, so callbacks
 * posted there are delivered. Downloads are keyed by UrlKeyBuilder.buildKey of a URL and an expire
 * time. The four tests cover a successful fetch used for autoplay, the default store's file
 * lookup, a failed fetch, and a download that is paused and then cancelled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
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
        DownloadManager2.getInstance().init(RuntimeEnvironment.getApplication());
    }

    static class Recorder extends EmptyDownloadListener {
        /**
         * A count of one means the first terminal callback, whichever it is, ends the wait; later
         * callbacks do not change the count.
         */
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

    private static void await(Recorder recorder) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Listener callbacks reach the test through the main looper, so each round idles it and
        // then waits up to 20 ms on the latch. It gives up after 10 seconds without failing; the
        // test's own asserts then report the failure.
        while (recorder.done.getCount() > 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            recorder.done.await(20, TimeUnit.MILLISECONDS);
        }
        // One more idle runs anything posted in the same round that released the latch.
        ShadowLooper.idleMainLooper();
    }

    private static AdView videoAd(String videoUrl) {
        AdView ad = new AdView();
        ad.videoUrl = videoUrl;
        // The same expire time goes into the key through getExpireTime, so the key built in the
        // test matches the one the ad model derives.
        ad.setExpireTime(1900000000L);
        return ad;
    }

    @Test
    public void aCachedAdVideoAutoplaysFromTheLocalFile() throws Exception {
        AdView ad = videoAd("http://ad.example/media/ad-7.mp4");
        // The key, not the bare URL, is both the builder's URL and the download's id, so every
        // later lookup must use the key.
        String key = UrlKeyBuilder.buildKey(ad.videoUrl, ad.getExpireTime());
        Recorder recorder = new Recorder();
        new YdDownloadManager.Builder().setUrl(key).build().start(key, recorder);
        await(recorder);

        assertNull(recorder.error);
        assertNotNull(recorder.file);
        assertTrue(recorder.file.length() > 44);
        assertTrue(YdDownloadManager.getInstance().isDownloaded(key));

        VideoInfo autoPlay = VideoParamsFactory.toModel(ad, VideoInfo.VideoType.AD_FLOW, false, true);
        // With autoplay on, the model's title is the cached file's absolute path; with autoplay
        // off, it stays the key.
        assertEquals(recorder.file.getAbsolutePath(), autoPlay.getTitle());
        // Tapped (no autoplay), the player gets the key of the remote video.
        VideoInfo tapped = VideoParamsFactory.toModel(ad, VideoInfo.VideoType.AD_FLOW, false, false);
        assertEquals(key, tapped.getTitle());
    }

    @Test
    public void aStoreBuiltWithTheBuildersDefaultsFindsAUrlsFile() throws Exception {
        // A store built only from the application context, with every other setting left at the
        // builder's default.
        Downloader store = new Downloader.Builder(RuntimeEnvironment.getApplication()).build();
        String url = "http://ad.example/media/ad-8.mp4";
        assertFalse(store.isDownloaded(url));
        File file = new File(store.getFilePath(url));
        assertTrue(file.getName().endsWith(".mp4"));
        // An empty file created at the store's path is enough for isDownloaded to turn true, so
        // the check rests on the file existing, not on its size.
        assertTrue(file.createNewFile());
        assertTrue(store.isDownloaded(url));
    }

    @Test
    public void aFailedDownloadLeavesNoFile() throws Exception {
        String key = UrlKeyBuilder.buildKey("http://ad.example/nothing/here.mp4", 1900000000L);
        Recorder recorder = new Recorder();
        new YdDownloadManager.Builder().setUrl(key).build().start(key, recorder);
        await(recorder);

        // The error text carries the HTTP status, here a 404 for a path the server does not serve.
        assertEquals("HTTP 404", recorder.error);
        ShadowLooper.idleMainLooper();
        assertFalse(YdDownloadManager.getInstance().isDownloaded(key));
        // The partial file, named after the final path plus ".download", is gone after the
        // failure.
        assertFalse(new File(YdDownloadManager.getInstance().getFilePath(key) + ".download").exists());
    }

    @Test
    public void aPausedDownloadThatIsCancelledLeavesNoFileNorRecord() throws Exception {
        // half of the file, then the rest once the download is paused
        CountDownLatch rest = new CountDownLatch(1);
        // The route declares 16000 bytes, sends 8000 and then blocks until the test releases rest,
        // or for at most 10 seconds. This keeps the download mid-transfer while it is paused. It
        // returns null because it writes the response itself.
        news.server().route("/slow/", req -> {
            req.exchange.sendResponseHeaders(200, 16000);
            OutputStream out = req.exchange.getResponseBody();
            out.write(new byte[8000]);
            out.flush();
            try {
                rest.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupted wait is rethrown as an IOException, the checked exception the
                // handler is allowed to throw.
                throw new IOException(e);
            }
            out.write(new byte[8000]);
            out.close();
            return null;
        });
        String key = UrlKeyBuilder.buildKey("http://ad.example/slow/ad-9.mp4", 1900000000L);
        CountDownLatch progress = new CountDownLatch(1);
        // A pause counts as the end here, so await returns once onPause arrives. The first
        // progress report marks the point at which pausing is meaningful.
        Recorder recorder = new Recorder() {
            @Override
            public void onProgress(String url, long currentLength, long totalLength, float percentage) {
                progress.countDown();
            }

            @Override
            public void onPause(String url) {
                done.countDown();
            }
        };
        YdDownloadManager manager = new YdDownloadManager.Builder().setUrl(key).build().start(key, recorder);
        // Waits up to 500 rounds of 20 ms for the first progress report, so the pause lands after
        // some bytes have been written.
        for (int i = 0; i < 500 && progress.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            progress.await(20, TimeUnit.MILLISECONDS);
        }
        manager.pause(key);
        // Releasing the server after the pause lets its handler finish instead of holding the
        // connection open for the full 10 seconds.
        rest.countDown();
        await(recorder);
        File part = new File(manager.getFilePath(key) + ".download");
        // After a pause both the partial file and the stored record remain, since a paused
        // download keeps what it has.
        assertTrue(part.exists());
        assertNotNull(manager.queryEntity(key));

        // Cancelling a paused download removes both the partial file and the record; the idle
        // delivers any work posted to the main looper first.
        manager.cancel(key);
        ShadowLooper.idleMainLooper();
        assertFalse(part.exists());
        assertNull(manager.queryEntity(key));
    }
}
