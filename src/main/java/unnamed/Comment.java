/*
 * Turns comment JSON into comment trees. parse and parseInto fill the fields and parse each
 * "replies" element recursively. linkReplies then gives every reply its root and parent and drops
 * replies that cannot be traced back to the root. addReplies appends a further page of replies and
 * relinks the whole list. Equality and hashing both use commentId, replyId and the replies list.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论
 * 
 */
public class Comment implements Serializable, Cloneable {

	/**
	 * One shared instance, used by linkReplies as the parent of a reply whose target it cannot
	 * find, so linked replies never have a null parent.
	 */
	public static final Comment EMPTY = new Comment();

	/** 评论ID */
	public String commentId = "";
	
	/**
	 * The key that later replies name in replyTo when they answer this reply.
	 */
	public String replyId;
	
	/**
	 * Either the root's commentId or an earlier reply's replyId; linkReplies calls equals on it,
	 * so it must be non-null, as parseInto's optString guarantees.
	 */
	public String replyTo;
	
	/** 评论内容 */
	public String content;

	/** 评论日期 */
	public String createdAt;

	/** 评论被喜欢的数量 */
	public int likeCount;

	/** 昵称 */
	public String nickname;

	/** 头像地址 */
	public String profileIcon;

	/** 是否是当前用户的评论 */
	public boolean mine;

	/** 是否是加V用户 */
	public boolean verified;

	public boolean deleted = false;

	public boolean pending = false;

	/** 加V信息 */
	public int plusV = 0;

	/** 回复信息 */
	public ArrayList<Comment> replies;

	/** 父节点 */
	public Comment parent = null;

	/** 根节点 */
	public Comment root = null;

	/** 媒体名称 */
	public String mediaName;
	
	/** 评论是否是作者 */
	public boolean isAuthor = false;

	/** 回复总数*/
	public int replyCount;
	
	
	public String utk;
	
	public boolean hidden = false;

	/** Set on a comment the user has just posted, before the server list has it. */
	public boolean justPosted = false;

	/** Key of the unsent reply draft kept for this comment. */
	public String draftKey;

	public String userId;

	/** 评论时使用的别名 */
	public String alias;

	/** 加V类型 */
	public int verifyType;

	public int badgeType;

	public boolean isNonAuthor = false;

	public boolean isWemedia = false;

	public String profileId;

	public String overrideNickname;

	public String overrideProfileId;

	public boolean overrideIsAuthor = false;

	public boolean hasMoreReplies = false;

	/** Whether the popup menu is the one of the hot comment list. */
	public boolean menuOption = false;

	/**
	 * optString turns missing keys into empty strings, and reply_n defaults to 0. The replies list
	 * is replaced only when "replies" is present, so otherwise a new comment keeps null.
	 */
	public static Comment parseInto(Comment comment, JSONObject json) {
		comment.commentId = json.optString("comment_id");
		comment.content = json.optString("comment");
		comment.createdAt = json.optString("createAt");
		comment.likeCount = json.optInt("like", 0);
		comment.nickname = json.optString("nickname");
		comment.profileIcon = json.optString("profile");
		comment.mine = json.optBoolean("mine", false);
		comment.verified = json.optBoolean("verified", false);
		comment.replyId = json.optString("reply_id");
		comment.replyTo = json.optString("reply_to");
		comment.replyCount = json.optInt("reply_n");
		comment.mediaName = json.optString("media_name");
		comment.isAuthor = json.optBoolean("is_author");
		comment.plusV = json.optInt("plus_v", 0);
		comment.utk = json.optString("utk");
		comment.userId = json.optString("userid");
		comment.alias = json.optString("alias");
		JSONArray replies = json.optJSONArray("replies");
		if (replies != null) {
			comment.replies = new ArrayList<Comment>();
			for (int i = 0; i < replies.length(); i++) {
				JSONObject jObj = replies.optJSONObject(i);
				comment.replies.add(parse(jObj));
			}
			if (comment.replies.size() > 0) {
				linkReplies(comment, comment.replies);
			}
		}
		return comment;
	}

	public static Comment parse(JSONObject json) {
		if (json == null) {
			return null;
		}

		Comment c = new Comment();
		return parseInto(c, json);
	}

	/**
	 * Appends to the existing list, so replies must already be non-null. The whole list is
	 * relinked afterwards, and the pruning pass may drop earlier replies too.
	 */
	public void addReplies(JSONObject json) {
		if (json != null) {
			JSONArray replies = json.optJSONArray("replies");
			if (replies != null) {
				for (int i = 0; i < replies.length(); i++) {
					JSONObject jObj = replies.optJSONObject(i);
					this.replies.add(parse(jObj));
				}
				if (this.replies.size() > 0) {
					linkReplies(this, this.replies);
				}
			}
		}
	}

	/**
	 * Walks from last to first. Example with root "c1": A(replyTo c1, replyId r1), B(replyTo r1),
	 * C(replyTo r9). A gets parent root, B gets parent A and C gets EMPTY. Only earlier entries
	 * are searched, so a reply listed before its target also gets EMPTY.
	 */
	public static void linkReplies(Comment root, List<Comment> list) {
		if (list == null || list.size() < 1) {
			return;
		}
		int k = list.size();
		
		for (int i = k - 1; i >= 0; --i) {
			Comment e = list.get(i);
			e.root = root;
			if (e.replyTo.equals(root.commentId)) {
				e.parent = root;
				continue;
			}
			for (int j = i - 1; j >= 0; --j) {
				Comment candidate = list.get(j);
				if (candidate.replyId.equals(e.replyTo)) {
					e.parent = candidate;
					break;
				}
			}
			if (e.parent == null) {
				e.parent = EMPTY;
			}
		}
		
		// 只保留能追溯到根评论的回复
		HashSet<String> set = new HashSet<String>();
		List<Comment> l = new ArrayList<Comment>();
		set.add(root.commentId);
		for (Comment c : list) {
			if (set.contains(c.replyTo)) {
				l.add(c);
				// The key recorded for a kept reply is its commentId, or its replyId when
				// commentId is empty. In the example, B survives only if A has no commentId.
				if (TextUtils.isEmpty(c.commentId)) {
					set.add(c.replyId);
				} else {					
					set.add(c.commentId);
				}
			}
		}
		// Refilled in place, so the caller's list (for example comment.replies) shrinks. Dropped
		// replies still hold the root and parent set above.
		list.clear();
		list.addAll(l);
	}

	@Override
	public String toString() {
		return "Comment{" + "id='" + commentId + '\'' + ", comment='"
				+ content + '\'' + ", date='" + createdAt + '\''
				+ ", likeCount=" + likeCount + ", nickname='" + nickname + '\''
				+ ", profileIcon='" + profileIcon + '\'' + ", mine=" + mine
				+ ", verified=" + verified + ", replies=" + replies
				+ ", reply_id='" + replyId + '\'' + ", reply_to='" + replyTo
				+ '\'' + ", media_name='" + mediaName + '\''
				+ ", is_author='" + isAuthor + '\'' + '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Comment)) {
			return false;
		}

		Comment that = (Comment) o;

		// Replies are compared as lists, so nested replies are compared element by element through
		// this same method.
		if (!(commentId != null ? commentId.equals(that.commentId)
				: that.commentId == null)) {
			return false;
		}
		boolean b = replies == that.replies ? true : (replies != null && replies
				.equals(that.replies));

		return replyId != null ? (replyId.equals(that.replyId) && b) : (that.replyId == null && b);
	}

	@Override
	public int hashCode() {
		int result = commentId != null ? commentId.hashCode() : 0;
		int t = replyId != null ? replyId.hashCode() : 0;
		int l = replies != null ? replies.hashCode() : 0;
		result = 31 * result + t;
		result = 31 * result + l;
		return result;
	}
	
	public boolean isVerified() {
		return verified;
	}

	/**
	 * Only values 1 to 4 count; 0 and any other value mean no V badge.
	 */
	public boolean hasPlusV() {
        return this.plusV == 1 || this.plusV == 2 || this.plusV == 3
                || this.plusV == 4;
    }
}
