/*
 * Turns a click or a call on an ad card into one action and its reports. handleClick is the entry
 * point. It reports the click, then tries the deep link, the click type, an apk download and the
 * landing page in that order, and stops at the first one that starts. The other click, call and
 * factory methods only forward to it, to handleCall or to create. The handler holds one ad
 * reference that update replaces, so every action reads whichever ad is current when it is called.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Does what a clicked ad says, after reporting the click: opens its deep link when an app takes
 * it, else by its click type a channel (1), a doc (2), or its landing page in the app's web view;
 * an ad with an apk to download (its actionUrl) starts the download instead of the landing page.
 * One handler serves one view and is pointed at the view's current ad with update.
 */
public class AdClickHandler {
    private static final String TAG = "AdvertisementLog";

    /**
     * The current ad; when it is null, every action returns early without reporting anything.
     */
    private AdView ad;

    private AdClickHandler(AdView ad) {
        this.ad = ad;
    }

    public static AdClickHandler create(AdView ad) {
        return new AdClickHandler(ad);
    }

    public static AdClickHandler forCard(AdView ad) {
        return create(ad);
    }

    public static AdClickHandler from(AdView ad) {
        return create(ad);
    }

    /**
     * Rebinds the handler to another ad; no other state is kept, so nothing needs resetting.
     */
    public void update(AdView ad) {
        this.ad = ad;
    }

    public void setAd(AdView ad) {
        update(ad);
    }

    public AdView getAd() {
        return ad;
    }

    /** Returns false when there is no ad or no context. */
    public boolean handleClick(Context context) {
        if (ad == null || context == null) {
            return false;
        }
        // The click is reported before any target is tried, so it is counted even when the method
        // later returns false for lack of a landing url.
        AdActionHelper.reportClick(ad, true, null);
        if (tryOpenDeepLink(context)) {
            return true;
        }
        // One time stamp per click is passed to whichever page starts and, for the web view, to
        // onLandingPageLoaded as well, so both carry the same cid.
        long cid = System.currentTimeMillis();
        switch (ad.getClickType()) {
            case 1:
                ChannelInfo2 channel = new ChannelInfo2();
                channel.channelId = ad.getAdsChannelId();
                // fromId is set to the channel id itself.
                channel.fromId = channel.channelId;
                channel.name = ad.getAdsChannelName();
                channel.image = ad.getAdsChannelImage();
                channel.type = ad.getAdsChannelType();
                DeferredCallManager.getInstance().create("/m/channel").put("channel", channel)
                        .put("source_type", 1).put("cid", cid).start(context);
                return true;
            case 2:
                DeferredCallManager.getInstance().create("/m/article").put("docid", ad.getAdsDocId())
                        .put("cid", cid).start(context);
                return true;
            default:
                break;
        }
        // Only an actionUrl ending in .apk counts as a download; the file is named from appName or
        // else from the url, e.g. appName "Game" saves as "Game.apk".
        if (!TextUtils.isEmpty(ad.actionUrl) && ad.actionUrl.endsWith(".apk")) {
            String name = !TextUtils.isEmpty(ad.appName) ? ad.appName : AdActionHelper.getDownloadFileName(ad.actionUrl);
            AdActionHelper.startDownload(context, ad, name, name + ".apk");
            return true;
        }
        if (TextUtils.isEmpty(ad.getUrl())) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("ad_card", ad);
        DeferredCallManager.getInstance().create("/m/webview")
                .put("bundle", bundle)
                .put("url", AdTracker.buildClickUrl(ad.getUrl(), String.valueOf(ad.getAid())))
                .put("cid", cid)
                .start(context);
        AdActionHelper.onLandingPageLoaded(ad, cid, ad.getUrl());
        return true;
    }

    public boolean handleClick(Activity activity) {
        return handleClick((Context) activity);
    }

    public boolean handle(Context context) {
        return handleClick(context);
    }

    public boolean click(Context context) {
        return handleClick(context);
    }

    /** Opens the ad's deep link; false when it has none or no app takes it. */
    public boolean tryOpenDeepLink(Context context) {
        if (ad == null || context == null || TextUtils.isEmpty(ad.getDeepLinkUrl())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getDeepLinkUrl()));
        // A start from a non-activity context needs a new task, or Android refuses to start the
        // activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Resolving first keeps startActivity from throwing when no installed app takes the link;
        // the caller then falls through to the other targets.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        ad.loaded = true;
        return true;
    }

    /** Dials the ad's phone number (the dialer opens with it, nothing is called by itself). */
    public void handleCall(Context context) {
        if (ad == null || context == null || TextUtils.isEmpty(ad.phoneNumber)) {
            return;
        }
        // The call is reported before the dialer opens, so it is counted even when no dialer
        // exists.
        AdActionHelper.trackAction(ad, null, null, null);
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ad.phoneNumber));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "No dialer for " + ad.phoneNumber);
        }
    }

    public void call(Context context) {
        handleCall(context);
    }

    /** Sends a sign-up form of the ad (name and phone) to the app's server with a submit report. */
    public void submit(String name, String phone, Context context) {
        if (ad == null) {
            return;
        }
        // The report is built from the ad, given the submit event's params and then the form
        // fields, and sent by dispatch.
        AdEventReport report = AdReportFactory.create(null, ad);
        report.fillEventParams(ad, "submit", null);
        report.putParam("name", name);
        report.putParam("phone", phone);
        report.dispatch();
    }

    public void release() {
    }
}
