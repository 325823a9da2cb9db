/*
 * Text-only news card that inflates the text layout and registers itself for clicks. It adds
 * nothing to the base view setup. On click it runs the base handler first. Then, if an item is
 * bound, it builds an action report from the item's doc id, content type, impression id and report
 * info and dispatches it. All of this happens between the tracing engine's enter and exit calls.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;

import unnamed.ActionReporter;

@NBSInstrumented
public class NewsNoImageCardView extends NewsBaseCardView {

    private static final String TAG = NewsBigImageCardView.class.getSimpleName();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NewsNoImageCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public NewsNoImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public NewsNoImageCardView(Context context) {
        this(context, null);
    }

    private void initLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.card_news_item_text, this);
        setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        // The text layout has no views to look up beyond the base card's.
        super.initViews();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        super.onClick(v);
        // newsItem is null until data is bound, and the report is then skipped, but the base
        // handler has already run by this point.
        if (newsItem != null) {
            ActionReporter reporter = new ActionReporter(null);
            reporter.setReportData(newsItem.docId, newsItem.cType, newsItem.impId, newsItem.reportInfo);
            reporter.dispatch();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
