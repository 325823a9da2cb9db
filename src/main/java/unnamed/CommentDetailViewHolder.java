/*
 * Holds the views of the top comment card and binds one Comment to them. The constructor finds the
 * views, pins two text sizes, and sends every click and long click to the CommentActions built
 * from the item view. bind reads the comment and NewsItem that the adapter put into those actions.
 * It then optionally inflates and fills an article entrance from a ViewStub, and sets the name,
 * badge, avatar, time, content, counts and like state. Rebinding a recycled holder reuses the same
 * actions object and any entrance inflated earlier.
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

/**
 * Comment row that delegates every action to CommentActions; setData must be called on
 * getActions() before bind.
 */
public class CommentDetailViewHolder extends BackgroundThemeViewHolder {

    public YdRoundedImageView profileIcon;
    public TextView profileNameView;
    public TextView contentView;
    public ImageView likeIcon;
    public TextView likeCountView;
    public ImageView commentIcon;
    public TextView commentCountView;
    public TextView timeView;

    public View articleEntrance;
    /**
     * Created once per holder, so handlers wired in the constructor always reach whatever comment
     * the latest setData stored.
     */
    private CommentActions actions;

    private boolean nightMode = false;

    public CommentDetailViewHolder(View itemView) {
        super(itemView);

        actions = CommentActions.create(itemView);

        profileIcon = (YdRoundedImageView) itemView.findViewById(R.id.profile_icon);
        // Keeps the avatar image when the view detaches, so recycled rows do not reload it.
        profileIcon.setDisposeImageOnDetach(false);
        profileIcon.setOval(true);
        timeView = (TextView) itemView.findViewById(R.id.comment_time);
        likeIcon = (ImageView) itemView.findViewById(R.id.like);
        likeCountView = (TextView) itemView.findViewById(R.id.likeCount);
        commentIcon = (ImageView) itemView.findViewById(R.id.comment_icon);
        commentCountView = (TextView) itemView.findViewById(R.id.comment_count);
        profileNameView = (TextView) itemView.findViewById(R.id.profile_name);
        contentView = (TextView) itemView.findViewById(R.id.comment);

        // unscaleFont counteracts the system font scale so these labels keep their sizes.
        timeView.setTextSize(FontScaleUtil.unscaleFont(11.0F));
        profileNameView.setTextSize(FontScaleUtil.unscaleFont(16.0F));

        // Each click handler brackets its work between onClickEventEnter and onClickEventExit, so
        // the exit call runs after the action returns.
        profileNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                actions.onProfileClick();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        profileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                actions.onProfileClick();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Tapping the comment text does the same as tapping the comment icon.
                actions.onCommentIconClick();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long click, so Android does not also deliver a
                // normal click for the same press.
                actions.showPopupMenu();
                return true;
            }
        });
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Visuals change only when the thumb is accepted; the icon is then disabled so the
                // comment cannot be liked twice.
                if (actions.thumbUpComment()) {
                    ViewAnimHelper.pulse(likeIcon);

                    likeIcon.setImageResource(R.drawable.comment_up_h);
                    likeIcon.setEnabled(false);

                    likeCountView.setVisibility(View.VISIBLE);
                    likeCountView.setTextColor(itemView.getResources().getColor(R.color.thumb_text_color));

                    // The count is read back after thumbUpComment returns, so it shows the
                    // comment's likeCount as it stands at that moment.
                    likeCountView.setText(String.valueOf(actions.getComment().likeCount));
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                actions.onCommentIconClick();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Does nothing until a comment is set. Article entrance is skipped when no item exists.
     */
    public void bind(boolean needBindArcticle){
        Comment comment = actions.getComment();
        if(comment == null){
            return;
        }
        NewsItem item = actions.getItem();

        // A missing item forces the no-article path, so the item's image and title are never read
        // without an item.
        if (needBindArcticle && item == null) {
            needBindArcticle = false;
        }
        if (needBindArcticle) {
            if (articleEntrance != null) {
                articleEntrance.setVisibility(View.VISIBLE);
            } else {
                // The stub inflates only once; later binds reuse the saved articleEntrance and
                // just show it.
                ViewStub stub = (ViewStub) itemView.findViewById(R.id.article_stub);
                if (stub != null) {
                    stub.inflate();
                }
                // The lookup happens after inflation because inflating replaces the stub with its
                // layout, which carries this id.
                articleEntrance = itemView.findViewById(R.id.article_entrance);
            }
            YdNetworkImageView newsCover = (YdNetworkImageView) articleEntrance.findViewById(R.id.news_cover);
            // Without an image, a recycled row keeps the previous cover.
            if (!TextUtils.isEmpty(item.image)) {
                newsCover.setCustomizedImageSize(150, 150);
                newsCover.setImageUrl(item.image, 5, false);
            }

            TextView newsTitle = (TextView) articleEntrance.findViewById(R.id.news_title);
            newsTitle.setText(item.title);

            // A new listener is set on every bind, replacing the previous one; openArticle works
            // on whatever item the actions currently hold.
            articleEntrance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    actions.openArticle();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else if (articleEntrance != null) {
            articleEntrance.setVisibility(View.GONE);
        }

        String name;
        // An alias wins over the nickname whenever it is non-empty.
        if (TextUtils.isEmpty(comment.alias)) {
            name = comment.nickname;
        } else {
            name = comment.alias;
        }
        // A single space keeps the name line's height when no name exists.
        if (!TextUtils.isEmpty(name)) {
            // Names go through TextLengthUtil.truncate with a limit of 20 before display.
            String truncatedNickname = TextLengthUtil.truncate(name, 20, true);
            profileNameView.setText(truncatedNickname);
        } else {
            profileNameView.setText(" ");
        }
        // The badge drawable depends on nightMode, which stays false here, so the day icon is
        // used.
        if (comment.verified) {
            if (nightMode) {
                profileNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_v_icon_nt, 0);
            } else {
                profileNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_v_icon, 0);
            }
        } else {
            // Verified badge wins over the author and we-media icons.
            setAuthorIcon(profileNameView, comment);
        }

        // The avatar is always reloaded from comment.profileIcon, overwriting the image a recycled
        // row kept.
        profileIcon.setImageUrl(comment.profileIcon, 4, true);
        // formatTime receives createdAt together with the cache's lastSaveTime.
        timeView.setText(TimeFormatter.formatTime(comment.createdAt, timeView.getContext(), GlobalDataCache.getInstance().lastSaveTime));
        contentView.setText(comment.content);
        // Counts below 1 show blank text, not "0".
        if (comment.likeCount < 1) {
            likeCountView.setText("");
        } else {
            likeCountView.setText(CommentFormatter.formatCount(comment.likeCount));
        }
        if (comment.replyCount < 1) {
            commentCountView.setText("");
        } else {
            commentCountView.setText(CommentFormatter.formatCount(comment.replyCount));
        }

        // The night and day branches set the same values; nightMode is never changed from false
        // here.
        if (actions.isCommentThumbedUp()) {
            if (nightMode) {
                likeIcon.setImageResource(R.drawable.joke_thumb_up_hl);
                likeIcon.setEnabled(false);
                likeCountView.setTextColor(0xffef522e);
            } else {
                likeIcon.setImageResource(R.drawable.joke_thumb_up_hl);
                likeIcon.setEnabled(false);
                likeCountView.setTextColor(0xffef522e);
            }
        } else {
            if (nightMode) {
                likeIcon.setImageResource(R.drawable.joke_thumb_up);
                likeCountView.setTextColor(0xff999999);
                likeIcon.setEnabled(true);
            } else {
                likeIcon.setImageResource(R.drawable.joke_thumb_up);
                likeCountView.setTextColor(0xff999999);
                likeIcon.setEnabled(true);
            }
        }
        // Both icons carry this holder as their tag, so code that only has the icon view can reach
        // the holder.
        likeIcon.setTag(this);
        commentIcon.setTag(this);
    }

    private void setAuthorIcon(TextView profileName, Comment comment) {
        // Gravity is set only on this path; a verified comment leaves the gravity as it was.
        profileName.setGravity(Gravity.CENTER_VERTICAL);
        if (comment.isAuthor) {
            profileName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.author, 0);
        } else if (comment.isWemedia) {
            profileName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.explore_wemedia, 0);
        } else {
            // Clearing the drawables keeps a recycled row from showing the previous comment's
            // author or we-media badge.
            profileName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * The adapter calls setData on this object before bind, so bind sees the current comment and
     * item.
     */
    public CommentActions getActions() {
        return actions;
    }
}
