/*
 * Opens the screen for a tapped navigation item and logs the open. launch stores the context,
 * item, position and display mode in fields, reports the click, then either opens the target at
 * once or, when the item needs verification and no user is signed in, shows the login screen
 * first. The login callback reads those same fields to finish the open later, so each launch call
 * replaces the target that a pending login will open. openTarget picks a screen from the item's
 * template, and reportOpen sends a matching analytics event for each template.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.guide.NormalLoginActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.movie.detail.NaviChannelActivity;
import com.wellatro.news.ui.omni.NaviCategoryActivity;

public class ArticleLauncher {

    /**
     * MOVIE only changes CHANNEL items, which then open the movie channel screen by channel id
     * instead of a channel list.
     */
    public enum DisplayMode {NORMAL, MOVIE}

    ;

    private Context context;

    private NavigationItem item;

    private int position;

    private DisplayMode mode = DisplayMode.NORMAL;

    /**
     * Page name passed to the tracker events for DOC, URL, VERTICAL and navigation items.
     */
    private String fromPage;

    public ArticleLauncher(String fromPage) {
        this.fromPage = fromPage;
    }

    public void launch(Context context, NavigationItem item, int position) {
        launch(context, item, position, DisplayMode.NORMAL, false);
    }

    public void launch(Context context, NavigationItem item, int position, boolean forceBook) {
        launch(context, item, position, DisplayMode.NORMAL, forceBook);
    }

    public void launch(Context context, NavigationItem item, int position, DisplayMode dispMode) {
        launch(context, item, position, dispMode, false);
    }

    /**
     * All the shorter overloads end here, defaulting to NORMAL mode and no forced booking.
     */
    public void launch(Context context, NavigationItem item, int position, DisplayMode dispMode, boolean forceBook) {
        // These fields must be set before the login screen starts, because the callback reads them
        // when login finishes.
        this.context = context;
        this.item = item;
        this.position = position;
        this.mode = dispMode;
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        // A userId of 0 means no signed-in account; the report carries result 0 for an open held
        // up by login and 1 for an immediate open.
        if(item.needVerify && userInfo.userId == 0) {
            reportOpen(this.context, this.item, this.position, 0);
            NormalLoginActivity.launchActivityWithListener(this.context, callback, -1, LoginPosition.FULL_CONTENT);
        } else {
            reportOpen(this.context, this.item, this.position, 1);
            openTarget(this.context, this.item, this.position, forceBook);
        }
    }

    /**
     * Finishes a login-gated open: success opens the stored target without forced booking, even if
     * the first launch asked for it.
     */
    IntentCallback callback = new IntentCallback() {
        @Override
        public void onIntentReceived(Intent intent) {
            openTarget(context, item, position);
        }

        @Override
        public void onCancel() {
            // Waits 500 ms, then re-reads the account; if a user id is now set the stored target
            // opens, otherwise nothing happens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
                    if(userInfo.userId != 0)
                        openTarget(context, item, position);
                }
            }, 500);
        }
    };

    public void openTarget(Context context, NavigationItem item, int position) {
        openTarget(context, item, position, false);
    }

    /**
     * A null context opens nothing. The mode field from the last launch still applies, so a direct
     * call uses whatever mode was stored before, or NORMAL if launch never ran.
     */
    public void openTarget(Context context, NavigationItem item, int position, boolean forceBook) {
        if(context != null) {
            switch (item.template) {
                case CHANNEL:
                    // An item that yields no channel opens nothing.
                    ChannelInfo2 channel = item.toChannel();
                    if(channel != null) {
                        boolean subed = ChannelManager.getInstance().isChannelFollowed(channel);
                        if(DisplayMode.MOVIE == mode) {
                            NaviChannelActivity.launchActivity(context, channel.channelId);
                        } else {
                            // Followed or force-booked channels open the booked view, preferring
                            // the user's saved copy found by fromId and device token over the
                            // item's own channel. Both this branch and the list branch cast
                            // context to Activity, so it must be one.
                            if(subed || forceBook) {
                                ChannelInfo2 ci = GlobalDataCache.getInstance().getUserData().findChannel(channel.fromId, CommonBusinessModule.getInstance().deviceToken);
                                ChannelInfo2 book = ci != null ? ci : channel;
                                BookedChannelContentActivity.launch((Activity)context, book, forceBook);
                            } else {
                                ContentListActivity.launch((Activity)context, channel, 1, item.enabled);
                            }
                        }
                    }

                    break;
                case DOC:
                    Intent intent = new Intent(context, NewsActivity.class);
                    intent.putExtra("docid", item.interestId);
                    context.startActivity(intent);
                    break;
                case URL:
                    Intent intent1 = new Intent(context, HipuWebViewActivity.class);
                    intent1.putExtra("url", item.interestId);
                    context.startActivity(intent1);
                    break;
                case VERTICAL:
                    BookedChannelContentActivity.launchVertical(context, item.interestId, item.landingTitle);
                    break;
                // NAVI_LEVEL1 has no break and shares the NAVI_LEVEL2 launch; the template passed
                // along tells the screen which level it is.
                case NAVI_LEVEL1:

                case NAVI_LEVEL2:
                    NaviCategoryActivity.launchActivity(context, item.template, item.interestId, item.name);
                    break;
            }
        }
    }

    /**
     * Sends analytics for an open attempt, by template. Page ids come only from contexts
     * implementing PageEnumIdProvider; without one, most reports are skipped but the tracker
     * events are still sent.
     */
    private void reportOpen(Context context, NavigationItem item, int position, int result) {
        if(context != null) {
            HipuApplication.getInstance();
            switch (item.template) {
                case CHANNEL:
                    ChannelInfo2 channel = item.toChannel();
                    if(channel != null) {
                        ReportTracker.onEvent(context, "clickChannel");
                        NewsItem newsItem = new NewsItem();
                        newsItem.deviceToken = CommonBusinessModule.getInstance().deviceToken;
                        newsItem.pushToken = CommonBusinessModule.getInstance().pushToken;
                        ContentValues values = new ContentValues();
                        values.put("item_id", item.itemId);
                        values.put("name", item.name);
                        // The item id and name travel as extra values on the channel report.
                        if(context instanceof PageEnumIdProvider) {
                            UserActionReporter.reportInterestItem(((PageEnumIdProvider)context).getPageEnumid(), position,
                                    channel, newsItem, item, null, null, values);
                        }
                    }
                    break;
                case DOC:
                    NewsItem newsItem = new NewsItem();
                    newsItem.docId = item.interestId;
                    newsItem.meta = item.meta;
                    newsItem.pageId = item.pageId;
                    newsItem.impId = item.impId;
                    newsItem.pushToken = CommonBusinessModule.getInstance().pushToken;
                    newsItem.deviceToken = CommonBusinessModule.getInstance().deviceToken;
                    // DOC reports always use position 0 and fall back to page id 0 when the
                    // context gives none.
                    int pageid = context instanceof PageEnumIdProvider ? ((PageEnumIdProvider) context).getPageEnumid() : 0;
                    UserActionReporter.reportDocPosition(pageid, newsItem, 0, null);
                    ReportTracker.clickDoc(context, fromPage);
                    break;
                case URL:
                    // A position of -1 is sent as 0; the same mapping repeats for VERTICAL and
                    // both navigation levels, while CHANNEL passes the position unchanged. Only
                    // this URL report carries the result flag.
                    int pos = (position == -1) ? 0 : position;
                    NewsItem urlItem = new NewsItem();
                    urlItem.url = item.interestId;
                    if(context instanceof PageEnumIdProvider)
                        UserActionReporter.reportDocInterest701(((PageEnumIdProvider) context).getPageEnumid(), pos,
                                urlItem, CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken, "navi", item, result);
                    ReportTracker.reportEvent(context, "open_url", fromPage);
                    UserActionReporter.reportActionId(3070, fromPage);
                    break;
                case VERTICAL:
                    int v_pos = (position == -1) ? 0 : position;
                    if(context instanceof PageEnumIdProvider)
                        UserActionReporter.reportInterest1301(((PageEnumIdProvider)context).getPageEnumid(), v_pos, item.interestId,
                            CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken, item);
                    ReportTracker.reportEvent(context, "openVertical", fromPage);
                    break;
                // The two navigation levels differ only in the boolean passed, true for level 1,
                // and in the event name.
                case NAVI_LEVEL1:{
                    int n_pos = (position == -1) ? 0 : position;
                    if(context instanceof PageEnumIdProvider)
                        UserActionReporter.reportInterestFav(((PageEnumIdProvider) context).getPageEnumid(), n_pos, item.interestId,
                                CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken, true, item);
                    ReportTracker.reportEvent(context, "openNavi", fromPage);
                }
                    break;
                case NAVI_LEVEL2: {
                    int n_pos = (position == -1) ? 0 : position;
                    if(context instanceof PageEnumIdProvider)
                        UserActionReporter.reportInterestFav(((PageEnumIdProvider) context).getPageEnumid(), n_pos, item.interestId,
                                CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken, false, item);
                    ReportTracker.reportEvent(context, "openNavi2nd", fromPage);
                }
                    break;
            }
        }
    }
}
