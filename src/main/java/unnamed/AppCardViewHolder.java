/*
 * Binds one app entry of a horizontal strip to its icon and name views. bind stores the item that
 * the click listener, set up in the constructor, reads later. A click before bind does nothing
 * beyond the tracing calls. Otherwise the click opens the app's preview page and reports a
 * clickAppCard event.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.app.AppPreviewActivity;

/**
 * One app of the horizontal app card: its icon and name. A tap opens the app's page
 * (AppPreviewActivity) with the app's id as group id and from-id.
 */
public class AppCardViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private final NewsListHost host;
    private YdNetworkImageView imageView;
    private TextView nameView;
    private AppCard item;

    public AppCardViewHolder(Context context, View itemView, NewsListHost host) {
        super(itemView);
        this.context = context;
        this.host = host;
        imageView = (YdNetworkImageView) itemView.findViewById(R.id.appItemImage);
        nameView = (TextView) itemView.findViewById(R.id.appItemName);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit tracing calls bracket the whole handler, so the exit also
                // runs when item is still null.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (item != null) {
                    // The page id comes from the context when it implements PageEnumIdProvider and
                    // is 0 otherwise.
                    int page = AppCardViewHolder.this.context instanceof PageEnumIdProvider
                            ? ((PageEnumIdProvider) AppCardViewHolder.this.context).getPageEnumid() : 0;
                    AppPreviewActivity.launchActivity(AppCardViewHolder.this.context, page, 0, item.itemId, item.itemId);
                    ReportTracker.onEvent(AppCardViewHolder.this.context, "clickAppCard");
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public void bind(AppCard item) {
        this.item = item;
        // The image is requested with the arguments 4 and false on every bind, replacing whatever
        // the recycled holder showed before.
        imageView.setImageUrl(item.imageUrl, 4, false);
        nameView.setText(item.title);
    }
}
