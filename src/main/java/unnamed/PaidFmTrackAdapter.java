/*
 * Recycler adapter listing the tracks of a paid audio program. setTracks swaps the list and
 * redraws; each bound row shows the title, an update time and a formatted duration, and is enabled
 * by the track's free flag. Tapping a row opens the paid document at that track's index.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.ui.content.NewsActivity;

import java.util.List;

public class PaidFmTrackAdapter extends RecyclerView.Adapter<PaidFmTrackHolder> {
    private Context context;

    private LayoutInflater inflater;

    private final int layoutRes;

    private final String docId;
    private final String docTitle;

    private List<ProgramInfo.SubInfo> tracks;

    public PaidFmTrackAdapter(Context context, int layoutRes, String docId, String docTitle) {
        this.layoutRes = layoutRes;
        this.docId = docId;
        this.docTitle = docTitle;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself rather than a copy; passing null shows no rows.
     */
    public void setTracks(List<ProgramInfo.SubInfo> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    @Override
    public PaidFmTrackHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = inflater.inflate(layoutRes, parent, false);
        return new PaidFmTrackHolder(view);
    }

    @Override
    public void onBindViewHolder(PaidFmTrackHolder holder, final int position) {

        final ProgramInfo.SubInfo track = tracks.get(position);
        holder.titleView.setText(track.title);
        holder.setEnabled(track.resourceFree);

        // The info view is reset and hidden on every bind so a recycled row never shows it.
        holder.missingInfoView.setText("\u7f3a\u5931\u5b57\u6bb5");
        holder.missingInfoView.setVisibility(View.GONE);

        try {
            // updateTime is in seconds and is multiplied by 1000 for milliseconds. If parsing
            // fails, the recycled view keeps whatever time it showed before.
            long time = Long.parseLong(track.updateTime) * 1000l;
            String timeDis = TimeFormatter.formatDisplayTime(TimeFormatter.toDateString(time), context, GlobalDataCache.getInstance().lastSaveTime);
            holder.timeView.setText(timeDis);
        } catch(NumberFormatException e) {

        }

        try {
            // Duration is whole seconds: 3725 gives 1 h, 2 min, 5 s and prints 1:02:05, while 65
            // prints 01:05 with no hour part. A non-numeric value leaves the recycled row's
            // previous duration in place.
            int timeSecs = Integer.parseInt(track.duration);
            int minus = (timeSecs % 3600) / 60;
            int secs = timeSecs % 60;
            int hours = timeSecs / 3600;
            StringBuilder sb = new StringBuilder();
            if(hours > 0) {
                sb.append(hours).append(":");
            }

            if(minus < 10)
                sb.append("0");
            sb.append(minus).append(":");
            if(secs < 10)
                sb.append("0");
            sb.append(secs);
            holder.durationView.setText(sb.toString());
        } catch(NumberFormatException e) {

        }

        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // position is captured at bind time and passed as the track index; docId and
                // docTitle are the same for every row.
                NewsActivity.launchActivityForPaidFM((Activity)context, null, docId, docTitle, position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return tracks == null ? 0 : tracks.size();
    }
}
