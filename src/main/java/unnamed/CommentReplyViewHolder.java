/*
 * Binds one reply row of a comment thread. The constructor finds the views, fixes the text sizes
 * and wires each click to a CommentActions presenter. bind() then copies that presenter's current
 * comment into the views. The holder stores no comment itself, so outside code gives the presenter
 * its comment before bind runs. Taps on the name and avatar open the author's profile, a tap on
 * the reply-to name opens the parent's profile, a tap on the body goes to the reply action, and a
 * long press opens a popup. Liking updates the icon and count in place without a rebind.
 */
package unnamed;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRoundedImageView;

/**
 * Comment row holder. The presenter is created from the item view, and the click handlers read its
 * comment at click time, not at bind time.
 */
public class CommentReplyViewHolder extends BackgroundThemeViewHolder {

    /**
     * Every handler below reads the comment through this object when it fires, so binding the row
     * to another comment needs no new listeners.
     */
    private CommentActions presenter;
    public YdRoundedImageView avatar;
    public TextView nameText;
    public ImageView verifiedIcon;
    public TextView timeText;
    public ImageView likeIcon;
    public TextView likeCountText;
    public TextView replyText;
    public TextView replyToText;
    public TextView commentText;

    /**
     * Selects the night-mode verified icon in bind.
     */
    private boolean nightMode = false;

    public CommentReplyViewHolder(View itemView) {
        super(itemView);
        // The listeners below capture this field, so it must stay set for the holder's whole life.
        presenter = CommentActions.create(itemView);

        avatar = (YdRoundedImageView) itemView.findViewById(R.id.imgIcon);
        // Avatar settings are fixed here once, because holders are reused across many binds.
        avatar.setDisposeImageOnDetach(false);
        avatar.setOval(true);
        verifiedIcon = (ImageView) itemView.findViewById(R.id.img_v_icon);

        timeText = (TextView) itemView.findViewById(com.wellatro.ad.R.id.time);
        likeIcon = (ImageView) itemView.findViewById(R.id.like);
        likeCountText = (TextView) itemView.findViewById(R.id.likeCount);
        nameText = (TextView) itemView.findViewById(R.id.name);
        replyText = (TextView) itemView.findViewById(R.id.reply_txt);
        replyToText = (TextView) itemView.findViewById(R.id.reply_to);
        commentText = (TextView) itemView.findViewById(R.id.comment);

        // These sizes are in sp, passed through FontScaleUtil.unscaleFont. The comment body keeps
        // its layout size.
        timeText.setTextSize(FontScaleUtil.unscaleFont(10.0f));
        nameText.setTextSize(FontScaleUtil.unscaleFont(13.0f));
        replyText.setTextSize(FontScaleUtil.unscaleFont(13.0f));
        replyToText.setTextSize(FontScaleUtil.unscaleFont(13.0f));

        // The name and the avatar lead to the same profile action.
        nameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every click handler here opens with the trace engine's enter call and closes
                // with its exit call, with the action in between. A new handler should keep that
                // pair around its action.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                presenter.onProfileClick();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                presenter.onProfileClick();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        replyToText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Opens the profile of the comment being replied to, not the author's own profile.
                presenter.openProfile(presenter.getComment().parent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                presenter.onReplyTextClick();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Returning true consumes the long press, so the comment text does not also get a click
        // (reply).
        commentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                presenter.showPopupMenu();
                return true;
            }
        });
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The icon changes only when thumbUpReply reports success. It is then disabled so
                // the same reply cannot be liked twice from this row.
                if (presenter.thumbUpReply()) {
                    // The row is not rebound after a like, so the icon, color and count are set
                    // here directly. The drawable is comment_up_h and the color is the
                    // thumb_text_color resource, whereas bind uses joke_thumb_up_hl and 0xffef522e
                    // for a liked row.
                    ViewAnimHelper.pulse(likeIcon);
                    likeIcon.setImageResource(R.drawable.comment_up_h);
                    likeIcon.setEnabled(false);
                    // bind never changes this view's visibility, so once it is forced visible here
                    // it stays visible when the holder is reused.
                    likeCountText.setVisibility(View.VISIBLE);
                    likeCountText.setTextColor(CommentReplyViewHolder.this.itemView.getResources().getColor(R.color.thumb_text_color));
                    // The count is read after thumbUpReply, so it shows whatever value that call
                    // left in the comment.
                    likeCountText.setText(String.valueOf(presenter.getComment().likeCount));
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Does nothing while the presenter has no comment. Every view is reset on each bind because
     * holders are recycled.
     */
    public void bind() {
        // Read fresh on each bind; nothing from the previous comment is kept.
        Comment comment = presenter.getComment();
        if (comment != null) {
            String nickname = comment == null ? null : comment.nickname;
            // A non-empty media name takes precedence over the nickname.
            if (!TextUtils.isEmpty(comment.mediaName)) {
                // Example: nickname "Ann" with mediaName "Daily Brief" shows "Daily Brief", and an
                // empty mediaName leaves "Ann".
                nickname = comment.mediaName;
            }
            if (!TextUtils.isEmpty(nickname)) {
                // The name is cut to 20 characters. Empty names show a single space.
                nickname = TextLengthUtil.truncate(nickname, 20, true);
                nameText.setText(nickname);
            } else {
                nameText.setText(" ");
            }
            // The cache's lastSaveTime is passed along with createdAt, so the shown time depends
            // on that saved value as well.
            timeText.setText(TimeFormatter.format(comment.createdAt, timeText.getContext(), GlobalDataCache.getInstance().lastSaveTime));
            if (comment.verified) {
                if (nightMode) {
                    // The verified icon is the name's right compound drawable, and it replaces any
                    // pending or deleted marker left by an earlier bind.
                    nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_v_icon_nt, 0);
                } else {
                    nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_v_icon, 0);
                }
            } else {
                // Unverified authors may still get a pending or deleted marker.
                applyAuthorIcon(nameText, comment);
            }

            // Zero or negative counts show blank rather than "0".
            if (comment.likeCount < 1) {
                likeCountText.setText("");
            } else {
                likeCountText.setText(CommentFormatter.formatCount(comment.likeCount));
            }
            avatar.setImageUrl(comment.profileIcon, 4, true);
            // The small round badge for plusV is set on every bind, whatever verified says.
            verifiedIcon.setImageResource(BadgeDrawables.getSmallRoundBadgeRes(comment.plusV));

            // Tags the icon with this holder, so code that holds only the view can reach the row's
            // holder and presenter.
            likeIcon.setTag(this);

            // This is a reference comparison. The "reply to" line appears only when parent differs
            // from root, and that path needs parent to be non-null.
            if (comment.root == comment.parent) {
                replyText.setVisibility(View.GONE);
                replyToText.setVisibility(View.GONE);
            } else {
                replyText.setVisibility(View.VISIBLE);
                replyToText.setVisibility(View.VISIBLE);
                // Shows the parent's nickname and the big badge for the parent's plusV. A null
                // nickname shows empty text.
                replyToText.setText(comment.parent.nickname);
                replyToText.setCompoundDrawablesWithIntrinsicBounds(0, 0, BadgeDrawables.getBigBadgeRes(comment.parent.plusV), 0);
            }

            commentText.setText(comment.content);

            // Both the liked and the unliked branch set the enabled state. Without that, a
            // recycled holder would keep the previous row's disabled icon.
            if (presenter.isReplyThumbedUp()) {
                if (nightMode) {
                    likeIcon.setImageResource(R.drawable.joke_thumb_up_hl);
                    likeIcon.setEnabled(false);
                    // Liked rows use the opaque color 0xffef522e for the count, and unliked rows
                    // use 0xff999999.
                    likeCountText.setTextColor(0xffef522e);
                } else {
                    likeIcon.setImageResource(R.drawable.joke_thumb_up_hl);
                    likeIcon.setEnabled(false);
                    likeCountText.setTextColor(0xffef522e);
                }
            } else {
                if (nightMode) {
                    likeIcon.setImageResource(R.drawable.joke_thumb_up);
                    likeCountText.setTextColor(0xff999999);
                    likeIcon.setEnabled(true);
                } else {
                    likeIcon.setImageResource(R.drawable.joke_thumb_up);
                    likeCountText.setTextColor(0xff999999);
                    likeIcon.setEnabled(true);
                }
            }
            likeIcon.setTag(this);
        }
    }

    /**
     * pending is checked before deleted, so a comment with both flags gets the author icon. The
     * final branch clears any icon left from an earlier bind.
     */
    private void applyAuthorIcon(TextView subTitleText, Comment c) {
        // Gravity is set on every call, whichever icon follows.
        subTitleText.setGravity(Gravity.CENTER_VERTICAL);
        if (c.pending) {
            subTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.author, 0);
        } else if (c.deleted) {
            subTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.explore_wemedia, 0);
        } else {
            subTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }


    /**
     * The only way outside code reaches the row's comment and actions. bind reads whatever comment
     * the presenter holds at that moment.
     */
    public CommentActions getPresenter() {
        return presenter;
    }
}
