/*
 * Ad row with a single image whose row height is fixed from the screen width. The image forwards
 * taps to the base onClick, and disposal on detach is turned off.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

public class TallImageViewHolder extends AdViewHolderBase {

    private YdNetworkImageView largeImage;


    public TallImageViewHolder(View rootView) {
        super(rootView);
        // With showTag false, cards without adsFlag get no default tag.
        showTag = false;

        // The height is 0.44 of the screen width plus the top padding, truncated. For example,
        // 1080 px width with 30 px padding gives 475.2 + 30 = 505.
        int imageHeight = (int) (ScreenUtil.getScreenWidth() * 0.44f + rootView.getContext().getResources().getDimension(R.dimen.template_107_top_padding));
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));

        largeImage = (YdNetworkImageView)rootView.findViewById(R.id.large_image);
        largeImage.setOnClickListener(this);
        largeImage.setDisposeImageOnDetach(false);
    }

    @Override
    public void bindImages() {
        largeImage.setImageUrl(adCard.getImage(), 3, true);
    }
}
