package unnamed;

/**
 * Push settings the user chose: push on or off (on by default), and whether the Yidianhao guide
 * finished.
 */
public class PushStatePrefs {
    private static final PushStatePrefs instance = new PushStatePrefs();

    public static PushStatePrefs getInstance() {
        return instance;
    }

    public boolean isEnablePush() {
        return PrefsStore.getBoolean("enable_push", true);
    }

    public boolean isYidianhaoGuideSuccess() {
        return PrefsStore.getBoolean("yidianhao_guide_success", false);
    }
}
