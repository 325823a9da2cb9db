package unnamed;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A link shared from a web page to the note app: its summary is in the text; without a summary the
 * text is the title and the link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDataTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    private String noteText(String summary) {
        String host = "http://" + news.server().getAddress();
        ShareData share = new ShareData("A title", summary, host + "/page.html", host + "/img/share.jpg", null);
        return share.toYoudaoIntent().getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theNoteAppGetsTheSummaryOrElseTheTitleAndLink() {
        String text = noteText("A summary");
        assertTrue(text, text.contains("A summary"));
        text = noteText("");
        assertTrue(text, text.startsWith("【A title】\r\n"));
    }
}
