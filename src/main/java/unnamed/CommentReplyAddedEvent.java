/*
 * An immutable value that carries a reply-added notice. reply has no getter and is read through
 * its public field.
 */
package unnamed;

/**
 * Posted when a reply is added to a comment: the comment's id, its new reply count and the reply.
 */
public class CommentReplyAddedEvent {
    public final String commentId;
    /**
     * The comment's count after the reply was added, as given by whoever posts the event.
     */
    public final int replyCount;
    public final Comment reply;

    public CommentReplyAddedEvent(String commentId, int replyCount, Comment reply) {
        this.commentId = commentId;
        this.replyCount = replyCount;
        this.reply = reply;
    }

    public String getCommentId() {
        return commentId;
    }

    public int getReplyCount() {
        return replyCount;
    }
}
