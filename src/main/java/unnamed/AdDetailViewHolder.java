/*
 * Renders one ad card as an app-detail row with an icon, name, summary and download button, and
 * keeps the button's progress in step with download events. bind fills the text from the adCard
 * set by the base bind. bindImages loads the icon separately. onEventMainThread passes progress
 * for the matching aid to the DownloadHelper.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatro.ad.R;
import com.wellatro.ad.ui.event.IBaseAdEvent;
import com.wellatro.news.image.YdNetworkImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdDetailViewHolder extends AdViewHolderBase {
    public YdNetworkImageView icon;
    public TextView title;
    public TextView summary;
    public TextView downloadButton;

    private DownloadHelper downloadHelper = null;

    public AdDetailViewHolder(View view) {
        super(view);

        // The holder itself receives clicks on the whole row.
        view.setOnClickListener(this);

        icon = (YdNetworkImageView) view.findViewById(R.id.imgIcon);
        // Keeps the loaded image when the view detaches from its window instead of disposing it.
        icon.setDisposeImageOnDetach(false);
        title = (TextView) view.findViewById(R.id.name);
        summary = (TextView) view.findViewById(R.id.summary);
        downloadButton = (TextView) view.findViewById(R.id.downloadBtn);
        downloadHelper = new DownloadHelper(downloadButton);
        View btnToggle = view.findViewById(R.id.btnToggle);
        // This holder never uses the layout's toggle button, so it is hidden once at construction.
        btnToggle.setVisibility(View.GONE);
    }

    @Override
    public void bind(AdView ad, String promotionType) {
        super.bind(ad, promotionType);

        // apply ad data
        if (!TextUtils.isEmpty(adCard.appName)) {
            // An empty app name leaves the title's current text in place, which on a reused holder
            // can be the previous ad's name.
            title.setText(adCard.appName);
        }

        // Visibility is set on both branches because holders are reused: an ad without a summary
        // must hide a summary shown for an earlier ad.
        if (TextUtils.isEmpty(adCard.summary)) {
            summary.setVisibility(View.GONE);
        } else {
            summary.setVisibility(View.VISIBLE);
            summary.setText(adCard.summary);
        }

        if (downloadHelper != null) {
            downloadHelper.bind(adCard);
        }
    }

    @Override
    public void bindImages() {
        if (TextUtils.isEmpty(adCard.getImage())) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageUrl(adCard.getImage(), 3, true);
        }
    }

    /**
     * Runs on the main thread, so the progress update can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseAdEvent event) {
        if (event != null) {
            if (event instanceof AdDownloadEvent) {
                AdDownloadEvent downloadEvent = (AdDownloadEvent) event;
                // Events for other ads are ignored. Progress is passed as a value out of 100, so
                // progress 40 shows 40 of 100.
                if (adCard != null && adCard.getAid() == downloadEvent.aid) {
                    if (downloadHelper != null) {
                        downloadHelper.updateProgress(downloadEvent.progress, 100);
                    }
                }
            }
        }
    }
}
