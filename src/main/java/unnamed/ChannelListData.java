package unnamed;

import java.io.Serializable;

public class ChannelListData extends NewsItem implements Serializable {
}
