/*
 * Immutable value object: the document id, source type, page and duration are set once by the
 * constructor and exposed as final fields for subscribers to read.
 */
package unnamed;

/**
 * Posted when a document page closes: how long the document was read, in milliseconds.
 */
public class ReadDurationEvent {
    public final String docId;
    public final int sourceType;
    public final String page;
    public final long duration;

    public ReadDurationEvent(String docId, int sourceType, String page, long duration) {
        this.docId = docId;
        this.sourceType = sourceType;
        this.page = page;
        this.duration = duration;
    }
}
