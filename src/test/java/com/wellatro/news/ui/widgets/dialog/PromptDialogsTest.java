package com.wellatro.news.ui.widgets.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.wellatro.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The prompt dialogs built on their one constructor with the screen that shows them: each opens
 * with its layout (the constructor used to hand Dialog a null context and threw).
 */
@RunWith(RobolectricTestRunner.class)
public class PromptDialogsTest {
    @Test
    public void eachPromptOpensOnTheScreenThatShowsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog[] dialogs = {
                new BeautyChannelPromptDialog(activity) {},
                new CreateShortcutPromptDialog(activity) {},
                new RecommendedAppPromptDialog(activity) {},
                new XiaomiLoginTipDialog(activity) {},
                new FavoriteFolderRenameDialog(activity) {},
                new SimpleMessageDialog(activity) {{ layoutResId = -1; contentView = new View(activity); }}};
        int[] views = {R.id.seeBeauty, R.id.btnYes, R.id.open, R.id.txv_right_btn, R.id.edt_name,
                R.id.contentFrame};
        for (int i = 0; i < dialogs.length; i++) {
            dialogs[i].show();
            assertTrue(dialogs[i].isShowing());
            assertNotNull(dialogs[i].findViewById(views[i]));
            dialogs[i].dismiss();
        }
    }
}
