/*
 * Opens the internal test menu, checks that its first row is the version entry, taps it, and
 * builds the version info screen from the intent the tap recorded. The version is set only before
 * the info screen is built, and its first row has to end with that version.
 */
package com.wellatro.design.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppChannelUtil;
import unnamed.BaseRequest;
import unnamed.CommonBusinessModule;

@RunWith(RobolectricTestRunner.class)
public class MainTestActivityTest {

    @Test
    public void theVersionRowOpensTheVersionInfoScreen() {
        // as HipuApplication sets it up; the menu reads the API address when first loaded
        BaseRequest.setWebsiteBaseUrl("http://a1.newsapp.example/Website/");
        MainTestActivity menu = Robolectric.buildActivity(MainTestActivity.class).setup().get();
        ListView list = menu.getListView();
        // The adapter's items are the row labels, so the first one is compared as a plain string.
        assertEquals("Internal Version Info", list.getAdapter().getItem(0));

        // Position 0 is the version row; no row view is needed for the click.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(InternalVersionInfoActivity.class.getName(), next.getComponent().getClassName());

        // The version info screen lists the version the app was started with.
        AppChannelUtil.setAppVersion("4.1.2");
        CommonBusinessModule.getInstance().init(RuntimeEnvironment.getApplication(), false);
        InternalVersionInfoActivity info = Robolectric.buildActivity(InternalVersionInfoActivity.class, next).setup().get();
        // endsWith leaves room for a label in front of the version.
        assertTrue(((String) info.getListView().getAdapter().getItem(0)).endsWith("4.1.2"));
    }
}
