package unnamed;

import java.io.Serializable;

/**
 * A market chart card; heightRatio sizes its picture (0 keeps the default).
 */
public class StockMarketItem extends NewsItem implements Serializable {
    public String marketCode;
    public float heightRatio;
}
