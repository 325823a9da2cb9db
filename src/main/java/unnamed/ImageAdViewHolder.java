/*
 * Shows an ad as a single full-width image, with the holder handling clicks on that image. The row
 * height is one third of the screen width plus a top padding.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

public class ImageAdViewHolder extends AdViewHolderBase {
    private YdNetworkImageView image;

    public ImageAdViewHolder(View view) {
        super(view);

        useDefaultLayoutParams = false;

        // A 1080-pixel-wide screen gives 360 plus the template_107_top_padding dimension.
        // useDefaultLayoutParams is turned off before this height is set.
        int imageWidth = ScreenUtil.getScreenWidth();
        int height = imageWidth / 3
                + (int) view.getContext().getResources().getDimension(R.dimen.template_107_top_padding);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        image = (YdNetworkImageView) view.findViewById(R.id.large_image);
        image.setOnClickListener(this);
        image.setDisposeImageOnDetach(false);
    }

    @Override
    public void bindImages() {
        image.setImageUrl(adCard.getImage(),
                3, true);
    }
}
