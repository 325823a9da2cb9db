/*
 * Puts a hand-built account in the global cache, builds the QR activity through its full setup,
 * and checks the name text and that the QR image view holds a bitmap. setUp places the account
 * before setup() so the screen is created with it already in place. tearDown destroys the activity
 * and clears the cached account, so later tests start without it.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;

/** The user's QR code: drawn from the account's token, with the reader's name under it. */
@RunWith(RobolectricTestRunner.class)
public class UserQrActivityTest {
    private ActivityController<UserQrActivity> controller;

    @Before
    public void setUp() {
        UserInfo account = new UserInfo();
        account.userId = 42;
        account.username = "reader";
        account.nickname = "Reader";
        account.utk = "tok42";
        GlobalDataCache.getInstance().setAccount(account);
        controller = Robolectric.buildActivity(UserQrActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
        GlobalDataCache.getInstance().setAccount(null);
    }

    @Test
    public void showsTheCodeAndTheName() {
        UserQrActivity activity = controller.get();
        // The shown name is the nickname "Reader", not the username "reader".
        assertEquals("Reader", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        // The cast expects a BitmapDrawable. A drawable of another type fails here with
        // ClassCastException before the null check runs.
        BitmapDrawable code = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.user_qrcode)).getDrawable();
        assertNotNull(code.getBitmap());
    }
}
