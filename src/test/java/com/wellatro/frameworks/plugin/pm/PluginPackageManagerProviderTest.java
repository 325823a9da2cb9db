/*
 * Creates PluginPackageManagerProvider under its authority, waits for the native package manager
 * to be ready, and then checks PackageNameMapper's answers. With no plug-ins installed, queries
 * come back empty and a package that is no plug-in maps to itself. Two install calls check the
 * codes returned for a path that does not exist and for an APK with no signature.
 */
package com.wellatro.frameworks.plugin.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppContext;
import unnamed.PackageNameMapper;

/**
 * The plug-in package manager starts with the app (no bundled plug-ins here), answers the
 * package-manager questions for plug-ins, and refuses plug-in APKs that are missing or not signed
 * like the host.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginPackageManagerProviderTest {

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(PluginPackageManagerProvider.class, "com.wellatro.design.pm.PPMP");
        // Blocks until the manager has started, so PackageNameMapper.isReady is already true when
        // each test runs.
        PluginPackageManagerNative.getInstance().waitUntilReady();
    }

    @Test
    public void theManagerAnswersForPlugins() {
        assertTrue(PackageNameMapper.isReady());
        assertFalse(PackageNameMapper.isPluginPackage("com.example.plugin"));
        assertTrue(PackageNameMapper.getInstalledPackages().isEmpty());
        Intent intent = new Intent().setComponent(new ComponentName("com.example.plugin", "com.example.plugin.Main"));
        // An explicit component in an unknown plug-in package matches no activity.
        assertTrue(PackageNameMapper.queryActivities(intent, 0).isEmpty());
        // a package that is no plug-in maps to itself
        assertEquals("com.example.other", PackageNameMapper.mapPackageName("com.example.other"));
    }

    @Test
    public void aMissingApkIsRefused() {
        // The code expected for a path that does not exist is 2.
        assertEquals(2, PackageNameMapper.install("/nowhere/plugin.apk", false, 0));
    }

    @Test
    public void anUnsignedApkIsRefusedAndDeleted() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unsigned.apk");
        // A zip holding a single three-byte classes.dex entry and no signature files, written to
        // the app's cache folder.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(new byte[]{1, 2, 3});
        zip.closeEntry();
        zip.close();

        // 4 is the code expected for this APK; the file is then expected to be gone and no
        // settings kept for com.example.plugin.
        assertEquals(4, PackageNameMapper.install(apk.getPath(), false, 0));
        assertFalse(apk.exists());
        assertNull(PackageNameMapper.getPackageSettings("com.example.plugin"));
    }
}
