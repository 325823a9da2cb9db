/*
 * Renders stored message rows in a list. Each cursor row's "message" column holds JSON that
 * MessageParser turns into a comment, like or mention item, and the adapter fills one shared row
 * layout from it. newView inflates that layout for each new row and caches its children in a
 * ViewHolder kept as the view's plain tag. bindView parses the JSON again on every bind and fills
 * the holder according to the item type. Night mode is read once, in the constructor, and only
 * chooses the placeholder avatar. Taps on a name or avatar send two usage reports and then open
 * the sender's profile.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.news.profile.ProfileFeedActivity;
import com.wellatro.nightmode.widget.YdTextView;

public class MessageAdapter extends CursorAdapter{
    /**
     * Used by the click listeners, which run long after bindView returns; it is the context given
     * at construction, not the one passed to bindView.
     */
    Context context;
    /**
     * Decides between the day and night placeholder avatars on each bind; nothing in the adapter
     * updates it after construction.
     */
    boolean nightMode = false;        
    
    public MessageAdapter(Context context, Cursor c, Boolean autoRequery ) {
        super(context, c, autoRequery);
        nightMode = ThemeManager.getInstance().isNightMode();
        this.context = context;
    }

    @Override @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
        
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The column is looked up by name on every call; getColumnIndex returns -1 when the cursor
        // has no "message" column.
        String msgString = cursor.getString(cursor.getColumnIndex("message"));
        // Parsing here only selects a layout. CursorAdapter calls newView only when no recycled
        // view is available, so the item is parsed again in bindView.
        BaseItem item = MessageParser.parseMessage(msgString);
        View itemView = null;
        // Unparseable JSON or an unknown type falls to the default, which builds the same row as
        // types 1 and 2, so the list never receives a null view.
        switch(item == null ? 0 : item.getType())
        {
            case 1:
            case 2:
            default:
                itemView = LayoutInflater.from(context).inflate(R.layout.message_comment_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.nameView = (YdTextView) itemView.findViewById(R.id.name);
                // The time view id comes from the ad module's R class, so the layout must contain
                // a child with that id or this holder field is null.
                holder.timeView = (YdTextView) itemView.findViewById(com.wellatro.ad.R.id.time);
                holder.commentView = (YdTextView) itemView.findViewById(R.id.comment);
                holder.replyView = (YdTextView) itemView.findViewById(R.id.reply);
                holder.avatarView = (YdRoundedImageView) itemView.findViewById(R.id.profile);
                holder.avatarView.setDisposeImageOnDetach(false); 
                holder.avatarView.setOval(true);
                holder.verifiedIcon = (ImageView) itemView.findViewById(R.id.profile_v_icon);
                holder.favoriteIcon = (ImageView) itemView.findViewById(R.id.favoriteIcon);
                holder.imageView = (YdNetworkImageView) itemView.findViewById(R.id.img_news);
                itemView.setTag(holder);
                break;
            // Type 7 jumps straight here even though this case follows default; it inflates the
            // same layout and fills the same holder fields as the branch above.
            case 7:
            	itemView = LayoutInflater.from(context).inflate(R.layout.message_comment_item, parent, false);
            	ViewHolder notices_holder = new ViewHolder();
            	notices_holder.nameView = (YdTextView) itemView.findViewById(R.id.name);
            	notices_holder.timeView = (YdTextView) itemView.findViewById(com.wellatro.ad.R.id.time);
            	notices_holder.commentView = (YdTextView) itemView.findViewById(R.id.comment);
            	notices_holder.replyView = (YdTextView) itemView.findViewById(R.id.reply);
            	notices_holder.avatarView = (YdRoundedImageView) itemView.findViewById(R.id.profile);
            	notices_holder.avatarView.setDisposeImageOnDetach(false); 
            	notices_holder.avatarView.setOval(true);
            	notices_holder.verifiedIcon = (ImageView) itemView.findViewById(R.id.profile_v_icon);
            	notices_holder.favoriteIcon = (ImageView) itemView.findViewById(R.id.favoriteIcon);
            	notices_holder.imageView = (YdNetworkImageView) itemView.findViewById(R.id.img_news);
            	itemView.setTag(notices_holder);
            	break;


        }
        
        return itemView;
       
    }

    /**
     * Views are reused across types 1, 2 and 7. Each branch sets the visibility and listeners of
     * the children it uses, so no state carries over to whichever type binds the view next.
     */
    @Override
    public void bindView(View itemView, Context context, Cursor cursor) {
        BaseItem item = null;
        if(itemView == null)
            return;

        String msgString = cursor.getString(cursor.getColumnIndex("message"));
        item = MessageParser.parseMessage(msgString);
        // An unparseable row or an unknown type returns before touching the holder, so the view
        // keeps the texts, images and listeners from its last bind.
        if(item == null)
        	return;
        switch(item.getType())
        {
            case 1:
                // The cast relies on MessageParser creating a CommentItem only for type 1.
                final CommentItem commentItem = (CommentItem) item;
                ViewHolder holder = (ViewHolder) itemView.getTag();
                holder.nameView.setText(commentItem.nickname);
                // The listener captures this row's item as a final local, and each bind installs a
                // new one, so a tap on a recycled view refers to the item it now shows.
                holder.nameView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) 
                    {
                        // Enter and exit bracket the handler for the click-tracing agent; the
                        // early return below also calls exit so the pair stays balanced.
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // A non-empty externalId turns the tap into a no-op: nothing is reported
                        // and no profile opens.
                        if (!TextUtils.isEmpty(commentItem.externalId))
                        {
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        } else
                        {
                            // The ids are compared as strings, with the account's userId formatted
                            // by String.valueOf, so "12345" matches a numeric 12345.
                            boolean isMyself = TextUtils.equals(commentItem.userId, String.valueOf(GlobalDataCache.getInstance().getAccount().userId));
                            // Example: tapping your own name sends action 910 with the event
                            // "showProfile"; tapping anyone else's sends 913 with
                            // "showProfileGuest". Page 54 goes with both.
                            int reportAction = 913;
                            String actionName = "showProfileGuest";
                            if (isMyself)
                            {
                                reportAction = 910;
                                actionName = "showProfile";
                            }
                            // Both reports are sent before the profile launches. All four profile
                            // listeners in this method repeat this sequence, so a change to it
                            // must be made in each of them.
                            ReportTracker.onEventValue(MessageAdapter.this.context, actionName, 54);
                            new UserActionReporter.ActionSender(reportAction).setPage(54).send();
                            ProfileFeedActivity.launchActivity(MessageAdapter.this.context, commentItem.userId);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }
                });
                // Type 1 puts quotedContent in replyView and content in commentView; type 7 fills
                // replyView with content instead.
                holder.replyView.setText(commentItem.quotedContent);
                holder.commentView.setText(commentItem.content);
                // The placeholder is set again on every bind, because a recycled view can come
                // from any row of this adapter.
                if(nightMode) {
                	holder.avatarView.setDefaultImageResId(R.drawable.weibo_icon_nt);
                }
                else
                {
                	holder.avatarView.setDefaultImageResId(R.drawable.weibo_icon);
                }
                holder.avatarView.setImageUrl(commentItem.profileImageUrl,3,true);
                // Same handler as the name tap above, so tapping either the avatar or the name
                // opens the same profile.
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) 
                    {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        if (!TextUtils.isEmpty(commentItem.externalId))
                        {
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        } else
                        {
                            boolean isMyself = TextUtils.equals(commentItem.userId, String.valueOf(GlobalDataCache.getInstance().getAccount().userId));
                            int reportAction = 913;
                            String actionName = "showProfileGuest";
                            if (isMyself)
                            {
                                reportAction = 910;
                                actionName = "showProfile";
                            }
                            ReportTracker.onEventValue(MessageAdapter.this.context, actionName, 54);
                            new UserActionReporter.ActionSender(reportAction).setPage(54).send();
                            ProfileFeedActivity.launchActivity(MessageAdapter.this.context, commentItem.userId);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }
                });
                holder.verifiedIcon.setImageResource(BadgeDrawables.getBigRoundBadgeRes(commentItem.badgeType));
                // For type 1 the reply and comment areas are visible, while the favorite icon and
                // the attached image are hidden.
                holder.favoriteIcon.setVisibility(View.GONE);
                holder.replyView.setVisibility(View.VISIBLE);
                holder.commentView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                // Dates are formatted relative to the global lastSaveTime, so the same row can
                // show different text on a later bind.
                holder.timeView.setText(TimeFormatter.format(commentItem.date, context, GlobalDataCache.getInstance().lastSaveTime));
                // The parsed item goes under its own key, which leaves the ViewHolder in the plain
                // tag intact; code holding the row view can read it with getTag(R.id.name).
                itemView.setTag(R.id.name, item); 
                break;
            case 2:
                // This reuses the holder variable declared in case 1, because all cases of a
                // switch share one scope.
                holder = (ViewHolder) itemView.getTag();
                // The cast holds because MessageParser builds a LikeItem only for type 2.
                final LikeItem mention = (LikeItem) item;
                holder.nameView.setText(mention.nickname);
                holder.nameView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) 
                    {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Same no-op rule and reporting flow as in case 1, written without an else
                        // block.
                        if (!TextUtils.isEmpty(mention.externalId))
                        {
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }
                        boolean isMyself = TextUtils.equals(mention.userId, String.valueOf(GlobalDataCache.getInstance().getAccount().userId));
                        int reportAction = 913;
                        String actionName = "showProfileGuest";
                        if (isMyself)
                        {
                            reportAction = 910;
                            actionName = "showProfile";
                        }
                        ReportTracker.onEventValue(MessageAdapter.this.context, actionName, 54);
                        new UserActionReporter.ActionSender(reportAction).setPage(54).send();
                        ProfileFeedActivity
                                .launchActivity(MessageAdapter.this.context, mention.userId);
                        NBSEventTraceEngine.onClickEventExit();
                    
                    }
                });
                holder.timeView.setText(TimeFormatter.format(mention.date, context, GlobalDataCache.getInstance().lastSaveTime));
                if(nightMode)
                {
                	holder.avatarView.setDefaultImageResId(R.drawable.weibo_icon_nt);
                }
                else
                {
                	holder.avatarView.setDefaultImageResId(R.drawable.weibo_icon);
                }
                holder.avatarView.setImageUrl(mention.profileImageUrl,3,true);
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) 
                    {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        if (!TextUtils.isEmpty(mention.externalId))
                        {
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }
                        boolean isMyself = TextUtils.equals(mention.userId, String.valueOf(GlobalDataCache.getInstance().getAccount().userId));
                        int reportAction = 913;
                        String actionName = "showProfileGuest";
                        if (isMyself)
                        {
                            reportAction = 910;
                            actionName = "showProfile";
                        }
                        ReportTracker.onEventValue(MessageAdapter.this.context, actionName, 54);
                        new UserActionReporter.ActionSender(reportAction).setPage(54).send();
                        ProfileFeedActivity
                                .launchActivity(MessageAdapter.this.context, mention.userId);
                        NBSEventTraceEngine.onClickEventExit();
                    
                    }
                });
                holder.verifiedIcon.setImageResource(BadgeDrawables.getBigRoundBadgeRes(mention.badgeType));
                // A like row hides the reply area and shows the favorite icon beside the content.
                holder.replyView.setVisibility(View.GONE);
                holder.favoriteIcon.setVisibility(View.VISIBLE);
                holder.commentView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                holder.commentView.setText(mention.content);
                itemView.setTag(R.id.name, item); 
                break;
            
            case 7:
            	// The cast holds because MessageParser builds a MentionItem only for type 7.
            	final MentionItem notice = (MentionItem) item;
            	holder = (ViewHolder) itemView.getTag();
            	holder.favoriteIcon.setVisibility(View.GONE);
            	holder.replyView.setVisibility(View.VISIBLE);
            	// Clearing both listeners matters: a view last bound as type 1 or 2 would
            	// otherwise still open that earlier user's profile.
            	holder.nameView.setOnClickListener(null);
            	holder.avatarView.setOnClickListener(null);
            	holder.nameView.setText(notice.nickname);
            	// For mentions, replyView carries the reply itself rather than a quoted text.
            	holder.replyView.setText(notice.content);
            	if(nightMode)
                {
                	holder.avatarView.setDefaultImageResId(R.drawable.weibo_icon_nt);
                }
                else
                {
                	holder.avatarView.setDefaultImageResId(R.drawable.weibo_icon);
                }
            	holder.avatarView.setImageUrl(notice.profileImageUrl,3,true);
            	holder.verifiedIcon.setImageResource(BadgeDrawables.getBigRoundBadgeRes(notice.badgeType));
            	holder.timeView.setText(TimeFormatter.format(notice.date, context, GlobalDataCache.getInstance().lastSaveTime));
               // an attached image replaces the quoted text
               if(!TextUtils.isEmpty(notice.imageUrl) ){
            	   // TextUtils.isEmpty treats null as empty, so a mention with no imageUrl takes
            	   // the else branch and shows quotedContent.
            	   holder.commentView.setVisibility(View.GONE);
            	   holder.imageView.setVisibility(View.VISIBLE);
            	   holder.imageView.setImageUrl(notice.imageUrl, 8, false);
               }
               else {
            	   holder.commentView.setVisibility(View.VISIBLE);
            	   holder.imageView.setVisibility(View.GONE);
            	   holder.commentView.setText(notice.quotedContent);
               }
               // As in the other branches, the item is stored under R.id.name so the row view
               // carries what it currently shows.
               itemView.setTag(R.id.name, item);
        };
    }
    
    /**
     * Caches the child views so bindView skips findViewById on each bind. It is a non-static inner
     * class, so every holder also keeps a reference to its adapter.
     */
    class ViewHolder {
        YdTextView nameView;
        YdTextView timeView;
        YdTextView commentView;
        YdTextView replyView;
        YdRoundedImageView avatarView;
        ImageView verifiedIcon;
        ImageView favoriteIcon;
        YdNetworkImageView imageView;
    }
}
