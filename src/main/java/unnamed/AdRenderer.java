/*
 * Keeps a static queue of floating ads whose images are cached on disk, and shows one of them as
 * an overlay over an activity's window. refreshFloatingAds syncs the stored ads with a fresh
 * server list and refills the queue through reloadFloatingAds. showFloatingAd then asks
 * prepareFloatingAd for the first queued ad that has an image file and was not shown today; ads
 * lacking images are queued for download, and the download callback adds them back to the queue.
 * The overlay is a dim mask, the ad image and a close button, all added straight to the decor view
 * and removed together. Clicks go through one shared AdClickHandler whose ad is swapped on each
 * click.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@NBSInstrumented
public class AdRenderer {

    private static final String TAG = AdRenderer.class.getSimpleName();
    /**
     * Ads ready or nearly ready to show: filled by reloadFloatingAds and by successful downloads,
     * drained by prepareFloatingAd. It is static, so every activity shares one queue.
     */
    private static List<AdView> pendingFloatingAds = new ArrayList<>();
    /**
     * Reused click handler, created on the first click and then retargeted with setAd; see
     * getOrCreateAdStat.
     */
    private static AdClickHandler currentAdStat = null;

    /**
     * Offline ids must be worked out before removeCards and the reload, because filterOfflineAds
     * reads the stored cards and also takes noFlag ads out of allFloatingAds. A null or empty list
     * marks every stored ad offline and skips the reload, so the queue keeps its old content.
     */
    public static void refreshFloatingAds(List<AdView> allFloatingAds) {
        List<Object> offlineIds = filterOfflineAds(allFloatingAds);

        if (offlineIds != null && offlineIds.size() > 0) {
            Log.d("FloatingAdLog", " mark " + offlineIds + "offline");
            FloatingAdManager.getInstance().deleteCardsByValues(offlineIds);
        }

        if (allFloatingAds != null && allFloatingAds.size() > 0) {
            // Receives the list as trimmed by filterOfflineAds, so ads taken offline by noFlag are
            // no longer in it.
            FloatingAdManager.getInstance().removeCards(allFloatingAds);
            reloadFloatingAds();
        }
    }

    /**
     * Returns the ids of stored ads to take offline: those missing from newAds, and those present
     * but marked noFlag, which are also removed from newAds. Example: stored ids 1, 2, 3 and new
     * ads 2 (noFlag), 3, 4 give [1, 2] and leave newAds as [3, 4]. When newAds repeats an id, the
     * later entry wins in the map.
     */
    private static List<Object> filterOfflineAds(List<AdView> newAds) {
        List<AdView> oldIds = FloatingAdManager.getInstance().getAllCards();
        List<Object> offlineIds = new ArrayList<>();
        HashMap<Long, AdView> newAdMaps = new HashMap<>();
        if (newAds != null && newAds.size() > 0) {
            for (AdView ad : newAds) {
                newAdMaps.put(ad.getAid(), ad);
            }
        }
        for (AdView oldAd : oldIds) {
            // An empty map means there is no new list, so every stored ad falls to the else branch
            // and goes offline.
            if (newAdMaps.size() > 0 && newAdMaps.keySet().contains(oldAd.getAid())) {
                AdView newAd = newAdMaps.get(oldAd.getAid());
                if (newAd.noFlag) {
                    offlineIds.add(oldAd.getAid());
                    newAds.remove(newAd);
                }
            } else {
                offlineIds.add(oldAd.getAid());
            }
        }
        return offlineIds;
    }


    /**
     * Returns the first queued ad that has an image file on disk and is not shown today, or null.
     * Ads whose file is missing leave the queue and are queued for download; their callbacks add
     * them back once the file exists. Ads already shown today leave the queue and are not
     * downloaded again. The returned ad stays queued. Example: queue [A with no file, B shown
     * today, C ready] returns C, leaves the queue as [C] and schedules a download for A.
     */
    public static AdView prepareFloatingAd() {
        Log.d("FloatingAdLog", "prepareFloatingAdCouldShow");
        AdView ad = null;
        // With an empty queue nothing can be shown now, so downloads start for stored ads lacking
        // images and a later call can succeed.
        if (pendingFloatingAds.size() < 1) {
            List<AdView> newAdsToDownload = FloatingAdManager.getInstance().getCardsToDownload();
            scheduleImageDownloads(newAdsToDownload);
        } else {
            List<AdView> notShownAds = new ArrayList<>();
            Iterator<AdView> iter = pendingFloatingAds.iterator();
            while (iter.hasNext()) {
                AdView adViewToShow = iter.next();

                String url = adViewToShow.getAvatarUrl();
                // Added first and taken back out only when its file exists, so notShownAds ends up
                // holding the ads that still need a download.
                notShownAds.add(adViewToShow);
                if (!TextUtils.isEmpty(url) && new File(url).exists()) {
                    notShownAds.remove(adViewToShow);
                    boolean adShown = AdImpressionManager.getInstance().isAdShownToday(adViewToShow);
                    if (!adShown) {
                        scheduleImageDownloads(notShownAds);
                        return adViewToShow;
                    }
                }
                iter.remove();
            }
            scheduleImageDownloads(notShownAds);
        }
        // Still null here: reached when the queue was empty or every queued ad was dropped.
        return ad;
    }

    /**
     * Starts one image download per ad that has a non-empty image url, saving under the
     * floating_ad cache dir. On success, if the file exists, the path is stored by source url, the
     * ad is pointed at the file and appended to the shared queue; a failure only logs.
     */
    private static void scheduleImageDownloads(List<AdView> ads) {
        Log.d("FloatingAdLog", "scheduleDownloadTask : " + ads);
        // Drops expired floating ads and their images before queuing, even when the list is empty.
        FloatingAdManager.getInstance().deleteExpiredCards();

        if (ads != null && ads.size() > 0) {
            int count = ads.size();
            for (int i = 0; i < count; i++) {
                final AdView ad = ads.get(i);
                final String imageUrl = ad.getImage();
                final String destPath = getImageCachePath(imageUrl);
                if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(destPath)) {
                    AdResourceDownloadManager.DownloadCallback downloadCallback = new AdResourceDownloadManager.DownloadCallback() {

                        @Override
                        public void onSucceeded(String srcUrl, String destPath) {
                            Log.d("FloatingAdLog", "Download image successfully for url " + srcUrl);
                            // This destPath is the callback's parameter; the file check keeps an
                            // ad without a usable file out of the queue.
                            if (new File(destPath).exists()) {
                                FloatingAdManager.getInstance().updateCachePath(srcUrl, destPath);
                                // the stored row now has the path; greenDAO's identity scope gave this
                                // same object, the ad DAO stand-in hands out copies
                                ad.setAvatarUrl(destPath);
                                pendingFloatingAds.add(ad);
                            }
                        }

                        @Override
                        public void onFailed(String srcUrl) {
                            Log.d("FloatingAdLog", "Download image failed for url " + srcUrl);
                        }
                    };
                    AdResourceDownloadManager.getInstance().enqueueImageDownload(imageUrl, destPath, downloadCallback);
                }
            }
        }
    }

    /**
     * Replaces the queue with the ads the manager reports as displayable; a null result leaves it
     * empty.
     */
    public static void reloadFloatingAds() {
        pendingFloatingAds.clear();
        List<AdView> ads = FloatingAdManager.getInstance().getDisplayableCards();
        if (ads != null) {
            pendingFloatingAds.addAll(ads);
        }
    }

    /**
     * Width is the shorter screen side minus left_margin on both sides, and height keeps a 9:11
     * ratio using integer division. Example: a shorter side of 1080 and a margin of 30 give 1020,
     * then (1020 / 9) * 11 = 113 * 11 = 1243.
     */
    private static int[] calculateImageSize() {
        int[] imageSize = new int[2];
        imageSize[0] = (int) (Math.min(DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight())
                - AdModuleContext.getInstance().getContext().getResources().getDimension(R.dimen.left_margin) * 2);
        imageSize[1] = (imageSize[0] / 9) * 11;
        Log.d("FloatingAdLog", "calculateImageSize : " + imageSize[0] + ", " + imageSize[1]);
        return imageSize;
    }

    /**
     * Joins the image dir, a floating_ad subdir and a file name built from the url, so each url
     * maps to one fixed path.
     */
    private static String getImageCachePath(String imageUrl) {
        String fileName = ImageCache.buildFileName(imageUrl, 0);
        String cacheDirPath = ImageCache.getImageDir() + "/floating_ad";
        return cacheDirPath + "/" + fileName;
    }

    /**
     * Returns the ad placed on screen, or null when the activity is missing or finishing, no ad is
     * ready, the image fails to decode, the decor view is not a FrameLayout, or building the views
     * throws.
     */
    public static AdView showFloatingAd(Activity activity) {
        Log.d("FloatingAdLog", "showFloatingAd");
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        final AdView adToShow = prepareFloatingAd();
        if (adToShow == null) {
            return null;
        }
        Log.d("FloatingAdLog", "show Ad Card " + adToShow);
        final String imagePath = adToShow.getAvatarUrl();

        boolean isValidImg = isValidImage(imagePath);
        if (!isValidImg) {
            Log.e("FloatingAdLog", "invalid image path ");

            // Clears the stored path that pointed at the file that could not be decoded.
            FloatingAdManager.getInstance().clearImagePath(adToShow.getAvatarUrl());
            return null;
        }
        try {

            View decorView = activity.getWindow().getDecorView();
            // The overlay views are added straight to the decor view, which requires it to be a
            // FrameLayout.
            if (decorView == null || !(decorView instanceof FrameLayout)) {
                return null;
            }
            final Resources resources = AdModuleContext.getInstance().getContext().getResources();

            final View maskView = new View(activity);
            FrameLayout.LayoutParams maskLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            maskView.setBackgroundColor(resources.getColor(R.color.floating_ad_mask));
            maskView.setLayoutParams(maskLayoutParams);
            ((FrameLayout) decorView).addView(maskView);
            // Setting a listener makes the mask clickable, so taps on the dim area are consumed
            // instead of reaching the activity below.
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            final int topMargin = (int) resources.getDimension(R.dimen.top_margin);
            final ImageView imageView = new ImageView(activity);
            // The image is sized by calculateImageSize, centered horizontally and pushed down by
            // top_margin; FIT_CENTER keeps the picture's ratio inside that box.
            final int[] imageSize = calculateImageSize();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageSize[0], imageSize[1]);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(0, topMargin, 0, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageURI(Uri.fromFile(new File(adToShow.getAvatarUrl())));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ((FrameLayout) decorView).addView(imageView);
            final ImageView closeButton = new ImageView(activity);
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
            closeButton.setImageDrawable(resources.getDrawable(R.drawable.floating_ad_close));
            // Sets the close button 15 px in from the top and right edges of the image box, which
            // is inset by left_margin on each side when the width is the shorter screen side.
            closeParams.setMargins(0, topMargin + 15, (int) AdModuleContext.getInstance().getContext().getResources().getDimension(R.dimen.left_margin) + 15, 0);
            closeButton.setLayoutParams(closeParams);
            ((FrameLayout) decorView).addView(closeButton);
            // Closing removes all three overlay views. The ad stays in the queue, and whether it
            // comes back depends on isAdShownToday.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    ((FrameLayout) decorView).removeView(maskView);
                    ((FrameLayout) decorView).removeView(imageView);
                    ((FrameLayout) decorView).removeView(closeButton);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            final AdView adCopy = adToShow;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The overlay stays when handleClick returns false; it is removed only after a
                    // handled click.
                    if (adCopy == null || !getOrCreateAdStat(adCopy).handleClick(activity)) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    ((FrameLayout) decorView).removeView(maskView);
                    ((FrameLayout) decorView).removeView(imageView);
                    ((FrameLayout) decorView).removeView(closeButton);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // Runs only after all three views are in place.
            AdActionHelper.onAdShown(adToShow);
            return adToShow;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void clearFloatingAdCache() {
        FloatingAdManager.getInstance().deleteAllCards();
    }

    /**
     * Keeps one handler for the whole process, so a click always acts for the ad that was set
     * last.
     */
    private static AdClickHandler getOrCreateAdStat(AdView adView) {
        if (currentAdStat == null) {
            currentAdStat = AdClickHandler.create(adView);
        } else {
            currentAdStat.setAd(adView);
        }
        return currentAdStat;
    }

    /**
     * Writes four records per call; adView must be non-null because its ids are read.
     */
    public static void recordAdInfo(AdView adView, String cid, String name) {
        FloatingAdManager.recordChannelExposeTime(cid, name);
        FloatingAdManager.recordExposeTime(adView.getAid(), adView.getTid());
        AdImpressionManager.getInstance().recordFloatingShown();
        PopupTipManager.getInstance().recordAddGroupTip();
    }

    /**
     * Decodes the whole file as a bitmap just to test it; an empty path, a null result or an
     * exception gives false.
     */
    private static boolean isValidImage(String imgPath) {
        boolean isValidImage = false;
        if (!TextUtils.isEmpty(imgPath)) {
            try {
                Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imgPath);
                if (bitmap != null) {
                    Log.e("FloatingAdLog", "Image can be decoded to bitmap ");
                    isValidImage = true;
                }
            } catch (Exception e) {
                Log.e("FloatingAdLog", "Helper ensure valid image meet exception : " + e.getMessage());
            }
        }
        if (!isValidImage) {
            Log.e("FloatingAdLog", "Image CANNOT be decoded to bitmap !!!!");
        }

        return isValidImage;
    }
}
