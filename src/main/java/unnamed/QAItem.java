package unnamed;

import java.io.Serializable;

/**
 * One question of a Q&A list card, with its answer count.
 */
public class QAItem extends NewsItem implements Serializable {
    public int answerCount;
    public boolean showDivider;
}
