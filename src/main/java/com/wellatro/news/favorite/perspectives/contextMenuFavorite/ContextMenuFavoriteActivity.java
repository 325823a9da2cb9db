/*
 * Shows a single favorite item. launch passes a TextFavoriteItem under the extra key cmf, and
 * onCreate reads it back and gives it to an ItemClickListener fragment in contentFrame through the
 * fragment's arguments under the same key. The activity serves as the fragment's callback: it
 * opens items through NavigationHelper and closes with a slide-out animation.
 */
package com.wellatro.news.favorite.perspectives.contextMenuFavorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.FavoriteItem;
import unnamed.ItemClickListener;
import unnamed.NavigationHelper;
import unnamed.TextFavoriteItem;

/**
 * Activity hosting a Context-Menu-Favorite fragment
 */
public class ContextMenuFavoriteActivity extends HipuBaseAppCompatActivity implements ItemClickListener.Callback{
    private TextFavoriteItem contextMenuFavorite;
    public static void launch(Activity activity, TextFavoriteItem contextMenuFavorite){
        if(activity == null || activity.isFinishing()){
            return;
        }
        Intent it = new Intent(activity, ContextMenuFavoriteActivity.class);
        // The item travels as a Serializable extra, and onCreate reads it back under the same cmf
        // key.
        it.putExtra("cmf", contextMenuFavorite);
        try {
            activity.startActivity(it);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTag = this.getClass().getSimpleName();
        pageEnumId = 10;
        setContentView(R.layout.activity_context_menu_favorite);
        setTitleText("收藏内容");
        contextMenuFavorite = (TextFavoriteItem) getIntent().getSerializableExtra("cmf");
        ItemClickListener fragment = (ItemClickListener)getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when none is found, which avoids adding a duplicate.
        if(fragment == null){
            fragment = new ItemClickListener();
            Bundle b = new Bundle();
            b.putSerializable("cmf",contextMenuFavorite);
            fragment.setArguments(b);
            NavigationHelper.addFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void jumpToContextMenuFavorite(FavoriteItem item) {
        // The cast requires the item to be a TextFavoriteItem; any other FavoriteItem throws
        // ClassCastException.
        NavigationHelper.openFavoriteItem((TextFavoriteItem)item, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base back handling, so this exit animation replaces the default one.
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
