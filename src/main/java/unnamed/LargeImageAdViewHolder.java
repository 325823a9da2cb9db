/*
 * Binds a large ad image and passes clicks on the row to the helper for the current adCard, which
 * handles them with the view's context.
 */
package unnamed;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

@NBSInstrumented
public class LargeImageAdViewHolder extends AdViewHolderBase {

    private YdNetworkImageView largeImage;

    public LargeImageAdViewHolder(View contentView) {
        super(contentView);

        largeImage = (YdNetworkImageView) contentView.findViewById(R.id.large_image);
        largeImage.setDisposeImageOnDetach(false);
    }

    @Override
    public void bindImages() {
        largeImage.setImageUrl(adCard.getImage(), 1, true);
    }

    /**
     * The two NBSEventTraceEngine calls bracket the click, and the handling between them comes
     * from getAdHelper for the current adCard.
     */
    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        getAdHelper(adCard).handleClick(view.getContext());
        NBSEventTraceEngine.onClickEventExit();
    }
}
