package com.wellatro.news.test;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestCmdReceiverTest {

    @Test
    public void aTestCommandBroadcastReachesTheReceiverAndIsIgnored() {
        Intent cmd = new Intent("com.wellatro.design.TEST_CMD");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(cmd));
        RuntimeEnvironment.getApplication().sendBroadcast(cmd);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
