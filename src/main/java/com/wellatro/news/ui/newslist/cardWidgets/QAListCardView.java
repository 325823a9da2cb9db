/*
 * Renders one question-and-answer row that is bound to a QAItem through setItemData. setItemData
 * chooses a numeric card type from the item's category, looks up the child views once, and fills
 * them in bindData, which also registers the row as its own click listener. A tap opens the item's
 * URL in HipuWebViewActivity. It then logs the open with the card type (only when the host is a
 * HipuBaseAppCompatActivity), records an analytics event and a keyed value log, and sends a click
 * report.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.nightmode.widget.YdLinearLayout;

import unnamed.ActionLogger;
import unnamed.AnalyticsLogger;
import unnamed.CommonBusinessModule;
import unnamed.NewsItem;
import unnamed.ActionReporter;
import unnamed.QAItem;

@NBSInstrumented
public class QAListCardView extends YdLinearLayout implements View.OnClickListener {
    public QAListCardView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public QAListCardView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     * Passes null attributes to the two-argument constructor, which inflates the layout.
     */
    public QAListCardView(final Context context) {
        this(context, null);
    }

    private void inflateLayout(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_news_item_qa_item, this);
    }

    /**
     * The initialized flag lets setItemData be called many times on a reused row while looking up
     * the views only on the first call.
     */
    private void initViews() {
        if (!initialized) {
            initialized = true;
            titleView = (TextView) findViewById(R.id.title);
            sourceView = (TextView) findViewById(R.id.source);
            extraView = (TextView) findViewById(R.id.extra);
            dividerView = findViewById(R.id.divider);
        }
    }

    public void setItemData(NewsItem item) {
        // The cast fails for any item that is not a QAItem.
        this.item = (QAItem) item;
        // Categories map to card types 32, 33 and 45. Any other category keeps the current value,
        // which starts at 32 and otherwise stays whatever the previous item set.
        if ("qalist".equals(item.category)) {
            cardType = 32;
        } else if ("qa".equals(item.category)) {
            cardType = 33;
        } else if ("knowledge".equals(item.category)) {
            cardType = 45;
        }
        // Views are resolved before bindData because bindData writes to them without null checks.
        initViews();
        bindData();
    }

    private void bindData() {
        if (item != null) {
            // The title size comes from the application's list text size in sp, so it follows that
            // setting each time the row is bound.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, HipuApplication.getInstance().getListTextSize());
            titleView.setText(item.title);
            if (TextUtils.isEmpty(item.sourceName)) {
                // An empty source name hides the view; a reused row shows it again for later items
                // that have one.
                sourceView.setVisibility(View.GONE);
            } else {
                sourceView.setVisibility(View.VISIBLE);
                sourceView.setText(item.sourceName);
            }

            // A count of zero or less hides the extra line. For example, a count of 3 shows 3
            // followed by the fixed suffix.
            if (item.answerCount < 1) {
                extraView.setVisibility(View.GONE);
            } else {
                extraView.setVisibility(View.VISIBLE);
                extraView.setText(item.answerCount + "个回答");
            }

            // INVISIBLE rather than GONE, so the row keeps the divider's space even when the
            // divider is not drawn.
            if (item.showDivider) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.INVISIBLE);
            }

            // The listener is attached only after an item has been bound, so onClick can read item
            // without a null check.
            setOnClickListener(this);
        }
    }

    public boolean initialized = false;
    private QAItem item = null;

    private TextView titleView = null;
    private TextView sourceView = null;
    private TextView extraView = null;

    private View dividerView = null;

    /**
     * Starts at 32 and is changed only by setItemData. onClick passes it to the 701 log.
     */
    public int cardType = 32;

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        final Context context = getContext();
        // The web view receives the item's url, docid, logmeta and impid.
        Intent intent = new Intent(context, HipuWebViewActivity.class);
        intent.putExtra("url", item.url);
        intent.putExtra("docid", item.docId);
        intent.putExtra("logmeta", item.logMeta);
        intent.putExtra("impid", item.impId);
        context.startActivity(intent);
        Context hostContext = v.getContext();
        // The document-URL log needs the host activity's page enum id, so it is skipped when the
        // clicked view's context is not a HipuBaseAppCompatActivity.
        if (hostContext != null && hostContext instanceof HipuBaseAppCompatActivity) {
            ActionLogger.reportDocUrl701(((HipuBaseAppCompatActivity) hostContext).getPageEnumid(), cardType, item,
                    CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken,
                    "");
        }
        AnalyticsLogger.onEvent(getContext(), "qaCardItem");
        // docId is written under both docid and itemid. impid and logmeta are added only when they
        // are not empty.
        ContentValues values = new ContentValues();
        values.put("docid", item.docId);
        if (!TextUtils.isEmpty(item.impId)) {
            values.put("impid", item.impId);
        }
        values.put("itemid", item.docId);
        if (!TextUtils.isEmpty(item.logMeta)) {
            values.put("logmeta", item.logMeta);
        }
        ActionLogger.reportValues(3038, values);

        // Sent after the logs on every tap, using the bound item's docId, category, impId and
        // extraInfo.
        ActionReporter request = new ActionReporter(null);
        request.setClickInfo(item.docId, item.category, item.impId, item.extraInfo);
        request.send();
        NBSEventTraceEngine.onClickEventExit();
    }
}
