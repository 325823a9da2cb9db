/*
 * A value that cannot change after construction: all three fields are final and set once, so every
 * subscriber reads the same status and progress for the ad.
 */
package unnamed;

import com.wellatro.ad.ui.event.IBaseAdEvent;

/**
 * Posted on the EventBus when the download of an ad's app changes: status is a DownloadManager
 * status (8 successful) or 102 when the app is already installed; progress is in percent.
 */
public class AdDownloadEvent implements IBaseAdEvent {
    public final long aid;
    public final int status;
    public final int progress;

    public AdDownloadEvent(long aid, int status, int progress) {
        this.aid = aid;
        this.status = status;
        this.progress = progress;
    }
}
