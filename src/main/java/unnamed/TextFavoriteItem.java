/*
 * A text favourite whose jump target is whatever extraInfo holds; docId is kept alongside, but
 * buildJumpInfo does not read it.
 */
package unnamed;

import java.io.Serializable;

/**
 * A favourite made of a selected text (type "text"); extraInfo is where the text was taken from.
 */
public class TextFavoriteItem extends FavoriteItem implements Serializable {
    public String docId;
    public String extraInfo;

    /** The jump target of the context menu: the text's document. */
    public String buildJumpInfo() {
        return extraInfo;
    }
}
