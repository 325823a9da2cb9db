/*
 * Tests YdNetworkImageView against a local NewsServer on a free port, with the app pointed at it
 * through the news.server system property. setUp closes the image cache's databases and empties
 * its memory cache. It also clears the static ImageDownloadManager and ImageLoader instances, so
 * no handles or queued work carry over from an earlier test. Each test sets an image URL with a
 * listener that records success or failure in shared arrays. waitForImage then alternates
 * main-looper idling with short sleeps so the download threads can deliver. One test checks that a
 * downloaded bitmap is shown and stored under the key from ImageCache.buildFileName; the other
 * checks that a 404 shows the placeholder and stores nothing.
 */
package com.wellatro.news.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.volley.VolleyError;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import unnamed.ImageCache;
import unnamed.ImageCacheDb;
import unnamed.ImageDownloadManager;
import unnamed.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class YdNetworkImageViewTest {
    private NewsServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port, which getPort reads back for the property.
        server = NewsServer.start(0);
        System.setProperty("news.server", "localhost:" + server.getPort());
        Application app = RuntimeEnvironment.getApplication();
        ImageLoader.init(app);
        // ImageCacheDb keeps the database handles of an earlier test's data folder and the hashes it saved
        ImageCacheDb.closeDatabases();
        // The memory cache is emptied too; otherwise an image kept by an earlier test could be
        // shown without any download.
        ImageCacheDb.memoryCache.evictAll();
        // the shared loader and its download queue are singletons: a delivery an earlier test posted was dropped
        // with that test's main looper (so the loader posts none again), and a database closed under the queue's
        // cache thread stops it
        java.lang.reflect.Field queue = ImageDownloadManager.class.getDeclaredField("instance");
        queue.setAccessible(true);
        // Both fields are private statics, hence the reflection, and null is passed as the
        // receiver because they are static.
        queue.set(null, null);
        java.lang.reflect.Field loader = ImageLoader.class.getDeclaredField("sharedLoader");
        loader.setAccessible(true);
        loader.set(null, null);
        // The image views need a Context from a running activity, and setup takes this one through
        // its lifecycle first.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("news.server");
        server.stop();
    }

    /** Lets the download threads and the main-thread delivery run until the image or the failure comes. */
    private static Drawable waitForImage(YdNetworkImageView view, boolean[] done) throws InterruptedException {
        // At most 100 rounds, each idling 100 ms of main-looper time and then sleeping 20 ms of
        // real time so the background threads can progress. The sleeps alone add up to 2 seconds
        // when nothing ever arrives.
        for (int i = 0; i < 100 && !done[0]; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // One last idle runs anything posted after done was set, before the drawable is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return view.getDrawable();
    }

    private static ImageLoader.ImageListener recorder(final boolean[] done, final boolean[] failed) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onImageReady(ImageLoader.ImageContainer container, boolean isImmediate) {
                // A call without a bitmap does not count as done, and the |= keeps done true once
                // any call has had one.
                done[0] |= container.getBitmap() != null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                failed[0] = true;
                // A failure also sets done, so waitForImage stops waiting.
                done[0] = true;
            }
        };
    }

    @Test
    public void anImageFromTheServerIsShownAndKeptInTheImageCache() throws Exception {
        String url = "http://static.example/image/cover.png";
        YdNetworkImageView view = new YdNetworkImageView(activity);
        boolean[] done = {false};
        boolean[] failed = {false};

        // The 3 passed here is also the second argument to buildFileName below, so the cache key
        // depends on it as well as on the URL.
        view.setImageUrl(url, 3, true, false, recorder(done, failed));

        Drawable shown = waitForImage(view, done);
        assertTrue(shown instanceof BitmapDrawable);
        assertEquals(160, ((BitmapDrawable) shown).getBitmap().getWidth());
        String key = ImageCache.buildFileName(url, 3);
        assertTrue(ImageCacheDb.hasImage(key));
        assertNotNull(ImageCacheDb.loadImage(key));

        // With the server gone, another view still gets the image at once.
        server.stop();
        YdNetworkImageView again = new YdNetworkImageView(activity);
        // This shorter overload takes no listener. The drawable is checked right after the call
        // with no looper idling, so the image must come from the cache at once.
        again.setImageUrl(url, 3, true);
        assertTrue(again.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aFailedDownloadShowsThePlaceholder() throws Exception {
        // The route registered for this path answers 404 with a plain-text body.
        server.route("/image/missing.png", req -> {
            NewsServer.send(req.exchange, 404, "text/plain", "no".getBytes());
            return null;
        });
        YdNetworkImageView view = new YdNetworkImageView(activity);
        view.setDefaultImageResId(com.wellatro.news.R.drawable.list_placeholder_small);
        boolean[] done = {false};
        boolean[] failed = {false};

        view.setImageUrl("http://static.example/image/missing.png", 3, true, false, recorder(done, failed));
        Drawable shown = waitForImage(view, done);

        assertTrue(failed[0]);
        // The drawable shown is the placeholder resource set above, recognised here by its bitmap
        // width.
        assertEquals(48, ((BitmapDrawable) shown).getBitmap().getWidth());
        // A failed download leaves nothing in the image cache under that URL's key.
        assertNull(ImageCacheDb.loadImage(ImageCache.buildFileName("http://static.example/image/missing.png", 3)));
    }
}
