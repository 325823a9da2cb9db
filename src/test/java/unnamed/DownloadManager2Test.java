/*
 * Drives DownloadManager2 through its Builder with a Recorder listener, against download URLs
 * served by NewsServerRule. One test leaves the first 1000 bytes in a .temp file and expects the
 * finished file to equal the full data. The other asks for a missing path and expects an "HTTP
 * 404" failure. setUp initialises the singleton and creates the temp directory under the cache
 * dir, and tearDown deletes the manager's entry for the fixed URL after each test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import newsserver.NewsServerRule;
import newsserver.PlatformHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** DownloadTestActivity's engine: a partial file is resumed, a missing one fails. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {
    /**
     * The finished file downloaded from this URL must equal the bytes of
     * PlatformHandler.downloadData.
     */
    private static final String URL = "http://download.example/plugins/com.example.plugin_5700.so";
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private File dir;

    @Before
    public void setUp() throws Exception {
        DownloadManager2.getInstance().init(RuntimeEnvironment.getApplication());
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "temp");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        DownloadManager2.getInstance().delete(URL);
    }

    /** Records the listener's last calls. */
    static class Recorder implements DownloadListener {
        /**
         * Counted down once by either onComplete or onFailure, so a wait ends on whichever comes
         * first.
         */
        final CountDownLatch done = new CountDownLatch(1);
        File file;
        String error;
        /**
         * -1 means no progress call has arrived yet.
         */
        float lastProgress = -1;

        public void onStart(String url, long total, long downloaded, float progress) {
        }

        public void onProgress(String url, long total, long downloaded, float progress) {
            lastProgress = progress;
        }

        public void onPause(String url) {
        }

        public void onCancel(String url) {
        }

        public void onComplete(String url, File file) {
            this.file = file;
            done.countDown();
        }

        public void onFailure(String url, String erroMsg) {
            error = erroMsg;
            done.countDown();
        }
    }

    private void await(Recorder recorder) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper between 20 ms waits because listener calls may be posted there; it
        // gives up after 10 seconds, then idles once more so any last callbacks run.
        while (recorder.done.getCount() > 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            recorder.done.await(20, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPartialFileIsResumed() throws Exception {
        byte[] data = PlatformHandler.downloadData();
        // The target name plus .temp holds the first 1000 bytes as an unfinished download of
        // part.apk.
        FileOutputStream out = new FileOutputStream(new File(dir, "part.apk.temp"));
        out.write(Arrays.copyOf(data, 1000));
        out.close();

        Recorder recorder = new Recorder();
        // Same dir and fileName as the partial file, so the manager meets the 1000 existing bytes
        // before fetching.
        new DownloadManager2.Builder().url(URL).dir(dir.getPath()).fileName("part.apk").listener(recorder).build().start();
        await(recorder);

        assertArrayEquals(data, Files.readAllBytes(new File(dir, "part.apk").toPath()));
    }

    @Test
    public void aMissingFileFails() throws Exception {
        Recorder recorder = new Recorder();
        new DownloadManager2.Builder().url("http://download.example/nothing/here.apk").dir(dir.getPath())
                .fileName("none.apk").listener(recorder).build().start();
        await(recorder);
        // The failure message carries the HTTP status, here "HTTP 404".
        assertEquals("HTTP 404", recorder.error);
        // This URL differs from the one tearDown deletes, so the test removes its own entry.
        DownloadManager2.getInstance().delete("http://download.example/nothing/here.apk");
    }
}
