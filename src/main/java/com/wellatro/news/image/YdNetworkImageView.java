/*
 * Binds a url and size type to an image request, shows the placeholder until a bitmap arrives, and
 * drops or restarts the request as the view is detached, reattached or given a local resource.
 * Every load runs through loadImage, which cancels the current ImageContainer first, so a view
 * holds at most one live request. The callbacks compare the url they were made for with the
 * current imageUrl and return early when it has changed, so a late answer cannot overwrite a newer
 * image. The static customizedImageSize is shared by all instances and was last written by
 * whichever view loaded type 5 with a custom size.
 */
package com.wellatro.news.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

import com.android.volley.VolleyError;
import com.wellatro.nightmode.widget.YdImageView;

import java.io.UnsupportedEncodingException;

import unnamed.ImageFormat;
import unnamed.ImageLoader;

/**
 * An image view that shows an image from the network through ImageLoader (memory cache, the image
 * database, then the server). The url is a full http(s) url or an image id of the image server;
 * the type picks the image size and names the cached file (see ImageCache.buildFileName). While
 * it loads, and when it fails, the placeholder resource is shown.
 */
public class YdNetworkImageView extends YdImageView {
    /**
     * The size asked for with the customized type 5, e.g. "_300x200"; set from the view that
     * loads, so the cache file name and the request agree.
     */
    private static String customizedImageSize = "_300x200";

    /**
     * Zero means no placeholder, and showPlaceholder then clears the drawable instead.
     */
    protected int placeholderResId = 0;
    protected ScaleType placeholderScaleType = ScaleType.CENTER_CROP;
    protected boolean matrixCropEnabled = false;

    private String imageUrl;
    private int imageType;
    private String fileName;
    private boolean direct;
    private ImageFormat imageFormat = null;
    private ImageLoader.ImageListener externalListener;
    /**
     * Non-null while a request is live or its result is held; null is the trigger that
     * onAttachedToWindow and setDefaultImageResId check for.
     */
    private ImageLoader.ImageContainer imageContainer;

    private ScaleType imageScaleType = null;
    private int customWidth = 0;
    private int customHeight = 0;
    /**
     * Non-zero after code set a resource other than the placeholder; it blocks the reload in
     * onAttachedToWindow until setImageUrl clears it.
     */
    private int localResId = 0;
    private boolean disposeImageOnDetach = true;
    private boolean cancelRequestOnDetach = true;
    private boolean fadeIn = true;
    private int animationDuration = 300;

    public YdNetworkImageView(Context context) {
        super(context);
    }

    public YdNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YdNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static String getCustomizedImageSize() {
        return customizedImageSize;
    }

    /**
     * Only stored here. It takes effect at the next loadImage of type 5, and only when both sides
     * are positive: 640 by 360 makes the shared size "_640x360".
     */
    public void setCustomizedImageSize(int width, int height) {
        customWidth = width;
        customHeight = height;
    }

    public void setImageUrl(String url, int type, boolean direct) {
        setImageUrl(url, type, null, direct, false, null);
    }

    public void setImageUrl(String url, int type, String fileName, boolean direct) {
        setImageUrl(url, type, fileName, direct, false, null);
    }

    /**
     * alwaysLoad marks images (avatars, covers) that load whatever the image mode; the mode itself
     * is checked by the callers.
     */
    public void setImageUrl(String url, int type, boolean direct, boolean alwaysLoad) {
        setImageUrl(url, type, null, direct, alwaysLoad, null);
    }

    public void setImageUrl(String url, int type, boolean direct, boolean alwaysLoad,
                            ImageLoader.ImageListener listener) {
        setImageUrl(url, type, null, direct, alwaysLoad, listener);
    }

    private void setImageUrl(String url, int type, String fileName, boolean direct, boolean alwaysLoad,
                             ImageLoader.ImageListener listener) {
        // A repeat call with the same url and type while a container is held does not reload, but
        // the other arguments are still stored; a new listener then gets the later callbacks of
        // the existing request, because the inner listener reads externalListener when it is
        // called.
        boolean same = imageContainer != null && TextUtils.equals(url, imageUrl) && type == imageType;
        this.imageUrl = url;
        this.imageType = type;
        this.fileName = fileName;
        this.direct = direct;
        this.externalListener = listener;
        // Clearing localResId lets a later reattach load the url again.
        this.localResId = 0;
        if (!same) {
            loadImage();
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageFormat(ImageFormat imageFormat) {
        this.imageFormat = imageFormat;
    }

    public void setDefaultImageResId(int resId) {
        placeholderResId = resId;
        // A bitmap already on screen stays; the new placeholder only replaces an empty or pending
        // image.
        if (imageContainer == null || imageContainer.getBitmap() == null) {
            showPlaceholder();
        }
    }

    /**
     * The scale type of loaded images; the placeholder keeps placeholderScaleType.
     */
    public void setmScaleType(ScaleType scaleType) {
        imageScaleType = scaleType;
    }

    public void setDisposeImageOnDetach(boolean dispose) {
        disposeImageOnDetach = dispose;
    }

    public void setCancelRequestOnDetach(boolean cancel) {
        cancelRequestOnDetach = cancel;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    public void addFlag(long flag) {
        markStable(flag);
    }

    public void clearFlag(long flag) {
        clearStable(flag);
    }

    /**
     * A local resource shown by code replaces the network image: the pending load is dropped so
     * it cannot overwrite it. The placeholder does not count.
     */
    protected void setLocalResId(int resId) {
        // The comparison keeps showPlaceholder, which goes through setImageResource, from
        // cancelling the very request it is waiting on.
        if (resId != placeholderResId) {
            cancelRequest();
            // With imageUrl null, callbacks of any earlier request fail their url check and are
            // ignored, and onAttachedToWindow does not reload.
            imageUrl = null;
            localResId = resId;
        }
    }

    @Override
    public void setImageResource(int resId) {
        setLocalResId(resId);
        super.setImageResource(resId);
    }

    private void loadImage() {
        // Cancelling first means only the newest request can deliver.
        cancelRequest();
        if (TextUtils.isEmpty(imageUrl)) {
            showPlaceholder();
            return;
        }
        // When either side is 0, the previous shared value stays, possibly one written by another
        // view.
        if (imageType == 5 && customWidth > 0 && customHeight > 0) {
            customizedImageSize = "_" + customWidth + "x" + customHeight;
        }
        // Captured so the callbacks can tell whether this view has since moved to another url.
        final String requestedUrl = imageUrl;
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onImageReady(ImageLoader.ImageContainer container, boolean isImmediate) {
                if (!TextUtils.equals(requestedUrl, imageUrl)) {
                    return;
                }
                Bitmap bitmap = container.getBitmap();
                if (bitmap != null) {
                    showBitmap(bitmap, !isImmediate);
                } else if (isImmediate) {
                    showPlaceholder();
                }
                if (externalListener != null) {
                    externalListener.onImageReady(container, isImmediate);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!TextUtils.equals(requestedUrl, imageUrl)) {
                    return;
                }
                // Dropping the container lets onAttachedToWindow try again after the view is
                // reattached.
                imageContainer = null;
                showPlaceholder();
                if (externalListener != null) {
                    externalListener.onErrorResponse(error);
                }
            }
        };
        try {
            // The app inits the loader at start; a view shown before that (or without the app's
            // Application) inits it with its own context.
            ImageLoader.init(getContext());
            imageContainer = ImageLoader.getInstance().get(imageUrl, listener, imageFormat, imageType, fileName, direct);
        } catch (UnsupportedEncodingException e) {
            // A url that cannot be encoded ends like a failed load: no container, placeholder
            // shown. Any other exception reaches the caller.
            imageContainer = null;
            showPlaceholder();
        }
    }

    private void showBitmap(Bitmap bitmap, boolean fromNetwork) {
        if (imageScaleType != null) {
            setScaleType(imageScaleType);
        }
        setImageBitmap(bitmap);
        // Only answers that were not immediate fade, so cached images appear at once; a duration
        // of 0 turns fading off as well.
        if (fromNetwork && fadeIn && animationDuration > 0) {
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(animationDuration);
            startAnimation(animation);
        }
    }

    private void showPlaceholder() {
        if (placeholderResId != 0) {
            // The placeholder's own scale type is set each time, since showBitmap may have changed
            // it.
            setScaleType(placeholderScaleType);
            setImageResource(placeholderResId);
        } else {
            setImageDrawable(null);
        }
    }

    private void cancelRequest() {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This reloads only what detach dropped: a url is set, no container is held, and no local
        // resource has replaced it.
        if (imageContainer == null && !TextUtils.isEmpty(imageUrl) && localResId == 0) {
            loadImage();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposing cancels as well, so with either flag set the container is null afterwards and
        // onAttachedToWindow loads again.
        if (cancelRequestOnDetach) {
            cancelRequest();
        }
        if (disposeImageOnDetach) {
            cancelRequest();
            // With disposeImageOnDetach false, the bitmap stays in the view across the detach.
            setImageDrawable(null);
        }
        super.onDetachedFromWindow();
    }
}
