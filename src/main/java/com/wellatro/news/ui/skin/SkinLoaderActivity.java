/*
 * Shows the available skins as a two-column grid of skin_button_item_2 cells in the setting_skin
 * screen. Each cell is spaced by a custom item decoration, and leaving the screen slides it out to
 * the right.
 */
package com.wellatro.news.ui.skin;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.SkinAdapter;
import unnamed.FeedPreloader;

/**
 * Settings screen that lists skins in a two-column grid, fed from FeedPreloader.getAvailableSkins() with
 * the skin_button_item_2 row layout.
 */
public class SkinLoaderActivity extends HipuBaseAppCompatActivity {

    private RecyclerView recyclerView;
    private SkinAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_load_layout);
        setTitleText(getString(R.string.setting_skin));
        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);

        // Two spans per row, so adapter positions 0 and 1 form the first row that
        // SpacingItemDecoration gives extra top space.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // Offsets are in pixels, in the order left, top, right, bottom. Every cell gets 30 on each
        // side and 33 below; the top is 66 in the first row and 33 in later rows.
        SpacingItemDecoration decoration = new SpacingItemDecoration(30, 33, 30, 33);
        recyclerView.addItemDecoration(decoration);

        adapter = new SkinAdapter(this, R.layout.skin_button_item_2, FeedPreloader.getAvailableSkins());
        recyclerView.setAdapter(adapter);
        pageTag = "SkinLoaderActivity";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Applies the same fixed offsets to every cell except the top offset, which depends on the
     * cell's adapter position.
     */
    class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        public SpacingItemDecoration(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // the first row (two columns) gets a double top spacing
            if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                outRect.top = top * 2;
            } else {
                outRect.top = top;
            }
            outRect.bottom = bottom;
            outRect.left = left;
            outRect.right = right;
        }
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the exit animation replaces the default one for this finish; 0
        // leaves the incoming screen without animation.
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
