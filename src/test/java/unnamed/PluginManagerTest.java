/*
 * Checks PluginManager.satisfiesDependency on small hand-built inputs. Each case wraps one
 * installed PluginInfo in a list and asks whether a single PluginDependency is met by it.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** A plug-in is used only when the plug-ins it depends on are in the version range it asks for. */
public class PluginManagerTest {

    /**
     * Builds an installed plug-in that has only its package name and version code set.
     */
    private static PluginInfo plugin(String packageName, int versionCode) {
        PluginInfo info = new PluginInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        return info;
    }

    private static PluginDependency dependency(String packageName, int min, int max) {
        PluginDependency d = new PluginDependency();
        d.packageName = packageName;
        d.minVersion = min;
        d.maxVersion = max;
        return d;
    }

    @Test
    public void aDependencyIsMetOnlyInsideItsVersionRange() {
        PluginManager pm = PluginManager.getInstance();
        // Version 7 lies between 5 and 9, so the dependency is met. The next two lines try 4 and
        // 10, the first values just outside each bound, and both fail.
        assertTrue(pm.satisfiesDependency(Arrays.asList(plugin("com.example.base", 7)), dependency("com.example.base", 5, 9)));
        assertFalse(pm.satisfiesDependency(Arrays.asList(plugin("com.example.base", 4)), dependency("com.example.base", 5, 9)));
        assertFalse(pm.satisfiesDependency(Arrays.asList(plugin("com.example.base", 10)), dependency("com.example.base", 5, 9)));
        // max 0 has no upper limit
        assertTrue(pm.satisfiesDependency(Arrays.asList(plugin("com.example.base", 100)), dependency("com.example.base", 5, 0)));
    }

    @Test
    public void aMissingDependencyIsNotMet() {
        // The only plug-in in the list has another package name, so even the open range 1 to 0 is
        // not met. A match needs the package name, not only a version inside the range.
        assertFalse(PluginManager.getInstance().satisfiesDependency(Arrays.asList(plugin("com.example.other", 7)),
                dependency("com.example.base", 1, 0)));
    }
}
