/*
 * Large-image ad with a download button whose text and progress come from DownloadHelper. bind
 * runs the parent's binding, binds the helper, hides the count, and shows actionDesc as the title
 * when it is present. A tap is handled only when the tracked URL built for the card is non-empty.
 * When registered on an EventBus, the holder receives progress events on the main thread and
 * applies only those whose aid matches the bound card.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.ad.ui.event.IBaseAdEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class DownloadViewHolder extends LargeImageAdViewHolder {

    TextView downloadButton;
    private DownloadHelper downloadHelper = null;

    public DownloadViewHolder(View rootView) {
        super(rootView);

        // In AdViewHolderBase.bind, a false showTag skips the default tag for cards that have no
        // adsFlag.
        showTag = false;
        downloadButton = (TextView)rootView.findViewById(R.id.downloadBtn);
        // The download button is optional. Without it, downloadHelper stays null and every helper
        // call is skipped.
        if (downloadButton != null) {
            downloadHelper = new DownloadHelper(downloadButton);
        }
    }

    @Override
    public void bind(AdView card, String position) {
        super.bind(card, position);

        if (downloadHelper != null) {
            downloadHelper.bind(card);
        }

        // This runs after super.bind, which may have shown the count, so the count ends up hidden.
        if (countText != null) {
            countText.setVisibility(View.GONE);
        }

        // actionDesc replaces whatever title super.bind set, but only when it is non-empty.
        if (titleText != null && !TextUtils.isEmpty(card.actionDesc)) {
            titleText.setText(card.actionDesc);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The built URL only decides whether to act. handleClick receives the card, not this URL.
        String url = AdTracker.buildUrl(adCard.getUrl(), String.valueOf(adCard.getAid()), true);
        if (!TextUtils.isEmpty(url)) {
            getAdHelper(adCard).handleClick(itemView.getContext());
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseAdEvent event){
        if (event != null) {
            if (event instanceof DownloadProgressEvent) {
                DownloadProgressEvent progressEvent = (DownloadProgressEvent) event;
                // Events for other ads are ignored, and so are all events before the first bind,
                // while adCard is null.
                if (this.adCard != null && this.adCard.getAid() == progressEvent.aid) {
                    if (downloadHelper != null) {
                        downloadHelper.updateProgress(Integer.valueOf(progressEvent.progress), Integer.valueOf(progressEvent.total));
                    }
                }
            }
        }
    }
}
