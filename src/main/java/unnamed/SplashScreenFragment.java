/*
 * Shows one splash ad inside a fragment as a GIF, a video or a still image. A tap on it is routed
 * to a link, channel, article or VR screen. newInstance puts the ad config and state handler into
 * fields and packs paths and ids into the arguments. onCreate reads those arguments back, and
 * onCreateView picks a renderer by template number and reports the show. A renderer that cannot
 * load its material calls fallbackToMain, which dismisses through the handler and reports a
 * material error when given a path. A handled tap sets splashShown, so the next onResume dismisses
 * instead of showing again. onDestroyView ends any video and frees the GIF.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.ad.ui.splash.SplashActivity;
import com.wellatro.ad.ui.splash.SplashAdActivity;
import com.wellatro.ad.ui.splash.SplashVideoView;
import com.wellatro.ad.ui.widget.AdSkipButton;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifImageView;

@NBSInstrumented
public class SplashScreenFragment extends BaseToolbarFragment
        implements BackInterceptor {

    private static final String TAG = SplashScreenFragment.class.getSimpleName();
    /**
     * Countdown skip button, only bound when splashStyle is not 3. With style 3 it stays null.
     */
    private AdSkipButton skipButton;
    /**
     * Set when a tap opens the ad's target. onResume then dismisses, and onDestroyView reports the
     * video as not played through.
     */
    private boolean splashShown = false;
    /**
     * Set by the skip button. onDestroyView passes its negation into onPlaybackEnd.
     */
    private boolean skippedByUser = false;
    /**
     * Set when isEnabled is called on back. It is read the same way as skippedByUser at view
     * destruction.
     */
    private boolean backPressed = false;
    /**
     * The GIF being shown, kept so onDestroyView can stop and recycle it.
     */
    private SplashGifDrawable gifDrawable;
    private String imagePath;
    private String clickUrl;
    private String splashId;
    private String videoPath;
    private SplashVideoView videoView;
    private TextView skipHintText;
    /**
     * Countdown length handed to the skip button. It is -1 when the two-argument newInstance is
     * used.
     */
    private long duration;
    public SplashScreenConfig adData;
    public SplashStateHandler adListener;
    /**
     * True after a successful video play() call. onResume reports "video_start" once and clears
     * it.
     */
    private boolean videoStarted = false;
    /**
     * Guards adjustToolbarPadding so the template and show reports go out at most once per
     * instance.
     */
    private boolean showExecuted = false;
    View vriconView;

    /**
     * adData must not be null, because its getters run unconditionally. A non-null handler
     * overwrites adData's two style fields. click_url is stored only for click type 0, video_path
     * only for template 36, and splash_id is the aid as text.
     */
    public static SplashScreenFragment newInstance(SplashScreenConfig adData, SplashStateHandler adListener, long duration) {
        Log.d("AdvertisementLog", "call SplashScreenFragment new Instance" + adData + ", duration : "+duration);
        SplashScreenFragment splashScreenFragment = new SplashScreenFragment();
        if (adListener != null) {
            adData.splashStyle = adListener.getSplashStyle();
            adData.splashExtraStyle = adListener.getSplashExtraStyle();
        }
        splashScreenFragment.adData = adData;
        splashScreenFragment.adListener = adListener;

        splashScreenFragment.duration = duration;

        // Store data as bundle
        Bundle args = new Bundle();
        args.putString("image_path", adData.getAvatarUrl());
        args.putString("click_url", (adData.getClickType() == 0) ? adData.getUrl() : null);
        args.putString("splash_id", String.valueOf(adData.getAid()));
        args.putString("video_path", adData.getTemplate() == 36 ? adData.getVideoUrl()
                : null);
        splashScreenFragment.setArguments(args);

        return splashScreenFragment;
    }

    /**
     * Passes -1 as the countdown duration.
     */
    public static SplashScreenFragment newInstance(SplashScreenConfig adData, SplashStateHandler adListener) {
        return newInstance(adData, adListener, -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all four strings stay null, which later checks treat as empty paths.
        if (getArguments() != null) {
            imagePath = getArguments().getString("image_path");
            clickUrl = getArguments().getString("click_url");
            splashId = getArguments().getString("splash_id");
            videoPath = getArguments().getString("video_path");
        }
        tag = "splashScreen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("AdvertisementLog", "SplashScreenFragment onCreateView");
        View v = inflater.inflate(R.layout.guide_fragment_splash_screen,
                container, false);
        // A null adData takes the "no_config" failure branch. Template 16 picks the GIF, template
        // 36 with a video path picks video, and otherwise the image is used when imagePath is
        // non-empty. If none applies, nothing is rendered or dismissed here, yet ShowSplash is
        // still reported.
        if(adData != null) {
            setupHeader(v);
            // Counted before any renderer runs, so a splash that falls back is still recorded as
            // shown.
            SplashShowRecorder.getInstance().recordSplashShown();

            if (adData.getTemplate() == 16) {
                showGifSplash(v);
            } else if (adData.getTemplate() == 36 && !TextUtils.isEmpty(videoPath)) {
                showVideoSplash(v);
            }
            else if (!TextUtils.isEmpty(imagePath)) {
                showImageSplash(v);
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("splash_type", String.valueOf(adData.splashStyle));
            params.put("aid", String.valueOf(adData.getAid()));
            ReportTracker.reportEventMap(getContext(), "ShowSplash", params);
        }else{
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionType", "no_config");
            ReportTracker.reportEventMap(getContext(), "splashFail", params);
        }
        return v;
    }

    private void setupHeader(View v) {
        vriconView = v.findViewById(R.id.vricon);

        // The VR icon stays visible only for template 76 on KitKat or later.
        if(adData.getTemplate() != 76 || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            vriconView.setVisibility(View.GONE);
        }

        // Style 3 uses the slide header with a back button and no skip button. Any other style
        // gets the countdown skip button. noFlag 1 hides the ad label in style 3 and selects the
        // alternative skip text otherwise.
        if(adData.splashStyle == 3) {
            v.findViewById(R.id.normal_splash_header).setVisibility(View.GONE);
            v.findViewById(R.id.slide_splash_header).setVisibility(View.VISIBLE);

            skipHintText=(TextView)v.findViewById(R.id.ad_logo);

            if(adData.getNoFlag() == 1){
                skipHintText.setVisibility(View.GONE);
            }else{
                skipHintText.setVisibility(View.VISIBLE);
            }

            setupBackButton(v);
                
        }else{
            v.findViewById(R.id.normal_splash_header).setVisibility(View.VISIBLE);
            v.findViewById(R.id.slide_splash_header).setVisibility(View.GONE);

            skipHintText=(TextView)v.findViewById(R.id.skipBtn_text);
            if(adData.getNoFlag() == 1){
                skipHintText.setText(R.string.skip_no_ad_text);
            }else{
                skipHintText.setText(R.string.skip_with_ad_text);
            }

            skipButton = (AdSkipButton) v.findViewById(R.id.skipBtn);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    AdActionHelper.reportClose(adData);
                    UserActionReporter.reportValues(3015, new ContentValues());
                    ReportTracker.onEvent(getActivity(), "adSkipAd");
                    Activity activity = getActivity();
                    // The host is finished only when it is one of the two splash activities. Any
                    // other host keeps running.
                    if (activity instanceof SplashAdActivity || activity instanceof SplashActivity) {
                        activity.finish();
                    }
                    skippedByUser = true;
                    // Ends the video as not completed, the same as a handled tap.
                    if (videoView != null) {
                        videoView.onPlaybackEnd(false);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // Below Honeycomb the countdown animation is not started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                skipButton.startAnimation(duration);
            }
        }
    }

    private void setupBackButton(View v) {
        ImageView backBtn = (ImageView) v.findViewById(R.id.slide_splash_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // adListener must be set for style 3, since it is called without a null check.
                adListener.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Any exception while building or sending this report is swallowed, so
     * AdActionHelper.reportShow still runs afterwards.
     */
    private void reportTemplate(AdView adData) {
        try {
            ContentValues val = new ContentValues();
            val.put("aid", String.valueOf(adData.getAid()));
            val.put("tid", adData.getTid());
            val.put("template", Integer.valueOf(adData.getTemplate()));
            UserActionReporter.reportValues(3010, val);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the template report and then the show report, once per instance, and only once adData
     * is set.
     */
    private void adjustToolbarPadding() {
        if (!showExecuted && adData != null) {
            showExecuted = true;
            SplashScreenConfig adData = this.adData;
            if (adData != null) {
                reportTemplate(adData);
                AdActionHelper.reportShow(adData);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Immersive full-screen flags are applied only on API 19 to 22.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // The first resume sends the show reports. A resume after a handled tap calls
        // fallbackToMain with null, which dismisses without reporting a material error.
        if (!splashShown) {
            adjustToolbarPadding();
            if (videoStarted) {
                AdActionHelper.reportEvent(this.adData, "video_start", true);
                videoStarted = false;
            }
        } else {
            LogUtils.v("AdvertisementLog", "Splash screen has shown. Start to load main activity.");
            fallbackToMain(null);
        }

    }

    @Override
    public void onDestroyView() {
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            // Passes true only when neither back, skip nor a tap ended the splash, meaning the
            // view went away on its own.
            videoView.onPlaybackEnd(!backPressed && !skippedByUser && !splashShown);
        }
        // The stop and recycle calls are each guarded, so an already stopped or recycled drawable
        // is left alone.
        if (gifDrawable != null) {
            if (gifDrawable.isPlaying()) {
                gifDrawable.stop();
            }
            if (!gifDrawable.isRecycled()) {
                gifDrawable.recycle();
            }
        }
        super.onDestroyView();
    }

    private void showImageSplash(View v) {
        boolean hasError = false;
        setVideoLayerVisible(v, false);
        setImageVisible(v, true);
        setGifVisible(v, false);
        ImageView imageView = (ImageView) v.findViewById(R.id.splashScreenImageView);
        try {
            // isImageDecodable decodes the whole file once as a test. If it fails, hasError sends
            // imagePath to fallbackToMain, which reports a material error.
            if (isImageDecodable()) {
                // A failure while showing a decodable image is only logged
                try {
                    imageView.setImageURI(Uri.fromFile(new File(imagePath)));
                    if (adData.fullScreen == 1) {
                        // Full-screen image, hide logo frame and use CENTER_CROP
                        v.findViewById(R.id.splashScreenLogoFrame).setVisibility(View.GONE);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        // Need to resize the image to fit the width of device!!!
                        Matrix matrix = imageView.getImageMatrix();
                        // The image is scaled to the screen width by a single factor. For example,
                        // a 1080 px screen and a 720 px image give a ratio of 1.5, and the height
                        // grows by 1.5 too.
                        float screenWidth = imageView.getResources().getDisplayMetrics().widthPixels * 1f;
                        Drawable d = imageView.getDrawable();
                        float imageWidth = d.getIntrinsicWidth() * 1f;
                        float ratio = screenWidth / imageWidth;
                        matrix.postScale(ratio, ratio);
                        imageView.setImageMatrix(matrix);
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    }
                    // Taps on the image go to onAdClicked, like the GIF and video taps.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            onAdClicked();
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                } catch (Throwable e) {
                    LogUtils.v("AdvertisementLog", "Show Image Splash meet exception, close splash immediately " + e.getMessage());
                }
            } else {
                hasError = true;
            }

        } catch (Throwable e) {
            hasError = true;
            LogUtils.v("AdvertisementLog", "Show Image Splash meet exception, close splash immediately " + e.getMessage());

        }
        // Only set by a failed decode check or by an exception outside the inner try.
        if (hasError) {
            fallbackToMain(imagePath);
        }
    }

    private void showGifSplash(View v) {
        boolean hasError = false;
        setVideoLayerVisible(v, false);
        setImageVisible(v, false);
        setGifVisible(v, true);
        GifImageView gifView = (GifImageView) v.findViewById(R.id.splashScreenGif);
        try {
            // isGifValid decodes the file separately and requires both dimensions to be at least
            // 10 px. The drawable built there is discarded and decoded again below.
            if (isGifValid()) {
                // A failure while showing a valid gif is only logged
                try {
                    gifDrawable = new SplashGifDrawable(imagePath);

                    int gifHeight = gifDrawable.getMinimumHeight();
                    int gifWidth = gifDrawable.getMinimumWidth();
                    if (adData.fullScreen == 1) {
                        v.findViewById(R.id.splashScreenLogoFrame).setVisibility(View.GONE);
                    }

                    gifView.setImageDrawable(gifDrawable);
                    // With style 3 the GIF loops until stopped. Other styles play it once.
                    if (adData.splashStyle == 3) {
                        gifDrawable.setLoopCount(0); // Forever
                    } else {
                        gifDrawable.setLoopCount(1); // Play once
                    }
                    ViewGroup.LayoutParams params = gifView.getLayoutParams();
                    DisplayMetrics dm = gifView.getResources().getDisplayMetrics();
                    // Width becomes the screen width and height keeps the aspect ratio in integer
                    // math. For example, a 300×400 GIF on a 1080 px screen gives 400*1080/300 =
                    // 1440.
                    params.width = dm.widthPixels;
                    params.height = gifHeight * dm.widthPixels / gifWidth;
                    gifView.setLayoutParams(params);
                    gifView.setScaleType(ImageView.ScaleType.FIT_END);
                    gifDrawable.start();

                    gifView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            onAdClicked();
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.v("AdvertisementLog", "Show Gif Splash meet exception, close splash immediately " + e.getMessage());
                }
            } else {
                hasError = true;
            }
        } catch (Exception e) {
            hasError = true;
            e.printStackTrace();
            LogUtils.v("AdvertisementLog", "Show Gif Splash meet exception, close splash immediately " + e.getMessage());
        }
        if (hasError) {
            fallbackToMain(imagePath);
        }
    }

    private void showVideoSplash(View v) {

        setVideoLayerVisible(v, true);
        setGifVisible(v, false);
        setImageVisible(v, false);

        videoView = (SplashVideoView) v.findViewById(R.id.splashVideoView);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                onAdClicked();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // File.length() returns 0 for a missing file rather than throwing, so this log line cannot
        // fail on a bad path.
        LogUtils.d2("AdvertisementLog", "show video " + videoPath + " size : " + new File(videoPath).length());
        boolean succ = false;
        try {
            // A false return and a thrown exception both count as failure below.
            succ = videoView.play(adData, videoPath);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.v("AdvertisementLog", "Show Videof Splash meet exception, close splash immediately " + e.getMessage());
            succ = false;
        }

        // If playback fails and an image exists, the image is shown instead and the video path is
        // reported as a material error. Without an image, the splash is dismissed with the video
        // path.
        if (!succ) {
            if (!TextUtils.isEmpty(imagePath)) {
                showImageSplash(v);
                if(adListener != null){
                    adListener.onMaterialError(videoPath);
                }
            } else {
                fallbackToMain(videoPath);
            }
        }
        // Read and cleared by onResume to send "video_start".
        videoStarted = succ;
    }

    private void notifyFinished(boolean needLoadMainActivity) {
        if (adListener != null) {
            adListener.onFinish(needLoadMainActivity);
        }
    }

    /**
     * A null adData finishes with the main screen loaded. Only click types 0 to 3 are handled. Any
     * other type reports the click as "unknown" and stops. Type 0 without a URL, or type 3 without
     * a panorama URL, reports the type and opens nothing.
     */
    private void onAdClicked() {
        try {
            if (adData == null) {
                notifyFinished(true);
                return;
            }

            SplashScreenConfig adData = this.adData;
            if (!(adData.getClickType() >= 0 && adData.getClickType() <= 3)) {
                AdActionHelper.reportClick(adData, true, null);
                ContentValues val = new ContentValues();
                val.put("type", "unknown");
                UserActionReporter.reportValues(3020, val);
                return;
            } else if (adData.getClickType() == 0 && TextUtils.isEmpty(clickUrl)) {
                ContentValues val = new ContentValues();
                val.put("type", "link");
                UserActionReporter.reportValues(3020, val);
                return;
            } else if (adData.getClickType() == 3 && TextUtils.isEmpty(adData.getPanoramaUrl())) {
                ContentValues val = new ContentValues();
                val.put("type", "panorama");
                UserActionReporter.reportValues(3020, val);
            } else {
                LogUtils.e2("AdvertisementLog", "on click");
                if (adListener != null) {
                    adListener.setAdClicked(true);
                }
                // Tells the handler to finish without loading the main screen, then marks the
                // splash as shown so the next resume dismisses it.
                notifyFinished(false);
                splashShown = true;
                if (videoView != null) {
                    videoView.onPlaybackEnd(false);
                }

                Activity activity = getActivity();
                if (getActivity() == null) {
                    finishWithFallback();
                }

                boolean loadSucc = false;
                ContentValues val = new ContentValues();
                val.put("aid", splashId);
                // The VR route needs KitKat or later. On older versions type 3 matches no branch,
                // so loadSucc stays false and no click report or finish follows.
                if (adData.getClickType() == 3 && VersionUtils.isKitKatOrLater()) {
                    // Need to check version
                    AdActionHelper.reportVrClick(adData, UUID.randomUUID().toString());
                    DeferredCallManager.getInstance()
                            .create("/m/vr").put("card", adData)
                            .put("cid", System.currentTimeMillis())
                            .startForResult(activity, 304);
                    loadSucc = true;
                } else if (adData.getClickType() == 0) {
                    // A deep link is tried only in customized builds, and only when its lowercased
                    // scheme is in the whitelist. A successful open returns at once, skipping the
                    // sticky event and click reports. A parse error is printed and the web view
                    // route is used.
                    if (AdModuleContext.getInstance().isCustomizedBuild()
                            && !TextUtils.isEmpty(adData.getDeepLinkUrl())) {
                        try {
                            Uri uri = Uri.parse(adData.getDeepLinkUrl());
                            String scheme = uri.getScheme();
                            if (scheme != null) {
                                scheme = scheme.toLowerCase();
                            }
                            if (SchemeWhiteList.getInstance().getSchemes().contains(scheme)) {
                                if (AdClickHandler.create(adData).tryOpenDeepLink(getActivity())) {
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String activityName;
                    // webViewType 1 selects the "/m/exwebview" route, and any other value selects
                    // "/m/webview".
                    if (adData.getWebViewType() == 1) {
                        activityName = "/m/exwebview";
                    } else {
                        activityName = "/m/webview";
                    }
                    // Link
                    Bundle args = new Bundle();
                    // The ad card travels as a Serializable in a bundle. The URL passed on is
                    // clickUrl rebuilt together with the aid.
                    args.putSerializable("ad_card", adData);
                    DeferredCallManager.getInstance().create(activityName)
                            .put("bundle", args)
                            .put("url", AdTracker.buildClickUrl(clickUrl, String.valueOf(adData.getAid())))
                            .put("launchScreen", true)
                            .put("cid", System.currentTimeMillis())
                            .startForResult(activity, 304);
                    val.put("type", "link");
                    loadSucc = true;
                } else if (adData.getClickType() == 1) {
                    // Channel
                    ChannelInfo2 channelInfo = new ChannelInfo2();
                    // fromId is set to the same value as channelId.
                    channelInfo.channelId = adData.getAdsChannelId();
                    channelInfo.fromId = channelInfo.channelId;
                    channelInfo.name = adData.getAdsChannelName();
                    channelInfo.image = adData.getAdsChannelImage();
                    channelInfo.type = adData.getAdsChannelType();
                    DeferredCallManager.getInstance().create("/m/channel").put("channel", channelInfo)
                            .put("source_type", 1)
                            .put("cid", System.currentTimeMillis())
                            .startForResult(activity, 304);
                    val.put("type", "channel");
                    loadSucc = true;
                } else if (adData.getClickType() == 2) {
                    DeferredCallManager.getInstance().create("/m/article").put("docid", adData.getAdsDocId())
                            .put("cid", System.currentTimeMillis())
                            .startForResult(activity, 304);
                    loadSucc = true;
                }

                // Posted as sticky whenever sticky data exists, even if no target was opened, so a
                // subscriber that registers later still receives it.
                if (!TextUtils.isEmpty(adData.getStickyData())) {
                    EventBus.getDefault().postSticky(new MessageEvent(adData.getStickyData()));
                }

                // Reports the click and finishes the host only when a target screen was started.
                // Here only a SplashActivity host is finished.
                if (loadSucc) {
                    AdActionHelper.reportClick(adData, true, null);
                    UserActionReporter.reportValues(3020, val);
                    ReportTracker.onEvent(activity, "clickSplashScreen");
                    // If the splash ad is launched in an other activity, we should finish it
                    if (activity instanceof SplashActivity) {
                        // A host that is not a SplashActivity, including SplashAdActivity, keeps
                        // running after the click.
                        activity.finish();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the click path ends the splash with the main screen loaded.
            finishWithFallback();
        }
    }

    private void finishWithFallback() {
        // Something went wrong, finish the splash and load the main screen.
        notifyFinished(true);
        // Clears the clicked flag after asking for the main screen.
        if (adListener != null) {
            adListener.setAdClicked(false);
        }
    }

    /**
     * The ad logo shows only in non-customized builds, and the Wi-Fi hint only outside style 3.
     * The logo frame is always the inverse of the video layer.
     */
    private void setVideoLayerVisible(View v, boolean visible) {
        v.findViewById(R.id.splashVideoView).setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!AdModuleContext.getInstance().isCustomizedBuild() && adData.splashStyle != 3) {
            v.findViewById(R.id.videoAdLogo).setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if(adData.splashStyle != 3) {
            v.findViewById(R.id.videoWifiLoadedHint).setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        v.findViewById(R.id.splashScreenLogoFrame).setVisibility(visible ? View.GONE : View.VISIBLE);
    }


    private void setGifVisible(View v, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        v.findViewById(R.id.splashScreenGif).setVisibility(visibility);
    }

    private void setImageVisible(View v, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        v.findViewById(R.id.splashScreenImageView).setVisibility(visibility);
    }

    /**
     * With a listener it always dismisses. The error reports and onSplashFailed run only for a
     * non-empty path, and the event map is sent with a null context.
     */
    private void fallbackToMain(String path) {
        if (adListener != null) {
            adListener.dismiss();
            if (!TextUtils.isEmpty(path)) {
                adListener.onMaterialError(path);
                HashMap<String, String> params = new HashMap<>();
                params.put("reason", "MaterielError");
                ReportTracker.reportEventMap(null, "splashFailReason",params);
                adListener.reportFailReason("download_fail");
                adListener.onSplashFailed();
            }
        }
    }

    /**
     * Decodes the full bitmap as a test. Only Exception is caught here, so an Error such as
     * OutOfMemoryError reaches showImageSplash's Throwable catch, which also falls back.
     */
    private boolean isImageDecodable() {
        boolean valid = false;
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imagePath);
                if (bitmap != null) {
                    valid = true;
        	        LogUtils.e2("AdvertisementLog", "Image can be decoded to bitmap ");
                }
            } catch (Exception e) {
                LogUtils.e2("AdvertisementLog", "Splash Screen Fragment ensure valid image meet exception : " + e.getMessage());
            }
        }
        if (!valid) {
            LogUtils.e2("AdvertisementLog", "Image CANNOT be decoded to bitmap !!!!");
        }
        return valid;
    }

    /**
     * Returns false on IOException or on a side under 10 px. Other exceptions propagate to
     * showGifSplash's outer catch, which falls back as well.
     */
    private boolean isGifValid() {
        boolean valid = false;
        SplashGifDrawable gifDrawable;
        try {
            gifDrawable = new SplashGifDrawable(imagePath);
            int gifHeight = gifDrawable.getMinimumHeight();
            int gifWidth = gifDrawable.getMinimumWidth();
            if(gifHeight >= 10 && gifWidth >= 10){
                valid = true;
            }else{
	            LogUtils.e2("AdvertisementLog", "Gif's width or height is < 10 ");
            }
        } catch (IOException e) {
        }
        return  valid;
    }

    /**
     * Back press: records it for onDestroyView, reports a close when adData is set, and always
     * returns false.
     */
    @Override
    public boolean isEnabled() {
        backPressed = true;
        if (adData != null) {
            AdActionHelper.reportClose(adData);
        }
        return false;
    }
}
