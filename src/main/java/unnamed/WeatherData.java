/*
 * A plain serializable record with public fields and no logic; limits always starts as two slots
 * holding 0.
 */
package unnamed;

import java.io.Serializable;

/**
 * Tomorrow's weather, air quality and the plate numbers limited on the road.
 */
public class WeatherData extends NewsItem implements Serializable {
    public String iconUrl;
    public String airQualityIconUrl;
    public String location;
    public String desc;
    public String tempHigh;
    public String tempLow;
    public String airQualityNum;
    public int[] limits = new int[2];
    public String limitDesc;
}
