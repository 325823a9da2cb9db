package unnamed;

import java.io.Serializable;

public class ChannelItem implements Serializable {
}
