/*
 * Runs GlobalDataCache's quiet save on the AsyncTask background thread and returns nothing; start
 * it with execute once the user data is in the cache.
 */
package unnamed;

import android.os.AsyncTask;

/**
 * Saves the user's channel groups to the local cache off the main thread after they were fetched.
 */
public class ChannelSaveTask extends AsyncTask<Void, Void, Void> {
    private final Object owner;

    /** owner is the object that started the save (kept for the debugger only). */
    public ChannelSaveTask(Object owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        GlobalDataCache.getInstance().saveUserDataQuietly();
        return null;
    }
}
