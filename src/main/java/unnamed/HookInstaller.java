/*
 * Runs the plug-in hooks once by creating a PluginHookInstaller and calling its install.
 */
package unnamed;

/**
 * Installs the activity-manager hooks that route plug-in components through the host's stubs.
 */
public class HookInstaller {

    public static void install() {
        new PluginHookInstaller().install();
    }
}
