/*
 * Binds one comment into a recycled list row: the author name and badge, the time, the counts, the
 * like state and up to three inline replies. The constructor looks up the views once and wires the
 * listeners passed in, tagging views with the holder so shared listeners can find it; bindComment
 * then fills everything for each new comment. Avatar and name clicks open the author's profile and
 * report an action. The holder listens on the default EventBus, and reply-added and like events
 * for the bound comment's id update the counts in place.
 */
package unnamed;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.news.profile.ProfileFeedActivity;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Row for one comment. Once the reply stub has been inflated it stays in the tree, and later binds
 * only toggle visibility and refill up to three reply rows.
 */
public class DocCommentViewHolder extends BackgroundThemeViewHolder {
	public TextView nameView;
	public TextView contentView;
	public TextView timeView;
	public ImageView likeButton;
	/**
	 * Each count shows empty text below one and formatted text otherwise.
	 */
	public TextView commentCountView, likeCountView;
	/**
	 * The bound comment; null before the first bind or after a bind with null, in which case the
	 * avatar and name clicks return early.
	 */
	public Comment comment;
	public YdRoundedImageView iconView;
	public ImageView commentIconView;
	public YdNetworkImageView verifiedIconView;
	/**
	 * Three reply rows, created on the first bind that has replies; null until then.
	 */
	public TextView[] replyViews;
	public TextView moreReplyView;
	/**
	 * replyContainer is the inflated stub; it stays null until a comment with replies is bound.
	 */
	public View replyContainer, replyHeader,replyHeaderAlt;
	/**
	 * True after a bind that showed replies and false after one whose comment had none; a bind
	 * that stops early because showReplies is false leaves it unchanged.
	 */
	public boolean repliesShown;
	public int listType;
	/**
	 * When false, bindComment stops before the reply section, so the reply container keeps
	 * whatever visibility the last bind left.
	 */
	public boolean showReplies;

	public View.OnClickListener clickListener;
	public View.OnLongClickListener longClickListener;
	public View.OnTouchListener touchListener;
	/**
	 * Supplies the docId for the like lookup; replaced on every bind.
	 */
	private NewsItem callback;
	/**
	 * Private and never set in this class, so it stays false.
	 */
	private boolean nightMode = false;
	private int renderedCount;

	/**
	 * The shared listeners are taken once: the content and reply rows reuse the same click, touch
	 * and long-click listeners, while the "more" row gets click and touch only.
	 */
	public DocCommentViewHolder(View itemView, NewsItem newsItem,
							  View.OnTouchListener touchListener1, View.OnClickListener clickListener1,
							  View.OnClickListener likeListener, View.OnClickListener commentListener,
							  View.OnLongClickListener longListener) {
		super(itemView);
		repliesShown = false;
		showReplies = true;
		listType = 113;
		renderedCount = 0;

		iconView = (YdRoundedImageView) itemView.findViewById(R.id.imgIcon);
		iconView.setDisposeImageOnDetach(false);
		iconView.setOval(true);
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Profile launch is skipped when no comment is bound or the comment has a
				// sourceName; those rows have no user profile to open.
				if (comment == null || !TextUtils.isEmpty(comment.mediaName)) {
					// The trace engine's exit must pair with its enter on every path, so it is
					// repeated before this early return.
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				ProfileFeedActivity.launchActivity(v.getContext(), comment.userId);
				UserActionReporter.ActionSender action;
				// The page id comes from the hosting activity when it is a
				// HipuBaseAppCompatActivity, otherwise the fixed fallback 34 is used.
				int page = (v.getContext() instanceof HipuBaseAppCompatActivity) ? ((HipuBaseAppCompatActivity)v.getContext()).getPageEnumid() : 34;
				// Clicking your own avatar and clicking someone else's are reported as different
				// events and action ids.
				if (TextUtils.equals(comment.userId, String.valueOf(GlobalDataCache.getInstance().getAccount().userId))) {
					ReportTracker.onEvent(v.getContext(), "showProfile");
					action = new UserActionReporter.ActionSender(910);
				} else {
					ReportTracker.onEvent(v.getContext(), "showProfileGuest");
					action = new UserActionReporter.ActionSender(913);
				}
				// Both branches send with the same page id; only the event name and action id
				// differ.
				action.setPage(page).send();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		verifiedIconView = (YdNetworkImageView) itemView.findViewById(R.id.imgIconV);
		// Looked up with an id from a different R class; if the layout lacks that id, timeView is
		// null and the text-size call below throws.
		timeView = (TextView) itemView.findViewById(com.wellatro.ad.R.id.time);

		likeButton = (ImageView) itemView.findViewById(R.id.like);

		likeCountView = (TextView) itemView.findViewById(R.id.likeCount);
		commentCountView = (TextView) itemView.findViewById(R.id.comment_count);
		nameView = (TextView) itemView.findViewById(R.id.name);
		// Behaves exactly like the avatar click above, including the skip for a null comment or
		// one with a mediaName.
		nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (comment == null || !TextUtils.isEmpty(comment.mediaName)) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				ProfileFeedActivity.launchActivity(v.getContext(), comment.userId);
				UserActionReporter.ActionSender action;
				int page = (v.getContext() instanceof HipuBaseAppCompatActivity) ? ((HipuBaseAppCompatActivity)v.getContext()).getPageEnumid() : 34;
				if (TextUtils.equals(comment.userId, String.valueOf(GlobalDataCache.getInstance().getAccount().userId))) {
					ReportTracker.onEvent(v.getContext(), "showProfile");
					action = new UserActionReporter.ActionSender(910);
				} else {
					ReportTracker.onEvent(v.getContext(), "showProfileGuest");
					action = new UserActionReporter.ActionSender(913);
				}
				action.setPage(page).send();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		contentView = (TextView) itemView.findViewById(R.id.comment);
		commentIconView = (ImageView) itemView.findViewById(R.id.comment_icon);

		// The tag lets shared click, touch and long-click listeners find this holder from the
		// view.
		contentView.setTag(this);
		replyHeader = itemView.findViewById(R.id.replyheader);
		replyHeaderAlt = itemView.findViewById(R.id.replyheader1);

		callback = newsItem;
		clickListener = clickListener1;
		touchListener = touchListener1;
		longClickListener = longListener;

		// The comment icon and like button get only their own click listeners, which find the
		// holder through tags set in bindComment.
		contentView.setOnClickListener(clickListener);
		contentView.setOnTouchListener(touchListener);
		contentView.setOnLongClickListener(longClickListener);
		commentIconView.setOnClickListener(commentListener);
		likeButton.setOnClickListener(likeListener);

		// Fixed sizes 10 and 13 pass through FontScaleUtil.unscaleFont before setTextSize, which
		// reads its argument as sp.
		timeView.setTextSize(FontScaleUtil.unscaleFont(10));
		nameView.setTextSize(FontScaleUtil.unscaleFont(13));
	}

	/**
	 * Rebinds the recycled row to a new comment. The holder registers itself on the default
	 * EventBus once, and the isRegistered check keeps a repeat bind from registering twice.
	 */
	public void bindComment(Comment comment1, NewsItem newsItem) {
		callback = newsItem;
		comment = comment1;
		// The handlers below match events by the currently bound comment's id, so after a rebind
		// they follow the new comment.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// A null comment skips all view updates, so every view keeps what the previous bind set.
		if (comment != null) {
			String authorName = "";
			// A non-empty sourceName takes precedence over the nickname as the displayed author.
			if (TextUtils.isEmpty(comment.mediaName)) {
				authorName = comment.nickname;
			} else {
				authorName = comment.mediaName;
			}
			if (!TextUtils.isEmpty(authorName)) {
				String filterNickName = TextLengthUtil.truncate(authorName, 20, true);
				nameView.setText(filterNickName);
			} else {
				// An empty author still sets a single space, so the previous row's name never
				// survives recycling.
				nameView.setText(" ");
			}
			timeView.setText(TimeFormatter.formatTime(comment.createdAt, timeView.getContext(), GlobalDataCache.getInstance().lastSaveTime));
			contentView.setText(comment.content);
			// A verified comment gets the v badge and skips setAuthorIcon, so the author and
			// we-media badges never appear on a verified name.
			if (comment.verified) {
				if (nightMode) {
					nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_v_icon_nt, 0);
				} else {
					nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_v_icon, 0);
				}
			} else {
				setAuthorIcon(nameView, comment);
			}

			// Zero or negative counts show as blank text instead of "0".
			if (comment.replyCount < 1) {
				commentCountView.setText("");
			} else {
				commentCountView.setText(CommentFormatter.formatCount(comment.replyCount));
			}

			if (comment.likeCount < 1) {
				likeCountView.setText("");
			} else {
				likeCountView.setText(CommentFormatter.formatCount(comment.likeCount));
			}

			// The avatar and badge are set on every bind and replace the recycled row's images.
			iconView.setImageUrl(comment.profileIcon, 4, true);
			verifiedIconView.setImageResource(BadgeDrawables.getSmallRoundBadgeRes(comment.badgeType));

			// Tags are reset on each bind so the like and comment listeners resolve this holder,
			// and through it the current comment.
			likeButton.setTag(this);
			commentIconView.setTag(this);

			// The like state is only refreshed when a news item is given. With a null callback the
			// button keeps whatever state the last bind left.
			if (callback != null) {
				// A liked comment gets the filled icon, a disabled button and a red count;
				// otherwise the outline icon, a grey count and an enabled button. Both night and
				// day branches set the same values.
				if (DocStore.isCommentUp(callback.docId, comment.commentId)) {
					if (nightMode) {
						likeButton.setImageResource(R.drawable.comment_up_h);
						likeButton.setEnabled(false);
						likeCountView.setTextColor(0xffef522e);
					} else {
						likeButton.setImageResource(R.drawable.comment_up_h);
						likeButton.setEnabled(false);
						likeCountView.setTextColor(0xffef522e);
					}
				} else {
					if (nightMode) {
						likeButton.setImageResource(R.drawable.comment_up);
						likeCountView.setTextColor(0xff999999);
						likeButton.setEnabled(true);
					} else {
						likeButton.setImageResource(R.drawable.comment_up);
						likeCountView.setTextColor(0xff999999);
						likeButton.setEnabled(true);
					}
				}
			}

			// show replies
			if (!showReplies) {
				return;
			}
			// A null or empty reply list hides an inflated container and clears repliesShown.
			if (comment.replies != null && comment.replies.size() > 0) {
				// The ViewStub can only be inflated once, so the container reference doubles as
				// the "already inflated" flag.
				if (replyContainer == null) {
					// inflate replaces the stub in the layout, so looking up R.id.stub a second
					// time would return null; only the first bind with replies may reach this.
					View inflated = ((ViewStub) itemView.findViewById(R.id.stub)).inflate();
					replyContainer = inflated;

					// set up reply list views
					replyViews = new TextView[3];
					replyViews[0] = (TextView) inflated.findViewById(R.id.tvReply1);
					replyViews[1] = (TextView) inflated.findViewById(R.id.tvReply2);
					replyViews[2] = (TextView) inflated.findViewById(R.id.tvReply3);
					for (TextView replyView : replyViews) {
						replyView.setOnClickListener(clickListener);
						replyView.setOnTouchListener(touchListener);
						replyView.setOnLongClickListener(longClickListener);
						// The holder sits under the default tag, and each bind adds the shown
						// reply under the R.id.comment key, so a listener can reach both.
						replyView.setTag(this);
					}

					// more reply view
					moreReplyView = (TextView) inflated.findViewById(R.id.btnMore);
					moreReplyView.setOnClickListener(clickListener);
					moreReplyView.setOnTouchListener(touchListener);
					// Unlike the reply rows, the "more" row gets no long-click listener.
					moreReplyView.setTag(this);
				}
				replyContainer.setVisibility(View.VISIBLE);
				int i, n;
				// At most three replies are shown. For example, 5 replies fill all three rows,
				// while 1 reply fills one row and hides the other two.
				for (i = 0, n = comment.replies.size(); i < n && i < 3; ++i) {
					TextView replyView = replyViews[i];
					replyView.setVisibility(View.VISIBLE);

					Comment reply = comment.replies.get(i);
					replyView.setGravity(Gravity.CENTER_VERTICAL);
					replyView.setText(CommentFormatter.buildReplyText(reply, comment));
					// Overwrites the reply from the previous bind, so a recycled row never points
					// a click at a stale reply.
					replyView.setTag(R.id.comment, reply);
					// renderedCount only ever increases across binds; nothing here resets it.
					++renderedCount;
				}
				// Rows past the last reply are hidden: with 2 replies, i ends at 2 and only the
				// third row is hidden.
				for (int rest = i; rest < 3; ++rest) {
					replyViews[rest].setVisibility(View.GONE);
				}
				// More than three replies sets hasMoreReplies on the comment and shows the "more"
				// row labelled with the total replyCount.
				if (comment.replies.size() > 3) {
					// Writes into the comment model, not only into the view; only this line sets
					// the flag, always to true.
					comment.hasMoreReplies = true;
					moreReplyView.setVisibility(View.VISIBLE);
					// The label shows the comment's replyCount, not replies.size(): with 5 replies
					// loaded and a replyCount of 12, it shows 12.
					moreReplyView.setText(String.format(itemView.getResources().getString(R.string
							.news_reply_count), comment.replyCount));
				} else {
					moreReplyView.setVisibility(View.GONE);
					for (; i <= 2; ++i) {
						replyViews[i].setVisibility(View.GONE);
					}
				}
				repliesShown = true;
			} else {
				if (replyContainer != null) {
					replyContainer.setVisibility(View.GONE);
				}
				repliesShown = false;
			}
		}
	}

	/**
	 * Chooses the trailing badge: author wins over we-media. Otherwise the drawable is cleared, so
	 * a recycled row never keeps a stale icon.
	 */
	private void setAuthorIcon(TextView view, Comment comment) {
		// Gravity is set on every call so the trailing badge stays vertically centred beside the
		// name.
		view.setGravity(Gravity.CENTER_VERTICAL);
		if (comment.isAuthor) {
			view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.author, 0);
		} else if (comment.isWemedia) {
			view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.explore_wemedia, 0);
		} else {
			view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * Runs on the main thread, so views are touched directly; priority 100 orders it against other
	 * subscribers to the same event type.
	 */
	@Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CommentReplyAddedEvent event) {
		// Here comment is dereferenced without a null check, so this event must only arrive after
		// bindComment has set a comment.
		if (event != null && TextUtils.equals(comment.commentId, event.getCommentId())) {
			// Also updates the model, so a later rebind of the same comment object shows the new
			// count.
			comment.replyCount = event.getReplyCount();
			// Forces the count visible and sets it even below one, unlike bindComment, which
			// blanks counts under one.
			commentCountView.setVisibility(View.VISIBLE);
			commentCountView.setText(CommentFormatter.formatCount(comment.replyCount));
		}
	}

	@Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(NamedPriorityEvent event) {
		// The event name carries the comment id. enabled means "liked", and priority carries the
		// new like count.
		if (event != null && TextUtils.equals(comment.commentId, event.name)) {
			if (event.enabled) {
				if (nightMode) {
					likeButton.setImageResource(R.drawable.comment_up_h);
					likeButton.setEnabled(false);
					likeCountView.setTextColor(0xffef522e);
				} else {
					likeButton.setImageResource(R.drawable.comment_up_h);
					likeButton.setEnabled(false);
					likeCountView.setTextColor(0xffef522e);
				}
			} else {
				if (nightMode) {
					likeButton.setImageResource(R.drawable.comment_up);
					likeCountView.setTextColor(0xff999999);
					likeButton.setEnabled(true);
				} else {
					likeButton.setImageResource(R.drawable.comment_up);
					likeCountView.setTextColor(0xff999999);
					likeButton.setEnabled(true);
				}
			}
			// The count from the event is shown even when zero, formatted the same way as on the
			// bind path.
			likeCountView.setVisibility(View.VISIBLE);
			likeCountView.setText(CommentFormatter.formatCount(event.priority));
		}
	}
}
