package unnamed;

import java.util.List;

/**
 * The optional-stock section of the stock page: the stock channels the server lists for the
 * user's stock group (OptionalStockAdapter drops local ones it no longer lists).
 */
public class StockSection extends NewsItem {
    public List<ChannelInfo2> channels;

    public StockSection() {
        // CardListBuilder's OPTIONAL_STOCK card
        this.type = 63;
    }
}
