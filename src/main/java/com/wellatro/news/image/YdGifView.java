/*
 * Shows an animated GIF behind a tap-to-load overlay. A thumbnail is shown first through
 * thumbView; a tap on the load container, or a call to loadGif, downloads the full GIF to a cache
 * path and plays it in gifImageView. The LoadState field and the four show methods decide which
 * children are visible, and the shared loadListener moves the state to LOAD, PLAY or ERROR. Each
 * callback is matched against the URL regenerated from the current fields, so results for an
 * address replaced by setUrl are dropped. Call setUrl before loadThumbnail or loadGif, and call
 * setImageSize to size both image children to the image's aspect ratio.
 */
package com.wellatro.news.image;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.ui.widgets.YdCircleView;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

import unnamed.DownloadListener;
import unnamed.ImageCache;
import unnamed.ImageDownloader;
import unnamed.ImageFormat;
import unnamed.ImageDownloadManager;
import pl.droidsonroids.gif.GifDrawable;

public class YdGifView extends FrameLayout {

    /**
     * Shared by every instance as the log tag and the prefix of each instance's loader key.
     */
    private static final String TAG = YdGifView.class.getSimpleName();

    /**
     * Per-instance key: it names the downloader in obtain() and is the key passed to cancel().
     */
    private final String loaderKey = TAG + "@" + Integer.toHexString(System.identityHashCode(this));

    /**
     * IDLE and ERROR accept a retry tap. LOAD is entered only when the downloader reports onStart,
     * and PLAY only once the downloaded file decodes.
     */
    enum LoadState {
        IDLE, LOAD, PLAY, ERROR
    }

    private LoadState state;
    private String imageUrl;
    private int imageWidth;
    private int imageHeight;
    private int imageType;
    /**
     * When true, the raw imageUrl is downloaded as it is; otherwise generateUrl asks
     * ImageDownloadManager for a GIF request URL.
     */
    private boolean original;
    /**
     * Set by setImageSize before this view has a size; onMeasure consumes it and clears it.
     */
    private boolean needsMeasure = false;

    private GifImageView gifImageView;
    private YdNetworkImageView thumbView;
    private FrameLayout loadContainer;
    private YdCircleView loadCircle;
    private TextView loadText;
    /**
     * Null until loadGif obtains one. releaseLoader sets it back to null after a finish, failure,
     * pause or cancel, so the next attempt obtains a fresh downloader.
     */
    private ImageDownloader loader;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // Only the load overlay uses this listener. A tap retries while idle or failed, and is
            // ignored during a load or after playback.
            if (view.getId() == R.id.load_container) {
                if ((state == LoadState.ERROR) || (state == LoadState.IDLE)) {
                    loadGif();
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private DownloadListener loadListener = new DownloadListener() {
        @Override
        public void onStart(String url, long bytesTransfer, long bytesTotal, float last) {
            // The key is compared with generateUrl() as computed now, so a download started before
            // setUrl changed the address no longer updates this view.
            if (isCurrentUrl(url)) {
                state = LoadState.LOAD;
                showProgress(last);
            }
        }

        @Override
        public void onProgress(String url, long bytesTransfer, long bytesTotal, float last) {
            if (isCurrentUrl(url)) {
                showProgress(last);
            }
        }

        @Override
        public void onPause(String url) {
            // A paused download moves to ERROR so a tap can retry it.
            if (isCurrentUrl(url)) {
                state = LoadState.ERROR;
                showError();
                releaseLoader();
            }
        }

        @Override
        public void onCancel(String cacheKey) {
            if (isCurrentUrl(cacheKey)) {
                state = LoadState.ERROR;
                showError();
                releaseLoader();
            }
        }

        @Override
        public void onFailure(String url, String errorMessage) {
            if (isCurrentUrl(url)) {
                state = LoadState.ERROR;
                showError();
                releaseLoader();
            }
        }

        @Override
        public void onComplete(String url, File cachePath) {
            if (isCurrentUrl(url)) {
                try {
                    // Decoding the cached file can throw, for example on a truncated or non-GIF
                    // file. The catch below then treats it as a download failure, which shows the
                    // error overlay and frees the loader.
                    GifDrawable gifDrawable = new GifDrawable(cachePath);
                    gifImageView.setImageDrawable(gifDrawable);
                    state = LoadState.PLAY;
                    showGif();
                    releaseLoader();
                    onPlayStarted();
                } catch (Exception e) {
                    Log.e(TAG, "onFinish: " + url, e);
                    onFailure(url, e.getMessage());
                }
            }
        }
    };

    public YdGifView(Context context) {
        super(context);
        initView();
    }

    public YdGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public YdGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs only on the pass after setImageSize deferred its work; later passes go straight to
        // the parent's measure.
        if (needsMeasure) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            boolean fixWidth = (widthMode != MeasureSpec.UNSPECIFIED);
            boolean fixHeight = (heightMode != MeasureSpec.UNSPECIFIED);

            // Any mode other than UNSPECIFIED counts as fixed. With a fixed width and a free
            // height, the height follows the image ratio: a width of 300 and a 600x400 image give
            // 300 / 600 * 400 = 200. With only the height fixed, the width follows the same way.
            // With both fixed, the spec sizes are kept; with neither, the image's own size is
            // used.
            if (fixWidth || fixHeight) {
                if (fixWidth && !fixHeight) {
                    heightSize = (int) (widthSize / (float) imageWidth * imageHeight);
                } else if (!fixWidth) {
                    widthSize = (int) (heightSize / (float) imageHeight * imageWidth);
                }
            } else {
                widthSize = imageWidth;
                heightSize = imageHeight;
            }

            setViewSize(gifImageView, widthSize, heightSize);
            setViewSize(thumbView, widthSize, heightSize);

            needsMeasure = false;
            // The specs keep their original modes but carry the adjusted sizes into the parent's
            // measure.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initView() {
        // The view_gif layout must supply all five ids below with these view types, or the casts
        // fail.
        inflate(getContext(), R.layout.view_gif, this);
        gifImageView = (GifImageView) findViewById(R.id.gif_image_view);
        thumbView = (YdNetworkImageView) findViewById(R.id.gif_thumb);
        loadContainer = (FrameLayout) findViewById(R.id.load_container);
        loadCircle = (YdCircleView) findViewById(R.id.load_circle);
        loadText = (TextView) findViewById(R.id.load_text);
        loadContainer.setOnClickListener(clickListener);
        showIdle();
        state = LoadState.IDLE;
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        if ((measuredWidth != 0) && (measuredHeight != 0)) {
            // This cast requires the parent to give this view MarginLayoutParams or a subclass of
            // it.
            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) getLayoutParams();

            // Here fixed means any layout size other than WRAP_CONTENT, so MATCH_PARENT counts
            // too. The branches then match onMeasure: a view measured 300 wide with a wrapped
            // height and a 600x400 image gets children of 300x200.
            boolean fixWidth = (layout.width != ViewGroup.LayoutParams.WRAP_CONTENT);
            boolean fixHeight = (layout.height != ViewGroup.LayoutParams.WRAP_CONTENT);

            measuredWidth = getMeasuredWidth();
            measuredHeight = getMeasuredHeight();

            if (fixWidth || fixHeight) {
                if (fixWidth && !fixHeight) {
                    measuredHeight = (int) (measuredWidth / (float) imageWidth * imageHeight);
                } else if (!fixWidth) {
                    measuredWidth = (int) (measuredHeight / (float) imageHeight * imageWidth);
                }
            } else {
                measuredWidth = imageWidth;
                measuredHeight = imageHeight;
            }

            setViewSize(gifImageView, measuredWidth, measuredHeight);
            setViewSize(thumbView, measuredWidth, measuredHeight);
        } else {
            // Not measured yet: size the children in the next onMeasure pass.
            needsMeasure = true;
            requestLayout();
        }
    }

    /**
     * Only records the new source and resets the state to IDLE. It neither cancels a running
     * download nor changes what is shown; isCurrentUrl then ignores callbacks for the old address.
     */
    public void setUrl(String url, int type, boolean original) {
        this.state = LoadState.IDLE;
        this.imageUrl = url;
        this.original = original;
        this.imageType = type;
    }

    public void loadThumbnail() {
        if (!TextUtils.isEmpty(imageUrl)) {
            thumbView.setCustomizedImageSize(imageWidth, imageHeight);
            thumbView.setImageFormat(ImageFormat.THUMBNAIL);
            thumbView.setImageUrl(imageUrl, 5, original);
            showIdle();
        }
    }

    public void loadGif() {
        if (!TextUtils.isEmpty(imageUrl)) {
            // generateUrl returns null when building the request URL throws; that shows the error
            // overlay instead of starting a download.
            String url = generateUrl();
            if (TextUtils.isEmpty(url)) {
                showError();
            } else {
                showProgress(0);
                // The cache path comes from the raw imageUrl and type, not from the generated
                // request URL.
                String path = ImageCache.getGifPath(imageUrl, imageType);
                // An existing downloader is reused while one is held; a new one is obtained under
                // this instance's loaderKey.
                if (loader == null) {
                    loader = ImageDownloader.obtain(loaderKey, 5, 15);
                }
                loader.download(url, path, loadListener);
            }
        }
    }

    private void showProgress(float last) {
        thumbView.setVisibility(VISIBLE);
        gifImageView.setVisibility(GONE);
        loadContainer.setVisibility(VISIBLE);
        loadCircle.setVisibility(VISIBLE);
        loadText.setVisibility(VISIBLE);
        // last is a percentage: 25 turns the circle to 360 * 25 / 100 = 90 degrees, and the label
        // shows it truncated to an int.
        loadCircle.setAngle(360 * last / 100);
        loadCircle.invalidate();
        loadText.setText(getContext().getString(R.string.gif_load_progress, (int) last));
        // Progress and error text use 14dip and the idle prompt uses 17dip. Each show method sets
        // its own size because all of them share one TextView.
        loadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }

    private void showError() {
        gifImageView.setVisibility(GONE);
        thumbView.setVisibility(VISIBLE);
        loadContainer.setVisibility(VISIBLE);
        loadCircle.setVisibility(GONE);
        loadText.setVisibility(VISIBLE);
        loadText.setText(getContext().getString(R.string.gif_load_failed));
        loadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }

    private void showIdle() {
        gifImageView.setVisibility(GONE);
        thumbView.setVisibility(VISIBLE);
        loadContainer.setVisibility(VISIBLE);
        loadCircle.setVisibility(GONE);
        loadText.setVisibility(VISIBLE);
        loadText.setText(getContext().getString(R.string.gif_load_text));
        loadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
    }

    /**
     * Only these three are toggled; loadCircle and loadText keep their last visibility inside the
     * hidden container.
     */
    private void showGif() {
        gifImageView.setVisibility(VISIBLE);
        thumbView.setVisibility(GONE);
        loadContainer.setVisibility(GONE);
    }

    /**
     * Cancels by loaderKey, the same key used in obtain().
     */
    private void releaseLoader() {
        if (loader != null) {
            ImageDownloader.cancel(loaderKey);
            loader = null;
        }
    }

    private void onPlayStarted() {
        // A cache trim follows each successful decode.
        ImageCache.trimCache();
    }

    private void setViewSize(View view, int width, int height) {
        // When the child has no params yet, new ones are created; existing ones must be
        // FrameLayout.LayoutParams. Gravity is forced to CENTER so a child smaller than the frame
        // sits in the middle.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
    }

    private String generateUrl() {
        String url;
        // Original images and an empty address are used verbatim. Everything else is built for the
        // GIF format, and null is returned if building throws.
        if (original || TextUtils.isEmpty(imageUrl)) {
            url = imageUrl;
        } else {
            try {
                url = ImageDownloadManager.buildRequestUrl(imageUrl, ImageFormat.GIF, imageType, null, original);
            } catch (Exception e) {
                Log.e(TAG, "generateUrl: " + imageUrl, e);
                url = null;
            }
        }
        return url;
    }

    public String getUrl() {
        return imageUrl;
    }

    private boolean isCurrentUrl(String key) {
        // The URL is regenerated on each callback rather than stored; TextUtils.equals also treats
        // two nulls as equal.
        String current = generateUrl();
        return TextUtils.equals(key, current);
    }

}
