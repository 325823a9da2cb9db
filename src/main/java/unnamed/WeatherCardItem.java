package unnamed;

import java.io.Serializable;

/**
 * Today's weather with the next days; pm25 is -1 when unknown.
 */
public class WeatherCardItem extends NewsItem implements Serializable {
    public String iconUrl;
    public String backgroundUrl;
    public String temperature;
    public String phenomena;
    public int pm25 = -1;
    public String airQuality;
    public int maxTemperature;
    public int minTemperature;
    public String detailUrl;
    public String[] dayNames = new String[0];
    public String[] dayIconUrls = new String[0];
    public int[] dayMaxTemperatures = new int[0];
    public int[] dayMinTemperatures = new int[0];
}
