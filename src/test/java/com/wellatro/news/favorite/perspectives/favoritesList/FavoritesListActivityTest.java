package com.wellatro.news.favorite.perspectives.favoritesList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.favorite.perspectives.FavoritesTestBase;
import com.wellatro.news.favorite.perspectives.tagsEdit.TagsEditActivity;
import com.wellatro.news.tinker.HipuTinkerApplication;

import java.util.Collections;

import newsserver.Views;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AccountApi;
import unnamed.DataBinding;
import unnamed.FavoriteDbProvider;
import unnamed.FavoriteItem;
import unnamed.FavoritesListNormalNewsBinding;

/**
 * The favourites screen lists what the user liked, as the news server stand-in keeps it. Its rows
 * are the program's data bindings: a row shows its item, and the models they observe rebind them
 * when the user manages the list (the tick appears on Manage, and a tapped row is ticked). A tag
 * typed in the tag editor for one of them is put on it on the server and kept in the tag table.
 * A favourite deleted from its menu leaves the list, though the list syncs with the server then.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class FavoritesListActivityTest extends FavoritesTestBase {

    @Test
    public void managingTheFavouritesRebindsTheRows() {
        waitForAccount();
        like("doc001");

        FavoritesListActivity screen = Robolectric.buildActivity(FavoritesListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.favorites_list);
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
            awaitAnswers();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertTrue(DataBinding.getBinding(row) instanceof FavoritesListNormalNewsBinding);
        assertEquals("Tiny robot learns to sort socks", ((TextView) row.getChildAt(11)).getText().toString());
        ImageView tick = (ImageView) row.getChildAt(0);
        assertEquals(View.GONE, tick.getVisibility());

        Views.click(screen.findViewById(R.id.right_button));
        awaitAnswers();
        assertEquals(View.VISIBLE, tick.getVisibility());
        assertEquals(0xFFE0E0E0, ((GradientDrawable) tick.getDrawable()).getColor().getDefaultColor());

        row.performClick();
        awaitAnswers();
        assertEquals(0xFF3F51B5, ((GradientDrawable) tick.getDrawable()).getColor().getDefaultColor());
    }

    @Test
    public void aNewTagIsPutOnTheFavouriteAndKept() throws Exception {
        waitForAccount();
        like("doc001");
        FavoritesListActivity screen = Robolectric.buildActivity(FavoritesListActivity.class).setup().get();
        ShadowActivity.IntentForResult opened = editTags(screen);

        TagsEditActivity editor = Robolectric.buildActivity(TagsEditActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = (EditText) ((ViewGroup) editor.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView()).getChildAt(0);
        input.setText("travel");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        Views.click(editor.findViewById(R.id.right_button));
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        for (int i = 0; i < 5; i++) {
            awaitAnswers();
        }

        // the server keeps the tag on the favourite, and the tag table holds it
        FavoriteItem item = ((unnamed.FavoritesListFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame)).getItems().get(0);
        JSONObject[] kept = new JSONObject[1];
        AccountApi.fetchByTags(Collections.singletonList(item.favoriteId), new AccountApi.DnsCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                kept[0] = result;
            }

            @Override
            public void onError(int statusCode) {
            }
        });
        for (int i = 0; i < 50 && kept[0] == null; i++) {
            awaitAnswers();
        }
        assertNotNull(kept[0]);
        assertEquals("[\"travel\"]", kept[0].getJSONArray("result").getJSONObject(0).getJSONArray("tags").toString());
        assertEquals(1, FavoriteDbProvider.getTagDao().loadAll().size());
    }

    @Test
    public void aDeletedFavouriteStaysGone() {
        waitForAccount();
        like("doc001");
        FavoritesListActivity screen = Robolectric.buildActivity(FavoritesListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.favorites_list);
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
            awaitAnswers();
        }
        // liked again in its article meanwhile: the list syncs with the server again
        like("doc001");
        assertTrue(HipuApplication.sFavoriteChanged);

        list.getChildAt(0).performLongClick();
        Views.tap(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
        Views.click(ShadowDialog.getLatestDialog().findViewById(R.id.txv_right_btn));
        for (int i = 0; i < 10; i++) {
            awaitAnswers();
        }

        assertEquals(0, list.getAdapter().getItemCount());
    }
}
