/*
 * Builds the storage keys that separate one url's validity periods, and the file names for
 * downloads, looking up the registry record by the key it is given.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Keys and file names of YdDownloadManager. A task with a timeout is keyed by its timed url (the
 * url with the timeout as a fragment, which is not sent to the server), so the same url with
 * another validity is another file. A file is named by the task's own file name when it was given
 * one, else by the MD5 of the key plus the url's extension.
 */
public class UrlKeyBuilder implements FileNameGenerator {
    private static final String TIMEOUT_MARK = "#yd_timeout=";
    private final TaskRegistry taskRegistry;

    public UrlKeyBuilder(TaskRegistry taskRegistry) {
        this.taskRegistry = taskRegistry;
    }

    /**
     * The key a url is stored under: the timed url when it has an expire time, else the url.
     */
    public static String buildKey(String url, long expireTime) {
        return expireTime > 0 ? buildTimedUrl(url, expireTime) : url;
    }

    public static String buildTimedUrl(String url, long timeout) {
        return url + TIMEOUT_MARK + timeout;
    }

    @Override
    public String generate(String url) {
        YdDownloadEntity entity = taskRegistry.entities.get(url);
        if (entity != null && !TextUtils.isEmpty(entity.getFileName())) {
            return entity.getFileName();
        }
        String extension = "";
        // getPath leaves out the fragment, so the timeout mark never becomes the extension.
        String path = Uri.parse(url).getPath();
        if (path != null) {
            int dot = path.lastIndexOf('.');
            // The dot must come after the last slash, and the extension can be at most 5
            // characters with the dot: "/a/b.mp4" gives ".mp4", "/a/x.tar.gz" gives ".gz" and
            // "/a.b/c" gives none.
            if (dot >= 0 && dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
                extension = path.substring(dot);
            }
        }
        return CryptoUtils.hash(url) + extension;
    }
}
