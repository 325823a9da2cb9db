/*
 * Ad row with up to three images. Each image view has disposal on detach turned off, and
 * bindImages fills them from the card's imageUrls in order.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

// 三图
public class ThreeImageViewHolder extends AdViewHolderBase {

    YdNetworkImageView[] imageViews;

    public ThreeImageViewHolder(View rootView) {
        super(rootView);
        imageViews = new YdNetworkImageView[3];
        imageViews[0] = (YdNetworkImageView) rootView.findViewById(R.id.news_img1);
        imageViews[1] = (YdNetworkImageView) rootView.findViewById(R.id.news_img2);
        imageViews[2] = (YdNetworkImageView) rootView.findViewById(R.id.news_img3);

        for (YdNetworkImageView imageView : imageViews) {
            imageView.setDisposeImageOnDetach(false);
        }
    }

    @Override
    public void bindImages() {
        // With null imageUrls, no image is set.
        if (adCard.imageUrls != null) {
            // The loop stops at the shorter of the two arrays. For example, two URLs fill only the
            // first two slots. Empty entries are skipped, and their slots keep their earlier
            // images.
            for (int i = 0; i < adCard.imageUrls.length && i < imageViews.length; ++i) {
                String url = adCard.imageUrls[i];
                if (!TextUtils.isEmpty(url)) {
                    imageViews[i].setImageUrl(url, 0, true);
                }
            }
        }
    }
}
