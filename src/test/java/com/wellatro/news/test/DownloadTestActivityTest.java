package com.wellatro.news.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadTestActivityTest {

    @Test
    public void clearDeletesThePartialFile() throws Exception {
        ActivityController<DownloadTestActivity> controller = Robolectric.buildActivity(DownloadTestActivity.class).setup();
        try {
            DownloadTestActivity activity = controller.get();
            File partial = new File(activity.downloadDir, "test.apk.temp");
            partial.getParentFile().mkdirs();
            assertTrue(partial.createNewFile());
            // The fifth button of the layout is "Clear" (android:onClick="clear").
            ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            root.getChildAt(5).performClick();
            assertFalse(partial.exists());
        } finally {
            controller.destroy();
        }
    }
}
