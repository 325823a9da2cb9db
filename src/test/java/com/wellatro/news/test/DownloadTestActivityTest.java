/*
 * Opens DownloadTestActivity through NewsServerRule and presses its buttons by position in the
 * root layout. The start test removes any earlier test.apk, clicks Start and waits for the file.
 * It then compares the bytes with what PlatformHandler serves and expects a full bar with no .temp
 * file left. The clear test creates an empty .temp file and expects Clear to delete it.
 */
package com.wellatro.news.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;

import newsserver.NewsServerRule;
import newsserver.PlatformHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The download test screen: Start fetches its fixed plug-in URL from the server into the cache's
 * temp folder, the bar fills; Clear drops a partial file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTestActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /** The layout's buttons in order: Start, Pause, Resume, Cancel, Clear (after the bar). */
    private static void click(DownloadTestActivity activity, int button) {
        // The content frame's first child is the layout root. Indices count its children with the
        // bar at 0, so Start is 1 and Clear is 5, and reordering the layout shifts them.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(button).performClick();
    }

    @Test
    public void startDownloadsThePluginFile() throws Exception {
        DownloadTestActivity activity = news.open(DownloadTestActivity.class, null);
        File target = new File(activity.downloadDir, "test.apk");
        // A file left by an earlier run would make the wait pass at once.
        target.delete();
        click(activity, 1);
        ProgressBar bar = activity.findViewById(com.wellatro.news.R.id.install_progress);
        assertTrue("the download did not finish", NewsServerRule.await(() -> target.exists()));
        assertArrayEquals(PlatformHandler.downloadData(), Files.readAllBytes(target.toPath()));
        assertEquals(bar.getMax(), bar.getProgress());
        // test.apk.temp is the in-progress name; a finished download leaves only test.apk.
        assertFalse(new File(activity.downloadDir, "test.apk.temp").exists());
    }

    @Test
    public void clearDeletesThePartialFile() throws Exception {
        DownloadTestActivity activity = news.open(DownloadTestActivity.class, null);
        File partial = new File(activity.downloadDir, "test.apk.temp");
        partial.getParentFile().mkdirs();
        assertTrue(partial.createNewFile());
        click(activity, 5);
        assertFalse(partial.exists());
    }
}
