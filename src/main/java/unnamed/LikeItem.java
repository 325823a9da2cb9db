/*
 * A CommentItem that reports type 2 and changes nothing else.
 */
package unnamed;

/**
 * A message that someone liked one of my comments (type 2); the comment's text is in content.
 */
public class LikeItem extends CommentItem {

    @Override
    public int getItemType() {
        return 2;
    }
}
