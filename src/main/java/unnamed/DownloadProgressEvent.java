/*
 * An immutable value carrying one progress step of an ad's app download. Its final fields can be
 * read on whatever thread receives the event.
 */
package unnamed;

import com.wellatro.ad.ui.event.IBaseAdEvent;

/**
 * Posted on the EventBus while an ad's app downloads: bytes received (progress) of total, for the
 * ad with that aid.
 */
public class DownloadProgressEvent implements IBaseAdEvent {
    public final long aid;
    public final int progress;
    public final int total;

    public DownloadProgressEvent(long aid, int progress, int total) {
        this.aid = aid;
        this.progress = progress;
        this.total = total;
    }
}
