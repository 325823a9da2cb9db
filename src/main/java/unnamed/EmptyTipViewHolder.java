/*
 * Turns an empty-state tip into a retry control: tapping the emptyTip view asks the adapter given
 * through setCallback to fetch the next comments.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;

@NBSInstrumented
public class EmptyTipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public CommentAdapter callback;

	public EmptyTipViewHolder(View itemView) {
		super(itemView);

		View emptyView = itemView.findViewById(R.id.emptyTip);
		emptyView.setOnClickListener(this);
	}

	/**
	 * Must be called before the tip is tapped, since onClick calls straight into this adapter.
	 */
	public void setCallback(CommentAdapter commentAdapter) {
		callback = commentAdapter;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		callback.fetchNextComments();
	    NBSEventTraceEngine.onClickEventExit();
	}

}
