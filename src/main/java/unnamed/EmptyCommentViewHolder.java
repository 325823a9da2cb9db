/*
 * Shows the empty-comments placeholder: a fixed image and a text view that, when tapped, asks the
 * owning comment activity to start writing a comment. The activity is kept in a field so the click
 * listener can reach it after construction.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.comment.HipuBasedCommentActivity;

public class EmptyCommentViewHolder extends BackgroundThemeViewHolder {
	public TextView emptyTextView;
	public ImageView emptyImageView;
	public HipuBasedCommentActivity commentActivity;

	public EmptyCommentViewHolder(View itemView, HipuBasedCommentActivity commentActivity, boolean nightMode) {
		super(itemView);
		this.commentActivity = commentActivity;

		emptyTextView = (TextView) itemView.findViewById(R.id.txtEmpty);
		emptyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// The listener reads the outer holder's field at tap time, so reassigning
				// commentActivity later changes where the tap goes.
				EmptyCommentViewHolder.this.commentActivity.onWriteComment(v);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		emptyImageView = (ImageView) itemView.findViewById(com.jpush.lib.R.id.imgView);
		emptyImageView.setImageResource(R.drawable.empty_comment);
	}
}
