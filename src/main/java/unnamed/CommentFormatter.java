/*
 * Builds the styled text shown for comments and fills in their display fields first. The formatAll
 * and formatComment pass rewrites nickname, author flags and profile data in place and recurses
 * through replies. buildAuthorText and buildReplyText then compose SpannableStringBuilders from
 * those fields, coloring names and inserting badge drawables as image spans. Resources come from
 * the HipuApplication instance, so it must exist before any build call.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.util.List;

public class CommentFormatter {

    private static final String TAG = CommentFormatter.class.getSimpleName();

    /**
     * Counts above 9999 are shown in units of 10000 with 万 appended, truncated by integer
     * division: 12345 becomes "1万" and 99999 becomes "9万", while 9999 stays "9999".
     */
    public static String formatCount(final int count) {
        if (count > 9999) {
            return String.format("%d万", count / 10000);
        } else {
            return String.valueOf(count);
        }
    }

    public static CharSequence buildAuthorText(Comment comment) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Resources resources = HipuApplication.getInstanceApplication().getResources();
        appendColoredText(resources, builder, comment.nickname + ": ", R.color.name_color);
        builder.append(comment.content);
        return builder;
    }

    public static CharSequence buildReplyText(Comment comment, Comment writerComment) {
        Comment replyComment = comment.parent;
        // Compared by reference against the EMPTY sentinel; such a comment is logged and yields an
        // empty string.
        if (replyComment == Comment.EMPTY) {
            LogUtils.e2(TAG, "No reply parent" + comment);
            return "";
        }
        Resources resources = HipuApplication.getInstanceApplication().getResources();
        String me = resources.getString(R.string.comment_me);
        // For the viewer's own comments the localized comment_me string replaces the nickname,
        // both for the author here and for the replied-to parent below.
        String authorName = comment.mine ? me : comment.nickname;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendColoredText(resources, builder, authorName, R.color.name_color);
        String uid = builder.toString();
        appendBadges(resources, builder, comment);
        // There is no "reply to" segment when the parent is null or is the same object as
        // writerComment, so the text reads "name badges: content".
        if (replyComment == null || replyComment == writerComment) {

        } else {
            String parentName = replyComment.mine ? me : replyComment.nickname;
            builder.append(resources.getString(R.string.comment_reply));
            appendColoredText(resources, builder, parentName, R.color.name_color);
            appendBadges(resources, builder, replyComment);
        }
        builder.append(resources.getString(R.string.comment_colon));
        builder.append(" ");
        builder.append(comment.content);
        return builder;
    }

    private static void appendColoredText(Resources resources, SpannableStringBuilder builder, String extra, int colorId) {
        int start = builder.length();
        builder.append(extra);
        // EXCLUSIVE_EXCLUSIVE keeps text appended after this span from inheriting the color.
        builder.setSpan(new ForegroundColorSpan(resources.getColor(colorId)),
                start,
                start + extra.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void appendBadges(Resources resources, SpannableStringBuilder builder, Comment comment) {
        if (comment.isAuthor || comment.isNonAuthor || comment.isVerified()) {
            if (comment.isVerified()) {
                // The appended space is the one character that the image span replaces, covering
                // start to start + 1.
                builder.append(" ");
                int start = builder.length() - 1;
                Drawable verify = resources.getDrawable(BadgeDrawables.getBigBadgeRes(comment.verifyType));
                // Bounds are set to the drawable's minimum size because an image span measures and
                // draws the drawable by its bounds.
                verify.setBounds(0, 0, verify.getMinimumWidth(), verify.getMinimumHeight());
                builder.setSpan(new VerticallyCenteredImageSpan(verify), start, start + "x".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (comment.isNonAuthor) {

            }

            int tagId = -1;
            if (comment.isAuthor) {
                tagId = R.drawable.author;
            }

            if (tagId != -1) {
                // Two spaces are appended and only the second is covered by the badge, which
                // leaves one visible space before the author tag.
                builder.append("  ");
                int start = builder.length() - 1;
                Drawable drawable = resources.getDrawable(tagId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                builder.setSpan(new VerticallyCenteredImageSpan(drawable), start, start + "x".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static void formatAll(List<Comment> comments) {
        // A null or empty list is a no-op; null entries are skipped by formatComment.
        if (comments == null || comments.size() < 1) {
            return;
        }
        for (Comment comment : comments) {
            formatComment(comment);
        }
    }

    public static void formatComment(Comment comment) {
        if (comment == null) {
            return;
        }
        // A non-empty overrideNickname takes priority; otherwise the current user's profile may be
        // applied.
        if (!TextUtils.isEmpty(comment.overrideNickname)) {
            applyNickname(comment);
        } else {
            applyUserDefaults(comment);
        }
        // Replies are formatted depth-first by recursion, one stack frame per nesting level.
        if (comment.replies != null) {
            for (Comment child : comment.replies) {
                formatComment(child);
            }
        }
    }

    private static void applyNickname(Comment comment) {
        comment.nickname = comment.overrideNickname;
        // Exactly one of isAuthor and isNonAuthor ends up true, chosen by overrideIsAuthor.
        if (comment.overrideIsAuthor) {
            comment.isAuthor = true;
            comment.isNonAuthor = false;
        } else {
            comment.isAuthor = false;
            comment.isNonAuthor = true;
        }
    }

    private static void applyUserDefaults(Comment comment) {
        if (!TextUtils.isEmpty(comment.overrideProfileId)) {
            comment.profileId = comment.overrideProfileId;
        }

        // For the viewer's own comments, icon and nickname are replaced from UserInfo only when
        // already non-empty, and the nickname only when a non-zero user id is set.
        if (comment.mine) {
            if (!TextUtils.isEmpty(comment.profileIcon)) {
                comment.profileIcon = UserInfo.getInstance().profileImage;
            }
            if (!TextUtils.isEmpty(comment.nickname)) {
                if (UserInfo.getInstance().userId != 0) {
                    comment.nickname = UserInfo.getInstance().nickname;
                }
            }
        }

    }
}
