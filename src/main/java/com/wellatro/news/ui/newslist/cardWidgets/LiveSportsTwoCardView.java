/*
 * Card showing two finished matches side by side, fed by a FinishedMatchList. On the first
 * setItemData the two match sub-views are looked up once. Each later bind reuses a
 * SportsMatchHolder stored in the sub-view's tag. The whole card is hidden unless the list holds
 * exactly two entries.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdLinearLayout;

import unnamed.NewsItem;
import unnamed.FinishedMatchList;
import unnamed.NewsListHost;
import unnamed.SportsMatchHolder;

public class LiveSportsTwoCardView extends YdLinearLayout {
    private FinishedMatchList sportsData;
    
    private YdLinearLayout match1View;
    private YdLinearLayout match2View;

    public int cardStyle = 44;

    public LiveSportsTwoCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public LiveSportsTwoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveSportsTwoCardView(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_live_sports_with_two_parts, this);
    }

    // following are lazy inited
    boolean viewsInitialized = false;


    private void ensureViews() {
        // The flag is set before the lookups, so the sub-views are fetched once per instance even
        // if a lookup returns null.
        if (viewsInitialized)
            return;
        viewsInitialized = true;

        match1View = (YdLinearLayout) findViewById(R.id.lst_match1);
        match2View = (YdLinearLayout) findViewById(R.id.lst_match2);
    }


    public void setItemData(NewsListHost host, NewsItem citem) {
    	// citem must be a FinishedMatchList or this cast throws ClassCastException.
    	sportsData = (FinishedMatchList) citem;
        ensureViews();
        bindData();
    }


    // bind data
    private void bindData() {
    	// Hidden when the count is not two; shown again otherwise, since the view may be
    	// recycled.
    	if (sportsData.getItems() == null || sportsData.getItems().size() != 2) {
    		setVisibility(View.GONE);
    		return;
    	}
    	setVisibility(View.VISIBLE);
    	bindMatch(match1View, 0);
    	bindMatch(match2View, 1);
    }
    
    private void bindMatch(View v, int index) {
    	if (v == null)
    		return;
    	
    	// The holder is created on the first bind of each sub-view and kept as its tag, so
    	// recycled cards reuse it. A null sub-view is skipped by the check above.
    	SportsMatchHolder holder = (SportsMatchHolder) v.getTag();
        if (holder == null) {
        	holder = new SportsMatchHolder(v);
            v.setTag(holder);
        }
        
        try {
			// Only out-of-range indexes are caught.
			holder.bind(sportsData.getItems().get(index), sportsData.sourceId);
		} catch (IndexOutOfBoundsException e) {
			// Hides the whole card, not only the match whose index was out of range.
			setVisibility(View.GONE);
			return;
		}
    }
}
