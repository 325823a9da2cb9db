/*
 * Wraps a ChannelGroup as a type-16 feed item, keeping the given group reference as passed.
 */
package unnamed;

import java.io.Serializable;

/**
 * NLP类型（主题聚合推荐流） - 独立文件夹
 */
public class TopicCardItem extends NewsItem implements Serializable {
	public ChannelGroup group = null;
	public TopicCardItem(ChannelGroup topic) {
		this.group = topic;
		this.type = 16;
	}
}
