/*
 * Four maps shared by the download code, each keyed by the same url string, so a url's record,
 * listener, queued runnable and handling task are looked up together.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * YdDownloadManager's tasks by url: the records, their listeners, the runnables queued on the
 * executor and the tasks handling their messages.
 */
public class TaskRegistry {
    final Map<String, YdDownloadEntity> entities = new HashMap<>();
    final Map<String, YdDownloadListener> listeners = new HashMap<>();
    final Map<String, DownloadRunnable> runnables = new HashMap<>();
    final Map<String, DownloadTask> tasks = new HashMap<>();
}
