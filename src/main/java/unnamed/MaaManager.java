/*
 * Singleton over one boolean preference; nothing is cached here, so every read goes to PrefsStore
 * and a write is seen by the next read.
 */
package unnamed;

/**
 * The MAA agent's switch, as the debug menu shows and flips it. It is kept in the preferences, so
 * the menu, which reads it when it is first opened, shows the new state after the next start.
 * Off until switched on (the build has the agent disabled, as InternalVersionInfoActivity lists).
 */
public class MaaManager {
    private static final String KEY_DISABLED = "maa_disabled";
    private static final MaaManager instance = new MaaManager();

    public static MaaManager getInstance() {
        return instance;
    }

    public boolean isDisabled() {
        // The default of true makes the switch read as disabled until setDisabled(false) has been
        // stored.
        return PrefsStore.getBoolean(KEY_DISABLED, Boolean.valueOf(true));
    }

    public void setDisabled(boolean disabled) {
        PrefsStore.putBoolean(KEY_DISABLED, disabled);
    }
}
