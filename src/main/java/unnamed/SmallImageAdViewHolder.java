/*
 * Binds an ad as one small image, and the holder listens to that image for clicks.
 */
package unnamed;

import android.view.View;

import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

public class SmallImageAdViewHolder extends AdViewHolderBase {

    YdNetworkImageView smallImage;

    public SmallImageAdViewHolder(View contentView) {
        super(contentView);

        smallImage = (YdNetworkImageView) contentView.findViewById(R.id.small_image);
        smallImage.setOnClickListener(this);
        smallImage.setDisposeImageOnDetach(false);
    }

    /**
     * Only delegates to the base bind; the image is loaded separately in bindImages.
     */
    @Override
    public void bind(AdView ad, String promotionType) {
        super.bind(ad, promotionType);
    }

    @Override
    public void bindImages() {
        smallImage.setImageUrl(adCard.getImage(), 3, true);
    }
}
