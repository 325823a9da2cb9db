package com.wellatro.news.test;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.wellatro.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestPushActivityTest {

    @Test
    public void aReplyPushShowsItsFormAndNeedsAllThreeIds() {
        ActivityController<TestPushActivity> controller = Robolectric.buildActivity(TestPushActivity.class).setup();
        try {
            TestPushActivity activity = controller.get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.doc_push_info).getVisibility());
            ((RadioButton) activity.findViewById(R.id.reply)).setChecked(true);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_push_info).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.doc_push_info).getVisibility());
            activity.findViewById(R.id.submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt);
            assertEquals("回复评论推送必须提供Comment Id, Reply Id, Doc Id", toast.getText().toString());
        } finally {
            controller.destroy();
        }
    }
}
