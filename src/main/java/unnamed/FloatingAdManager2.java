package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.wellatro.news.image.YdNetworkImageView;

/**
 * The floating ad of the home feed (type 17, FloatingAdManager's cards): when the impression rules
 * allow one, the first stored ad not yet shown today opens as a picture over the screen; a tap
 * opens the ad, a tap outside closes it.
 */
public class FloatingAdManager2 {

    /**
     * Returns the ad shown, or null when none is due.
     */
    public static AdView showFloatingAd(final Activity activity) {
        if (activity == null || !AdImpressionManager.getInstance().canShowFloating()) {
            return null;
        }
        for (final AdView ad : FloatingAdManager.getInstance().getDisplayableCards()) {
            if (AdImpressionManager.getInstance().isAdShownToday(ad)) {
                continue;
            }
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            YdNetworkImageView image = new YdNetworkImageView(activity);
            image.setImageUrl(ad.getImage(), 0, true);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    AdClickHandler.create(ad).handleClick(activity);
                }
            });
            dialog.setContentView(image);
            dialog.show();
            AdActionHelper.reportShow(ad);
            AdImpressionManager.getInstance().recordFloatingShown();
            return ad;
        }
        return null;
    }

    /**
     * Keeps the day's exposure of the ad and of the channel it showed on.
     */
    public static void recordAdInfo(AdView ad, String channelId, String groupId) {
        FloatingAdManager.recordExposeTime(ad.getAid(), ad.getTid());
        FloatingAdManager.recordChannelExposeTime(channelId, groupId);
    }
}
