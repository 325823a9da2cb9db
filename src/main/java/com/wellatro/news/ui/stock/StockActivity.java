/*
 * Hosts a LayoutRecyclerFragment that lists a stock channel, under a toolbar whose right image
 * opens stock search. The intent extras set by launchActivity are read into fields and also passed
 * whole as the fragment's arguments. onCreate reads the extras first, then inflates the layout,
 * wires the views and finally adds the fragment into fragment_container. The search icon follows
 * the night or day theme both at start and on later theme changes.
 */
package com.wellatro.news.ui.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.ChannelInfo2;
import unnamed.LayoutRecyclerFragment;
import unnamed.ThemeManager;

public class StockActivity extends HipuBaseAppCompatActivity {

    private TextView titleView;
    private ImageView rightImage;

    private String channelId;
    private String channelName;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because it touches only the intent, not views.
        loadIntentArguments();
        setContentView(R.layout.activity_stock);
        initViews();
        // Must follow setContentView, since the fragment is placed into R.id.fragment_container
        // from that layout.
        addFragment();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_view);
        rightImage = (ImageView) findViewById(R.id.right_image);
        titleView.setText(getString(R.string.optional_stock));
        updateRightImage(ThemeManager.getInstance().isNightMode());
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is looked up at click time, so a click before addFragment has run,
                // or with another fragment in the container, skips notifyVisible and still opens
                // search.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof LayoutRecyclerFragment) {
                    ((LayoutRecyclerFragment) fragment).notifyVisible();
                }
                SearchStockChannelActivity.launchSearchActivity(StockActivity.this, null, "StockActivity", null, null, false, 2);
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden; the visible title is title_view, set to the
        // optional_stock string above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Picks the _nt search icon in night mode and the plain one otherwise; called with the current
     * theme at start and with the new one from onThemeChanged.
     */
    private void updateRightImage(boolean night) {
        if (night){
            rightImage.setImageResource(R.drawable.explore_search_icon_nt);
        }else {
            rightImage.setImageResource(R.drawable.explore_search_icon);
        }
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_right_image_layout;
    }

    private void loadIntentArguments() {
        Intent intent = getIntent();
        if (intent != null) {
            // getExtras can be null, in which case channelId and channelName stay null.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                channelId = bundle.getString("channelid");
                channelName = bundle.getString("channelname");
            }
        }
    }

    private void addFragment() {
        // Passes every extra, including source_type, listview_layout_type and group_from_id from
        // launchActivity, to the fragment; if the intent has no extras the fragment gets null
        // arguments.
        Bundle arguments = getIntent().getExtras();
        Fragment listFragment = new LayoutRecyclerFragment();
        listFragment.setArguments(arguments);
        // Commits synchronously and without a state check, so the fragment is in the container
        // when onCreate returns, even if state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, listFragment).commitNowAllowingStateLoss();
    }

    /**
     * Builds the intent that this activity and its fragment read; optionChannel must be non-null
     * since its fields are read directly.
     */
    public static void launchActivity(Context context, ChannelInfo2 optionChannel) {
        Intent intent = new Intent(context, StockActivity.class);
        intent.putExtra("channelid", optionChannel.channelId);
        intent.putExtra("channelname", optionChannel.name);
        intent.putExtra("source_type", 29);
        intent.putExtra("listview_layout_type", 3);
        intent.putExtra("group_from_id", "g90");
        context.startActivity(intent);
    }

    @Override
    protected void onThemeChanged(boolean themeMode) {
        super.onThemeChanged(themeMode);
        updateRightImage(themeMode);
    }
}
