// Stand-in for the ManYun (Alibaba mobile analytics) SDK's custom event builder: it only collects
// the event name and properties; ManYunTracker's sender receives the built map.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class EventBuilder {

    public static class Builder {
        private final Map<String, String> properties = new HashMap<String, String>();

        public Builder(String eventName) {
            properties.put("event", eventName);
        }

        public Builder setProperties(Map<String, String> map) {
            if (map != null) {
                properties.putAll(map);
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(properties);
        }
    }
}
