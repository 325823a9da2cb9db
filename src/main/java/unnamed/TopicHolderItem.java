/*
 * Wraps a ChannelGroup as a type-36 feed item, keeping the given group reference without any
 * check.
 */
package unnamed;

import java.io.Serializable;

/**
 * NLP类型（主题聚合推荐流） - 当前文件夹
 */
public class TopicHolderItem extends NewsItem implements Serializable {
	public ChannelGroup group = null;
	public TopicHolderItem(ChannelGroup topic) {
		this.group = topic;
		this.type = 36;
	}
}
