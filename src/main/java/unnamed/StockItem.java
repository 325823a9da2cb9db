package unnamed;

public class StockItem implements Cloneable {
    public String code = null;
    public String name = null;
    public String market = null;
    public boolean halted = false;
    public String stockType = null;
    public String extraTextB = null;
    public double price = 0.0D;
    public double rate = 0.0D;
    public double ratio = 0.0D;
    public double totalValue = 0.0D;
    public boolean favorite = false;
    public ChannelInfo2 channel;

    protected Object clone()
            throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Builds a row from a stock channel; the channel itself is kept. The quote figures are the
     * ones applyStockData stored on the channel. A null channel throws.
     */
    public static StockItem fromChannel(ChannelInfo2 channel) {
        StockItem item = new StockItem();
        item.code = channel.fromId;
        item.name = channel.name;
        item.market = channel.market;
        item.halted = channel.isStockIndex;
        item.stockType = channel.stockType;
        item.extraTextB = channel.stockCode;
        item.ratio = channel.stockRatio;
        item.rate = channel.stockRate;
        item.price = channel.stockValue;
        item.totalValue = channel.stockMarketValue;
        item.favorite = channel.highlighted;
        item.channel = channel;
        return item;
    }

    /**
     * A null code or name is never equal, not even to itself. Doubles compare with Double.compare,
     * so NaN equals NaN and 0.0 differs from -0.0. market, halted, stockType, extraTextB and channel are
     * ignored.
     */
    public boolean equals(Object object) {
        if (!(object instanceof StockItem)) {
            return false;
        }
        StockItem another = (StockItem) object;
        return (this.code != null) && (another.code != null) && (this.code.equals(another.code))
                && (this.name != null) && (another.name != null) && (this.name.equals(another.name))
                && (Double.compare(this.price, another.price) == 0)
                && (Double.compare(this.rate, another.rate) == 0)
                && (Double.compare(this.ratio, another.ratio) == 0)
                && (Double.compare(this.totalValue, another.totalValue) == 0)
                && (this.favorite == another.favorite);
    }

    /**
     * Shallow copy: the clone shares the same channel object. Returns null if cloning throws.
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
