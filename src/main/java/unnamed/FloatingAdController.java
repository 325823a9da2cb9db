/*
 * Keeps at most one floating ad view at the bottom right of a FrameLayout in the host Activity, in
 * step with the item CacheManager reports. Subclasses supply the Activity context and the
 * container id. startListening registers with CacheManager and shows its best item, and
 * stopListening unregisters and removes it. onItemChanged chooses between hide, show and replace,
 * using currentAd and buoyView as the record of what is on screen. The shared static
 * CacheManager.enabled flag allows one exposure report per show. Taps and closes from the view
 * come back through the listener methods, which open a signed URL or an AdClickHandler and report
 * the event.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

public abstract class FloatingAdController implements BuoyAdView.BuoyAdListener, CacheManager.Listener {

    /**
     * Non-null only while a view is attached, and showBanner will not add a second one.
     */
    private BuoyAdView buoyView;
    /**
     * Looked up once and then reused; it stays null while lookups fail.
     */
    private FrameLayout container;
    private AdView currentAd = null;
    /**
     * While true, canShowAd and showBanner refuse every ad; it is static, so it applies to all
     * controllers.
     */
    public static volatile boolean adSuppressed = false;

    @Override
    public void onItemChanged(AdView ad) {

        // A usable item hides the view, clears the cache and re-arms the exposure report, and
        // nothing new is shown.
        if (CacheManager.isUsable(ad)) {
            hideBanner(ad, true);
            CacheManager.clear();
            CacheManager.enabled = true;
            return;
        }

        if (isSpecialAd(ad)) {
            hideBanner(ad, true);
        } else if (canShowAd(ad)) {
            // With nothing on screen the ad is simply shown; otherwise the old view is taken down
            // first.
            if (currentAd == null) {
                showBanner(ad, true);
            } else {
                replaceBanner(currentAd, ad);
            }

        }

    }

    /**
     * All checks must pass: the ad is non-null, its aid differs from the one shown, it is not a
     * sentinel unless getLastError() is non-empty, ads are not suppressed, and the impression
     * manager allows it. For example, a shown aid of 42 followed by an item with aid 42 gives
     * false, so the same ad is not redrawn.
     */
    private boolean canShowAd(AdView ad) {

        return (ad != null) && (currentAd == null || ad.getAid() != currentAd.getAid())
                && (!CacheManager.isSentinel(ad)
                || !TextUtils.isEmpty(CommonBusinessModule.getInstance().getLastError()))
                && !adSuppressed
                && AdImpressionManager.getInstance().canShowBuoy(ad);
    }

    public void startListening() {
        CacheManager.getInstance().setListener(this);
        // Shows the current best item at once instead of waiting for the next change.
        refreshCurrent(true);
    }

    public void stopListening() {
        CacheManager.getInstance().removeListener(this);
        refreshCurrent(false);
    }

    /**
     * animate also chooses the action: true shows the item with an animation, and false removes it
     * without one.
     */
    private void refreshCurrent(boolean animate) {
        AdView card = CacheManager.getInstance().getBestItem();
        if (card != null) {
            if (animate) {
                showBanner(card, true);
            } else {
                hideBanner(card, false);
            }
        }
    }

    /**
     * Each guard returns early and leaves currentAd unchanged, so a failed show never counts as
     * shown.
     */
    private void showBanner(AdView ad, boolean animate) {
        if (!AdImpressionManager.getInstance().canShowBuoy(ad)) {
            return;
        }

        // Nothing is shown unless pushToken equals this value, ignoring case.
        if(!"g181".equalsIgnoreCase(CommonBusinessModule.getInstance().pushToken)) {
            return;
        }


        if (adSuppressed || buoyView != null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (null == container) {
            try {
                // The cast throws when getContext() is not an Activity; the exception is caught
                // and container stays null.
                container = (FrameLayout) ((Activity)context).findViewById(getContainerId());
            } catch (Exception ex) {
                container = null;
            }
        }
        if (null == container) {
            return;
        }

        if (null == buoyView) {
            buoyView = new BuoyAdView(context, ad, this);
        }
        // A null view means the image was not cached, so buoyView is dropped and the next call
        // builds it again.
        if (null == buoyView.getView()) {
            buoyView = null;
            return;
        }


        // Sizes scale with scaledDensity; at 2.0 the view is 146 by 194 px with a 28 px right
        // margin.
        DisplayMetrics dm = AdModuleContext.getInstance().getContext().getResources().getDisplayMetrics();
        //ImageView width/height.
        int w = (int) (73.0f*dm.scaledDensity);
        int h = (int) (97.0f*dm.scaledDensity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        //we want to add this view to the bottom of right.
        layoutParams.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        //padding/margin.
        layoutParams.rightMargin = (int) (14.0f*dm.scaledDensity);
        layoutParams.bottomMargin = 0;

        //animating
        if (animate) {
            // Grows from 10% to full size about the view's centre.
            ScaleAnimation animation = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);    //center of view as source.
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //NOP
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //NOP
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    //NOP
                }
            });

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(animation);
            animationSet.setDuration(300);
            // The animation is set before addView, so it runs when the view is first drawn.
            buoyView.getView().setAnimation(animationSet);
            container.addView(buoyView.getView(), layoutParams);
        } else {
            container.addView(buoyView.getView(), layoutParams);
        }

        // Only the first show after the flag is set reports an exposure; replace, close and a
        // usable item set it again.
        if (CacheManager.enabled) {
            onBannerExpose(ad);
            CacheManager.enabled = false;
        }
        // Recorded only after the view is attached.
        this.currentAd = ad;
    }

    private void hideBanner(AdView ad, boolean animate) {
        // Cleared even when no view is attached, so the next change is treated as a fresh show.
        currentAd = null;
        if (null != buoyView && null != container && null!= buoyView.getView()) {

            if (animate) {
                ScaleAnimation animation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);    //center of view as source.
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        //NOP
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //NOP
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        //NOP
                    }
                });

                //add to animationSet for duration.
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(animation);
                animationSet.setDuration(300);
                buoyView.getView().startAnimation(animationSet);
                buoyView.getView().setVisibility(View.GONE);
                container.removeView(buoyView.getView());
            } else {
                buoyView.getView().setVisibility(View.GONE);
                container.removeView(buoyView.getView());
            }
            // Dropping the view lets showBanner build a fresh one next time.
            buoyView = null;
        }
    }

    private void replaceBanner(AdView oldAd, AdView newAd)    {
        hideBanner(currentAd, true);
        // Re-arms the exposure report so the new ad is reported as shown.
        CacheManager.enabled = true;
        showBanner(newAd, true);
        currentAd = newAd;
    }

    // an ad with this reserved aid only hides the buoy
    private boolean isSpecialAd(AdView ad) {
        return ad.getAid() == 8080808080L;
    }

    /**
     * Must be the id of a FrameLayout in the Activity returned by getContext().
     */
    public abstract int getContainerId();
    public abstract Context getContext();

    /**
     * Adds user, device, channel, location and time parameters to the ad URL, then adds an MD5
     * signature over those values. The signature text joins the values in a fixed order
     * (android_id, did, distribution, imei, lbs, mac_id, platform, ts, utk) with no separators and
     * skips empty ones. The query parameters are added in a different order, so the server must
     * rebuild the signature in this order. Returns null when the ad or its URL is missing.
     */
    static class AdUrlBuilder {
        public static String buildClickUrl(AdView ad) {
            if (ad == null || TextUtils.isEmpty(ad.getUrl())) {
                return null;
            }

            Uri.Builder builder = Uri.parse(ad.getUrl()).buildUpon();
            if (builder == null) {
                return null;
            }

            String userToken = GlobalDataCache.getInstance().getAccount().utk;
            String platform = "1";
            String androidId = DeviceIdentity.getAndroidId();
            String imei = DeviceIdentity.getDeviceId();
            String macId = DeviceIdentity.getMacAddress();
            String distribution = AppChannelUtil.getChannelName();
            // lbs always contains the comma, so it is never empty; longitude 116.3 and latitude
            // 39.9 give "116.3,39.9".
            String lbs = String.valueOf(LocationUtils.getLongitude()) + "," + String.valueOf(LocationUtils.getLatitude());
            String ts = String.valueOf(TimeFormatter.formatTime(System.currentTimeMillis()));
            // did is taken from getLastError().
            String did = CommonBusinessModule.getInstance().getLastError();

            //sign source.
            StringBuilder builder1 = new StringBuilder();
            //prim param: ANDROID_ID
            if (!TextUtils.isEmpty(androidId)) {
                // Example: android_id "a1", no did, distribution "c", no imei, lbs "1.0,2.0", no
                // mac, ts "T" and utk "u" give the text "a1c1.0,2.01Tu".
                builder1.append(androidId);
            }
            //prim param: did
            if (!TextUtils.isEmpty(did)) {
                builder1.append(did);
            }
            //prim param: distribution
            if (!TextUtils.isEmpty(distribution)) {
                builder1.append(distribution);
            }
            //prim param: IMEI
            if (!TextUtils.isEmpty(imei)) {
                builder1.append(imei);
            }
            //prim param: lbs
            if (!TextUtils.isEmpty(lbs)) {
                builder1.append(lbs);
            }
            //prim param: mac_id
            if (!TextUtils.isEmpty(macId)) {
                builder1.append(macId);
            }
            //prim param: platform
            builder1.append(platform);
            //prim param: ts
            builder1.append(ts);
            //prim param: utk
            if (!TextUtils.isEmpty(userToken)) {
                builder1.append(userToken);
            }


            //add param: utk
            if (!TextUtils.isEmpty(userToken)) {
                builder.appendQueryParameter("utk", userToken);
            }
            //add param: platform
            builder.appendQueryParameter("platform", platform);
            //add param: ANDROID_ID
            if (!TextUtils.isEmpty(androidId)) {
                builder.appendQueryParameter("android_id", androidId);
            }
            //add param: IMEI
            if (!TextUtils.isEmpty(imei)) {
                builder.appendQueryParameter("imei", imei);
            }
            //add param: mac_id
            if (!TextUtils.isEmpty(macId)) {
                builder.appendQueryParameter("mac_id", macId);
            }
            //add param: distribution
            if (!TextUtils.isEmpty(distribution)) {
                builder.appendQueryParameter("distribution", distribution);
            }
            //add param: lbs
            if (!TextUtils.isEmpty(lbs)) {
                builder.appendQueryParameter("lbs", lbs);
            }
            //add param: ts
            builder.appendQueryParameter("ts", ts);
            //add param: did
            if (!TextUtils.isEmpty(did)) {
                builder.appendQueryParameter("did", did);
            }
            //add param: sig
            Md5Digest md5Digest = new Md5Digest();
            // The signature covers the joined text only, not the URL or the parameter names.
            byte[] srcData = builder1.toString().getBytes();
            md5Digest.update(srcData, srcData.length);
            String md5 = md5Digest.digest();
            builder.appendQueryParameter("signature", md5);

            builder.build().toString();
            return builder.build().toString();
        }
    }

    /**
     * For a sentinel, a signed URL opens in the web view route and a click event is reported; both
     * need a URL and a known container. Any other ad goes to one AdClickHandler, which is created
     * once and updated for each later tap.
     */
    @Override
    public void onBuoyClick(AdView ad) {

        if (ad != null) {
            if (CacheManager.isSentinel(ad)) {
                String clickUrl = AdUrlBuilder.buildClickUrl(ad);
                if (!TextUtils.isEmpty(clickUrl) && container != null) {
                    Context context = container.getContext();
                    DeferredCallManager.getInstance().create("/m/webview")
                                        .put("url", clickUrl)
                                        .put("webview_toolbar_type", "bottom")
                                        .start(context);
                    reportEvent(ad, 1);
                }

            } else {
                if (adWidget == null) {
                    adWidget = AdClickHandler.create(ad);
                } else {
                    adWidget.update(ad);
                }
                if (container != null) {
                    Context context = container.getContext();
                    adWidget.handleClick(context);
                }
            }
        }
    }

    /**
     * Kept across taps so one handler serves every click.
     */
    private AdClickHandler adWidget = null;

    /**
     * Removes the view, clears the cache, records the close so the impression manager can limit
     * reshows, and re-arms the exposure report. A sentinel reports event type 2; any other ad
     * reports a "close" action. Debug builds also show a toast.
     */
    @Override
    public void onBuoyClose(AdView ad) {
        hideBanner(ad, true);
        CacheManager.clear();
        AdImpressionManager.getInstance().recordBuoyClosed(ad);
        CacheManager.enabled = true;
        if (CacheManager.isSentinel(ad)) {
            if (CommonBusinessModule.getInstance().isDebuggable()) {
                ToastUtils.showToast("发送红包的关闭事件", true);
            }
            reportEvent(ad, 2);
        } else {
            if (CommonBusinessModule.getInstance().isDebuggable()) {
                ToastUtils.showToast("发送广告的关闭事件", true);
            }
            AdActionHelper.reportAction(ad, "close", true);
        }
    }

    /**
     * Sentinels report event type 0, and other ads go to the exposure reporter.
     */
    public void onBannerExpose(AdView ad) {

        if (CacheManager.isSentinel(ad)) {
            if (CommonBusinessModule.getInstance().isDebuggable()) {
                ToastUtils.showToast("发送红包的展示事件", true);
            }
            reportEvent(ad, 0);
        } else {
            if (CommonBusinessModule.getInstance().isDebuggable()) {
                ToastUtils.showToast("发送广告的展示事件", true);
            }
            AdActionHelper.reportExpose(ad);
        }
    }

    /**
     * Type 0 comes from exposure, 1 from a click and 2 from a close, and each sends its own action
     * code. A null ad or any other type sends nothing.
     */
    private void reportEvent(AdView ad, int type) {

        if (ad != null) {
            switch (type) {
                case 0: {
                    UserActionReporter.reportActionWord(1905, 0x11, 0x46, (String) null);
                    break;
                }
                case 1: {
                    UserActionReporter.reportActionWord(1904, 0x11, 0x46, (String) null);
                    break;
                }
                case 2: {
                    UserActionReporter.reportActionWord(1906, 0x11, 0x46, (String) null);
                    break;
                }
            }
        }
    }

}
