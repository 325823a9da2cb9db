/*
 * Exposes what item views need from their list host: context, adapter, refreshable view, push
 * metadata, loading and more-data state, item updates, data source, group, keyword and channel
 * identity, and starting an activity for a given position.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

public interface NewsListHost<V extends View, A> {
    Context getContext();
    A getAdapter();
    ReportParams getPushMeta();
    V getRefreshableView();
    void setFooterView(TextView view);
    void setLoading(boolean loading);
    boolean hasMoreData();
    boolean isReady();
    void setItemData(NewsItem newsItem);
    void removeItemData(NewsItem newsItem);
    DataSource getDataSource();
    ChannelGroup getGroup();
    String getKeyword();
    String getChannelId();
    String getWordId();
    int getSourceType();
    String getSourceName();
    void startActivityForResultAt(Intent intent, int requestCode, int position, int flags);
    void showViewWithTag(View view, String tag);
}
