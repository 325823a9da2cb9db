/*
 * Presents a single text view that opens the detail view through the presenter when tapped. The
 * presenter comes from PresenterHolder's setPresenter or bindPresenter and must be bound before
 * the first tap.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;

@NBSInstrumented
public class TextOnlyHolder extends PresenterHolder implements View.OnClickListener{
    private TextView textView;

    public TextOnlyHolder(View itemView) {
        super(itemView);
        textView = (TextView) findView(R.id.text);
        textView.setOnClickListener(this);
    }

    /**
     * Items that are not CountItem are ignored, and no views are updated here.
     */
    public void bind(FeedItemWrapper item) {
        if (!(item.item instanceof CountItem)) {
            return;
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Every tap on the text goes straight to presenter.openDetail, whatever item was bound.
        presenter.openDetail();
        NBSEventTraceEngine.onClickEventExit();
    }
}
