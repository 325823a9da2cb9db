/*
 * Runs a panel that slides up from the bottom, where the user picks one of four font sizes, sees a
 * night-mode switch and sends feedback on one document whose id, channel and log data arrive as
 * extras from launchForResult. A font change restyles the buttons, stores the index in the
 * application and the preferences, and sends a broadcast. Each feedback path ends in deletedoc,
 * either directly with a fixed option or through the result of DocFeedbackActivity. deletedoc
 * sends a dislike request, reports it, removes the document from local favourites and returns
 * RESULT_OK with a "delete" flag. A "close" extra finishes the panel, both on creation and on a
 * later intent.
 */
package com.wellatro.news.ui.content;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.DislikeNewsRequest;
import unnamed.GlobalDataCache;
import unnamed.NewsItem;
import unnamed.NewsItem2;
import unnamed.LocalFavoriteDao;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.JokeItem;
import unnamed.ToastUtils;
import unnamed.ScreenUtil;
import unnamed.NetworkUtils;
import unnamed.PrefsStore;
import unnamed.ThemeUtils;
import unnamed.ThemeManager;

public class FontOptionDialog extends HipuBaseAppCompatActivity {
    /**
     * Request code for DocFeedbackActivity; its value is 102, and onActivityResult only acts on
     * results carrying this code.
     */
    public static final int REQUEST_FEEDBACK = 101 + 1;

    /**
     * Night mode as read at creation; styleFontButton reads it to pick backgrounds and text
     * colours.
     */
    boolean nightMode = false;
    /**
     * Index of the font size currently applied, from 0 to 3; applyFontSize compares taps against
     * it.
     */
    int fontSize = 0;
    boolean originalNightMode = false;
    int selectedFontSize = 0;
    boolean toggledNightMode = false;
    private String logMeta = null;
    private String impId = null;
    private String docId;
    private String channelId;
    private int sourceType;
    private int displayType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pageTag and pageEnumId are set before super.onCreate so the base class sees this page's
        // identity when it initialises.
        pageTag = "uiFontOption";
        pageEnumId = 29;

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_font_setting_dlg);

        // Both values are read before any styling because styleFontButton depends on the nightMode
        // field.
        fontSize = HipuApplication.getInstance().getFontSize();
        nightMode = ThemeManager.getInstance().isNightMode();
        originalNightMode = nightMode;
        updateFontButtons(fontSize);
        updateNightModeToggle(originalNightMode);

        // On screens 480 pixels wide or less, the label is replaced with the font_name string.
        if (ScreenUtil.getScreenWidth() < 481) {
            TextView txt = (TextView)findViewById(R.id.fontLabel);
            txt.setText(getString(R.string.font_name));
        }

        Intent intent = getIntent();
        // With "close" set, the panel finishes without reading the document extras or reporting
        // the page view.
        if (intent.getBooleanExtra("close", false)) {
            finish();
        } else {
            docId = intent.getStringExtra("docid");
            channelId = intent.getStringExtra("channelid");
            sourceType = intent.getIntExtra("source_type", 0);
            displayType = intent.getIntExtra("displayType", 0);
            logMeta = intent.getStringExtra("logmeta");
            impId = intent.getStringExtra("impid");

            UserActionReporter.reportValues3001(this.getPageEnumid(), (ContentValues) null);
        }
    }

    /**
     * fontsize update
     */

    public void onClickSmall(View v) {
        // Indices 0 to 3 map to the buttons txtFont0 to txtFont3, from smallest to largest.
        selectedFontSize = 0;
        applyFontSize(selectedFontSize);
    }

    public void onClickMiddle(View v) {
        selectedFontSize = 1;
        applyFontSize(selectedFontSize);
    }

    public void onClickLarge(View v) {
        selectedFontSize = 2;
        applyFontSize(selectedFontSize);
    }

    public void onClickSLarge(View v) {
        selectedFontSize = 3;
        applyFontSize(selectedFontSize);
    }

    private void applyFontSize(int newFontSize) {
        // Tapping the size already applied does nothing. For example, with fontSize 1, tapping
        // middle skips everything, while tapping large restyles the buttons, stores 2 and
        // broadcasts.
        if (selectedFontSize != fontSize) {
            updateFontButtons(selectedFontSize);

            HipuApplication.getInstance().setFontSize(newFontSize);
            PrefsStore.putInt("font_size", newFontSize);

            // Updated only after storing, so the next tap is compared against the new value.
            fontSize = selectedFontSize;

            // The broadcast carries no extras, so the new size is only available from the
            // application or the "font_size" preference.
            Intent intent = new Intent();
            intent.setAction("com.hipu.wellatro.news_activity.font_size_changed");
            sendBroadcast(intent);
        }
    }

    /**
     * Exactly one button is styled active for values 0 to 3; any other value leaves all four
     * inactive.
     */
    private void updateFontButtons(int newfontSize) {
        TextView txt = (TextView) findViewById(R.id.txtFont0);
        TextView txt1 = (TextView) findViewById(R.id.txtFont1);
        TextView txt2 = (TextView) findViewById(R.id.txtFont2);
        TextView txt3 = (TextView) findViewById(R.id.txtFont3);

        styleFontButton(txt, (newfontSize == 0));
        styleFontButton(txt1, (newfontSize == 1));
        styleFontButton(txt2, (newfontSize == 2));
        styleFontButton(txt3, (newfontSize == 3));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getBooleanExtra("close", false)) {
            finish();
        }
    }

    /**
     * The two outer buttons get left and right shaped backgrounds and the inner two get the middle
     * shape. Active buttons use the same highlighted backgrounds in both modes, and only their
     * text colour depends on night mode.
     */
    private void styleFontButton(TextView btn, boolean active) {
        Resources res = getResources();
        if (active) {
            int resId = btn.getId();

            if (resId == R.id.txtFont0) {
                btn.setBackgroundResource(R.drawable.article_more_font_left_h);
            } else if (resId == R.id.txtFont3) {
                btn.setBackgroundResource(R.drawable.article_more_font_right_h);
            } else {
                btn.setBackgroundResource(R.drawable.article_more_font_middle_h);
            }

            if (nightMode) {
                btn.setTextColor(res.getColor(R.color.title_black_nt));
            } else {
                btn.setTextColor(res.getColor(R.color.panel_bg));
            }
        } else {
            if (nightMode) {
                int resId = btn.getId();

                if (resId == R.id.txtFont0) {
                    btn.setBackgroundResource(R.drawable.article_more_font_left_nt);
                } else if (resId == R.id.txtFont3) {
                    btn.setBackgroundResource(R.drawable.article_more_font_right_nt);
                } else {
                    btn.setBackgroundResource(R.drawable.article_more_font_middle_nt);
                }
                btn.setTextColor(res.getColor(R.color.title_black_nt));
            } else {
                int resId = btn.getId();

                if (resId == R.id.txtFont0) {
                    btn.setBackgroundResource(R.drawable.article_more_font_left);
                } else if (resId == R.id.txtFont3) {
                    btn.setBackgroundResource(R.drawable.article_more_font_right);
                } else {
                    btn.setBackgroundResource(R.drawable.article_more_font_middle);
                }
                btn.setTextColor(res.getColor(R.color.title_black));
            }
        }
    }

    /**
     * night mode update
     */

    private void updateNightModeToggle(boolean on) {
        // Shows sync_on when night mode is on and sync_off otherwise.
        ImageView i = (ImageView) findViewById(R.id.nightModeToggle);
        if (on) {
            i.setImageResource(R.drawable.sync_on);
        } else {
            i.setImageResource(R.drawable.sync_off);
        }
    }

    public void onClickToggle(View v) {
        if (ThemeUtils.isNightModeToggleEnabled()) {
            // The icon shows the mode the tap has just switched to.
            toggledNightMode = ThemeManager.getInstance().isNightMode();
            updateNightModeToggle(toggledNightMode);
        }
    }

    public void onCancel(View v) {
        finish();
        // The exit animation must follow finish so the panel slides down instead of using the
        // default transition.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also applied on pause, so leaving through any path slides the panel down.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
    }

    /**
     * Returns without doing anything if the activity is missing or finishing, or if the item is
     * null. Channel and display type are only sent for NewsItem2, so other items arrive with a
     * null channel and display type 0.
     */
    public static void launchForResult(android.app.Activity context,
                              NewsItem newsItem, int requestCode, int source) {

        if (context == null || context.isFinishing() || newsItem == null) {
            return;
        }

        Intent intent = new Intent(context, FontOptionDialog.class);

        intent.putExtra("docid", newsItem.docId);
        intent.putExtra("source_type", source);
        if (newsItem instanceof NewsItem2) {
            intent.putExtra("channelid", ((NewsItem2) newsItem).channelId);
            intent.putExtra("displayType", ((NewsItem2) newsItem).displayType);
        }

        intent.putExtra("logmeta", newsItem.logMeta);
        intent.putExtra("impid", newsItem.impId);
        context.startActivityForResult(intent, requestCode);
        // The panel slides in from the bottom and the caller has no exit animation.
        context.overridePendingTransition(R.anim.slide_in_from_bot, 0);
    }

    /**
     * dislike
     */

    public void noInterestReport(View v) {
        // Dislike feedback sent with option 1; a null view is tolerated when the event is tracked.
        ToastUtils.showToastRes(R.string.feedback_dislike_tip, true);

        UserActionReporter.reportGroupAction(3054);

        ContentValues values = new ContentValues();
        values.put("groupId", currentGroupId);
        values.put("groupFromId", currentGroupFromId);
        UserActionReporter.reportGroupAction(3054);

        ReportTracker.onEvent(v != null ? v.getContext() : null, "clickDislikeInDoc");

        deletedoc(1);
    }

    /**
     * fake information
     */

    public void fakeInfoReport(View v) {
        // Fake-information feedback follows the same steps as noInterestReport but sends option
        // 16.
        ToastUtils.showToastRes(R.string.feedback_thanks_tip, true);

        UserActionReporter.reportGroupAction(3054);

        ContentValues values = new ContentValues();
        values.put("groupId", currentGroupId);
        values.put("groupFromId", currentGroupFromId);
        UserActionReporter.reportGroupAction(3054);

        ReportTracker.onEvent(v != null ? v.getContext() : null, "clickDislikeInDoc");

        deletedoc(16);
    }

    /**
     * detail news report
     */

    public void detailReport(View v) {
        // Opens the detailed feedback screen; the option chosen there comes back through
        // onActivityResult.
        Intent intent = new Intent(this, DocFeedbackActivity.class);
        intent.putExtra("docid", docId);
        intent.putExtra("channelid", channelId);

        startActivityForResult(intent, REQUEST_FEEDBACK);

        ContentValues values = new ContentValues();
        values.put("groupId", currentGroupId);
        values.put("groupFromId", currentGroupFromId);
        UserActionReporter.reportGroupAction(3054);

        // Unlike the other feedback handlers, this one dereferences the view directly, so it needs
        // a non-null view.
        ReportTracker.onEvent(v.getContext(), "clickDislikeInDoc");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_FEEDBACK) {
            // On cancel or with no data, the panel stays open. A result without an "option" extra
            // reaches deletedoc as -1.
            if (resultCode == Activity.RESULT_OK && data != null) {
                int option = data.getIntExtra("option", -1);
                deletedoc(option);
            }
        }
    }

    public void deletedoc(int option) {
        // When offline, a network error toast is shown, and the request is still built and
        // dispatched.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showToastRes(R.string.network_error, false);
        }

        DislikeNewsRequest request = new DislikeNewsRequest(null);
        request.dislikeNews(docId, channelId, sourceType, option, true, null, logMeta, impId);
        // The request is added to the activity's task list before dispatch.
        addTaskToList(request);
        request.dispatch();

        // Adds the document id to the shared cache's set of deleted ids.
        GlobalDataCache.getInstance().addDeletedDocId(docId);

        int pageEnumId = getPageEnumid();
        NewsItem item = new NewsItem();
        item.docId = docId;
        item.logMeta = logMeta;
        item.impId = impId;
        item.channelId = channelId;
        ContentValues values = new ContentValues();
        values.put("actionSrc", "newsContentView");
        values.put("channelId", channelId);
        values.put("option", String.valueOf(option));
        UserActionReporter.reportDocValues28(pageEnumId, item, values);

        ReportTracker.deleteNews(this, "newsContentView");
        HipuApplication.getInstance().mLastDeletedDocId = docId;

        // wipe it off
        NewsItem newsItem;
        // Joke display types get a JokeItem so the favourites deletion receives the matching item
        // kind; only docId is set on it.
        if (NewsItem.isJokeType(displayType)) {
            newsItem = new JokeItem();
        } else {
            newsItem = new NewsItem();
        }
        newsItem.docId = docId;


        LocalFavoriteDao.deleteItem(newsItem);

        // The launching activity receives RESULT_OK with delete=true under the request code it
        // passed to launchForResult.
        Intent intent = new Intent();
        intent.putExtra("delete", true);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }
}
