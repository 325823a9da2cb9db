/*
 * Shows a network GIF on a texture view. A cover image and a circular progress overlay sit in the
 * same frame. setImageUrl shows the cover through the placeholder and downloads the GIF into a
 * GifCache path with a downloader owned by this view. The download listener only acts for the URL
 * currently set, and moves the state from LOAD to PLAY or ERROR. On completion the cached file is
 * handed to the GIF view. setImageSize sizes the GIF and cover children to the image's aspect
 * ratio, either at once or on the next measure pass through needsRemeasure. Detaching while
 * playing clears the GIF source and resets the state to IDLE.
 */
package com.wellatro.news.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellatro.news.ui.widgets.YdCircleView;

import java.io.File;

import unnamed.DownloadListener;
import unnamed.GifCache;
import unnamed.ImageFormat;
import unnamed.ImageDownloader;
import unnamed.LogUtils;
import pl.droidsonroids.gif.GifTextureView;
import pl.droidsonroids.gif.InputSource;

public class YdGifTextureView extends FrameLayout {

    private final static String TAG = YdGifTextureView.class.getSimpleName();
    private GifTextureView gifView;
    private YdNetworkImageView placeholder;
    private FrameLayout loadContainer;
    private YdCircleView loadCircle;
    private TextView loadText;
    /**
     * Starts as IDLE in initView. The listener and onDetachedFromWindow change it, and setImageUrl
     * and showCover read it to skip repeated loads.
     */
    private LoadState state;
    private String imageUrl;
    private String coverUrl;
    private ImageDownloader loader;
    /**
     * Joins the class name with this instance's identity hash, so each view asks ImageDownloader
     * for its downloader under its own key.
     */
    private final String loaderTag = TAG + "@" + System.identityHashCode(this);
    private int imageWidth;
    private int imageHeight;
    /**
     * Set by setImageSize before the view has a measured size. Cleared by the first onMeasure that
     * applies it.
     */
    private boolean needsRemeasure = false;

    public YdGifTextureView(Context context) {
        super(context);
        initView();
    }

    public YdGifTextureView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView();
    }

    public YdGifTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public YdGifTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Image size was set before the view had been measured; size the children now
        if (needsRemeasure) {
            int modeW = MeasureSpec.getMode(widthMeasureSpec);
            int sizeW = MeasureSpec.getSize(widthMeasureSpec);
            int modeH = MeasureSpec.getMode(heightMeasureSpec);
            int sizeH = MeasureSpec.getSize(heightMeasureSpec);
            // AT_MOST and EXACTLY both count as a given size. Only UNSPECIFIED lets the image size
            // decide.
            boolean widthSpecified = modeW != MeasureSpec.UNSPECIFIED;
            boolean heightSpecified = modeH != MeasureSpec.UNSPECIFIED;
            if (!widthSpecified && !heightSpecified) {
                sizeW = imageWidth;
                sizeH = imageHeight;
            } else if (widthSpecified && !heightSpecified) {
                // Example: a width of 360 and a 200x100 image give a height of 360/200*100 = 180.
                // When both sizes are given, the spec sizes are used unchanged.
                sizeH = (int) (((float) sizeW / imageWidth) * imageHeight);
            } else if (!widthSpecified) {
                sizeW = (int) (((float) sizeH / imageHeight) * imageWidth);
            }
            layoutChild(gifView, sizeW, sizeH);
            layoutChild(placeholder, sizeW, sizeH);
            needsRemeasure = false;
            // The original modes are kept but the specs carry the computed sizes, so the frame
            // measures to the same size as its children.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeW, modeW);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(sizeH, modeH);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initView() {
        // Inflates the GIF, placeholder, and loading views into this frame. The casts below depend
        // on the layout's views having these types.
        inflate(getContext(), R.layout.view_gif_texture, this);
        gifView = (GifTextureView) findViewById(R.id.gif);
        placeholder = (YdNetworkImageView) findViewById(R.id.placeholder);
        loadContainer = (FrameLayout) findViewById(R.id.load_container);
        loadCircle = (YdCircleView) findViewById(R.id.load_circle);
        loadText = (TextView) findViewById(R.id.load_text);
        state = LoadState.IDLE;
    }

    public void setImageSize(int w, int h) {
        this.imageWidth = w;
        this.imageHeight = h;
        // Not measured yet: defer child sizing to the next measure pass
        int measuredW = getMeasuredWidth();
        int measuredH = getMeasuredHeight();
        // A measured size of zero in either direction is taken to mean no layout has happened yet.
        if (measuredW != 0 && measuredH != 0) {
            MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            // Unlike onMeasure, this reads the layout params. MATCH_PARENT and fixed sizes both
            // count as specified, and the cast needs the parent to supply margin params.
            boolean specifiedWidth = lp.width != ViewGroup.LayoutParams.WRAP_CONTENT;
            boolean specifiedHeight = lp.height != ViewGroup.LayoutParams.WRAP_CONTENT;
            int realWidth = getMeasuredWidth();
            int realHeight = getMeasuredHeight();
            if (!specifiedWidth && !specifiedHeight) {
                realWidth = imageWidth;
                realHeight = imageHeight;
            } else if (specifiedWidth && !specifiedHeight) {
                realHeight = (int) (((float) realWidth / imageWidth) * imageHeight);
            } else if (!specifiedWidth) {
                realWidth = (int) (((float) realHeight / imageHeight) * imageWidth);
            }
            layoutChild(gifView, realWidth, realHeight);
            layoutChild(placeholder, realWidth, realHeight);
        } else {
            needsRemeasure = true;
            requestLayout();
        }
    }

    private void layoutChild(View child, int w, int h) {
        // The child's params are expected to be FrameLayout params. A child with none gets new
        // ones.
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(w, h);
        }
        lp.width = w;
        lp.height = h;
        // Centering keeps a child in the middle when it is smaller than the frame.
        lp.gravity = Gravity.CENTER;
        child.setLayoutParams(lp);
    }

    /**
     * progress is a percentage. The GIF stays hidden and the cover shows while the overlay is
     * visible.
     */
    private void updateProgress(float progress) {
        placeholder.setVisibility(VISIBLE);
        gifView.setVisibility(GONE);
        loadContainer.setVisibility(VISIBLE);
        loadCircle.setVisibility(VISIBLE);
        loadText.setVisibility(VISIBLE);
        // Example: 25 percent gives a 90 degree arc. The label uses the percentage truncated to an
        // int.
        float angle = 360f * progress / 100;
        loadCircle.setAngle(angle);
        loadCircle.invalidate();
        loadText.setText(getContext().getString(R.string.gif_load_progress, (int) progress));
    }

    private void showGif() {
        loadContainer.setVisibility(GONE);
        loadCircle.setVisibility(GONE);
        loadText.setVisibility(GONE);
        // The file is found again from the URL in the cache, not from the file passed to
        // onComplete. If it is missing, the cover stays visible instead of the GIF.
        File file = new File(GifCache.getGifFilePath(imageUrl));
        if (!file.exists()) {
            placeholder.setVisibility(VISIBLE);
            gifView.setVisibility(GONE);
        } else {
            placeholder.setVisibility(GONE);
            gifView.setVisibility(VISIBLE);
            gifView.setInputSource(new InputSource.FileSource(file));
        }
    }

    /**
     * Each callback compares the URL with the current imageUrl. Progress or results from a
     * download started before the view was given a new URL are therefore ignored.
     */
    private DownloadListener loadListener = new DownloadListener() {

        @Override
        public void onStart(String url, long curBytes, long allBytes, float percent) {
            if (TextUtils.equals(imageUrl, url)) {
                // Only onStart moves the state to LOAD. onProgress just redraws the overlay.
                state = LoadState.LOAD;
                updateProgress(percent);
            }
        }

        @Override
        public void onProgress(String url, long curBytes, long allBytes, float percent) {
            if (TextUtils.equals(imageUrl, url)) {
                updateProgress(percent);
            }
        }

        // Pausing leaves the state and the visible views as they are.
        @Override
        public void onPause(String url) {

        }

        // Cancelling also leaves the state and views as they are, including the cancel sent by
        // releaseLoader.
        @Override
        public void onCancel(String url) {

        }

        @Override
        public void onComplete(String url, File file) {
            if (TextUtils.equals(imageUrl, url)) {
                try {
                    // PLAY is set before showGif. If showing the GIF throws, onFailure overwrites
                    // it with ERROR and frees the loader.
                    state = LoadState.PLAY;
                    showGif();
                    releaseLoader();
                    // Clearing outdated cache files runs after every finished download, whether it
                    // succeeded or failed.
                    GifCache.startDeleteOutdatedFiles();
                } catch (Exception e) {
                    Log.e(TAG, "onFinish: " + url, e);
                    onFailure(url, e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String url, String msg) {
            // Like the other callbacks, this ignores a failure for a URL this view no longer shows.
            if (TextUtils.equals(imageUrl, url)) {
                state = LoadState.ERROR;
                releaseLoader();
                GifCache.startDeleteOutdatedFiles();
            }
        }

    };

    public void setImageUrl(String gif, String cover) {
        LogUtils.d2(TAG, "setImageUrl : gif : " + gif + ", cover : " + cover);
        // Skips only when this GIF has finished loading. A second call during LOAD or ERROR starts
        // the download again.
        if (state == LoadState.PLAY && TextUtils.equals(imageUrl, gif)) {
            return;
        }
        imageUrl = gif;
        // The cover is requested first so something shows while the GIF downloads.
        showCover(imageUrl, cover);
        // A null or empty GIF URL shows only the cover and starts no download.
        if (!TextUtils.isEmpty(imageUrl)) {
            String target = GifCache.getGifFilePath(imageUrl);
            if (loader == null) {
                // The loader is created lazily and keyed by this view's own tag; releaseLoader
                // frees it through the same key.
                loader = ImageDownloader.obtain(loaderTag, 5, 15);
            }
            // The target is the same cache path that showGif later checks.
            loader.download(imageUrl, target, loadListener);
        }
    }

    private void showCover(String gif, String cover) {
        // The same skip applies to the cover: while playing, an unchanged cover URL is not
        // requested again.
        if (state == LoadState.PLAY && TextUtils.equals(coverUrl, cover)) {
            return;
        }
        coverUrl = cover;
        // Uses the size setImageSize last stored, which is zero if it was never called. A size set
        // later does not reach this request.
        placeholder.setCustomizedImageSize(imageWidth, imageHeight);
        placeholder.setImageFormat(ImageFormat.THUMBNAIL);
        placeholder.setImageUrl(coverUrl, 5, true);
        placeholder.setVisibility(VISIBLE);
    }

    private void releaseLoader() {
        if (loader != null) {
            // Release goes through the per-view key used in obtain, not through the instance.
            ImageDownloader.cancel(loaderTag);
            // Cleared so the next setImageUrl obtains a new downloader under the same key.
            loader = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Going back to IDLE means the PLAY check in setImageUrl won't skip the same URL after the
        // view is reattached, so it loads again.
        if (state == LoadState.PLAY) {
            gifView.setInputSource(null);
            state = LoadState.IDLE;
        }
    }

    /**
     * IDLE at creation and after a detach while playing. LOAD after onStart. PLAY after a
     * completed download. ERROR after a failure.
     */
    enum LoadState {
        IDLE,
        LOAD,
        PLAY,
        ERROR
    }
}
