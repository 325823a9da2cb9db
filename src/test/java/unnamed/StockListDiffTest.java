/*
 * Exercises ListDiffCallback and ListEntry.copy on small hand-made lists. An old list is compared
 * with a new one position by position, as a list diff does.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rules the optional-stock list (OptionalStockAdapter.dispatchDiff) rests on: a stock row is
 * the same row while its market and code stay, it is redrawn when a quote or a mode flag changes,
 * and the shown rows are copies that later quote updates do not reach.
 */
public class StockListDiffTest {

    /**
     * Builds a StockItem through fromChannel from a ChannelInfo2. Code, market and price are the
     * only inputs that vary, and the name is derived from the code.
     */
    private static StockItem stock(String market, String code, double price) {
        ChannelInfo2 channel = new ChannelInfo2();
        channel.fromId = code;
        channel.name = "S" + code;
        channel.market = market;
        channel.stockValue = price;
        return StockItem.fromChannel(channel);
    }

    @Test
    public void aRepricedStockIsTheSameRowWithNewContents() throws Exception {
        // Position 0 is a type-3 entry with no data, and position 1 is a type-4 stock. The two
        // lists differ only in that stock's price, 10.0 against 10.5.
        List<ListEntry> shown = Arrays.asList(new ListEntry(3, null), new ListEntry(4, stock("sh", "600000", 10.0)));
        List<ListEntry> fresh = Arrays.asList(new ListEntry(3, null), new ListEntry(4, stock("sh", "600000", 10.5)));
        ListDiffCallback diff = new ListDiffCallback(shown, fresh);
        assertTrue(diff.areItemsTheSame(1, 1));
        assertFalse(diff.areContentsTheSame(1, 1));
        // Two type-3 entries whose data is null count as having the same contents.
        assertTrue(diff.areContentsTheSame(0, 0));
        // another market is another row
        ListDiffCallback other = new ListDiffCallback(shown,
                Arrays.asList(new ListEntry(3, null), new ListEntry(4, stock("sz", "600000", 10.0))));
        assertFalse(other.areItemsTheSame(1, 1));
    }

    @Test
    public void aModeFlagRedrawsTheRowAndCopiesKeepTheOldQuote() throws Exception {
        ListEntry entry = new ListEntry(4, stock("sh", "600000", 10.0));
        // The copy is taken before the flag and the price change, so it stands for the row already
        // on screen.
        ListEntry shown = entry.copy();
        entry.displayChanged = true;
        assertFalse(new ListDiffCallback(Arrays.asList(shown), Arrays.asList(entry)).areContentsTheSame(0, 0));
        ((StockItem) entry.data).price = 11.0;
        // After the price on the original changes, the copy still reads 10.0. So copy() gave the
        // entry its own StockItem rather than sharing entry.data.
        assertNotSame(entry.data, shown.data);
        assertEquals(10.0, ((StockItem) shown.data).price, 0);
    }
}
