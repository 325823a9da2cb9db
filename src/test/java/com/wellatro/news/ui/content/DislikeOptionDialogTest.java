/*
 * Starts DislikeOptionDialog directly with a document and a channel in its extras and checks its
 * two kinds of option. A quick option finishes the dialog with RESULT_OK and an int "option"
 * extra. The last option starts DocFeedbackActivity for a result and passes the same document and
 * channel on. open() builds a fresh dialog for each half of the test because the first click
 * finishes it.
 */
package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.wellatro.news.R;
import com.wellatro.news.tinker.HipuTinkerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The dislike options: a quick option answers with its code; the last one opens the article
 * feedback screen for the same document.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class DislikeOptionDialogTest {

    private static DislikeOptionDialog open() {
        // The dialog reads camel-case keys, while the feedback intent below is checked under
        // lower-case "docid" and "channelid", so the dialog copies the values across under new
        // names.
        Intent intent = new Intent().putExtra("docId", "doc002").putExtra("channelId", "c_tech");
        return Robolectric.buildActivity(DislikeOptionDialog.class, intent).setup().get();
    }

    @Test
    public void optionsAnswerOrOpenTheFeedback() {
        DislikeOptionDialog options = open();
        options.findViewById(R.id.dislike_option_2).performClick();
        assertTrue(options.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        // The default of 0 means a missing "option" extra fails the check instead of matching by
        // chance.
        assertEquals(7, shadowOf(options).getResultIntent().getIntExtra("option", 0));

        options = open();
        options.findViewById(R.id.dislike_option_4).performClick();
        // The feedback screen is started for a result, so the dialog can hear back from it.
        Intent feedback = shadowOf(options).getNextStartedActivityForResult().intent;
        assertEquals(DocFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("doc002", feedback.getStringExtra("docid"));
        assertEquals("c_tech", feedback.getStringExtra("channelid"));
    }
}
