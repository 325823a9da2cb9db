package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;

/**
 * The profile page as the "me" tab opens it: the reader's nickname and introduction, the
 * nickname row opens its editor (signing off: NaviProfileActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePageActivityTest {
    private ActivityController<ProfilePageActivity> controller;

    @Before
    public void setUp() {
        UserInfo account = new UserInfo();
        account.userId = 42;
        account.username = "reader";
        account.nickname = "Reader";
        account.introduction = "Reads the morning news";
        GlobalDataCache.getInstance().setAccount(account);
        GlobalDataCache.getInstance().setCookie("JSESSIONID=s42");
        // as NaviProfileActivity.openProfile opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfilePageActivity.class);
        intent.putExtra("hideExtraOption", true);
        controller = Robolectric.buildActivity(ProfilePageActivity.class, intent).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
        GlobalDataCache.getInstance().setAccount(null);
        GlobalDataCache.getInstance().setCookie(null);
    }

    @Test
    public void showsTheReaderAndOpensTheNicknameEditor() {
        ProfilePageActivity activity = controller.get();
        assertEquals("Reader", ((TextView) activity.findViewById(R.id.nickname)).getText().toString());
        assertEquals("Reads the ...", ((TextView) activity.findViewById(R.id.introduction)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.optionalItems).getVisibility());

        activity.findViewById(R.id.nickname).performClick();
        assertEquals(NicknameEditActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
