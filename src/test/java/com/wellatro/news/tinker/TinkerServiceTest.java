/*
 * Hands a successful PatchResult to TinkerService through AbstractResultService.runResultService,
 * then runs the recorded start and checks that the raw patch file is gone. The result points at an
 * empty file created in the cache directory. Every looper is idled after the start command. The
 * finally block destroys the service and sets TinkerUtil.enabled back to false.
 */
package com.wellatro.news.tinker;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.service.PatchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import unnamed.TinkerUtil;

@RunWith(RobolectricTestRunner.class)
public class TinkerServiceTest {

    @Test
    public void aSuccessfulPatchDeletesTheRawPatchFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File raw = new File(app.getCacheDir(), "patch.apk");
        // The file must exist before the run, so that its absence afterwards shows the service
        // deleted it.
        raw.createNewFile();
        PatchResult result = new PatchResult();
        result.isSuccess = true;
        result.rawPatchFilePath = raw.getAbsolutePath();
        result.patchVersion = "1";
        // as Tinker's patch process hands its result over
        AbstractResultService.runResultService(app, result, TinkerService.class.getName());
        Intent started = shadowOf(app).getNextStartedService();
        // the app's own start-up services were started first
        while (!TinkerService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        ServiceController<TinkerService> controller = Robolectric.buildService(TinkerService.class, started).create();
        try {
            controller.startCommand(0, 1);
            // the IntentService handles the result on its own looper
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            assertFalse(raw.exists());
        } finally {
            controller.destroy();
            // TinkerUtil.enabled is a static field shared by all tests, so it is reset here.
            TinkerUtil.enabled = false;
        }
    }
}
