/*
 * Shows a header and three fixed poster slots from a navigation column. setData ignores null,
 * wires the clicks once, then fills each slot with an image, a name and a score. A header click
 * opens the column's web page and reports the action. A poster click opens the movie at the same
 * index through the shared launcher in movie display mode.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.HipuWebViewActivity;

import java.util.ArrayList;

import unnamed.ArticleLauncher;
import unnamed.NavigationColumns;
import unnamed.NavigationItem;
import unnamed.UserActionReporter;

@NBSInstrumented
public class HitMovieCardView extends RelativeLayout implements View.OnClickListener {
    public boolean initialized = false;
    private NavigationColumns hitData = null;
    public ArticleLauncher tracker = new ArticleLauncher("recTabs");
    /**
     * Channel id used both for the header action report and for launching posters.
     */
    public int channelId = 601;
    Context context = null;
    /**
     * Slot ids in display order; slot i shows movies.get(i), and onClick maps each id to that same
     * index.
     */
    int[] posterIds = new int[] { R.id.movie_poster_item1, R.id.movie_poster_item2, R.id.movie_poster_item3};
    RelativeLayout[] posterViews = new RelativeLayout[posterIds.length];
    private ArrayList<NavigationItem> movies;

    public HitMovieCardView(Context context) {
        this(context, null);
    }

    public HitMovieCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HitMovieCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.hit_movies, this);
        context = ctx;
    }

    public void setData(NavigationColumns data) {
        // A null column keeps the current content; a new column rebinds every slot.
        if (data != null) {
            hitData = data;
            initViews();
            bindMovies();
        }
    }

    private void initViews() {
        // Listeners are set only on the first call; later calls only rebind data.
        if (!initialized) {
            initialized = true;
            View headerView = findViewById(R.id.hit_movies_header);
            headerView.setOnClickListener(this);
            for (int i = 0; i < posterIds.length; i++) {
                posterViews[i] = (RelativeLayout) findViewById(posterIds[i]);
                posterViews[i].setOnClickListener(this);
            }
        }
    }

    private void bindMovies() {
        TextView titleView = (TextView) findViewById(R.id.movie_header_title);
        titleView.setText(hitData.headerItem.title);
        movies = hitData.getItems();
        // Loops over the three slots, so the column must hold at least three movies or get()
        // throws.
        for (int i = 0; i < posterIds.length; i++) {
            YdNetworkImageView poster = (YdNetworkImageView) posterViews[i].findViewById(R.id.movie_poster);
            poster.setImageUrl(movies.get(i).image, 1, true);
            TextView title = (TextView) posterViews[i].findViewById(R.id.movie_title);
            title.setText(movies.get(i).name);
            // A movie with no score shows fixed placeholder text; otherwise the score is formatted
            // through the score string resource.
            if (movies.get(i).score == null) {
                TextView score = (TextView) posterViews[i].findViewById(R.id.movie_score);
                score.setText("暂无评分");
            } else {
                TextView score = (TextView) posterViews[i].findViewById(R.id.movie_score);
                score.setText(context.getString(R.string.score, movies.get(i).score));
            }
        }
    }

    @Override
    public void onClick(final View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);

        switch (v.getId()) {
        case R.id.hit_movies_header:
            // Header click opens the channel url in a web page; header url is then copied into
            // hitData.url before the action is reported.
            HipuWebViewActivity.launchActivity(getContext(), hitData.headerItem.url, "top", getResources().getString(R.string.recent_hit), hitData.impId, hitData.logMeta);
            hitData.url = hitData.headerItem.url;
            UserActionReporter.reportAction(17, channelId, hitData);
            break;
        case R.id.movie_poster_item1:
            // Uses the list kept by bindMovies, so posters clicked before any setData have no
            // movie.
            tracker.launch(context, movies.get(0), channelId, ArticleLauncher.DisplayMode.MOVIE);
            break;
        case R.id.movie_poster_item2:
            tracker.launch(context, movies.get(1), channelId, ArticleLauncher.DisplayMode.MOVIE);
            break;
        case R.id.movie_poster_item3:
            tracker.launch(context, movies.get(2), channelId, ArticleLauncher.DisplayMode.MOVIE);
            break;
        }

        NBSEventTraceEngine.onClickEventExit();
    }

}
