/*
 * Drives TestPushActivity through NewsServerRule. The doc-push test picks the Umeng channel, fills
 * in a doc id and group id, and submits. It then waits until PlatformHandler has recorded a tool
 * push and a toast is up, and checks the recorded fields and the Success toast. The reply test
 * checks the reply radio button, which swaps the visible forms, then submits with empty ids to get
 * the validation toast.
 */
package com.wellatro.news.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.wellatro.news.R;

import java.util.List;
import java.util.Map;

import newsserver.NewsServerRule;
import newsserver.PlatformHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceIdentity;

@RunWith(RobolectricTestRunner.class)
public class TestPushActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /** A document push through Umeng: the tool (the given test server, mapped to the stand-in) is asked to send it to this device's token. */
    @Test
    public void aDocPushIsAskedOfThePushTool() throws Exception {
        TestPushActivity activity = news.open(TestPushActivity.class, null);
        activity.findViewById(R.id.umeng_push).performClick();
        View doc = activity.findViewById(R.id.doc_push_info);
        ((EditText) doc.findViewById(R.id.doc_id)).setText("doc42");
        ((EditText) doc.findViewById(R.id.group_id)).setText("g7");
        activity.findViewById(R.id.submit).performClick();

        List<Map<String, String>> asked = PlatformHandler.of(news.server()).toolPushes;
        // The request runs in the background, so the server's record and the toast are awaited
        // together.
        assertTrue(NewsServerRule.await(() -> !asked.isEmpty() && ShadowToast.getLatestToast() != null));
        Map<String, String> push = asked.get(0);
        assertEquals("/tools/umeng-push", push.get("tool"));
        assertEquals("normal", push.get("rstype"));
        // the summary "test doc42" goes into the URL as it is: Android's connection encodes its
        // space, this host's sends it raw and the server's request line ends there
        assertEquals("test", push.get("summary"));
        // The token sent is the device push token with MMPP replaced by UMPP. A token xMMPPy, for
        // example, would be sent as xUMPPy.
        assertEquals(DeviceIdentity.getPushToken().replace("MMPP", "UMPP"), push.get("token"));
        // The toast uses a custom view, so its text is read from toastTxt.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt);
        assertEquals("Success", toast.getText().toString());
    }

    @Test
    public void aReplyPushShowsItsFormAndNeedsAllThreeIds() {
        TestPushActivity activity = news.open(TestPushActivity.class, null);
        // The doc form is shown by default. Checking reply hides it and shows the comment form.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.doc_push_info).getVisibility());
        ((RadioButton) activity.findViewById(R.id.reply)).setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_push_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.doc_push_info).getVisibility());
        activity.findViewById(R.id.submit).performClick();
        // The main looper is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt);
        assertEquals("回复评论推送必须提供Comment Id, Reply Id, Doc Id", toast.getText().toString());
    }
}
