/*
 * Plain record of an ad id, the position where it was shown and when it was last shown, plus an
 * optional row id.
 */
package unnamed;

/**
 * The record that ad is exposured in floating ad.
 */
public class FloatingAdExposeRecord {
    /**
     * Boxed, like adId, so both can be null; exposeTime is a primitive and defaults to 0.
     */
    private Long id;

    // Advertisement id.
    private Long adId;

    // The position ad exposured in.
    private String position;

    // last expose timestamp.
    private long exposeTime;

    public FloatingAdExposeRecord() {

    }

    /**
     * Assigns all fields as given; unlike ChannelFloatingAdExposeRecord, the ad id here is a Long
     * rather than a String.
     */
    public FloatingAdExposeRecord(Long id, Long adId, String position, long exposeTime) {
        this.id = id;
        this.adId = adId;
        this.position = position;
        this.exposeTime = exposeTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public long getExposeTime() {
        return exposeTime;
    }

    public void setExposeTime(long exposeTime) {
        this.exposeTime = exposeTime;
    }
}
