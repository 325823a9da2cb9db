/*
 * Process-wide singleton, created lazily under a class lock, that installs three hooks in a fixed
 * order and keeps each one whose install() returned.
 */
package unnamed;

import com.wellatro.frameworks.plugin.hook.InstrumentationHook;

import java.util.ArrayList;

public final class HookManager {

    private static HookManager instance = null;
    private ArrayList<HookBase> hooks = new ArrayList<>(2);

    private HookManager() {
    }

    public static HookManager getInstance() {
        if (instance == null) {
            synchronized (HookManager.class) {
                if (instance == null) {
                    instance = new HookManager();
                }

            }
        }
        return instance;
    }

    /**
     * The hook is listed only after install() completes without throwing.
     */
    private void installHook(HookBase hook) throws Throwable {

        hook.install();
        synchronized (hooks) {
            hooks.add(hook);
        }
    }

    /**
     * Order is ActivityThreadHook, then InstrumentationHook, then ApplicationHook. An exception
     * stops the sequence, so the hooks after it are not installed.
     */
    public void installAll() throws Throwable {
        installHook(new ActivityThreadHook());
        installHook(new InstrumentationHook());
        installHook(new ApplicationHook());
    }

}
