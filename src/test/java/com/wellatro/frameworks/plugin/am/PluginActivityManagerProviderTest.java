/*
 * Registers PluginActivityManagerProvider under its authority and checks, through
 * PluginActivityManagerHelper, how plug-in activities and services are matched to stub components
 * under STUB. Stubs are chosen by launch mode and handed out in numbered order; a component keeps
 * its stub when resolved again, and removeActivity or removeService frees it. An activity without
 * a name gets no stub at all. pluginApp and pluginActivity build the component infos a parsed
 * plug-in package would carry, all in one package.
 */
package com.wellatro.frameworks.plugin.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppContext;
import unnamed.PluginActivityManagerHelper;

/** Plug-in components are mapped onto the manifest's stubs through the activity manager provider. */
@RunWith(RobolectricTestRunner.class)
public class PluginActivityManagerProviderTest {
    /**
     * Package prefix of every stub class name; the tests append the stub's kind and, for
     * activities, its number.
     */
    private static final String STUB = "com.wellatro.frameworks.plugin.stub.p0.";

    @Before
    public void setUp() {
        // Set before the provider is created on the next line, so it and the helper see the test
        // application.
        AppContext.setContext(RuntimeEnvironment.getApplication());
        // Robolectric creates the provider and registers it under this authority, where the
        // helper's calls are routed.
        Robolectric.setupContentProvider(PluginActivityManagerProvider.class, "com.wellatro.design.am.PAMP");
    }

    /** Component infos of a parsed plug-in package carry its application info. */
    private static ApplicationInfo pluginApp() {
        // Only the package name is filled in; the helpers get no other application fields.
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = "com.example.plugin";
        return app;
    }

    /**
     * The name is fully qualified under com.example.plugin, and the launch mode picks which kind
     * of stub is expected.
     */
    private static ActivityInfo pluginActivity(String name, int launchMode) {
        ActivityInfo info = new ActivityInfo();
        info.applicationInfo = pluginApp();
        info.packageName = "com.example.plugin";
        info.name = "com.example.plugin." + name;
        info.launchMode = launchMode;
        return info;
    }

    @Test
    public void aPluginActivityGetsAFreeStubOfItsLaunchMode() {
        ActivityInfo main = pluginActivity("MainActivity", ActivityInfo.LAUNCH_SINGLE_TOP);
        ActivityInfo stub = PluginActivityManagerHelper.resolveActivity(main);
        // The first single-top activity takes stub number 1.
        assertEquals(STUB + "StubSingleTopActivity1", stub.name);

        // The same activity keeps its stub; another one takes the next free stub.
        assertEquals(stub.name, PluginActivityManagerHelper.resolveActivity(main).name);
        ActivityInfo other = PluginActivityManagerHelper.resolveActivity(pluginActivity("Other", ActivityInfo.LAUNCH_SINGLE_TOP));
        // A second, different single-top activity takes number 2, while the first still holds
        // number 1.
        assertEquals(STUB + "StubSingleTopActivity2", other.name);

        ActivityInfo standard = PluginActivityManagerHelper.resolveActivity(pluginActivity("List", ActivityInfo.LAUNCH_MULTIPLE));
        // A standard activity keeps LAUNCH_MULTIPLE on its stub; only the stub's prefix is
        // checked, not its number.
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, standard.launchMode);
        assertTrue(standard.name.startsWith(STUB + "StubStandardActivity"));
    }

    @Test
    public void aRemovedActivityFreesItsStub() {
        ActivityInfo main = pluginActivity("MainActivity", ActivityInfo.LAUNCH_SINGLE_TASK);
        ActivityInfo stub = PluginActivityManagerHelper.resolveActivity(main);
        // removeActivity takes the stub together with the plug-in activity it served; afterwards
        // the next single-task activity, Second, is given the same stub name.
        PluginActivityManagerHelper.removeActivity(stub, main);
        ActivityInfo next = PluginActivityManagerHelper.resolveActivity(pluginActivity("Second", ActivityInfo.LAUNCH_SINGLE_TASK));
        assertEquals(stub.name, next.name);
    }

    @Test
    public void aPluginServiceRunsOnTheStubService() {
        ServiceInfo service = new ServiceInfo();
        service.applicationInfo = pluginApp();
        service.packageName = "com.example.plugin";
        service.name = "com.example.plugin.SyncService";
        // Before resolveService there is no mapping; afterwards the service runs on the single
        // StubService, and removeService clears the mapping again.
        assertFalse(PluginActivityManagerHelper.hasService(service));

        ServiceInfo stub = PluginActivityManagerHelper.resolveService(service);
        assertEquals(STUB + "StubService", stub.name);
        assertTrue(PluginActivityManagerHelper.hasService(service));

        PluginActivityManagerHelper.removeService(stub, service);
        assertFalse(PluginActivityManagerHelper.hasService(service));
    }

    @Test
    public void anActivityWithoutNameGetsNoStub() {
        ActivityInfo nameless = new ActivityInfo();
        nameless.applicationInfo = pluginApp();
        nameless.packageName = "com.example.plugin";
        // No name is set, so resolveActivity returns null instead of a stub.
        assertNull(PluginActivityManagerHelper.resolveActivity(nameless));
    }
}
