/*
 * Builds each prompt dialog, as an anonymous subclass, on a Robolectric activity. The first test
 * shows each dialog, looks up one view from its layout and dismisses it. It pairs the dialogs[i]
 * and views[i] arrays by index. The second test writes a small PNG to a temp file and builds the
 * beauty prompt on its path, with a listener that records clicked view ids. It checks the picture
 * is set and that both buttons reach the listener in click order.
 */
package com.wellatro.news.ui.widgets.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import com.wellatro.news.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The prompt dialogs built on their one constructor with the screen that shows them: each opens
 * with its layout (the constructor used to hand Dialog a null context and threw); the beauty
 * prompt shows the picture and hands its two buttons to the listener that it was built with.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptDialogsTest {
    @Test
    public void eachPromptOpensOnTheScreenThatShowsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SimpleMessageDialog initializer sets layoutResId and contentView before show(), so
        // the dialog uses that bare View as its content.
        Dialog[] dialogs = {
                new BeautyChannelPromptDialog(activity, null, null) {},
                new CreateShortcutPromptDialog(activity) {},
                new RecommendedAppPromptDialog(activity, null) {},
                new XiaomiLoginTipDialog(activity) {},
                new FavoriteFolderRenameDialog(activity) {},
                new SimpleMessageDialog(activity) {{ layoutResId = -1; contentView = new View(activity); }}};
        // Each id must be in the layout of the dialog at the same index; both arrays have to keep
        // the same length and order.
        int[] views = {R.id.seeBeauty, R.id.btnYes, R.id.open, R.id.txv_right_btn, R.id.edt_name,
                R.id.contentFrame};
        for (int i = 0; i < dialogs.length; i++) {
            dialogs[i].show();
            assertTrue(dialogs[i].isShowing());
            assertNotNull(dialogs[i].findViewById(views[i]));
            // Each dialog is dismissed before the next is shown.
            dialogs[i].dismiss();
        }
    }

    @Test
    public void theBeautyPromptShowsItsPictureAndHandsItsButtonsToItsListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = File.createTempFile("beauty", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 4 by 4 ARGB bitmap compressed to PNG at quality 100, just enough to be a readable
            // picture file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<Integer> clicked = new ArrayList<>();
        Dialog prompt = new BeautyChannelPromptDialog(activity, picture.getPath(), v -> clicked.add(v.getId())) {};
        prompt.show();
        // A background on the container shows the picture at the given path was loaded.
        assertNotNull(prompt.findViewById(R.id.dlg_container).getBackground());
        prompt.findViewById(R.id.seeBeauty).performClick();
        prompt.findViewById(R.id.close).performClick();
        // The listener got both ids, in click order.
        assertEquals(Arrays.asList(R.id.seeBeauty, R.id.close), clicked);
    }
}
