/*
 * Footer row under an article's comments that shows view-source and report-problem entries and the
 * article's up and down vote counts. bind sets which entries are visible and stores the NewsItem
 * that every click handler and update method then reads and changes, so it must run before any
 * click. The two vote listeners report analytics, send a vote request whose reply may raise the
 * count further, toggle the item's isUp and isDown flags and counts locally, and post a
 * PagedStateEvent on the default EventBus carrying the new values. updateThumbUp and
 * updateThumbDown redraw the icons, colours and numbers from the item.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.comment.HipuBasedCommentActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.PushFeedbackActivity;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class CommentFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView viewSourceView;
    private RelativeLayout reportProblemView;
    public TextView thumbUpView;
    public TextView thumbDownView;
    private NewsItem item;
    /**
     * Stays 0 unless the view's context implements PageEnumIdProvider. It is read once in the
     * constructor and attached to the vote and view-source reports.
     */
    int pageEnumId = 0;

    public CommentFooterViewHolder(View itemView) {
        super(itemView);

        viewSourceView = (TextView) itemView.findViewById(R.id.view_source);
        viewSourceView.setOnClickListener(this);

        reportProblemView = (RelativeLayout) itemView.findViewById(R.id.report_problem);
        reportProblemView.setOnClickListener(this);

        thumbUpView = (TextView) itemView.findViewById(R.id.tvThumbUp);
        // The vote views use their own listeners rather than onClick, so onClick only ever sees
        // the view-source and report-problem ids.
        thumbUpView.setOnClickListener(thumbUpListener);
        thumbDownView = (TextView) itemView.findViewById(R.id.tvThumbDown);
        thumbDownView.setOnClickListener(thumbDownListener);
        Context context = thumbUpView.getContext();
        if (context instanceof PageEnumIdProvider) {
            pageEnumId = ((PageEnumIdProvider) context).getPageEnumid();
        }
    }

    /**
     * isShowViewSource controls the view-source link, and the report-problem entry shows only when
     * cardHostEnum is 11. Vote counts are not redrawn here; callers use updateThumbUp and
     * updateThumbDown for that.
     */
    public void bind(NewsItem item, boolean isShowViewSource, int cardHostEnum) {
        if (isShowViewSource) {
            viewSourceView.setVisibility(View.VISIBLE);

        } else {
            viewSourceView.setVisibility(View.GONE);
        }

        if (cardHostEnum == 11) {
            reportProblemView.setVisibility(View.VISIBLE);
        } else {
            reportProblemView.setVisibility(View.GONE);
        }

        this.item = item;
        // For an ArticleItem2 the thumb views are shown unless hideThumbs is set.
        // Other item types leave visibility as it was.
        if (this.item instanceof ArticleItem2) {
            if (((ArticleItem2) this.item).hideThumbs) {
                thumbUpView.setVisibility(View.GONE);
                thumbDownView.setVisibility(View.GONE);
            } else {
                thumbUpView.setVisibility(View.VISIBLE);
                thumbDownView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        // A click before bind has stored an item does nothing apart from the trace calls.
        if (item == null) {
        } else if (id == R.id.view_source) {
            // With no url there is nothing to open, so the handler returns early and closes the
            // trace itself, because the shared exit at the end is skipped.
            if (TextUtils.isEmpty(item.url)) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            Context context = itemView.getContext();
            Intent intent = new Intent(context, HipuWebViewActivity.class);
            intent.putExtra("url", item.url);
            intent.putExtra("logmeta", item.logMeta);
            intent.putExtra("impid", item.impId);
            context.startActivity(intent);

            // Reported only after the web view has been started.
            UserActionReporter.reportDocChannel(3139, pageEnumId, item.docId, item.channelId, item.channelFromId, item.title);
        } else if (id == R.id.report_problem) {
            Context context = itemView.getContext();
            // Starting the feedback screen needs an Activity context; from any other context the
            // tap does nothing.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, PushFeedbackActivity.class);
                Bundle b = new Bundle();
                // The whole item goes in as a Serializable under "card", alongside the separate
                // docid and channelid extras.
                b.putSerializable("card", item);
                intent.putExtras(b);
                intent.putExtra("docid", item.docId);
                intent.putExtra("channelid", item.channelId);
                activity.startActivity(intent);
                // The 3174 action is sent only from a HipuBasedCommentActivity, since its page id
                // comes from that activity. The other two reports go out from any Activity.
                if (context instanceof HipuBasedCommentActivity) {
                    new UserActionReporter.ActionSender(3174)
                            .setPage(((HipuBasedCommentActivity) context).getPageEnumid())
                            .setDocId(item.docId)
                            .send();
                }
                ActionReporter reporter = new ActionReporter(null);
                reporter.setDocAction(item.docId, "feedbackPushDoc");
                reporter.dispatch();

                ReportTracker.onEvent(itemView.getContext(), "clickDislikeInDoc");
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private View.OnClickListener thumbUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // While the item is voted down, an up tap is ignored and only closes the trace, so
            // both votes are never on together. thumbDownListener applies the same rule the other
            // way round.
            if (item.isDown) {
                NBSEventTraceEngine.onClickEventExit();
            } else {
                String channelId = "";
                // channelId is only read from an ArticleItem2; other item types report an empty
                // channel.
                if (item instanceof ArticleItem2) {
                    channelId = ((ArticleItem2) item).channelId;
                }
                // Branches on the state before the toggle: isUp true means this tap cancels the
                // vote and reports 3080, while false means it adds a vote.
                if (item.isUp) {
                    UserActionReporter.reportDocActionId(3080, null, item);
                    ReportTracker.cancelThumbUpArticle(view.getContext());
                } else {
                    UserActionReporter.reportDocIds(
                            pageEnumId,
                            CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule
                                    .getInstance().pushToken, item.docId, channelId, item.logMeta, item.impId, item.reportTag);
                    ReportTracker.thumbUpArticle(view.getContext());
                }

                // The request is dispatched before the local flip below, and its reply arrives
                // later through the callback.
                new ThumbsUpRequest(item.docId, item.logMeta, item.impId, item.thumbUpExtra, new RequestCallback() {
                    @Override
                    public void onResponse(RequestResult request) {
                        ThumbsUpRequest thumbsUpRequest = (ThumbsUpRequest) request;
                        if (thumbsUpRequest.getResult().isSuccess()) {
                            int count = thumbsUpRequest.getUpCount();
                            // The server count can only raise the local one, never lower it. For
                            // example, upCount 4 becomes 5 on the tap; a reply of 5 changes
                            // nothing and a reply of 7 sets 7. The text keeps showing 5 until
                            // updateThumbUp runs again.
                            if (count > item.upCount) {
                                item.upCount = count;
                                applyPanelBackground();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).dispatch();

                // The count moves by one before the server replies, so cancelling a vote at 5
                // shows 4 at once.
                if (item.isUp) {
                    item.upCount--;
                    onThumbChanged(item.docId, DocStore.ThumbState.NO_THUMB);
                } else {
                    item.upCount++;
                    onThumbChanged(item.docId, DocStore.ThumbState.THUMB_UP);
                }

                // The flag flips only after the count update and onThumbChanged have used the old
                // value, so updateThumbUp then draws the new state.
                item.isUp = !item.isUp;
                // Posts the new flags and counts on the EventBus before the view is redrawn.
                applyCommentBackground();

                updateThumbUp(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        }
    };
    private View.OnClickListener thumbDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            if (item.isUp) {
                NBSEventTraceEngine.onClickEventExit();
            } else {
                String channelId = "";
                if (item instanceof ArticleItem2) {
                    channelId = ((ArticleItem2) item).channelId;
                }
                if (item.isDown) {
                    UserActionReporter.reportDocActionId(3086, null, item);
                    ReportTracker.cancelThumbDownArticle(view.getContext());
                } else {
                    // Unlike the up vote, this report also carries reportExtra and a trailing 0.
                    UserActionReporter.reportDocIdsAlt(pageEnumId,
                            CommonBusinessModule.getInstance().deviceToken,
                            CommonBusinessModule.getInstance().pushToken,
                            item.docId, channelId, item.logMeta, item.impId, item.reportTag, item.reportExtra, 0);
                    ReportTracker.thumbDownArticle(view.getContext());
                }

                // Unlike ThumbsUpRequest, ThumbsDownRequest is not given an extra field.
                new ThumbsDownRequest(item.docId, item.logMeta, item.impId, new RequestCallback() {
                    @Override
                    public void onResponse(RequestResult request) {
                        ThumbsDownRequest thumbsDownRequest = (ThumbsDownRequest) request;
                        if (thumbsDownRequest.getResult().isSuccess()) {
                            int downCount = thumbsDownRequest.getDownCount();
                            // As with up votes, a reply only raises downCount and never lowers it.
                            if (item.downCount < downCount) {
                                item.downCount = downCount;
                                applyPanelBackground();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).dispatch();

                // Same order as the up listener: the count and onThumbChanged use the old isDown
                // value, then the flag flips and the event is posted.
                if (item.isDown) {
                    item.downCount--;
                    onThumbChanged(item.docId, DocStore.ThumbState.NO_THUMB);
                } else {
                    item.downCount++;
                    onThumbChanged(item.docId, DocStore.ThumbState.THUMB_DOWN);
                }
                item.isDown = !item.isDown;
                applyCommentBackground();
                updateThumbDown(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        }
    };

    /**
     * The highlighted icon and colour follow isUp. The pulse plays only when playAnimation is true
     * and the vote is now on, so removing a vote never animates.
     */
    public void updateThumbUp(boolean playAnimation) {
        if (item.isUp) {
            thumbUpView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.article_up_h, 0, 0, 0);
            if (playAnimation) {
                ViewAnimHelper.pulse(thumbUpView);
            }
        } else {
            thumbUpView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.article_up, 0, 0, 0);
        }
        setThumbTextColor(thumbUpView, item.isUp);
        // A count of zero or below is shown as "0".
        if (item.upCount > 0) {
            thumbUpView.setText(String.valueOf(item.upCount));
        } else {
            thumbUpView.setText("0");
        }
    }

    /**
     * Mirrors updateThumbUp, using isDown and downCount.
     */
    public void updateThumbDown(boolean playAnimation) {
        if (item.isDown) {
            thumbDownView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.article_down_h, 0, 0, 0);
            if (playAnimation) {
                ViewAnimHelper.pulse(thumbDownView);
            }
        } else {
            thumbDownView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.article_down, 0, 0, 0);
        }
        setThumbTextColor(thumbDownView, item.isDown);
        if (item.downCount > 0) {
            thumbDownView.setText(String.valueOf(item.downCount));
        } else {
            thumbDownView.setText("0");
        }
    }


    /**
     * Voted views use the shared thumb colour; otherwise the colour follows the theme's night-mode
     * flag at the moment of the call.
     */
    private void setThumbTextColor(TextView textView, boolean thumbed) {
        if (thumbed) {
            textView.setTextColor(itemView.getResources().getColor(R.color.thumb_text_color));
        } else {
            textView.setTextColor(ThemeManager.getInstance().isNightMode() ?
                    itemView.getResources().getColor(com.wellatro.ad.R.color.content_other_text_nt) :
                    itemView.getResources().getColor(com.wellatro.ad.R.color.content_other_text));
        }
    }

    private void applyPanelBackground() {
        // Up wins when both flags are set, and with neither flag set the state is NO_THUMB.
        DocStore.ThumbState thumbState = DocStore.ThumbState.NO_THUMB;
        if (item.isUp) {
            thumbState = DocStore.ThumbState.THUMB_UP;
        } else if (item.isDown) {
            thumbState = DocStore.ThumbState.THUMB_DOWN;
        }
        onThumbChanged(item.docId, thumbState);
    }

    /**
     * Receives each thumb-state change from the two listeners and from applyPanelBackground, keyed
     * by the item's docId.
     */
    public void onThumbChanged(String docId, DocStore.ThumbState thumb) {

    }

    public void applyCommentBackground() {
        // The event carries a snapshot of the item's docId, both flags and both counts as they are
        // at the moment of posting.
        PagedStateEvent event = new PagedStateEvent(item.docId, item.isUp, item.isDown,
                item.upCount, item.downCount);
        EventBus.getDefault().post(event);
    }
}
