/*
 * A mutable word with its change flag, serializable as a plain pair.
 */
package unnamed;

import java.io.Serializable;

/**
 * A keyword of the old channel editor; changeType 1 added, -1 removed, 0 unchanged.
 */
public class KeywordItem implements Serializable {
    public String word;
    public int changeType;

    public KeywordItem() {
    }

    /**
     * Copies field by field; a null other throws.
     */
    public KeywordItem(KeywordItem other) {
        word = other.word;
        changeType = other.changeType;
    }
}
