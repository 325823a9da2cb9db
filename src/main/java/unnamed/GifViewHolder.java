/*
 * Shows a joke item's text plus an optional GIF, and opens a GIF player when the image is tapped.
 * When the item has an image URL, bindItem sizes the GIF view from the item's image size for that
 * URL and loads a thumbnail. The full GIF loads at once only under the conditions in
 * isWifiAutoPlay. onClick relies on the item stored by the last bind and reports the tap after
 * launching the player.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdGifView;
import com.wellatro.news.ui.content.GifPlayerActivity;

@NBSInstrumented
public class GifViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	private JokeItem item;
	private TextView contentView;
	private YdGifView gifView;
	private ImageSize imageSize;

	public GifViewHolder(View itemView) {
		super(itemView);

		contentView = (TextView) itemView.findViewById(R.id.tvContent);

		gifView = (YdGifView) itemView.findViewById(R.id.gif_image);
		gifView.setOnClickListener(this);
	}

	public void bindItem(JokeItem item) {
		if (item == null) return;
		this.item = item;

		contentView.setText(this.item.content);

		if (!TextUtils.isEmpty(this.item.imageUrl)) {
			// Assumes imageScores holds an entry for imageUrl; a missing entry makes imageSize null
			// and the next line throws.
			imageSize = this.item.imageScores.get(this.item.imageUrl);
			gifView.setImageSize(imageSize.width, imageSize.height);
			gifView.setUrl(this.item.imageUrl, 5, false);
			gifView.loadThumbnail();
			// Otherwise only the thumbnail shows until the player is opened.
			if (isWifiAutoPlay()) gifView.loadGif();
			gifView.setVisibility(View.VISIBLE);
		} else {
			gifView.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (item == null) {
	        NBSEventTraceEngine.onClickEventExit();
	        return;
        }

		if (v.getId() == R.id.gif_image && !TextUtils.isEmpty(gifView.getUrl())) {
			GifPlayerActivity.launch(itemView.getContext(), gifView.getUrl(), 10, item, false);
			new UserActionReporter.ActionSender(3121).setPage(34).setCard(90).send();
		}

	    NBSEventTraceEngine.onClickEventExit();

	}
	/**
	 * True only when the network name equals wifi, ignoring case, and the application's
	 * mLoadingImage value is at most 1. Any other network or a higher value leaves the GIF on its
	 * thumbnail.
	 */
	protected boolean isWifiAutoPlay() {
		return "wifi".equalsIgnoreCase(NetworkUtils.getNetworkName())
				&& HipuApplication.getInstance().mLoadingImage <= 1;
	}
}
