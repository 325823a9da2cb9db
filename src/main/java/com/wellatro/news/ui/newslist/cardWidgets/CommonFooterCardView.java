/*
 * Draws the footer row under a news card, showing its footerInfo title and acting on a tap
 * anywhere in the row. setItemData stores the item and the host list, rewrites the footer info of
 * itemType 14 items, finds the title view once and binds it. onClick sends an ActionReporter
 * report and then dispatches on footerInfo.actionType. Depending on that type it opens an article,
 * a channel list, a web page or a booked-channel screen, or it refreshes the host list's adapter.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.lists.ContentListActivity;

import unnamed.ActionReporter;
import unnamed.ChannelInfo2;
import unnamed.CommonBusinessModule;
import unnamed.NewsItem;
import unnamed.NewsListHost;
import unnamed.PageEnumIdProvider;
import unnamed.ReportTracker;
import unnamed.UserActionReporter;

@NBSInstrumented
public class CommonFooterCardView extends LinearLayout implements View.OnClickListener {
    /**
     * Public flag guarding initViews; once it is true, the title lookup and listener registration
     * are skipped.
     */
    public boolean initialized = false;
    
    private NewsListHost listView = null;    
    private NewsItem footerData = null;
    
    private TextView titleView = null;
    
    public CommonFooterCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CommonFooterCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    public CommonFooterCardView(Context context) {
        this(context, null);
    }
    
    private void initViews() {
        if (!initialized) {
            initialized = true;
            titleView = (TextView) findViewById(R.id.title);
            
            // Registering on the row itself makes the whole footer, not just the title, the tap
            // target.
            this.setOnClickListener(this);
        }
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_news_item_common_footer, this);
    }
    
    /**
     * posterData must be non-null, and for itemType 14 its footerInfo must be non-null too,
     * because both are dereferenced without checks.
     */
    public void setItemData(NewsItem posterData, NewsListHost listView) {
        this.footerData = posterData;

        // Type 14 footers are rewritten in place on the shared item: a fixed title, the value
        // "expand" so that the empty-value check in onClick passes, and an action type that routes
        // to the adapter refresh branch.
        if(this.footerData.itemType==14){
            this.footerData.footerInfo.title = "\u52a0\u8f7d\u66f4\u591a\u9891\u9053";
            this.footerData.footerInfo.value = "expand";
            this.footerData.footerInfo.actionType = "anti-ambi-channel";
        }
        
        this.listView = listView;

        initViews();
        bindTitle();
    }

    private void bindTitle() {
        // Text is set only when footer info exists; otherwise the title is hidden.
        if (footerData != null && footerData.footerInfo != null) {
            titleView.setText(footerData.footerInfo.title);
        } else {
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // As in bindTitle, missing footer info is handled. A missing value makes
        // the tap do nothing, before any report is sent.
        if (footerData == null || footerData.footerInfo == null || TextUtils.isEmpty(footerData.footerInfo.value)) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        
        Context context = getContext();
        
        // The report goes out before dispatch, for every tap that passes the check above, whatever
        // its actionType, including types that match no branch.
        ActionReporter actionReport = new ActionReporter(null);
        actionReport.setIds(footerData.itemId, footerData.channelId, footerData.impressionId, footerData.sourceTag);
        actionReport.send();
        
        // Constants sit on the left of each equals, so a null actionType falls through every
        // branch without throwing.
        if("article".equals(footerData.footerInfo.actionType)) {
            Intent intent = new Intent(context, NewsActivity.class);
            intent.putExtra("docid", footerData.footerInfo.value);
            intent.putExtra("impid", footerData.impressionId);
            intent.putExtra("logmeta", footerData.logMeta);
            context.startActivity(intent);

        } else if("channel".equals(footerData.footerInfo.actionType) || "channelId".equals(footerData.footerInfo.actionType)) {
            ChannelInfo2 menuInfo = new ChannelInfo2();
            menuInfo.channelId = footerData.footerInfo.value;
            menuInfo.fromId = menuInfo.channelId;
            menuInfo.name = footerData.footerInfo.channelName;
            menuInfo.type = footerData.footerInfo.channelType;      //type
            // Outside an Activity nothing is launched; the report has already been sent.
            if(context instanceof Activity)
                ContentListActivity.launch((Activity)context, menuInfo, 1);

        } else if("url".equals(footerData.footerInfo.actionType)) {
                Intent intent = new Intent(context, HipuWebViewActivity.class);
                intent.putExtra("url", footerData.footerInfo.value);
                intent.putExtra("impid", footerData.impressionId);
                intent.putExtra("logmeta", footerData.logMeta);
                context.startActivity(intent);
        } else if ("anti-ambi-channel".equals(footerData.footerInfo.actionType)) {
            // The host adapter may be a RecyclerView adapter or a BaseAdapter; either one is told
            // its data changed, so the list rebinds. listView must be non-null here, because it is
            // dereferenced directly.
            if(listView.getAdapter() instanceof RecyclerView.Adapter) {
                ((RecyclerView.Adapter) listView.getAdapter()).notifyDataSetChanged();
            } else if(listView.getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
        } else if("guessmore".equals(footerData.footerInfo.actionType)){
            Intent mintent = new Intent(context, BookedChannelContentActivity.class);
            mintent.putExtra("channelid", footerData.footerInfo.value);
            mintent.putExtra("channelname", "猜你喜欢");
            // The booked-channel screen opens with source type 25 and refresh turned off, under a
            // fixed channel name.
            mintent.putExtra("source_type", 25);
            mintent.putExtra("can_refresh", false);
            context.startActivity(mintent);
            ContentValues values = new ContentValues();
            if(!TextUtils.isEmpty(footerData.logMeta))
                values.put("logmeta", footerData.logMeta);
            if(!TextUtils.isEmpty(footerData.impressionId))
                values.put("impid", footerData.impressionId);
            values.put("itemid", footerData.itemId);
            ReportTracker.onEvent(getContext(), "clickGuessMore");
        } else if ("vertical".equals(footerData.footerInfo.actionType) && "qalist".equals(footerData.channelId)) {
            Intent mintent = new Intent(getContext(), BookedChannelContentActivity.class);
            mintent.putExtra("verticalId", footerData.footerInfo.value);
            // The title is preferred as the vertical's name, with subtitle used when the title is
            // empty.
            if(!TextUtils.isEmpty(footerData.footerInfo.title)){
                mintent.putExtra("verticalName", footerData.footerInfo.title);
            } else {
                mintent.putExtra("verticalName", footerData.footerInfo.subtitle);
            }
            mintent.putExtra("source_type", 24);
            Context ctx = getContext();
            ctx.startActivity(mintent);
            // The report needs a page id, so it is sent only when the context implements
            // PageEnumIdProvider; the screen has already been started either way.
            if(ctx instanceof PageEnumIdProvider) {
                UserActionReporter.reportDocUrl701(((PageEnumIdProvider) ctx).getPageEnumid(), 32, footerData, CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken,"footer");
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
