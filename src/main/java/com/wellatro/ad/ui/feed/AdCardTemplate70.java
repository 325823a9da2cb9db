/*
 * Shows a VR or panorama video ad card on top of AdCardTemplate3. A rotating panorama icon stands
 * in for the play button. The icon appears only on KitKat or later, and only there do taps on the
 * icon or the large image start VR playback through VideoPlayerManager. All other taps, including
 * every tap on older versions, go to the parent's onClick. bindData adds a formatted duration
 * label the same way as the other video template.
 */
package com.wellatro.ad.ui.feed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.ad.R;
import com.wellatro.ad.ui.vr3dicon.PanoramaRotateView;

import java.util.UUID;

import unnamed.AdActionHelper;
import unnamed.VersionUtils;
import unnamed.VideoInfo;
import unnamed.VideoParamsFactory;
import unnamed.VideoPlayerManager;

@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
public class AdCardTemplate70 extends AdCardTemplate3 {
    PanoramaRotateView panoramaView;
    TextView durationView;
    ProgressBar loadProgress;

    public AdCardTemplate70(Context context) {
        this(context, null);
    }

    public AdCardTemplate70(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdCardTemplate70(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        if (!viewsInitialized) {
            super.initViews();

            // The panorama view is found under the video_play_button id, so onClick's id check
            // covers it.
            panoramaView = (PanoramaRotateView)findViewById(R.id.video_play_button);
            durationView = (TextView)findViewById(R.id.video_duration);
            panoramaView.setOnClickListener(this);
            // Below KitKat the icon is hidden and VR playback is never offered.
            panoramaView.setVisibility(VersionUtils.isKitKatOrLater() ? View.VISIBLE : View.GONE);

            loadProgress = (ProgressBar)findViewById(R.id.video_load_progress);

            largeRatioImage.setScaleType(ImageView.ScaleType.FIT_XY);
            largeRatioImage.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // VR playback where supported, otherwise handled as a normal ad
        if ((view.getId() == R.id.large_image || view.getId() == R.id.video_play_button) && VersionUtils.isKitKatOrLater()) {
            // Uses the three-argument toModel with the VR type. Playback needs an Activity context
            // and a measured largeRatioImage.
            VideoInfo videoInfo = VideoParamsFactory.toModel(adData, VideoInfo.VideoType.VR, false);
            if (VideoPlayerManager.getInstance().startVideo((Activity)getContext(), largeRatioImage, panoramaView, largeRatioImage.getMeasuredWidth(), largeRatioImage.getMeasuredHeight(), videoInfo)) {
                // Video play is reported with a fresh UUID only when startVideo returns true.
                AdActionHelper.reportVideoPlay(adData, UUID.randomUUID().toString());
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void bindData() {
        super.bindData();
        if (adData != null) {
            int videoDuration = adData.videoDuration;
            // Durations of zero or less hide the label, and the rest are treated as seconds. For
            // example, 3725 becomes 01:02:05 and 125 becomes 02:05.
            if (videoDuration <= 0) {
                durationView.setVisibility(View.GONE);
            } else {
                int second = videoDuration % 60;
                videoDuration = videoDuration / 60;
                if (videoDuration < 60) {
                    durationView.setText(String.format("%02d:%02d", videoDuration, second));
                } else {
                    int minute = videoDuration % 60;
                    int hour = videoDuration / 60;
                    durationView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                }

                if (TextUtils.isEmpty(durationView.getText())){
                    durationView.setVisibility(View.GONE);
                }else {
                    durationView.setVisibility(View.VISIBLE);
                    durationView.setBackgroundResource(R.drawable.pic_number_bg);
                }
            }

        }
    }

    @Override
    public void loadImage() {
        //1:0.5
        largeRatioImage.setLengthWidthRatio(0.5f);
        // The ratio must be set before loadImage so the request and the view use the taller shape.
        loadImage(largeRatioImage, adData.getImage(), 7);
    }
}
