/*
 * Looks up the row's four text views once, when the holder is made, so binding needs no further
 * findViewById calls.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;

/**
 * One track row of a paid FM program (PaidFmTrackAdapter): title, publish time and duration.
 */
public class PaidFmTrackHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView missingInfoView;
    public TextView timeView;
    public TextView durationView;

    public PaidFmTrackHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.payfm_track_title);
        missingInfoView = (TextView) itemView.findViewById(R.id.payfm_track_missing);
        timeView = (TextView) itemView.findViewById(R.id.payfm_track_time);
        durationView = (TextView) itemView.findViewById(R.id.payfm_track_duration);
    }

    public View getView() {
        return itemView;
    }

    /** A track the user may not play yet is drawn disabled. */
    public void setEnabled(boolean enabled) {
        // missingInfoView is not touched here, so it keeps whatever enabled state it had.
        itemView.setEnabled(enabled);
        titleView.setEnabled(enabled);
        timeView.setEnabled(enabled);
        durationView.setEnabled(enabled);
    }
}
