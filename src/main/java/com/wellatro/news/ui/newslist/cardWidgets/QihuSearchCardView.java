/*
 * Renders a card that shows a search keyword, up to three external search results and an optional
 * link to more results, all from a QihuSearchItem. setItemData stores the item, looks up the views
 * through initViews, and fills them through setData, which delegates the results to setDataSet.
 * Every result slot and the more link open their URL in HipuWebViewActivity after sending an
 * ActionLogBuilder log with action 701, page 38 and card 26. Slots without data are hidden and
 * their listeners cleared.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.content.HipuWebViewActivity;

import java.util.List;

import unnamed.ActionLogger;
import unnamed.NewsItem;
import unnamed.QihuSearchItem;

public class QihuSearchCardView extends NewsBaseCardView {

    /**
     * Inflates at construction. Views are looked up later, on the first setItemData.
     */
    public QihuSearchCardView(Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_qihu_search, this);
    }

    public void setItemData(NewsItem item) {
        // The item is stored before initViews because initViews reads its logMeta, impId and
        // docId.
        this.item = (QihuSearchItem) item;
        initViews();
        // The cast fails for any item that is not a QihuSearchItem.
        setData((QihuSearchItem) item);
    }

    private void setData(final QihuSearchItem item) {
        // Results are bound before the more link and the keyword.
        setDataSet(item.results);

        // The more link is shown only when the item has a moreUrl and hidden otherwise.
        if (!TextUtils.isEmpty(item.moreUrl)) {
            moreResultView.setVisibility(VISIBLE);
            // The anonymous listener captures this item's moreUrl. The log sent before launching
            // the web view carries that URL and the action id "more".
            moreResultView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    new ActionLogger.ActionLogBuilder(701).setPage(38).setCard(26).
                            setUrl(item.moreUrl).setActionId("more").send();
                    HipuWebViewActivity.launchActivity(getContext(), item.moreUrl, null, null);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            moreResultView.setVisibility(View.GONE);
            // Clearing the listener means a reused card whose new item has no moreUrl cannot still
            // open the previous item's link.
            moreResultView.setOnClickListener(null);
        }

        // The keyword view is looked up again on each bind instead of being cached like the other
        // views.
        TextView keyword = (TextView) findViewById(R.id.keyword);
        keyword.setText(item.keyword);
    }

    @Override
    protected void initViews() {
        // The lookup runs only while viewsInitialized is false. All three result slots and the
        // more link start out GONE until setDataSet and setData decide what to show.
        if (!viewsInitialized) {
            result1View = findViewById(R.id.external_1);
            result1View.setVisibility(View.GONE);
            result2View = findViewById(R.id.external_2);
            result2View.setVisibility(View.GONE);
            result3View = findViewById(R.id.external_3);
            result3View.setVisibility(View.GONE);
            titleLineView = findViewById(R.id.title_line);
            moreResultView = findViewById(R.id.more_result);
            moreResultView.setVisibility(View.GONE);

            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(item.logMeta)) {
                values.put("logmeta", item.logMeta);
            }
            if (!TextUtils.isEmpty(item.impId)) {
                values.put("impid", item.impId);
            }
            values.put("itemid", item.docId);

            titleView = findViewById(R.id.external_title);
        }

    }

    /**
     * Only the first three results are shown. For example, a list of two shows slots 1 and 2,
     * hides slot 3 and clears its listener, and a longer list ignores everything after index 2.
     */
    private void setDataSet(List<QihuSearchItem.SearchResult> resultList) {
        // An empty list hides the title line; each result slot is shown or hidden to match the
        // list size.
        if (resultList.size() > 0) {
            result1View.setVisibility(View.VISIBLE);
            titleLineView.setVisibility(View.VISIBLE);
            // The result is final so the click listener below keeps this slot's URL.
            final QihuSearchItem.SearchResult result = resultList.get(0);
            ((TextView) result1View.findViewById(R.id.title_1)).setText(formatTitle(result.title));
            ((TextView) result1View.findViewById(R.id.content_1))
                    .setText(formatTitle(result.content));
            ((TextView) result1View.findViewById(R.id.source_1)).setText(result.source);

            // A tap logs the result URL without an action id and then opens it in the web view.
            result1View.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    new ActionLogger.ActionLogBuilder(701).setPage(38).setCard(26).
                            setUrl(result.url).send();
                    HipuWebViewActivity.launchActivity(getContext(), result.url, null, null);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            // With no results, the title line and the first slot go GONE together, and the first
            // slot's listener is removed.
            titleLineView.setVisibility(View.GONE);
            result1View.setVisibility(View.GONE);
            result1View.setOnClickListener(null);
        }

        // The second slot needs at least two results and reads index 1.
        if (resultList.size() > 1) {
            result2View.setVisibility(View.VISIBLE);
            final QihuSearchItem.SearchResult result = resultList.get(1);
            ((TextView) result2View.findViewById(R.id.title_2)).setText(formatTitle(result.title));
            ((TextView) result2View.findViewById(R.id.content_2))
                    .setText(formatTitle(result.content));
            ((TextView) result2View.findViewById(R.id.source_2)).setText(result.source);

            // Captures the second result, so a tap logs and opens that result's URL.
            result2View.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    new ActionLogger.ActionLogBuilder(701).setPage(38).setCard(26).
                            setUrl(result.url).send();
                    HipuWebViewActivity.launchActivity(getContext(), result.url, null, null);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            // Hidden slots lose their listener, so a reused card cannot open an earlier item's
            // result.
            result2View.setVisibility(View.GONE);
            result2View.setOnClickListener(null);
        }

        // The third slot appears only for three or more results and reads index 2.
        if (resultList.size() > 2) {
            result3View.setVisibility(View.VISIBLE);
            final QihuSearchItem.SearchResult result = resultList.get(2);
            ((TextView) result3View.findViewById(R.id.title_3)).setText(formatTitle(result.title));
            ((TextView) result3View.findViewById(R.id.content_3))
                    .setText(formatTitle(result.content));
            ((TextView) result3View.findViewById(R.id.source_3)).setText(result.source);

            // Same action as the other slots, using the third result's URL.
            result3View.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    new ActionLogger.ActionLogBuilder(701).setPage(38).setCard(26).
                            setUrl(result.url).send();
                    HipuWebViewActivity.launchActivity(getContext(), result.url, null, null);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            // Clearing this slot also removes the last listener that could point at an earlier
            // item.
            result3View.setVisibility(View.GONE);
            result3View.setOnClickListener(null);
        }
    }

    /**
     * Set by setItemData and read by initViews for its logMeta, impId and docId.
     */
    private QihuSearchItem item;
    private View titleLineView;

    private View titleView;
    private View result1View;
    private View result2View;
    private View result3View;
    private View moreResultView;

}
