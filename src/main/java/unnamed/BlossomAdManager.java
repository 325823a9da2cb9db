/*
 * Shows and hides a full-window blossom overlay for an ad group and preloads its images. State is
 * static: flowerView and flowerShowing are shared across all activities, and show refuses while an
 * overlay is marked as showing. show looks up the active config, adds a FlowerView to the
 * activity's decor view, reports the impression and sets the session blossom flag in
 * AdImpressionManager; hide clears both flags again. preloadImages saves configs and queues their
 * images into a blossom folder under the image cache.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.ad.ui.blossoms.FlowerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BlossomAdManager {

    static FlowerView flowerView;
    static boolean flowerShowing = false;

    static ArrayList<String> blossomIds = new ArrayList<>();

    /**
     * @param activity 要显示Blossom的activity页
     */
    public static void show(final Activity activity, String adGroupId) {
        if ((activity.isFinishing())) {
            return;
        }
        if (flowerShowing) {
            return;
        }

        // Drops any stale reference first; if no active config is found, the method returns with
        // flowerView left null.
        flowerView = null;

        AdCard ad = BlossomConfigManager.findActiveConfig(adGroupId);

        if (ad == null) {
            return;
        }

        // Touching the overlay and its tick callback both close it through hide.
        flowerView = new FlowerView(activity, ad, new FlowerView.BlossomListener() {
            @Override
            public void onTouch() {
                hide(activity);
            }

            @Override
            public void onTick() {
                hide(activity);

            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(flowerView);
        // Once the view is added, the impression is reported and the config marked shown. The
        // blossom flag is then set, so AdImpressionManager refuses floating ads while this overlay
        // is up.
        AdActionHelper.reportImpression(ad);
        notifyShown(ad);
        flowerShowing = true;
        AdImpressionManager.getInstance().setBlossomThisTime();
        PopupTipManager.getInstance().recordFavoritesTip();
    }


    private static void notifyShown(AdCard ad) {
        if (ad != null) {
            BlossomConfigManager.markShown(ad);
        }
    }

    /**
     * cleans UI, reset static variables.
     */
    public static void hide(Context context) {
        if (context instanceof Activity){
            hide((Activity) context);
        }
    }

    /**
     * Removes the view only while the activity is alive and an overlay is showing, but always
     * clears both flags, so a finishing activity does not block the next show.
     */
    public static void hide(final Activity activity) {
        if (activity != null && !activity.isFinishing() && flowerView != null  && flowerShowing) {
            flowerView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(flowerView);
        }
        
        flowerShowing = false;
        AdImpressionManager.getInstance().setHideBlossomThisTime();
    }


    /**
     * A null card (one that failed to parse) is skipped. A card without images ends the whole loop,
     * so later cards are not saved or preloaded. An empty non-null list drops all stored data, while a null list changes nothing.
     */
    public static void preloadImages(List<AdCard> blossoms) {
        blossomIds.clear( );

        if ( blossoms != null && blossoms.size() > 0 ) {
            for ( AdCard ac : blossoms ) {
                if ( ac == null ) {
                    continue ;
                }

                // dropOutdatedData runs before each card's save, not once per call.
                BlossomConfigManager.dropOutdatedData();
                BlossomConfigManager.saveConfig(ac);

                String[] urls = ac.imageUrls;
                if ( urls == null || urls.length == 0) {
                    return;
                }

                for ( String url : urls ) {
                    if (TextUtils.isEmpty(url)) continue;

                    // All blossom images share the blossom subfolder, with names from
                    // ImageCache.buildFileName.
                    String filePath = buildImagePath(url, "blossom");
                    
                    AdResourceDownloadManager.getInstance().enqueueImageDownload(
                            url, filePath, new AdResourceDownloadManager.DownloadCallback() {

                                @Override
                                public void onSucceeded(String url, String filePath) {
                                    Log.d("BlossomAdLog", "Download image succeed for url " + url);
                                }

                                @Override
                                public void onFailed(String url) {
                                    Log.d("BlossomAdLog", "Download image failed for url " + url);
                                }
                            });
                }
            }
        } else if ( blossoms != null && blossoms.size() == 0 ) {
            // needs to destroy all current data.
            BlossomConfigManager.dropAllData();
        }
    }


    /**
     * Returns null for an empty url. mkdir creates only the last folder level, and a failure is
     * only logged; the path is still returned, and takeFromQueue later tries to create the parent
     * folders again.
     */
    public static String buildImagePath(String url,  String sdCardPath) {
        String path = null;

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String fileName = ImageCache.buildFileName(url, 0);

        path = ImageCache.getImageDir() + "/" + sdCardPath;
        File target = new File(path);
        if (!target.exists()) {

            boolean ok = target.mkdir();
            if (!ok) {
                LogUtils.e2("AdvertisementLog", "Create splash image temp folder failed.");
            }
        }
        path = path + "/" + fileName;

        return path;
    }
}
