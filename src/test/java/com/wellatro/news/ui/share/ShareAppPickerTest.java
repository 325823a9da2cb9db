/*
 * Registers one fake app with the package manager as a handler for a text share, opens the picker
 * and taps the first grid cell. It then checks that the picker finished with RESULT_OK and with
 * the picked app's package and activity names in its result. The registration must come before the
 * picker is built, because the test expects the grid to list what the package manager reports for
 * that share.
 */
package com.wellatro.news.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import com.wellatro.news.R;
import com.wellatro.news.tinker.HipuTinkerApplication;

import newsserver.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The share picker lists the apps that take a text share and hands back the one picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class ShareAppPickerTest {

    @Test
    public void thePickedAppIsReturned() {
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "org.example.notes";
        // The package and activity names set here are the same two strings the result intent is
        // checked for, under "package" and "activity".
        notes.activityInfo.name = "org.example.notes.ShareActivity";
        notes.nonLocalizedLabel = "Notes";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/*").putExtra(Intent.EXTRA_TEXT, "share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, notes);

        ShareAppPicker picker = Robolectric.buildActivity(ShareAppPicker.class).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridView1);
        // The check is at least one entry rather than exactly one. The tap on position 0 and the
        // asserts after it expect Notes to be that first cell.
        assertTrue(grid.getAdapter().getCount() >= 1);
        Views.tap(grid, 0);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("org.example.notes", shadowOf(picker).getResultIntent().getStringExtra("package"));
        assertEquals("org.example.notes.ShareActivity", shadowOf(picker).getResultIntent().getStringExtra("activity"));
    }
}
