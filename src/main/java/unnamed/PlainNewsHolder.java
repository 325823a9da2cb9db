/*
 * A news item holder with no content of its own to bind. It reports clicks on the item body to
 * presenter.onContentClick and then lets the base holder handle the click.
 */
package unnamed;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;

@NBSInstrumented
public class PlainNewsHolder extends BaseNewsHolder {

    public PlainNewsHolder(View view) {
        super(view);
        // Registered once here, since bindContent does no view work.
        findView(R.id.channel_news_normal_item).setOnClickListener(this);
    }

    @Override
    public void bindItem(FeedItemWrapper feedItem) {
        super.bindItem(feedItem);
    }

    @Override
    public void bindContent() {

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.channel_news_normal_item) {
            presenter.onContentClick();
        }
        super.onClick(v);
        NBSEventTraceEngine.onClickEventExit();
    }
}
