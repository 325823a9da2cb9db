/*
 * Keeps the start count in PrefsStore under one key. Each start call reads the stored number and
 * writes it back plus one.
 */
package unnamed;

/**
 * Counts the app's starts for the beauty channel prompt, which is offered after a few starts.
 */
public class BeautyPromptManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final BeautyPromptManager instance = new BeautyPromptManager();

    public static BeautyPromptManager getInstance() {
        return instance;
    }

    public void start() {
        PrefsStore.putInt("beauty_prompt_launch_count", PrefsStore.getInt("beauty_prompt_launch_count") + 1);
    }
}
