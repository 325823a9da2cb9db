/*
 * Null-object video that only overrides isShowing, which always returns true.
 */
package unnamed;

/**
 * The empty video: stands where no video is set, so callers need no null checks.
 */
public class DefaultVideoInfo extends DownloadInfo {

    @Override
    public boolean isShowing() {
        return true;
    }
}
