package unnamed;

import java.io.Serializable;

/**
 * One stock's quote: prices, change and volume; halted when trading is suspended.
 */
public class StockCard extends NewsItem implements Serializable {
    public ChannelInfo2 channel;
    public String name;
    public String code;
    public String lastPx;
    public String pxChg;
    public String pxChgRatio;
    public String updateTime;
    public String openPx;
    public String highPx;
    public String lowPx;
    public String closePx;
    public String tradeVolume;
    public String tradeValue;
    public boolean halted;
}
