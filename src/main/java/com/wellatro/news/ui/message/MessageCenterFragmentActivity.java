/*
 * Runs a two-tab message center in which a message list and a notice list take turns in one
 * container, with each tab's flag icon driven by the application-wide flags mbHasNewsMessage and
 * mbHasNewsNotice. onCreate always puts the message fragment in first and moves to the notice tab
 * only when notices alone are flagged. Tab clicks, swipes and the back button all go through
 * currentTab, which decides the tab colors, what the clear button wipes and which flag back press
 * resets. The fragments report loads and item taps back through the two callback interfaces, and
 * those taps are turned into screen launches here.
 */
package com.wellatro.news.ui.message;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.comment.CommentDetailActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import unnamed.AccountApi;
import unnamed.AdActionHelper;
import unnamed.AdView;
import unnamed.BadgeState;
import unnamed.BaseItem;
import unnamed.ChannelInfo2;
import unnamed.CommentItem;
import unnamed.GlobalDataCache;
import unnamed.LikeItem;
import unnamed.MessageDb;
import unnamed.MessageListFragment;
import unnamed.NoticeDb;
import unnamed.MentionItem;
import unnamed.Notice;
import unnamed.NoticeFragment;
import unnamed.ReportTracker;
import unnamed.ThemeManager;
import unnamed.UserActionReporter;
import unnamed.WebAppManager;

public class MessageCenterFragmentActivity extends HipuBaseAppCompatActivity implements MessageListFragment.MessageCallback, NoticeFragment.Listener {

    /**
     * Each tab keeps one fragment instance for the whole activity, so a tab switch re-adds the
     * same object that replace removed earlier.
     */
    MessageListFragment messageFragment = new MessageListFragment();
    NoticeFragment noticeFragment = new NoticeFragment();
    /**
     * Compared by identity with messageTab and noticeTab; it stays null until onCreate picks a
     * tab, and while it is null updateTabColors changes nothing.
     */
    TextView currentTab = null;
    TextView messageTab = null;
    TextView noticeTab = null;
    ImageView messageNewFlag = null, noticeNewFlag = null;
    ImageView noticeIcon = null;
    ImageView placeholderIcon = null;
    ImageView messageIcon = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the tag is already in place while the base class's
        // onCreate runs.
        pageTag = "uiMessageCenter";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center_layout);

        setTitleText(getString(R.string.message_title));
        // This right button wipes the current tab's records through onRightButtonClick, and
        // enableClearButton shows or hides it.
        setRightButtonText(getString(R.string.reading_history_clear_records));

        messageTab = (TextView) findViewById(R.id.txv_tab_message);
        noticeTab = (TextView) findViewById(R.id.txv_tab_notice);
        messageNewFlag = (ImageView) findViewById(R.id.message_new_flag);
        noticeNewFlag = (ImageView) findViewById(R.id.notice_new_flag);
        messageIcon = (ImageView) findViewById(R.id.imv_tab_message);
        noticeIcon = (ImageView) findViewById(R.id.imv_tab_notice);
        // The flags start from the application state; INVISIBLE rather than GONE keeps the tab
        // layout from shifting when a flag hides.
        messageNewFlag.setVisibility(
                (HipuApplication.getInstance().mbHasNewsMessage ? View.VISIBLE : View.INVISIBLE));
        noticeNewFlag.setVisibility(
                (HipuApplication.getInstance().mbHasNewsNotice ? View.VISIBLE : View.INVISIBLE));

        SwipableVerticalLinearLayout swipingView = (SwipableVerticalLinearLayout) findViewById(R.id.root_container);
        swipingView.setOnSwipingListener(new SwipableVerticalLinearLayout.OnSwipingListener() {
            @Override
            public void showPreviousItem() {
                // A swipe toward the previous item leaves through onBackPressed, so the flag and
                // badge reset there also runs for swipes.
                onBackPressed();
            }

            @Override
            public void showNextItem() {
            }

            @Override
            public void onDoubleClicked() {
            }
        });
        findViewById(R.id.tab_message).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Swaps the fragment first, then records the tab so the colors follow it, and
                // hides the flag because the user has now seen this tab.
                showMessageTab();
                currentTab = messageTab;
                updateTabColors();
                messageNewFlag.setVisibility(View.INVISIBLE);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        findViewById(R.id.tab_notice).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                showNoticeTab();
                currentTab = noticeTab;
                updateTabColors();
                noticeNewFlag.setVisibility(View.INVISIBLE);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // commitNowAllowingStateLoss adds the fragment synchronously even after state was saved,
        // and any IllegalStateException is dropped so the rest of the screen still builds.
        try {
            // replace drops a fragment restored with the activity, so messageFragment is the one shown
            getSupportFragmentManager().beginTransaction().replace(R.id.container, messageFragment).commitNowAllowingStateLoss();
        } catch (IllegalStateException ignored) {

        }
        // The notice tab opens first only when notices are flagged and messages are not; with both
        // flags set the message tab wins, and its fragment is already in place.
        if (HipuApplication.getInstance().mbHasNewsNotice && !HipuApplication.getInstance().mbHasNewsMessage) {
            // showNoticeTab uses a plain commit, so this replace is queued and runs after the
            // message fragment added synchronously above.
            showNoticeTab();
            currentTab = noticeTab;
            updateTabColors();
            noticeNewFlag.setVisibility(View.INVISIBLE);
        } else {
            currentTab = messageTab;
        }
        // Applies the colors for whichever tab was chosen above.
        updateTabColors();
        ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "pageMessageCenter");
    }

    /**
     * Only shows or hides the right-hand clear button; clearing itself happens in clearMessages.
     */
    public void enableClearButton(boolean isEnable) {
        if (isEnable) {
            showRightButton();
        } else {
            hideRightButton();
        }
    }

    @Override
    public void onRightButtonClick(View v) {
        clearMessages();
    }

    private void showMessageTab() {
        // A plain commit throws IllegalStateException once the activity state is saved; the
        // exception is dropped, so a click at that point does not swap the fragment.
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, messageFragment)
                    .commit();
        } catch (IllegalStateException ignored) {

        }
    }

    private void showNoticeTab() {
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, noticeFragment)
                    .commit();
        } catch (IllegalStateException ignored) {

        }
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * Only the flag of the tab being viewed is reset; for example, leaving from the message tab
     * while mbHasNewsNotice is still true keeps the badge count, and the count is set to 0 only
     * once both flags are false.
     */
    @Override
    public void onBackPressed() {
        if (currentTab == messageTab) {
            HipuApplication.getInstance().mbHasNewsMessage = false;
        } else {
            HipuApplication.getInstance().mbHasNewsNotice = false;
        }
        if (!HipuApplication.getInstance().mbHasNewsMessage && !HipuApplication.getInstance().mbHasNewsNotice) {
            BadgeState.getInstance().setNewMessageCount(0);
        }
        super.onBackPressed();
    }

    @Override
    public void getMessageAPICallSuccessFromMessage() {
        messageNewFlag.setVisibility(View.INVISIBLE);
        noticeNewFlag.setVisibility((HipuApplication.getInstance().mbHasNewsNotice ? View.VISIBLE : View.INVISIBLE));
    }

    @Override
    public void getMessageAPICallSuccessFromNotice() {
        noticeNewFlag.setVisibility(View.INVISIBLE);
        messageNewFlag.setVisibility((HipuApplication.getInstance().mbHasNewsMessage ? View.VISIBLE : View.INVISIBLE));
    }

    /**
     * The active tab gets the blue text and the highlighted icon; the other tab's text color
     * depends on night mode and it gets the plain icon.
     */
    private void updateTabColors() {
        if (currentTab == messageTab) {
            messageTab.setTextColor(getResources().getColor(R.color.message_center_blue));
            noticeTab.setTextColor(ThemeManager.getInstance().isNightMode() ?
                    getResources().getColor(R.color.content_text_nt) : getResources().getColor(R.color.message_center_text_black));
            messageIcon.setImageResource(R.drawable.notice_comment_h);
            noticeIcon.setImageResource(R.drawable.notice_ico);
        } else if (currentTab == noticeTab) {
            noticeTab.setTextColor(getResources().getColor(R.color.message_center_blue));
            messageTab.setTextColor(ThemeManager.getInstance().isNightMode() ?
                    getResources().getColor(R.color.content_text_nt) : getResources().getColor(R.color.message_center_text_black));
            messageIcon.setImageResource(R.drawable.notice_comment);
            noticeIcon.setImageResource(R.drawable.notice_ico_h);
        }
    }

    private void clearMessages() {
        // 0 clears messages, 1 clears notices
        int messageType = 0;
        if (currentTab == noticeTab) {
            messageType = 1;
        } else if (currentTab == messageTab) {
            messageType = 0;
        }
        // The server request has empty callbacks, so the local wipe below runs at once whatever
        // the server answers.
        AccountApi.requestStatus(messageType, new AccountApi.Callback() {
            @Override
            public void onSuccess(int cmd) {

            }

            @Override
            public void onError(int status) {

            }
        });
        if (messageType == 0) {
            // After the tables are wiped the fragment reloads its cursor so the list shows the
            // empty store.
            MessageDb.clearAllTables();
            messageFragment.reloadCursor();
            ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "clearAllMessages");
        } else if (messageType == 1) {
            NoticeDb.clearNotices();
            noticeFragment.refreshNotices();
            ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "clearAllNotifies");
        }
    }

    @Override
    public void actionForMessage(BaseItem messageItem) {
        if (messageItem != null) {
            switch (messageItem.getType()) {
                case 1:
                    CommentItem comment = (CommentItem) messageItem;
                    CommentDetailActivity.launchActivity(this, comment.commentId, comment.docId, 0);
                    break;
                case 2:
                    LikeItem like = (LikeItem) messageItem;
                    CommentDetailActivity.launchActivity(this, like.commentId, like.docId, 0);
                    break;
                case 7:
                    MentionItem reply = (MentionItem) messageItem;
                    CommentDetailActivity.launchActivity(this, reply.commentId, reply.docId, 0);
                    break;
                default:
                    break;
            }
            // Both reports go out for every non-null item, including types that open nothing.
            new UserActionReporter.ActionSender(3055).send();
            ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "clickMessageItem");
        }
    }

    @Override
    public void actionForNotice(Notice noticeItem) {
        if (noticeItem != null) {
            switch (noticeItem.type) {
                case OPENDOC:
                    String docid = noticeItem.text;
                    if (!TextUtils.isEmpty(docid)) {
                        Intent i = new Intent(this, NewsActivity.class);
                        i.putExtra("docid", docid);
                        i.putExtra("source_type", 0);
                        startActivity(i);
                        ReportTracker.onEvent(this, "clickNoticeOpenDoc");
                    }
                    break;
                case OPENCHANNEL:
                    String id = noticeItem.text;
                    if (!TextUtils.isEmpty(id)) {
                        // The channel carries only its name, taken from the notice text; no other
                        // field is set.
                        ChannelInfo2 channel = new ChannelInfo2();
                        channel.name = id;
                        ContentListActivity.launch(this, channel, 4);
                        ReportTracker.onEvent(this, "clickNoticeOpenChannel");
                    }
                    break;
                case DOWNLOADAPK:
                    String url = noticeItem.text;
                    if (!TextUtils.isEmpty(url)) {
                        AdView card = new AdView();
                        card.actionUrl = url;
                        String apkName = null;
                        try {
                            String path = Uri.parse(url).getPath();
                            apkName = path.substring(path.lastIndexOf("/") + 1);
                        } catch (NullPointerException e) {

                        }
                        if (TextUtils.isEmpty(apkName)) {
                            apkName = "unknown";
                        }
                        // The download title is the localized download word followed by the file
                        // name.
                        AdActionHelper.startDownload(this, card, getResources().getString(R.string.download) + apkName, apkName, false);
                        ReportTracker.onEvent(this, "clickNoticeDownloadApk");
                    }
                    break;
                case OPENWEBVIEW:
                    String webUrl = noticeItem.text;
                    if (!TextUtils.isEmpty(webUrl)) {
                        String lowUrl = webUrl.toLowerCase();
                        if (lowUrl.startsWith("http://") || lowUrl.startsWith("https://")) {
                            // the lower-cased copy only serves the scheme check
                            String launchUrl = webUrl;
                            String sid = GlobalDataCache.getInstance().getCookie();
                            // the session id goes only to the app's own hosts, and only over https
                            if (sid != null && lowUrl.startsWith("https://")
                                    && WebAppManager.getInstance().getUpdateListener().isTrusted(webUrl)) {
                                // The cookie may carry the "JSESSIONID=" prefix; for example
                                // "JSESSIONID=abc" is cut down to "abc" before being appended as
                                // the sid query parameter.
                                String SID = "JSESSIONID=";
                                if (sid.startsWith(SID)) {
                                    sid = sid.substring(SID.length());
                                }
                                try {
                                    launchUrl = Uri.parse(webUrl).buildUpon().appendQueryParameter("sid", sid).toString();
                                } catch (NullPointerException e) {

                                }
                            }
                            // If no activity can take the intent, the exception is dropped and the
                            // click is still reported below.
                            try {
                                Intent intent = new Intent(this, HipuWebViewActivity.class);
                                intent.putExtra("url", launchUrl);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {

                            }
                            ReportTracker.onEvent(this, "clickNoticeWebView");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


}
