/*
 * Plain record pairing a channel id and an ad id with the time that ad was last shown in that
 * channel, plus an optional row id.
 */
package unnamed;

public class ChannelFloatingAdExposeRecord {
	/**
	 * Boxed so it can stay null until a value is assigned.
	 */
	private Long id;

	// The channel id.
	private String channelId;



	// An ad displayed in a channel.
	private String adId;

	// last expose timestamp.
	private long exposeTime;

	public ChannelFloatingAdExposeRecord(){

	}
	/**
	 * Assigns all four fields as given, with no checks; the no-argument form leaves them null and
	 * 0.
	 */
	public ChannelFloatingAdExposeRecord(Long id, String channelId, String adId, long exposeTime) {
		super();
		this.id = id;
		this.channelId = channelId;
		this.adId = adId;
		this.exposeTime = exposeTime;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public long getExposeTime() {
		return exposeTime;
	}

	public void setExposeTime(long exposeTime) {
		this.exposeTime = exposeTime;
	}

}
