/*
 * Holds the arguments a plug-in page is opened with and copies them into an Intent under fixed
 * extra keys.
 */
package unnamed;

import android.content.Intent;

/**
 * What a page started in a plug-in (e.g. the TV live plug-in) is opened for: the card type, the
 * channel and the source type of the report.
 */
public class RouteArgs {
    public int type;
    public String cardType;
    public String channelId;
    public String channelFromId;
    public int sourceType;

    /**
     * Values already in the intent under these keys are overwritten; null strings are put as null
     * extras.
     */
    public void writeTo(Intent intent) {
        intent.putExtra("type", type);
        intent.putExtra("card_type", cardType);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("channel_from_id", channelFromId);
        intent.putExtra("source_type", sourceType);
    }
}
