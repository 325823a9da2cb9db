/*
 * Shows one banner image for a NavigationItem and forwards taps on it to an optional
 * BannerClickListener. Only the view constructor finds the image view, so bind needs a holder
 * built that way.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRoundedImageView;

public class ImageBannerHolder extends BaseVideoViewHolder {
    private YdRoundedImageView imageView;
    private BannerClickListener listener;

    public ImageBannerHolder(Context context) {
        super(context);
    }

    public ImageBannerHolder(View itemView, BannerClickListener listener) {
        super(itemView);
        this.listener = listener;
        imageView = (YdRoundedImageView) itemView.findViewById(R.id.imv_bg);
    }

    public interface BannerClickListener{
        void onItemClick(NavigationItem item);
    }

    public void bind(final NavigationItem item) {
        // A null item leaves the view untouched, including any listener set by an earlier bind.
        if (item != null) {
            imageView.setImageUrl(item.image, 4, true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // With no listener set, the tap is only traced.
                    if(listener != null){
                        listener.onItemClick(item);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }
}
