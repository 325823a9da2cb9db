/*
 * Maps an ad template type to its layout and view holder for a RecyclerView list. Types are
 * compared by numeric code, so any AdType with the same code as a listed constant gets that
 * constant's layout. Each branch inflates with attachToRoot false, leaving the RecyclerView to
 * attach the row. Any code not listed falls through to a BaseVideoViewHolder built from the
 * parent's context.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.ad.R;

public class AdViewHolderFactory {

    /**
     * adType must be non-null, because its code is read in the very first comparison.
     */
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, AdType adType) {
        View v = null;
        RecyclerView.ViewHolder holder = null;

        // Codes 101 and 103 share one layout and one holder.
        if (AdType.AD_TP_101.code == adType.code || AdType.AD_TP_103.code == adType.code) {
            v = inflater.inflate(R.layout.content_view_ad_101_103, parent, false);
            holder = new LargeImageAdViewHolder(v);

        } else if (AdType.AD_TP_104.code == adType.code) {
            v = inflater.inflate(R.layout.content_view_ad_104, parent, false);
            holder = new SmallImageAdViewHolder(v);
        } else if (AdType.AD_TP_105.code == adType.code) {
            // Type 105 uses the app-detail row with a download button that follows download
            // progress.
            v = inflater.inflate(R.layout.content_view_ad_105, parent, false);
            holder = new AdDetailViewHolder(v);
        } else if (AdType.AD_TP_107.code == adType.code) {
            v = inflater.inflate(R.layout.content_view_ad_107, parent, false);
            holder = new ImageAdViewHolder(v);
        } else if (AdType.AD_TP_111.code == adType.code) {
            v = inflater.inflate(R.layout.content_view_ad_111, parent, false);
            holder = new LargeImageViewHolder(v);
        } else if (AdType.AD_TP_116.code == adType.code) {
            v = inflater.inflate(R.layout.content_view_ad_116, parent, false);
            holder = new SignUpViewHolder(v);
        }  else if (AdType.AD_TP_117.code == adType.code) {
            v = inflater.inflate(R.layout.content_view_ad_117, parent, false);
            holder = new TallImageViewHolder(v);
        } else if (AdType.AD_TP_113.code == adType.code) {
            v = inflater.inflate(R.layout.content_view_ad_113, parent, false);
            holder = new ThreeImageViewHolder(v);
        }else if (AdType.AD_TP_121.code == adType.code) {
            v = inflater.inflate(R.layout.content_view_ad_121, parent, false);
            holder = new DownloadViewHolder(v);
        }else if(AdType.AD_TP_126.code == adType.code){
            v = inflater.inflate(R.layout.content_view_ad_126, parent, false);
            holder = new SmallImageViewHolder(v);
        }else if(AdType.AD_TP_140.code == adType.code){
            v = inflater.inflate(R.layout.content_view_ad_140, parent, false);
            holder = new CallViewHolder(v);
        }else if(AdType.AD_TP_146.code == adType.code){
            v = inflater.inflate(R.layout.content_view_ad_146, parent, false);
            holder = new CallThreeImageViewHolder(v);
        }else if (AdType.AD_TP_156.code == adType.code) {
            v = inflater.inflate(R.layout.content_view_ad_156, parent, false);
            holder = new ActivityViewHolder(v);
        }else {
            // No layout is inflated for this fallback; only the parent's context is passed to the
            // holder.
            holder = new BaseVideoViewHolder(parent.getContext());
        }

        return holder;
    }
}
