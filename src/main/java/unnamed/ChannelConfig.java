package unnamed;

import java.io.Serializable;

public class ChannelConfig implements Serializable {
}
