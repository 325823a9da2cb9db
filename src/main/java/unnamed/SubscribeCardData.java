/*
 * A NewsItem for a subscribe card together with its raw JSON, which is transient and so comes back
 * null after deserialization.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A channel to subscribe to; json is set when the card is an ad, which is tracked as shown.
 */
public class SubscribeCardData extends NewsItem implements Serializable {
    public transient JSONObject json;
}
