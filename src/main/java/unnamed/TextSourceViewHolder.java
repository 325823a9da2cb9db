/*
 * Shows a joke item's text at the application's list text size. On tap it opens the item's source
 * URL in an in-app web view, passing the item's logging metadata. bind stores the item that both
 * the tap handler and the intent extras read. sendSelection hands the currently selected text to a
 * caller's Handler.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.content.HipuWebViewActivity;

@NBSInstrumented
public class TextSourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	private final static String TAG = TextSourceViewHolder.class.getSimpleName();
	private TextView contentView;
	private JokeItem item;

	public TextSourceViewHolder(View itemView) {
		super(itemView);

		contentView = (TextView) itemView.findViewById(R.id.tvContent);
		contentView.setTextSize(HipuApplication.getInstance().getListTextSize());
	}

	public void bind(JokeItem item) {
		if (item == null) return;
		this.item = item;

		contentView.setText(this.item.content);
	}

	private void openSourceLink(String url) {
		Log.v(TAG, "show source linkage:" + url);
		// An empty or null source URL makes the tap a no-op apart from the log line.
		if (!TextUtils.isEmpty(url)) {
			Context context = itemView.getContext();
			Intent mIntent = new Intent(context, HipuWebViewActivity.class);

			mIntent.putExtra("url", url);
			mIntent.putExtra("logmeta", item.logMeta);
			mIntent.putExtra("impid", item.impressionId);

			context.startActivity(mIntent);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (item != null) {
			openSourceLink(item.sourceUrl);
		}

	    NBSEventTraceEngine.onClickEventExit();
	}

	public void sendSelection(Handler handler) {
		// TextView reports -1 for these when the text has no selection, and in that case nothing
		// is sent.
		if (contentView.getSelectionStart() == -1 || contentView.getSelectionEnd() == -1) {
			return;
		}
		// Start and end can come in either order; for example, start 12 and end 5 become the range
		// 5 to 12 before slicing.
		int selStart = Math.min(contentView.getSelectionStart(), contentView.getSelectionEnd());
		int selEnd = Math.max(contentView.getSelectionStart(), contentView.getSelectionEnd());
		String word = contentView.getText().subSequence(selStart, selEnd).toString();
		Message msg = handler.obtainMessage();
		msg.obj = word;
		// dispatchMessage runs the handler on the calling thread immediately instead of queueing
		// the message.
		handler.dispatchMessage(msg);
	}
}
