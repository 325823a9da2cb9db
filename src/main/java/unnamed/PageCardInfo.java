/*
 * Holds the page and card position a view was reached from, plus channel, card name and timing
 * values. It copies all seven fields into an Intent and reads them back out of one.
 */
package unnamed;

import android.content.Intent;

public final class PageCardInfo {
	public int page;
	public int card;
	public String channelFromId;
	public String channelId;
	public String cardName;
	/**
	 * -1 marks a time that has not been set. It is also the default used when an intent lacks the
	 * extra.
	 */
	public long startTime = -1;
	public long runTime = -1;

	public void writeToIntent(Intent intent) {
		if (intent != null) {
			intent.putExtra("page", page);
			intent.putExtra("card", card);
			intent.putExtra("channelFromId", channelFromId);
			intent.putExtra("channelId", channelId);
			intent.putExtra("cardName", cardName);
			intent.putExtra("startTime", startTime);
			intent.putExtra("runTime", runTime);
		}
	}

	public void readFromIntent(Intent intent) {
		if (intent != null) {
			// Extras that are missing give 0 for the ints, null for the strings and -1 for the
			// times. A null intent changes nothing.
			page = intent.getIntExtra("page", 0);
			card = intent.getIntExtra("card", 0);
			channelFromId = intent.getStringExtra("channelFromId");
			channelId = intent.getStringExtra("channelId");
			cardName = intent.getStringExtra("cardName");
			startTime = intent.getLongExtra("startTime", -1);
			runTime = intent.getLongExtra("runTime", -1);
		}
	}

}
