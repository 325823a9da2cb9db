/*
 * Opens the home as a guest, finds the shown card of doc001, opens its dislike popup, ticks the
 * second reason and the source entry, confirms, and checks that the server's InteractHandler
 * recorded both reasons under the account's user id. GraphicsMode NATIVE makes Robolectric render
 * real pixels, so screenshot can save a PNG of the screen with the popup drawn in place.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import newsserver.InteractHandler;
import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AdDaoProvider;
import unnamed.GlobalDataCache;

/**
 * A home card's dislike button opens the reason popup: the document's reasons, then hiding its
 * source; two ticked and OK send them for the document and its channel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardDislikeReasonsTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void twoReasonsFromAHomeCard() throws Exception {
        // the ad database the strip's page changes read; AdDaoProvider may still hold an earlier test's
        AdDaoProvider.openDatabase();
        NewsServerRule.guestSignIn();
        NavibarHomeActivity screen = news.open(NavibarHomeActivity.class, null);
        // A one-element array, because the await lambda may only capture effectively final locals
        // but still has to hand the card back.
        NewsBaseCardView[] card = new NewsBaseCardView[1];
        // Each poll idles and then rescans every card under the decor view; if several shown cards
        // hold doc001, the last one found wins.
        assertTrue("the home shows no card of doc001", NewsServerRule.await(() -> {
            NewsServerRule.idle();
            for (NewsBaseCardView c : Views.findAll(screen.getWindow().getDecorView(), NewsBaseCardView.class)) {
                if (c.isShown() && c.newsItem != null && "doc001".equals(c.newsItem.docId)) {
                    card[0] = c;
                }
            }
            return card[0] != null;
        }));
        Views.click(card[0].findViewById(R.id.btnToggle));

        // The popup is the latest PopupWindow the application's shadow recorded, so it has to be
        // read right after the toggle click.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the document's three reasons, then its source's, two to a line
        assertEquals("Seen it already", ((TextView) popup.findViewById(R.id.reason1)).getText().toString());
        TextView source = (TextView) popup.findViewById(R.id.reason4);
        // The source entry's text is the forbid_src string followed directly by the source's name;
        // the same text is expected among the reasons sent below.
        assertEquals(screen.getString(R.string.forbid_src) + "Example Times", source.getText().toString());
        Views.click(popup.findViewById(R.id.reason2));
        Views.click(source);
        // Lets the ticked states redraw before the screenshot is taken.
        NewsServerRule.idle();
        screenshot(screen.getWindow().getDecorView(), popup.getRootView(), "card_dislike_reasons");
        TextView ok = (TextView) popup.findViewById(R.id.btnOK);
        assertEquals(screen.getString(R.string.ok), ok.getText().toString());
        Views.click(ok);

        // An unchecked generic array, used for the same lambda-capture reason as card.
        List<InteractHandler.Dislike>[] sent = new List[1];
        assertTrue("nothing reached the server", NewsServerRule.await(() ->
                (sent[0] = InteractHandler.dislikes(news.server()).get(GlobalDataCache.getInstance().getAccount().userId)) != null));
        assertEquals("doc001", sent[0].get(0).docId);
        assertEquals("c_tech", sent[0].get(0).channelId);
        // The reasons arrive in tick order: reason2's text first, then the source entry's text
        // exactly as the popup showed it.
        assertEquals(Arrays.asList("Poor quality", source.getText().toString()), sent[0].get(0).reasons);
    }

    /** The screen with the popup drawn where it stands on it. */
    private static void screenshot(View screen, View popup, String name) throws Exception {
        // The bitmap is sized to the screen's decor view; the popup is drawn into it afterwards.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // The popup lives in a window of its own, so drawing the screen leaves it out; the canvas
        // is shifted to the popup's on-screen position before it is drawn.
        int[] at = new int[2];
        popup.getLocationOnScreen(at);
        canvas.translate(at[0], at[1]);
        popup.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so compress ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
