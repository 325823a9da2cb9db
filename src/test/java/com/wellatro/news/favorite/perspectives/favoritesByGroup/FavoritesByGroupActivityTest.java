/*
 * Two Robolectric tests that start from a guest account with liked articles and walk through the
 * favourites screens. Robolectric only records the activities a screen starts, so each test builds
 * the next activity by hand from the recorded intent. Background requests are pumped with
 * awaitAnswers in loops of at most 50 rounds that stop once the list fills, so a list that never
 * loads fails the count assertion instead of hanging the test. The second test first tags a
 * favourite through the tag editor, then reaches the tag's group screen through the search.
 */
package com.wellatro.news.favorite.perspectives.favoritesByGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.wellatro.news.R;
import com.wellatro.news.favorite.perspectives.FavoritesTestBase;
import com.wellatro.news.favorite.perspectives.favoritesList.FavoritesListActivity;
import com.wellatro.news.favorite.perspectives.searchFavorites.SearchFavoritesActivity;
import com.wellatro.news.favorite.perspectives.tagsEdit.TagsEditActivity;
import com.wellatro.nightmode.widget.YdCheckedTextView;
import com.wellatro.news.tinker.HipuTinkerApplication;

import newsserver.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.GlobalDataCache;

/**
 * A content type picked on the favourites search opens the saved items of that type; a tag picked
 * there opens the items with that tag, and deleting the tag closes it only once the server took it off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class FavoritesByGroupActivityTest extends FavoritesTestBase {

    @Test
    public void theArticlesTabListsTheSavedArticles() {
        waitForAccount();
        like("doc001");
        like("doc002");

        SearchFavoritesActivity search = openSearch();
        awaitAnswers();
        // The search fragment's root view holds the content types as children; child 2 is the one
        // this test taps.
        ViewGroup tabs = (ViewGroup) search.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        // the first content type: articles
        tabs.getChildAt(2).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(FavoritesByGroupActivity.class.getName(), started.getComponent().getClassName());
        // The -1 default makes a missing CATEGORY extra fail here instead of passing as 0.
        assertEquals(0, started.getIntExtra(FavoritesByGroupActivity.CATEGORY, -1));

        FavoritesByGroupActivity group = Robolectric.buildActivity(FavoritesByGroupActivity.class, started).setup().get();
        RecyclerView list = (RecyclerView) group.findViewById(R.id.favorites_list);
        // The loop ends at the first rows or after 50 rounds, and the count of 2 then matches the
        // two likes above.
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() == 0; i++) {
            awaitAnswers();
        }
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aTagTheServerKeepsIsNotReportedDeleted() {
        waitForAccount();
        like("doc001");
        FavoritesListActivity favourites = Robolectric.buildActivity(FavoritesListActivity.class).setup().get();
        // editTags long-presses the first row, taps the first menu entry and returns the
        // intent-for-result, which is later used to hand the editor's result back.
        ShadowActivity.IntentForResult opened = editTags(favourites);
        TagsEditActivity editor = Robolectric.buildActivity(TagsEditActivity.class, opened.intent).setup().get();
        // Idling the main looper lets the editor lay out its fragment before its first child is
        // read as the input field.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = (EditText) ((ViewGroup) editor.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView()).getChildAt(0);
        input.setText("travel");
        // The Done action adds the typed text as a tag, and the next idle runs what that action
        // posted.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        Views.click(editor.findViewById(R.id.right_button));
        // The editor's result is delivered to the favourites screen by hand, and the five rounds
        // let it act on the new tag.
        shadowOf(favourites).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        for (int i = 0; i < 5; i++) {
            awaitAnswers();
        }

        SearchFavoritesActivity search = openSearch();
        awaitAnswers();
        // The YdCheckedTextView found in the search view is the tag just added, and clicking it
        // starts the group screen for a result.
        Views.click(Views.find(search.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView(), YdCheckedTextView.class));
        Intent started = shadowOf(search).getNextStartedActivityForResult().intent;
        FavoritesByGroupActivity group = Robolectric.buildActivity(FavoritesByGroupActivity.class, started).setup().get();
        RecyclerView list = (RecyclerView) group.findViewById(R.id.favorites_list);
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() == 0; i++) {
            awaitAnswers();
        }
        // Only the one favourite carries the tag.
        assertEquals(1, list.getAdapter().getItemCount());

        // the session has lapsed: the server refuses to take the tag off
        GlobalDataCache.getInstance().setCookie("JSESSIONID=lapsed");
        // The right button asks to delete the tag, and the dialog's right button confirms it.
        Views.click(group.findViewById(R.id.right_button));
        ShadowDialog.getLatestDialog().findViewById(R.id.txv_right_btn).performClick();
        for (int i = 0; i < 5; i++) {
            awaitAnswers();
        }
        // The delete failed, so the group screen must still be open.
        assertFalse(group.isFinishing());
    }
}
