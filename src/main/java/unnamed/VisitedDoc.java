/*
 * Pairs a channel name, stored as message, with a count that starts at 0.
 */
package unnamed;

import java.io.Serializable;

public class VisitedDoc implements Serializable {
    public String message = null;
    public int count = 0;

    public VisitedDoc(String channelName) {
        this.message = channelName;
    }
}
