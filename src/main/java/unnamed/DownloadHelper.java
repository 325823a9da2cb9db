/*
 * Sets the text of one TextView: bind chooses the idle label from the installed state of the
 * card's package, and updateProgress replaces it with a percentage until the download ends.
 */
package unnamed;

import android.widget.TextView;

import com.wellatro.news.R;

/**
 * The download button of an app ad: "Begin download" or "Open" (when the app is installed) once
 * bound, then the percentage while the download runs.
 */
public class DownloadHelper {
    private final TextView button;
    /**
     * Stays null until bind is called. bind(null) shows the begin-download label.
     */
    private AdView card;

    public DownloadHelper(TextView button) {
        this.button = button;
    }

    public void bind(AdView card) {
        this.card = card;
        if (card != null && PackageUtil.isAppInstalled(card.getPackageName())) {
            button.setText(R.string.download_open_app);
        } else {
            button.setText(R.string.begin_download);
        }
    }

    /**
     * Shows progress / total as a percentage; a finished download shows the bound state again.
     */
    public void updateProgress(int progress, int total) {
        // An unknown or zero total, or a download that has reached its total, falls back to the
        // idle label. This also keeps the division below from dividing by zero.
        if (total <= 0 || progress >= total) {
            bind(card);
            return;
        }
        // The long multiplication keeps large byte counts from overflowing. For example,
        // 30,000,000 of 60,000,000 gives 3,000,000,000 / 60,000,000 = 50.
        int percent = (int) (progress * 100L / total);
        button.setText(button.getContext().getString(R.string.download_progress, percent));
    }
}
