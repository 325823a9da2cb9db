/*
 * Shows one image of a multi-image ad as a list item and turns taps on it into ad clicks. The
 * adapter calls bind for each position, which stores the ad, index, size and click handler that
 * onClick reads later; the image is sized through applySize before its URL is loaded.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

@NBSInstrumented
class AdItemViewHolder extends BaseVideoViewHolder implements View.OnClickListener {


    private YdNetworkImageView imageView;
    private AdView ad;
    private int position;
    private String imageUrl;
    private int width;
    private int height;

    private AdClickHandler clickHandler;


    /**
     * With a null view, imageView stays null, which applySize checks for.
     */
    public AdItemViewHolder(View convertView) {
        super(convertView);
        if (convertView != null) {
            imageView = (YdNetworkImageView) convertView.findViewById(R.id.ad_39_img_item);
        }
    }

    /**
     * The same position indexes ad.imageUrls here and ad.multiUrls in onClick, so one index picks
     * both the picture and its landing URL; an empty image URL leaves the view's previous image
     * and size unchanged.
     */
    public void bind(AdClickHandler clickHandler, AdView ad, int position, int width, int height) {
        this.clickHandler = clickHandler;
        this.ad = ad;
        this.imageUrl = ad.imageUrls[position];
        this.position = position;
        this.width = width;
        this.height = height;

        if (!TextUtils.isEmpty(imageUrl)) {
            applySize(imageView);
            imageView.setImageUrl(imageUrl, 0, true);
        }

        itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (ad != null) {
            //快讯Ad参照快讯feedAd设置成整个片级可点
            if(AdModuleContext.getInstance().isFlashNewsApp() && ad.getTemplate() == 59){
                ad.setClickType(0);
                clickHandler.handleClick(v.getContext());
            }else {
                // Otherwise the tap counts only if this position has its own non-empty entry in
                // multiUrls; that entry replaces the ad's url before the handler runs, so the
                // handler sees the image-specific link.
                if (position < ad.multiUrls.length && !TextUtils.isEmpty(ad.multiUrls[position])) {
                    ad.setClickType(0);
                    ad.setUrl(ad.multiUrls[position]);
                    clickHandler.handleClick(v.getContext());
                }
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /**
     * Reuses the view's existing params cast to RelativeLayout.LayoutParams, so the image must sit
     * in a RelativeLayout; setLayoutParams is called again so the new width and height take
     * effect.
     */
    private void applySize(YdNetworkImageView imageView) {
        if (imageView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
        }
    }
}
