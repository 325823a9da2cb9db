package unnamed;

public class StockItem implements Cloneable {
    public String stockCode = null;
    public String stockName = null;
    public String market = null;
    public boolean halted = false;
    public String extraTextA = null;
    public String extraTextB = null;
    public double price = 0.0D;
    public double change = 0.0D;
    public double changeRate = 0.0D;
    public double turnover = 0.0D;
    public boolean favorite = false;
    public ChannelInfo2 quote;

    protected Object clone()
            throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Field names do not line up between the two types; the mapping is exactly as listed, and the
     * quote itself is kept. A null quote throws.
     */
    public static StockItem fromQuote(ChannelInfo2 quote) {
        StockItem item = new StockItem();
        item.stockCode = quote.fromId;
        item.stockName = quote.name;
        item.market = quote.stockCode;
        item.halted = quote.isStockIndex;
        item.extraTextA = quote.stockType;
        item.extraTextB = quote.market;
        item.price = quote.stockRatio;
        item.change = quote.stockRate;
        item.changeRate = quote.stockValue;
        item.turnover = quote.stockMarketValue;
        item.favorite = quote.highlighted;
        item.quote = quote;
        return item;
    }

    /**
     * A null code or name is never equal, not even to itself. Doubles compare with Double.compare,
     * so NaN equals NaN and 0.0 differs from -0.0. market, halted, the extra texts and quote are
     * ignored.
     */
    public boolean equals(Object object) {
        if (!(object instanceof StockItem)) {
            return false;
        }
        StockItem another = (StockItem) object;
        return (this.stockCode != null) && (another.stockCode != null) && (this.stockCode.equals(another.stockCode))
                && (this.stockName != null) && (another.stockName != null) && (this.stockName.equals(another.stockName))
                && (Double.compare(this.price, another.price) == 0)
                && (Double.compare(this.change, another.change) == 0)
                && (Double.compare(this.changeRate, another.changeRate) == 0)
                && (Double.compare(this.turnover, another.turnover) == 0)
                && (this.favorite == another.favorite);
    }

    /**
     * Shallow copy: the clone shares the same quote object. Returns null if cloning throws.
     */
    protected StockItem copy() throws CloneNotSupportedException {
        StockItem item= null;
        try {
            item = (StockItem)super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return item;
    }
}
