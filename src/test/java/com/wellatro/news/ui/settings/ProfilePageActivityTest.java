/*
 * Builds the profile page from the "me" tab's avatar click, using a hand-made cached account, and
 * clears the cache after each test. One test reads the page's rows and checks what the nickname
 * row's click starts. The other signs a store user in and feeds the pick and crop results back
 * against the intents the page started. It then fetches the uploaded avatar from the server and
 * compares it with the file kept on disk. Last, it opens the home again and waits for the get-info
 * answer to check that the uploaded picture is kept.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NaviProfileActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.GlobalDataCache;
import unnamed.ProfileImageUtils;
import unnamed.UserInfo;

/**
 * The profile page as the "me" tab opens it: the reader's nickname and introduction, the
 * nickname row opens its editor, a picture picked and cropped becomes the avatar the server serves
 * (signing off: NaviProfileActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePageActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<ProfilePageActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The account is built by hand rather than signed in on the server, with an id and a
        // session cookie for the screens to read.
        UserInfo account = new UserInfo();
        account.userId = 42;
        account.username = "reader";
        account.nickname = "Reader";
        account.introduction = "Reads the morning news";
        GlobalDataCache.getInstance().setAccount(account);
        GlobalDataCache.getInstance().setCookie("JSESSIONID=s42");
        // the "me" tab's avatar opens it
        NaviProfileActivity me = news.meTab(news.open(NavibarHomeActivity.class, null));
        Views.click(me.findViewById(R.id.img_profile));
        controller = Robolectric.buildActivity(ProfilePageActivity.class, shadowOf(me).getNextStartedActivity()).setup();
        // the home's start requests answer before a test signs another user in
        NewsServerRule.awaitRequests();
    }

    @After
    public void tearDown() {
        // The cache is one instance shared by every test, so the account and cookie are cleared
        // after each test.
        controller.destroy();
        GlobalDataCache.getInstance().setAccount(null);
        GlobalDataCache.getInstance().setCookie(null);
    }

    @Test
    public void showsTheReaderAndOpensTheNicknameEditor() {
        ProfilePageActivity activity = controller.get();
        assertEquals("Reader", ((TextView) activity.findViewById(R.id.nickname)).getText().toString());
        // The 22-character introduction is shown shortened to "Reads the ...".
        assertEquals("Reads the ...", ((TextView) activity.findViewById(R.id.introduction)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.optionalItems).getVisibility());

        activity.findViewById(R.id.nickname).performClick();
        assertEquals(NicknameEditActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickedAndCroppedPictureBecomesTheServedAvatar() throws Exception {
        // signIn replaces the hand-made account with a store user so the upload goes to an account
        // the server knows. The returned UserInfo is the one whose profileUrl and utk are watched
        // below.
        UserInfo account = news.signIn(news.server().getStore().addUser("avatar15", "pw", "Avatar", false));
        ProfilePageActivity activity = controller.get();
        activity.findViewById(R.id.profile_img).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lsv_choices);
        // The first row of the choice dialog starts an ACTION_PICK for a picture.
        Views.tap(choices, 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 400×300 blue JPEG written to the cache dir is what the pick returns, as a file Uri.
        File picture = new File(activity.getCacheDir(), "holiday.jpg");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The pick's result starts CropImage. Its result carries a 180×180 bitmap under "data",
        // which is the size the avatar must show later.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        Bitmap cropped = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // Each check idles the app once, then looks for a profileUrl under "/profile-pic/" on the
        // server.
        assertTrue(NewsServerRule.await(() -> {
            NewsServerRule.idle();
            return account.profileUrl != null && account.profileUrl.contains("/profile-pic/");
        }));
        // the server serves the uploaded picture, and the page shows it
        byte[] served;
        // The served bytes must equal the file at ProfileImageUtils.getAvatarPath(), which shows
        // that file is what was uploaded.
        try (InputStream in = new URL(account.profileUrl).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(Files.readAllBytes(new File(ProfileImageUtils.getAvatarPath()).toPath()), served);
        ImageView avatar = (ImageView) activity.findViewById(R.id.profile_img);
        assertTrue(NewsServerRule.await(() -> avatar.getDrawable() instanceof BitmapDrawable));
        // A width of 180 shows the avatar is the cropped bitmap, not the 400-wide picture.
        assertEquals(180, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        // the home of a later start fetches the user's info (get-info): the uploaded picture stays
        String uploaded = account.profileUrl;
        NewsServerRule.bindAudioPlayer();
        news.open(NavibarHomeActivity.class, null);
        // The utk turning into "u" plus the user id shows the get-info answer was parsed. Only
        // after that is the profileUrl checked as kept.
        assertTrue("no get-info answer", NewsServerRule.await(() -> ("u" + account.userId).equals(account.utk)));
        assertEquals(uploaded, GlobalDataCache.getInstance().getAccount().profileUrl);
    }
}
