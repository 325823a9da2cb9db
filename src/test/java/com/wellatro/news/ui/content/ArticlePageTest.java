/*
 * Drives the article page end to end under Robolectric against the local news server the rule
 * runs. Most tests reach an article by tapping a card on the guest home. They then wait until the
 * page shows its document and a first comment row, act on views, and check both the screen and the
 * server's store or its reported actions. Helpers find rows by holder class in the page's
 * RecyclerView, read the latest toast, dialog and popup, and locate share cells by channel. State
 * carried between steps lives in the rule (server, signed-in user) and in app singletons. The
 * "more" panel test therefore puts the font size and night mode back in a finally block.
 */
package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.extensions.audio.service.AudioPlayerService;
import com.wellatro.news.image.PictureGalleryView;
import com.wellatro.news.ui.guide.CommentLoginActivity;
import com.wellatro.news.ui.guide.LightLoginActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.cardWidgets.AudioListCardView;
import com.wellatro.news.ui.newslist.cardWidgets.PictureGallery1PictureCardView;
import com.wellatro.news.ui.newslist.cardWidgets.PictureGallery3EqualSizePicturesCardView;
import com.wellatro.news.ui.share.WeiboEditActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import newsserver.NewsServerRule;
import newsserver.ReportHandler;
import newsserver.Views;
import newsserver.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AudioCardViewHolder;
import unnamed.AudioRelatedHolder;
import unnamed.ChannelNewsHolder;
import unnamed.ChannelSubscribeHolder;
import unnamed.CommentFooterViewHolder;
import unnamed.DocCommentViewHolder;
import unnamed.GlobalDataCache;
import unnamed.JsBridge;
import unnamed.LoadMoreAudioViewHolder;
import unnamed.NewsItem;
import unnamed.ShareChannel;
import unnamed.SmallImageViewHolder;
import unnamed.ThemeManager;
import unnamed.ThumbOperationViewHolder;

/**
 * The article page as a reader reaches it from the home feed: the comment writer (an empty comment
 * refused, two comments kept by the server), liking and replying to a comment, the share panel
 * (each share reported with the article's id; Weibo's editor),
 * the "more" panel, the rows under the body, an audio's player card (a talk of the Sports tab's audio
 * list's too), a picture gallery's pictures (the Clips tab's gallery card, a picture of the Travel
 * tab's gallery list), the page's bridge call for the comment writer, and back on a page whose
 * swipe-back tip its window refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlePageTest {
    /**
     * Every test goes through this rule for the server, opening screens, signing in, waiting and
     * idling, so tests must not build activities or reach the store any other way.
     */
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /** The card of this document in the home's first tab, tapped. */
    private NewsActivity openArticle(String docId) throws Exception {
        NavibarHomeActivity home = news.guestHome();
        View card = NewsServerRule.homeCard(home, docId);
        // Audio cards take the tap on their audioRoot child and plain cards have no such view, so
        // one helper opens both kinds of page.
        View target = card.findViewById(R.id.audioRoot);
        (target != null ? target : card).performClick();
        return opened(home);
    }

    /** The article page the screen started, once it shows its document. */
    private NewsActivity opened(Activity screen) throws Exception {
        // getNextStartedActivity takes the intent off the home's queue, so opened must be called
        // once per tap and before any other started intent is read.
        NewsActivity article = news.open(NewsActivity.class, shadowOf(screen).getNextStartedActivity());
        // the document from the server, and its comments or the row that asks for the first
        assertTrue("the article's list did not load", NewsServerRule.await(() -> {
            // Each poll calls idle() before the check, so work posted since the last poll can run
            // before the list is read.
            NewsServerRule.idle();
            // Either a comment row or the empty-comment row counts, so a document with no comments
            // still loads; mCard alone is not enough because its content can still be missing.
            return article.mCard != null && article.mCard.hasContent() && (row(article, DocCommentViewHolder.class, 0) != null
                    || row(article, unnamed.EmptyCommentViewHolder.class, 0) != null);
        }));
        return article;
    }

    private static RecyclerView list(NewsActivity article) {
        // The body, the rows under it and the comments all live in this one RecyclerView, so every
        // row lookup goes through it.
        return article.mContentView.getNewsContentView().getRecyclerView();
    }

    /** The n-th row of this kind on screen, or null. */
    private static <T> T row(NewsActivity article, Class<T> kind, int n) {
        RecyclerView list = list(article);
        // Positions without a bound holder give null from findViewHolderForAdapterPosition, so
        // rows off screen or not laid out never match.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            // Because of the short-circuit, n counts down only on a match: n = 1 skips the first
            // holder of the kind and returns the second.
            if (kind.isInstance(h) && n-- == 0) {
                return kind.cast(h);
            }
        }
        return null;
    }

    private static DocCommentViewHolder commentRow(NewsActivity article, String text) {
        // Walks the comment rows in order and stops at the first null from row, so a text not on
        // screen gives null instead of looping; text must not be null.
        for (int i = 0; ; i++) {
            DocCommentViewHolder h = row(article, DocCommentViewHolder.class, i);
            if (h == null || text.equals(h.comment.content)) {
                return h;
            }
        }
    }

    /** Types the text into the comment writer on screen and sends it. */
    private static Dialog send(String text) {
        // The writer is whichever dialog showed last, so the comment box, reply icon or bridge
        // call that opens it must come right before.
        Dialog writer = ShadowDialog.getLatestDialog();
        assertTrue(writer.isShowing());
        ((EditText) writer.findViewById(R.id.edtComment)).setText(text);
        writer.findViewById(R.id.btnSend).performClick();
        // The dialog is returned so the caller can check whether it stayed open after the send.
        return writer;
    }

    private static JsonObject stored(List<JsonObject> comments, String text) {
        // Returns the first stored record whose comment field equals text, so repeated texts
        // resolve to the earliest; null when none matches.
        for (JsonObject c : comments) {
            if (c.get("comment").getAsString().equals(text)) {
                return c;
            }
        }
        return null;
    }

    /** The text of the app's last toast (its own view). */
    private static String toast() {
        // The app's toasts use their own view, so the text is read from its toastTxt child; null
        // when no toast has shown.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt)).getText().toString();
    }

    private static PopupWindow popup() {
        // Whichever popup showed last (share panel, more panel or tip), so callers read it right
        // after the click that opens one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The share panel's cell of this target. */
    private static View shareCell(PopupWindow panel, ShareChannel target) {
        GridView grid = (GridView) panel.getContentView().findViewById(R.id.appGridView);
        int at = -1;
        // Keeps the last index whose item is the same object as target, comparing by identity; at
        // stays -1 when the channel is missing.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            at = grid.getAdapter().getItem(i) == target ? i : at;
        }
        // A missing channel fails here with its name rather than with an index error in Views.row.
        assertTrue(target + " is not offered", at >= 0);
        return Views.row(grid, at);
    }

    @Test
    public void theCommentWriterRefusesAnEmptyCommentAndTheServerKeepsTwo() throws Exception {
        // The document starts with two stored comments, so the refused empty comment must leave
        // the count at 2 and the two sends must bring it to 4.
        Store store = news.server().getStore();
        NewsActivity article = openArticle("doc001");
        news.signIn(store.addUser("writer15", "pw", "Writer", false));
        assertEquals("doc001", article.mCard.docId);

        article.findViewById(R.id.article_comment_box).performClick();
        // Three spaces count as empty: the page answers with the empty-comment toast and keeps the
        // writer open.
        Dialog writer = send("   ");
        NewsServerRule.idle();
        assertEquals(article.getString(R.string.comment_content_empty), toast());
        assertTrue("the writer closed on an empty comment", writer.isShowing());
        assertEquals(2, store.commentsOf("doc001").size());

        for (String text : new String[]{"My first comment", "My second comment"}) {
            // The first round reuses the writer left open by the refused comment; after a send the
            // writer closes, so the second round opens it again.
            if (!ShadowDialog.getLatestDialog().isShowing()) {
                article.findViewById(R.id.article_comment_box).performClick();
            }
            send(text);
            // The order matters: the server must store the text first, then its row must show, and
            // only then is the writer expected closed.
            assertTrue(NewsServerRule.await(() -> stored(store.commentsOf("doc001"), text) != null));
            assertTrue(NewsServerRule.await(() -> commentRow(article, text) != null));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals(4, store.commentsOf("doc001").size());
        // The stored comment carries the signed-in user's nickname, not a guest's.
        assertEquals("Writer", stored(store.commentsOf("doc001"), "My second comment").get("nickname").getAsString());
        // the newest is the first comment shown
        assertEquals("My second comment", row(article, DocCommentViewHolder.class, 0).comment.content);
    }

    @Test
    public void aCommentIsLikedAndRepliedToFromTheArticle() throws Exception {
        Store store = news.server().getStore();
        NewsActivity article = openArticle("doc001");
        news.signIn(store.addUser("replier15", "pw", "Replier", false));
        // The seeded comment is found by its text; its id in the store is c1, which one tap must
        // raise to two likes.
        DocCommentViewHolder first = commentRow(article, "Nice read.");
        assertNotNull(first);

        first.likeButton.performClick();
        assertTrue(NewsServerRule.await(() -> store.findComment("c1").get("like").getAsInt() == 2));
        assertEquals("2", first.likeCountView.getText().toString());
        // After a like the button is disabled, so a second tap cannot add another like.
        assertFalse(first.likeButton.isEnabled());

        first.commentIconView.performClick();
        // The reply hint is the comment_re string filled with the name of the comment's author.
        assertEquals(article.getString(R.string.comment_re, "Reader One"),
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtComment)).getHint().toString());
        send("I agree");
        assertTrue(NewsServerRule.await(() -> store.findComment("c1").has("replies")));
        JsonObject reply = store.findComment("c1").getAsJsonArray("replies").get(0).getAsJsonObject();
        assertEquals("I agree", reply.get("comment").getAsString());
        // The reply is kept under c1's replies and points back to c1.
        assertEquals("c1", reply.get("reply_to").getAsString());
        // the comment counts its reply; the reply is no comment of the document's own
        assertTrue(NewsServerRule.await(() -> "1".equals(first.commentCountView.getText().toString())));
        // The document's own comments stay at the two seeded ones, since a reply is not counted
        // among them.
        assertEquals(2, store.commentsOf("doc001").size());
    }

    @Test
    public void shareReachesTheShareServicesFailures() throws Exception {
        NewsActivity article = openArticle("doc001");
        // The panel closes after each tap, so every channel gets a fresh panel from the forward
        // button.
        for (ShareChannel target : new ShareChannel[]{ShareChannel.WECHAT, ShareChannel.QQ}) {
            article.findViewById(R.id.button_forward).performClick();
            PopupWindow panel = popup();
            assertTrue(panel.isShowing());
            View cell = shareCell(panel, target);
            assertEquals(target.label, ((TextView) cell.findViewById(R.id.appName)).getText().toString());
            // Cleared so toast() reads only what this share produced.
            ShadowToast.reset();
            cell.findViewById(R.id.appIcon).performClick();
            NewsServerRule.idle();
            assertFalse(panel.isShowing());
            if (target == ShareChannel.WECHAT) {
                // the WeChat stand-in is not installed
                assertEquals(article.getString(R.string.hint_download_weichat_at_login), toast());
            } else {
                // the QQ stand-in reports its error for every share
                assertEquals("QQ is not installed", toast());
            }
        }
        // each share is reported with the article's id
        assertTrue(NewsServerRule.await(() -> {
            // Counts report entries whose action is share and whose docid is this article's; both
            // channels must report even though neither share went through, so the total is exactly
            // 2.
            int shares = 0;
            for (Map<String, String> action : ReportHandler.of(news.server()).actions) {
                shares += "share".equals(action.get("action")) && article.mCard.docId.equals(action.get("docid")) ? 1 : 0;
            }
            return shares == 2;
        }));
    }

    @Test
    public void weiboSendAsksTheWeiboSignInAndCancelGoesBack() throws Exception {
        NewsActivity article = openArticle("doc001");
        article.findViewById(R.id.button_forward).performClick();
        // The Weibo cell starts an editor activity instead of sharing at once, so its intent is
        // read from the article.
        shareCell(popup(), ShareChannel.WEIBO).findViewById(R.id.appIcon).performClick();
        WeiboEditActivity edit = news.open(WeiboEditActivity.class, shadowOf(article).getNextStartedActivity());
        Button send = edit.findViewById(R.id.btnSend);
        assertEquals("Send", send.getText().toString());
        // Cleared so the awaited toast can only come from this send.
        ShadowToast.reset();
        Views.click(send);
        // no Weibo account is linked, and the Weibo sign-in stand-in refuses
        assertTrue(NewsServerRule.await(() -> edit.getString(R.string.bind_weibo_failed).equals(toast())));
        // The send button is enabled again after the failed sign-in, so the user can try again.
        assertTrue(send.isEnabled());

        ViewGroup bar = edit.findViewById(R.id.base_toolbar_container);
        // The toolbar's back control is the first child of the container's first child; tapping it
        // finishes the editor.
        Views.click(((ViewGroup) bar.getChildAt(0)).getChildAt(0));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void theMorePanelSetsTheFontSizeAndNightModeAndOpensDislikeAndFeedback() throws Exception {
        NewsActivity article = openArticle("doc001");
        // Font size and night mode are app-wide, so they are saved here and put back in the
        // finally block.
        int size = HipuApplication.getInstance().getFontSize();
        boolean night = ThemeManager.getInstance().isNightMode();
        try {
            article.findViewById(R.id.button_more).performClick();
            View panel = popup().getContentView();
            // Picks a size other than the current one so the check proves a change: current 2
            // gives 3, any other value gives 2.
            int other = size == 2 ? 3 : 2;
            panel.findViewById(other == 2 ? R.id.txtFont2 : R.id.txtFont3).performClick();
            assertEquals(other, HipuApplication.getInstance().getFontSize());
            // The size is also stored in preferences under font_size; -1 is the default read back
            // when nothing was stored.
            assertEquals(other, unnamed.PrefsStore.getInt("font_size", -1));

            panel.findViewById(R.id.nightModeToggle).performClick();
            assertEquals(!night, ThemeManager.getInstance().isNightMode());

            panel.findViewById(R.id.noInterest).performClick();
            // Both the dislike and the feedback screens start for a result and carry the article's
            // docid.
            Intent dislike = shadowOf(article).getNextStartedActivityForResult().intent;
            assertEquals(DislikeActivity.class.getName(), dislike.getComponent().getClassName());
            assertEquals("doc001", dislike.getStringExtra("docid"));
            panel.findViewById(R.id.detailReport).performClick();
            Intent feedback = shadowOf(article).getNextStartedActivityForResult().intent;
            assertEquals(DocFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
            assertEquals("doc001", feedback.getStringExtra("docid"));

            // The panel's finish control closes the panel.
            panel.findViewById(R.id.finish).performClick();
            assertFalse(popup().isShowing());
        } finally {
            // Runs even when a check fails, so later tests in the same process start with the
            // saved size and theme.
            HipuApplication.getInstance().setFontSize(size);
            // Toggling flips the mode, so it is called only when the mode differs from the saved
            // one.
            if (ThemeManager.getInstance().isNightMode() != night) {
                unnamed.ThemeUtils.toggleNightMode();
            }
        }
    }

    @Test
    public void theRowsUnderTheBodyShowTheFooterRelatedNewsAndTheChannel() throws Exception {
        NewsActivity article = openArticle("doc001");
        assertNotNull(row(article, ThumbOperationViewHolder.class, 0));
        CommentFooterViewHolder footer = row(article, CommentFooterViewHolder.class, 0);
        // The source link opens the in-app web page on the article's own URL.
        footer.itemView.findViewById(R.id.view_source).performClick();
        Intent source = shadowOf(article).getNextStartedActivity();
        assertEquals(HipuWebViewActivity.class.getName(), source.getComponent().getClassName());
        assertTrue(source.getStringExtra("url").endsWith("/article/doc001.html"));

        // the thumb up row counts on the server
        int up = news.server().getStore().findDoc("doc001").get("up").getAsInt();
        // The up count is read before the tap so the check is relative: 10 stored before the tap
        // expects 11 after it.
        row(article, ThumbOperationViewHolder.class, 0).itemView.findViewById(R.id.ll_newscontent_operation_thumbup).performClick();
        assertTrue(NewsServerRule.await(() -> news.server().getStore().findDoc("doc001").get("up").getAsInt() == up + 1));

        // three more news of the channel, and the channel itself
        String[] titles = {"New phone battery lasts a week in tests", "Open map project reaches a million streets",
                "Why your router needs a restart"};
        // The channel's related news rows keep the server's order, with three titles checked by
        // position.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], row(article, ChannelNewsHolder.class, i).titleView.getText().toString());
        }
        assertEquals("Technology", row(article, ChannelSubscribeHolder.class, 0).nameView.getText().toString());
        // a content ad after them, drawn by its template's holder
        SmallImageViewHolder ad = row(article, SmallImageViewHolder.class, 0);
        // The ad's title and source are read from the views its template holder lays out.
        assertEquals("Sponsored: travel deals", ((TextView) ad.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("Sponsor", ((TextView) ad.itemView.findViewById(R.id.ad_126_source)).getText().toString());
        // Tapping the first related row opens a new article page on doc002.
        row(article, ChannelNewsHolder.class, 0).itemView.performClick();
        Intent related = shadowOf(article).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), related.getComponent().getClassName());
        assertEquals("doc002", related.getStringExtra("docid"));
    }

    @Test
    public void anAudioShowsItsPlayerCardAndPlays() throws Exception {
        // The player is bound before the page opens so the card can connect to it.
        AudioPlayerService player = NewsServerRule.bindAudioPlayer();
        // The rule serves a playable track at this path; the page's player card loads it from
        // there.
        news.playable("/media/audio/doc021.mp3", 5000);
        NewsActivity article = openArticle("doc021");
        assertEquals("doc021", article.mCard.docId);
        AudioCardViewHolder card = row(article, AudioCardViewHolder.class, 0);
        assertNotNull("no player card", card);
        assertEquals("Travel talk: a week by the sea", ((TextView) card.itemView.findViewById(R.id.audioCurTitle)).getText().toString());

        card.itemView.findViewById(R.id.audioControl).performClick();
        // Waits until the player's status is 3, then checks which track it loaded.
        assertTrue(NewsServerRule.await(() -> player.getStatus() == 3));
        assertTrue(player.getAudio().audioKey.endsWith("/media/audio/doc021.mp3"));

        // the playlist's "more" lists the album's parts again from the server
        LoadMoreAudioViewHolder moreRow = row(article, LoadMoreAudioViewHolder.class, 0);
        TextView more = moreRow.itemView.findViewById(R.id.more_audio_title);
        moreRow.moreView.performClick();
        // The title changes only once the server has answered the "more" request.
        assertTrue(NewsServerRule.await(() -> "More related audio".equals(more.getText().toString())));
        // Idling lets the new related rows bind before they are read.
        NewsServerRule.idle();
        assertEquals("Travel talk: a week by the sea", ((TextView) row(article, AudioRelatedHolder.class, 0).itemView.findViewById(R.id.news_title)).getText().toString());
        assertEquals("Travel talk: packing for the sea", ((TextView) row(article, AudioRelatedHolder.class, 1).itemView.findViewById(R.id.news_title)).getText().toString());
        // Exactly two related parts: a third lookup finds no row.
        assertEquals(null, row(article, AudioRelatedHolder.class, 2));
    }

    @Test
    public void anAudioWithoutRelatedAudiosPlaysAndItsCardNamesIt() throws Exception {
        AudioPlayerService player = NewsServerRule.bindAudioPlayer();
        news.playable("/media/audio/doc260.mp3", 5000);
        NewsActivity article = openArticle("doc260");
        assertEquals("doc260", article.mCard.docId);
        AudioCardViewHolder card = row(article, AudioCardViewHolder.class, 0);
        card.itemView.findViewById(R.id.audioControl).performClick();
        // The card's title is checked only after play has started and pending work has run.
        assertTrue(NewsServerRule.await(() -> player.getStatus() == 3));
        NewsServerRule.idle();
        assertEquals("Travel talk: a night train north", ((TextView) card.itemView.findViewById(R.id.audioCurTitle)).getText().toString());
    }

    @Test
    public void aTalkOfTheSportsTabsAudioListPlaysOnItsPage() throws Exception {
        AudioPlayerService player = NewsServerRule.bindAudioPlayer();
        news.playable("/media/audio/card_sports_audio_1.mp3", 5000);
        NavibarHomeActivity home = news.guestHome();
        // inTab opens the named tab and finds the first card of the given class among its rows.
        View card = NewsServerRule.inTab(home, "Sports", "c_sport", rows -> NewsServerRule.card(rows, AudioListCardView.class));
        // Tapping the first talk of the list opens its own article page rather than playing in the
        // list.
        card.findViewById(R.id.audio1).performClick();
        NewsActivity talk = opened(home);
        assertEquals("card_sports_audio_1", talk.mCard.docId);
        AudioCardViewHolder playerCard = row(talk, AudioCardViewHolder.class, 0);
        assertNotNull("no player card", playerCard);
        // the card sets its play button's listener once the page is connected to the player
        View control = playerCard.itemView.findViewById(R.id.audioControl);
        assertTrue(NewsServerRule.await(control::hasOnClickListeners));
        // once it plays, the disc spins as soon as its picture comes, and each frame of the spin
        // moves the clock on: left to the looper, the frames would play the track to its end in one
        // step. Paused, a frame comes only as idle() moves the clock
        ShadowChoreographer.setPaused(true);
        control.performClick();
        // Each poll idles once, so the paused choreographer moves the clock only a step at a time
        // while the status is checked.
        boolean playing = NewsServerRule.await(() -> {
            NewsServerRule.idle();
            return player.getStatus() == 3;
        });
        // The message carries the status and the loaded audio key, so a failure shows how far
        // playback got.
        assertTrue("the player's status stays " + player.getStatus() + ", its audio "
                + (player.getAudio() == null ? null : player.getAudio().audioKey), playing);
        assertTrue(player.getAudio().audioKey.endsWith("/media/audio/card_sports_audio_1.mp3"));
    }

    /** The picture gallery page the screen started, once its first picture shows the server's image. */
    private NewsActivity galleryShown(Activity screen) throws Exception {
        // Like opened, but the page counts as ready only when an ImageView inside the gallery view
        // is shown with a drawable.
        NewsActivity gallery = news.open(NewsActivity.class, shadowOf(screen).getNextStartedActivity());
        assertTrue("the gallery shows no picture", NewsServerRule.await(() -> {
            NewsServerRule.idle();
            PictureGalleryView pictures = Views.find(gallery.getWindow().getDecorView(), PictureGalleryView.class);
            ImageView first = pictures == null ? null : Views.find(pictures, ImageView.class);
            return first != null && first.isShown() && first.getDrawable() != null;
        }));
        return gallery;
    }

    /** A finger on the centre of v, a view of the card: the tap goes to the innermost clickable view under it. */
    private static void touch(View card, View v) throws Exception {
        int[] c = new int[2], p = new int[2];
        card.getLocationInWindow(c);
        v.getLocationInWindow(p);
        // Coordinates are v's centre relative to the card: card at (0, 100) and v at (40, 160),
        // sized 80 by 60, give x = 40 + 40 = 80 and y = 60 + 30 = 90.
        float x = p[0] - c[0] + v.getWidth() / 2f, y = p[1] - c[1] + v.getHeight() / 2f;
        // A down at time 0 and an up 50 ms later at the same point make a tap, which the card
        // routes to the innermost clickable child under it.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the click's posted work, such as starting the gallery, run before the caller
        // reads it.
        NewsServerRule.idle();
    }

    @Test
    public void theClipsTabsGalleryCardOpensItsPictures() throws Exception {
        NavibarHomeActivity home = news.guestHome();
        // the video tab, once the user's video group has come, a second later (the tabs drop a tap
        // within half a second of the home's own visit)
        assertTrue(NewsServerRule.await(() -> GlobalDataCache.getInstance().getUserData().findGroup("g184") != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The Clips tab is the second child of the bottom bar's tab strip.
        Views.click(((ViewGroup) home.findViewById(R.id.bottom_bar).findViewById(R.id.app_tab)).getChildAt(1));
        View card = NewsServerRule.inTab(home, "Clips", "c_clips", rows -> NewsServerRule.card(rows, PictureGallery3EqualSizePicturesCardView.class));
        touch(card, card); // its centre: the middle picture
        NewsActivity gallery = galleryShown(home);
        assertEquals("clip04", gallery.mCard.docId);
        assertEquals(NewsItem.ItemType.PictureGallery, gallery.getPageType());
        PictureGalleryView pictures = Views.find(gallery.getWindow().getDecorView(), PictureGalleryView.class);
        // The gallery's pager holds one page per picture of the card, three here.
        assertEquals(3, Views.find(pictures, ViewPager.class).getAdapter().getCount());
    }

    @Test
    public void aPictureOfTheTravelTabsGalleryListOpensOnItsPage() throws Exception {
        NavibarHomeActivity home = news.guestHome();
        View card = NewsServerRule.inTab(home, "Travel", "c_travel", rows -> NewsServerRule.card(rows, PictureGallery1PictureCardView.class));
        // The tap lands on the card's picture, which must open the gallery itself.
        touch(card, card.findViewById(R.id.news_image));
        NewsActivity gallery = galleryShown(home);
        assertEquals("card_gallerylist_1", gallery.mCard.docId);
        // opened as a picture gallery, not as the card's news page
        assertEquals(NewsItem.ItemType.PictureGallery, gallery.getPageType());
    }

    @Test
    public void aGuestsFavoriteShowsTheSignInTipThatOpensTheSignIn() throws Exception {
        // a reader who has seen the swipe-back tip, which would hold the next tip back
        HipuApplication.getInstance().mbTipSwipeBack = true;
        NewsActivity article = openArticle("doc001");
        // A guest has no account to keep favourites in, so the page answers with a sign-in tip
        // popup.
        article.findViewById(R.id.button_like).performClick();
        NewsServerRule.idle();
        PopupWindow tip = popup();
        assertTrue(tip != null && tip.isShowing());
        // Tapping the tip starts the light sign-in screen for a result.
        tip.getContentView().performClick();
        Intent signIn = shadowOf(article).getNextStartedActivityForResult().intent;
        assertEquals(LightLoginActivity.class.getName(), signIn.getComponent().getClassName());
    }

    @Test
    public void theArticlePagesCommentCallOpensTheSignInForAGuestAndTheCommentBoxForAUser() throws Exception {
        NewsActivity article = openArticle("doc001");
        // the page's script calls the bridge the article view gave it
        JsBridge bridge = (JsBridge) shadowOf(article.mContentView.getNewsContentView().getWebView()).getJavascriptInterface("container");
        // The request id passes through to the sign-in screen as its web_requestId extra, so the
        // page's request can be answered once the user is signed in.
        bridge.commentDialog("r1");
        NewsServerRule.idle();
        Intent signIn = shadowOf(article).getNextStartedActivityForResult().intent;
        assertEquals(CommentLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("r1", signIn.getStringExtra("web_requestId"));

        // signed in, the same call opens the comment box
        news.signIn(news.server().getStore().addUser("caller15", "pw", "Caller", false));
        // Once signed in, the same bridge call opens the comment box instead of the sign-in.
        bridge.commentDialog("r2");
        NewsServerRule.idle();
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box != null && box.isShowing());
        assertNotNull(box.findViewById(R.id.edtComment));
    }

    @Test
    public void theSourcePageFromTheAppsServerMayCallTheBridge() throws Exception {
        NewsActivity article = openArticle("doc001");
        row(article, CommentFooterViewHolder.class, 0).itemView.findViewById(R.id.view_source).performClick();
        // The source page's web view is checked for the same "container" bridge as the article's.
        HipuWebViewActivity source = news.open(HipuWebViewActivity.class, shadowOf(article).getNextStartedActivity());
        NewsServerRule.idle();
        // the page comes from the server the app's pages are pointed at (ServerSetting), which config.json trusts
        JsBridge bridge = (JsBridge) shadowOf(source.webFragment.getWebView()).getJavascriptInterface("container");
        // The bridge answers on this page: its client info includes net_type.
        assertTrue(bridge.getClientInfo().contains("net_type"));
    }

    /** The article page on a window token gone bad: each window it adds is refused. */
    public static class BadTokenNewsActivity extends NewsActivity {
        /**
         * Only the window service is wrapped; every other service comes straight from the
         * superclass.
         */
        @Override
        public Object getSystemService(String name) {
            Object service = super.getSystemService(name);
            return !WINDOW_SERVICE.equals(name) ? service : Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                        // Every addView fails with a bad token, as it does when the window's token
                        // is no longer valid.
                        if (method.getName().equals("addView")) {
                            throw new WindowManager.BadTokenException("token is not valid");
                        }
                        try {
                            // Every other WindowManager call goes to the real service unchanged.
                            return method.invoke(service, args);
                        } catch (InvocationTargetException e) {
                            // The cause is rethrown so callers see the window manager's own
                            // exception, not the reflection wrapper.
                            throw e.getCause();
                        }
                    });
        }
    }

    @Test
    public void backClosesAnArticleWhoseSwipeTipTheWindowRefused() throws Exception {
        NavibarHomeActivity home = news.guestHome();
        NewsServerRule.homeCard(home, "doc001").performClick();
        // The home's intent names NewsActivity, but the rule builds the bad-token subclass with
        // it, so every window the page adds fails.
        NewsActivity article = news.open(BadTokenNewsActivity.class, shadowOf(home).getNextStartedActivity());
        // Back must still finish the page even though its swipe-back tip could not be added.
        article.onBackPressed();
        assertTrue(article.isFinishing());
    }
}
