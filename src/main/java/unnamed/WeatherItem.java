package unnamed;

import java.io.Serializable;

/**
 * The small weather line: temperature and air quality.
 */
public class WeatherItem extends NewsItem implements Serializable {
    public String temperature;
    public String airQuality;
}
