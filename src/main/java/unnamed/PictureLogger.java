/*
 * Counts distinct image URLs through one process-wide instance. flush reports the count as user
 * action 3024 and then starts again from zero.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import java.util.HashSet;

public class PictureLogger {

    private static volatile PictureLogger instance = null;

    /**
     * Every URL ever added is kept here and the set is never cleared, so a URL counts once per
     * process, even across flushes.
     */
    private HashSet<String> seenUrls = new HashSet<String>(100);
    private int count = 0;

    public static PictureLogger getInstance() {
        if (instance == null) {
            synchronized (PictureLogger.class) {
                if (instance == null) {
                    instance = new PictureLogger();
                }
            }
        }
        return instance;
    }

    public boolean addSeenUrl(String url) {
        boolean isNew = seenUrls.add(url);
        if (isNew) count++;
        return isNew;
    }
    
    /**
     * Does nothing when the count is 0. If reporting throws, the count is kept and a later flush
     * reports it.
     */
    public void flush(Context context) {
        if (count > 0) {
            try {
                ContentValues values = new ContentValues();
                values.put("count", String.valueOf(count));
                UserActionReporter.reportValues(3024, values);
                LogUtils.v("PictureLog","count=" + count);
                count = 0;
            } catch(Exception e) {}
        }
    }
}
