/*
 * A plain serializable pair of a channel id and a display name.
 */
package unnamed;

import java.io.Serializable;

/**
 * A channel in the old category browser.
 */
public class ChannelItem implements Serializable {
    public String id;
    public String name;
}
