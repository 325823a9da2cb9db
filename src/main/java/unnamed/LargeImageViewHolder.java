/*
 * Single large-image ad row. The image gets the row's click handler so taps on it also reach
 * AdViewHolderBase.onClick. Disposal of its image on detach is turned off. bindImages loads
 * getImage() into it.
 */
package unnamed;

import android.view.View;

import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

public class LargeImageViewHolder extends AdViewHolderBase {
    private YdNetworkImageView largeImage;

    public LargeImageViewHolder(View rootView) {
        super(rootView);

        largeImage = (YdNetworkImageView)rootView.findViewById(R.id.large_image);
        largeImage.setOnClickListener(this);
        largeImage.setDisposeImageOnDetach(false);
    }

    @Override
    public void bindImages() {
        largeImage.setImageUrl(adCard.getImage(), 1, true);
    }



}
