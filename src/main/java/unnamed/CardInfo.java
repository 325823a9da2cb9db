package unnamed;

import android.content.Intent;

/**
 * A card shown by a plug-in (the TV live player) as its broadcasts describe it: where it was
 * shown, for which channel, and how long it ran.
 */
public class CardInfo {
    public int page;
    public int card;
    public String channelId;
    public String channelFromId;
    public String cardName;
    /** How long the card ran, in ms. */
    public long runTime;

    /**
     * Fills the fields from the broadcast's extras of the same names.
     */
    public void readFromIntent(Intent intent) {
        page = intent.getIntExtra("page", 0);
        card = intent.getIntExtra("card", 0);
        channelId = intent.getStringExtra("channelId");
        channelFromId = intent.getStringExtra("channelFromId");
        cardName = intent.getStringExtra("cardName");
        runTime = intent.getLongExtra("runTime", 0L);
    }
}
