/*
 * Binds a column card (image, label and title) in a RecyclerView and, on tap, opens the card's
 * document in NewsActivity. The constructor wires the views and the click listener once. bind only
 * swaps the ContentCard that the listener reads, so a tap always acts on the most recently bound
 * card. Before launching, the click reports the action and hands the card to the host. After the
 * launch it stores the host's data source on the application.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.nightmode.widget.YdTextView;

/**
 * Column Card.
 *
 */
public class ColumnViewHolder extends RecyclerView.ViewHolder {

    private View container;

    private YdNetworkImageView imageView;

    private TextView titleView;
    private YdTextView descView;

    private ContentCard item;

    public ColumnViewHolder(View itemView, final NewsListHost host) {
        super(itemView);

        container = itemView;

        imageView = (YdNetworkImageView) itemView.findViewById(R.id.columnItemImage);
        imageView.setDisposeImageOnDetach(false);
        titleView = (TextView) itemView.findViewById(R.id.columnItemTitle);
        descView = (YdTextView) itemView.findViewById(R.id.columnItemDescription);
        // Both text views get the same size, taken from FontScaleUtil for a base of 11. The
        // description colour is chosen here from the night-mode flag, so it reflects the theme
        // when the holder is built, not when it is bound.
        float fontScale = FontScaleUtil.unscaleFont(11.0f);
        titleView.setTextSize(fontScale);
        descView.setTextSize(fontScale);
        if (ThemeManager.getInstance().isNightMode()) {
            descView.setTextColor(HipuApplication.getInstanceApplication().getResources().
                    getColor(com.wellatro.ad.R.color.title_text_nt));
        } else {
            descView.setTextColor(HipuApplication.getInstanceApplication().getResources().
                    getColor(com.wellatro.ad.R.color.title_text));
        }

        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // A tap before bind, or on a card without a docid, does nothing but close the
                // trace that onClickEventEnter opened. Every exit path must call onClickEventExit.
                if (item == null || TextUtils.isEmpty(item.docid)) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                if (container == null) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                Context context = container.getContext();

                ActionReporter reporter = new ActionReporter(null);
                reporter.setData(item.docid, item.cType, item.impId, item.pageType);
                reporter.report();

                ContentValues values = new ContentValues();
                values.put("docId", item.docid);
                ReportTracker.onEvent(v.getContext(), "clickColumnCard");

                // The host receives the card before the activity starts. The intent carries the
                // card's logMeta, impId and docid, a source_type of 1 and the host's channel id.
                host.setItemData(item);
                Intent intent = new Intent(context, NewsActivity.class);
                intent.putExtra("logmeta", item.logMeta);
                intent.putExtra("impid", item.impId);
                intent.putExtra("source_type", 1);
                intent.putExtra("docid", item.docid);
                intent.putExtra("channelid", host.getChannelId());
                context.startActivity(intent);

                // A null data source leaves the application's previous mTempDataSource in place.
                DataSource dataSource = host.getDataSource();
                if (dataSource != null) {
                    HipuApplication.getInstance().mTempDataSource = dataSource;
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public void bind(ContentCard item) {
        this.item = item;

        // The card's label fills titleView and its title fills descView.
        imageView.setImageUrl(this.item.imageUrl, 4, false);

        titleView.setText(this.item.label);

        descView.setText(this.item.title);
    }

}
