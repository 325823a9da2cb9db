/*
 * Drives the settings screen through its rows: which screen each row starts, how the account type
 * gates the purchase record, and the dialogs that change font size, image mode and push. Account
 * state goes straight into the global cache through signIn, not through the server, because these
 * checks need only the account type. Font and image choices are each checked in three places: the
 * row's text, the stored preference and the application's getter. The font test restores the
 * static level in finally, so a failed assert cannot leak a size into later tests.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.guide.NormalLoginActivity;
import com.wellatro.news.ui.widgets.listview.FontSizeSelectListView;
import com.wellatro.news.ui.widgets.listview.ImageLoadSelectListView;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.FontScaleUtil;
import unnamed.GlobalDataCache;
import unnamed.PrefsStore;
import unnamed.UserInfo;
import unnamed.UserPreference;

/**
 * The settings list, opened from the me tab, opens its screens; the purchase record asks a guest to
 * log in first, a signed-in reader goes straight to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /**
     * Clicks a row and returns the class name of the activity that click started; the assert fails
     * the test if nothing was started. Each call takes the next started intent from the shadow, so
     * calls must follow click order.
     */
    private static String openedBy(SettingsActivity activity, int row) {
        activity.findViewById(row).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    /**
     * Builds a bare account with user id 9 and places it in the global cache. Type 2 gets the
     * username "HG_device9" and any other type gets "reader". In these tests type 2 sends the
     * purchase row to login, and type 0 goes straight to the record.
     */
    private static void signIn(int accountType) {
        UserInfo account = new UserInfo();
        account.userId = 9;
        account.username = accountType == 2 ? "HG_device9" : "reader";
        account.accountType = accountType;
        GlobalDataCache.getInstance().setAccount(account);
    }

    @Test
    public void rowsOpenTheirScreens() {
        signIn(0);
        SettingsActivity activity = news.settings();
        // The three rows are clicked in turn on one activity. openedBy reads each intent right
        // after its click, so earlier intents cannot be mistaken for later ones.
        assertEquals(AboutActivity.class.getName(), openedBy(activity, R.id.set_about));
        assertEquals(FeedbackActivity.class.getName(), openedBy(activity, R.id.set_feedback));
        assertEquals(PurchaseRecordActivity.class.getName(), openedBy(activity, R.id.set_purchase_record));
    }

    @Test
    public void guestLogsInBeforeThePurchaseRecord() {
        signIn(2);
        SettingsActivity activity = news.settings();
        // With type 2 the same row that opened the record for type 0 starts NormalLoginActivity
        // instead.
        assertEquals(NormalLoginActivity.class.getName(), openedBy(activity, R.id.set_purchase_record));
    }

    /** The font size row opens the list of sizes; cancel keeps the size, a size is shown and stored. */
    @Test
    public void theFontSizeIsChosenInItsList() {
        SettingsActivity activity = news.settings();
        TextView shown = (TextView) activity.findViewById(R.id.txt_font_size);
        // The screen starts on the middle size. The cancel check below relies on this, since it
        // expects the text still to read font_middle.
        assertEquals(activity.getString(R.string.font_middle), shown.getText().toString());
        try {
            activity.findViewById(R.id.set_font_size).performClick();
            Dialog sizes = ShadowDialog.getLatestDialog();
            ListView list = Views.find(sizes.getWindow().getDecorView(), FontSizeSelectListView.class);
            // Idles the looper so the dialog's list lays out its rows. The child count and
            // getChildAt calls that follow read laid-out children, which exist only after this.
            shadowOf(Looper.getMainLooper()).idle();
            // Five rows. Index 4 is the one that closes the dialog and leaves the size at middle,
            // as the asserts after the click show.
            assertEquals(5, list.getChildCount());
            assertTrue(Views.hasText(list.getChildAt(3), activity.getString(R.string.font_size_super_large)));
            // performItemClick takes the row view, its position and its id, here all 4.
            list.performItemClick(list.getChildAt(4), 4, 4);
            assertFalse(sizes.isShowing());
            assertEquals(activity.getString(R.string.font_middle), shown.getText().toString());

            activity.findViewById(R.id.set_font_size).performClick();
            sizes = ShadowDialog.getLatestDialog();
            list = Views.find(sizes.getWindow().getDecorView(), FontSizeSelectListView.class);
            shadowOf(Looper.getMainLooper()).idle();
            // Index 3 maps as follows: its row shows font_size_super_large, the settings row then
            // reads font_xlarge, and 3 is stored both under "font_size" and as the application's
            // font size.
            list.performItemClick(list.getChildAt(3), 3, 3);
            assertFalse(sizes.isShowing());
            assertEquals(activity.getString(R.string.font_xlarge), shown.getText().toString());
            assertEquals(3, PrefsStore.getInt("font_size"));
            assertEquals(3, HipuApplication.getInstance().getFontSize());
        } finally {
            // the level is a static the next tests read
            FontScaleUtil.setFontSizeLevel(-1);
        }
    }

    /** The images row opens the list of image modes; "No images" is shown, kept and stops image downloads. */
    @Test
    public void theImageModeIsChosenInItsList() {
        SettingsActivity activity = news.settings();
        TextView shown = (TextView) activity.findViewById(R.id.txt_load_image);
        // The screen starts in smart mode with image downloads on, so the change below can be seen
        // in both places.
        assertEquals(activity.getString(R.string.load_image_smart), shown.getText().toString());
        assertTrue(HipuApplication.shouldDownloadImage());

        activity.findViewById(R.id.set_load_image).performClick();
        Dialog modes = ShadowDialog.getLatestDialog();
        ListView list = Views.find(modes.getWindow().getDecorView(), ImageLoadSelectListView.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Views.hasText(list.getChildAt(2), activity.getString(R.string.load_no_image)));
        // Index 2 is "No images". Picking it closes the dialog, stores 2 under "loading_image" and
        // turns shouldDownloadImage off.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertFalse(modes.isShowing());
        assertEquals(activity.getString(R.string.load_no_image), shown.getText().toString());
        assertEquals(2, PrefsStore.getInt("loading_image"));
        assertFalse(HipuApplication.shouldDownloadImage());
    }

    @Test
    public void thePushSwitchAsksBeforeTurningPushOff() {
        SettingsActivity activity = news.settings();
        CompoundButton pushSwitch = (CompoundButton) activity.findViewById(R.id.switch_push);
        assertTrue(pushSwitch.isChecked());

        pushSwitch.performClick();
        // Turning push off first shows a tip dialog. The switch and the preference change only
        // through the dialog's buttons.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // Cancel closes the tip, leaves the switch checked and keeps push enabled.
        tip.findViewById(R.id.btnCancel).performClick();
        assertFalse(tip.isShowing());
        assertTrue(pushSwitch.isChecked());
        assertTrue(UserPreference.getInstance().isEnablePush());

        pushSwitch.performClick();
        tip = ShadowDialog.getLatestDialog();
        // OK commits the change: the switch is unchecked, the preference and the app flag go off,
        // a close time above 0 is recorded, and a "paused" flag is written to the private
        // preferences file.
        tip.findViewById(R.id.btnOK).performClick();
        assertFalse(tip.isShowing());
        assertFalse(pushSwitch.isChecked());
        assertFalse(UserPreference.getInstance().isEnablePush());
        assertFalse(HipuApplication.getInstance().mbEnablePush);
        assertTrue(UserPreference.getInstance().getPushCloseTime() > 0);
        // The default is false here, so this passes only if "paused" was actually stored as true.
        assertTrue(activity.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE).getBoolean("paused", false));

        // back on: no question, the push service goes on again
        pushSwitch.performClick();
        // Turning push back on shows no tip, so the state is read right after the click.
        assertTrue(UserPreference.getInstance().isEnablePush());
        assertTrue(HipuApplication.getInstance().mbEnablePush);
        // The default is true here, so this passes only if "paused" is stored and now false.
        assertFalse(activity.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE).getBoolean("paused", true));
    }
}
