/*
 * Sets up the business module, image loader and global cache on the test application, then starts
 * ReportService with its id-report action while no matching user is signed in. The service is
 * expected to stop itself within that first start command.
 */
package com.wellatro.design;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppChannelUtil;
import unnamed.CommonBusinessModule;
import unnamed.GlobalDataCache;
import unnamed.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class ReportServiceTest {

    @Test
    public void theXiaomiIdReportStopsAtOnceWithoutASignedInXiaomiUser() {
        // as HipuApplication sets up the account store
        AppChannelUtil.setAppVersion("4.1.0.1");
        // The module is initialised after the version is set and before setAppEnvironment, which
        // takes the same module instance.
        CommonBusinessModule.getInstance().init(RuntimeEnvironment.getApplication(), false);
        ImageLoader.init(RuntimeEnvironment.getApplication());
        GlobalDataCache.setAppEnvironment(CommonBusinessModule.getInstance());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportService.class);
        intent.setAction(ReportService.REPORT_XIAOMI_ID_ACTION);
        // startCommand(0, 1) delivers the intent with no flags and start id 1; isStoppedBySelf
        // then shows the service stopped during that call.
        ReportService service = Robolectric.buildService(ReportService.class, intent).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
