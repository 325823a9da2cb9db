/*
 * Card for one sports match showing host and guest names and logos, a comment line, a status
 * label, and either a score or a vs mark. The night or day layout is picked once at construction.
 * setItemData ignores anything that is not a SportsMatch. The first accepted item finds the child
 * views, sizes their fonts and makes the card its own click listener. A click opens the match's
 * share URL in a web view and then sends an action report, a page report and a tracker event; an
 * empty URL does nothing.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;

import unnamed.ActionReporter;
import unnamed.NewsItem;
import unnamed.FontScaleUtil;
import unnamed.SportsMatch;
import unnamed.ReportTracker;
import unnamed.ThemeManager;
import unnamed.UserActionReporter;

@NBSInstrumented
public class LiveSportsView extends LinearLayout implements View.OnClickListener {
    private TextView hostNameView;
    private YdNetworkImageView hostIconView;
    private TextView guestNameView;
    private YdNetworkImageView guestIconView;
    private TextView commentView;
    private ImageView vsView;
    private TextView scoreView;
    private TextView statusView;
    private View lineView;

    public int cardStyle = 44;

    public LiveSportsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveSportsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLayout(context);
    }

    public LiveSportsView(Context context) {
        this(context, null);
    }

    private void setupLayout(Context context) {

    	// The theme is read only here, so switching night mode later does not re-inflate an
    	// existing card.
    	if (ThemeManager.getInstance().isNightMode())
    		LayoutInflater.from(context).inflate(R.layout.card_live_sports_nt, this);
    	else
    		LayoutInflater.from(context).inflate(R.layout.card_live_sports, this);
    }

    // following are lazy inited
    boolean viewsInitialized = false;


    private void ensureViews() {
        if (viewsInitialized)
            return;
        viewsInitialized = true;

        hostNameView = (TextView) findViewById(R.id.hostName);
        hostIconView = (YdNetworkImageView) findViewById(R.id.hostIcon);
        guestNameView = (TextView) findViewById(R.id.guestName);
        guestIconView = (YdNetworkImageView) findViewById(R.id.guestIcon);
        commentView = (TextView) findViewById(R.id.comment);
        vsView = (ImageView) findViewById(R.id.vs);
        scoreView = (TextView) findViewById(R.id.score);
        statusView = (TextView) findViewById(R.id.status);
        lineView = findViewById(R.id.line_1);
        
        // Font sizes go through unscaleFont once per instance: 15 for both team names and 12 for
        // the comment.
        float fontsize =  FontScaleUtil.unscaleFont(15.0f);
        guestNameView.setTextSize(fontsize);
        hostNameView.setTextSize(fontsize);
        
        fontsize =  FontScaleUtil.unscaleFont(12.0f);
        commentView.setTextSize(fontsize);
        // The listener is registered only after sportsItem has been assigned in setItemData, so
        // onClick always has a match to read.
        this.setOnClickListener(this);
    }

    private SportsMatch sportsItem = null;
    private boolean showDivider = false;

    public void setItemData(NewsItem citem, boolean showDivider) {

        // A null item fails the instanceof check too, so in both cases the card keeps its previous
        // match and divider state.
        if (citem != null && citem instanceof SportsMatch) {

            sportsItem = (SportsMatch) citem;
            this.showDivider = showDivider;

            ensureViews();
            bindData();
        }
    }


    // bind data
    private void bindData() {
    	// showDivider true hides line_1, and INVISIBLE keeps its space. false shows it.
    	lineView.setVisibility(showDivider ? View.INVISIBLE : View.VISIBLE);
        hostNameView.setText(sportsItem.hostName);        
        hostIconView.setImageUrl(sportsItem.hostLogo, 4, true);

        guestNameView.setText(sportsItem.guestName);
        guestIconView.setImageUrl(sportsItem.guestLogo, 4, true);

        commentView.setText(sportsItem.displayName);

        statusView.setText(sportsItem.displayStatus);
        // Live shows the score with a red status, upcoming shows the vs mark with green; other
        // states show the score with no status background and hide the vs mark.
        if (sportsItem.status == SportsMatch.STATUS_LIVE) {
            statusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.sports_card_red));
            vsView.setVisibility(View.GONE);
            scoreView.setVisibility(View.VISIBLE);
            // For hostScore 2 and guestScore 1 the text is "2 : 1".
            String score = String.valueOf(sportsItem.hostScore) + " : " + String.valueOf(sportsItem.guestScore);
            scoreView.setText(score);
        } else if (sportsItem.status == SportsMatch.STATUS_NOT_STARTED) {
            statusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.sports_card_green));
            vsView.setVisibility(View.VISIBLE);
            scoreView.setVisibility(View.GONE);
        }
        else {
        	// Any status other than live or not started clears the status background and shows the
        	// score without the vs mark.
        	statusView.setBackgroundDrawable(null);
        	vsView.setVisibility(View.GONE);
        	try {
				scoreView.setVisibility(View.VISIBLE);
				String score = String.valueOf(sportsItem.hostScore) + " : " + String.valueOf(sportsItem.guestScore);
				scoreView.setText(score);
			} catch (NullPointerException e) {
				// If building the score throws NullPointerException, the score is hidden but keeps
				// its space in the layout.
				scoreView.setVisibility(View.INVISIBLE);
			}
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // A null or empty share URL ends the click here, so no web view opens and no report is
        // sent.
        if(TextUtils.isEmpty(sportsItem.shareUrl)){
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        HipuWebViewActivity.launchActivity(getContext(), sportsItem.shareUrl, "", null);

        // The action report carries the match's item id, source type, impression id and ctype.
        ActionReporter actionReporter = new ActionReporter(null);
        actionReporter.setItemInfo(sportsItem.itemId, sportsItem.sourceType, sportsItem.impId, sportsItem.ctype);
        actionReporter.send();

        ContentValues values = new ContentValues();
        values.put("docId", sportsItem.docId);
        if (!TextUtils.isEmpty(sportsItem.impId)) {
            values.put("impid", sportsItem.impId);
        }
        values.put("itemid", sportsItem.itemId);
        Context context = getContext();
		// The page report is sent only when the host activity is a HipuBaseAppCompatActivity,
		// using its page enum id and 44. The tracker event on the next line is sent either way.
		if (context instanceof HipuBaseAppCompatActivity) {
			UserActionReporter.reportDocWithAction(((HipuBaseAppCompatActivity) context).getPageEnumid(), 44,
					sportsItem, "sportsLive");
		}
		ReportTracker.onEvent(getContext(), "clickSportsLive");
		NBSEventTraceEngine.onClickEventExit();
    }
}
