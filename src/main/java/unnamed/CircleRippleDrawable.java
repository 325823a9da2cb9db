/*
 * Draws an animated pulse on a host view: two translucent circles in a channel group's background
 * colour grow from a shared centre while fading, with a blurred image drawn on top. The centre is
 * the screen centre moved up by a given offset. A looping one-second linear Animation started on
 * the host view feeds its interpolated time into setProgress, which triggers a redraw. draw() then
 * derives each circle's radius and alpha from that progress. bindItem picks the colour and image
 * from the item, a cached copy or defaults, and can be called again to rebind.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.io.File;

@NBSInstrumented
public class CircleRippleDrawable extends Drawable implements Animatable{

    private Context context;
    private Paint paint;
    float progress;
    private Bitmap bitmap;
    private Animation animation;
    ChannelGroup item;
    private View hostView;
    private Matrix matrix;

    private static final Interpolator linearInterpolator = new LinearInterpolator();
    int bgColor;
    float centerX;
    float centerY;

    /**
     * paint and hostView are set before bindItem because it colours the paint and invalidates the
     * host view. The centre uses integer division, e.g. a 1080 x 1920 display with yOffset 100
     * gives (540, 860).
     */
    public CircleRippleDrawable(Context context, View hostView, ChannelGroup item, int yOffset){
        this.context = context;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);

        matrix = new Matrix();

        this.hostView = hostView;

        bindItem(item);

        paint.setStyle(Paint.Style.FILL);

        WindowManager windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        centerX = dm.widthPixels / 2;
        centerY = dm.heightPixels / 2 - yOffset;

        initAnimation();
    }

    /**
     * A null item keeps any previous item and uses the default colour resource and logo. Otherwise
     * the colour is parsed from bgColor unless it is empty or the text "null", and a parse error
     * falls back to the default colour.
     */
    public void bindItem(ChannelGroup item){
        if(item == null){
            bgColor = HipuApplication.getInstanceApplication().getResources().getColor(R.color.top_search_bg);
            bitmap = NBSBitmapFactoryInstrumentation.decodeResource(HipuApplication.getInstanceApplication().getResources(),R.drawable.logo_share);
        }else{
            this.item = item;

            try {
                bgColor = !TextUtils.isEmpty(this.item.bgColor) && !"null".equalsIgnoreCase(this.item.bgColor)?Color.parseColor(this.item.bgColor):
                        HipuApplication.getInstanceApplication().getResources().getColor(R.color.top_search_bg);
            } catch (Exception e) {
                bgColor = HipuApplication.getInstanceApplication().getResources().getColor(R.color.top_search_bg);
                e.printStackTrace();
            }

            setPaintColor(bgColor);

            // The lookup key is the file name ImageCache builds from the URL with second argument
            // 0; an undecodable cached entry falls back to the logo and the default paint colour.
            String cachePath = ImageCache.buildFileName(this.item.imageUrl, 0);
            if (ImageCacheDb.hasImage(cachePath)) {
                byte[] data = ImageCacheDb.loadImage(cachePath);
                try {
                    bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = ((BitmapDrawable) HipuApplication.getInstanceApplication().getResources().getDrawable(R.drawable.logo_share)).getBitmap();
                    setPaintColor(HipuApplication.getInstanceApplication().getResources().getColor(R.color.top_search_bg));
                }
            } else {
                // On a cache miss, a background thread downloads the image to its ImageCache path
                // if that file is absent. The result is not applied to this drawable, which shows
                // the logo and default paint colour for this binding.
                if (!TextUtils.isEmpty(item.imageUrl)) {
                    final String imagePath = ImageCache.getImagePath(item.imageUrl, 3);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!new File(imagePath).exists()) {
                                new FileDownloadTask().start(item.imageUrl, imagePath, false);
                            }
                        }
                    }).start();
                }

                bitmap = ((BitmapDrawable) HipuApplication.getInstanceApplication().getResources().getDrawable(R.drawable.logo_share)).getBitmap();
                // Only the paint is reset here; the bgColor field keeps the value parsed above.
                setPaintColor(HipuApplication.getInstanceApplication().getResources().getColor(R.color.top_search_bg));
            }
        }

        // Every branch reaches this line, so what gets drawn is the blurred result of whichever
        // bitmap was chosen.
        bitmap = BitmapBlurUtil.blur(bitmap);

        invalidateSelf();
        hostView.invalidate();
    }

    private void setPaintColor(int color){
        try {
            paint.setColor(color);
        } catch (Exception e) {
            paint.setColor(HipuApplication.getInstanceApplication().getResources().getColor(R.color.top_search_bg));
        }
    }

    /**
     * The drawable runs no animation of its own; the Animation runs on the host view, and reset()
     * clears its previous state before it starts again.
     */
    @Override
    public void start() {
        animation.reset();
        hostView.startAnimation(animation);
    }

    @Override
    public void stop() {
        hostView.clearAnimation();
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    /**
     * The call order sets the layering: outer circle, inner circle, then the image on top. Both
     * circles share one paint whose alpha each of them sets.
     */
    @Override
    public void draw(Canvas canvas) {
        drawCircleLayer(canvas);
        drawInnerCircle(canvas);
        drawCenterBitmap(canvas);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * The bitmap is scaled into a fixed 150 x 150 px square, 75 px to each side of the centre,
     * whatever its own size.
     */
    private void drawCenterBitmap(Canvas canvas){
        int shiftToLeftPx1 = 75;
        int shiftToTopPx1 = 75;
        matrix.reset();

        if(bitmap!=null) {
            canvas.drawBitmap(bitmap, null, new RectF(centerX - shiftToLeftPx1, centerY - shiftToTopPx1, centerX + shiftToLeftPx1, centerY + shiftToTopPx1), null);
        }
    }

    /**
     * Over one cycle, alpha falls linearly from 0.6 toward 0 and the radius grows from 70 px by up
     * to 100 px. For example, progress 0.25 gives alpha round(0.35 x 255) = 89 and radius 95. From
     * progress 0.6 on the circle is fully transparent.
     */
    private void drawCircleLayer(Canvas canvas){
        matrix.reset();
        int defaultRadius = 100;
        int shiftToLeftPx = 70;

        float alphaValue = 0.6f - progress > 0 ? 0.6f-progress : 0;
        paint.setAlpha(Math.round(alphaValue*255));

        float radius = defaultRadius * progress + shiftToLeftPx;
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    private void drawInnerCircle(Canvas canvas){
        matrix.reset();
        int defaultRadius = 100;
        int shiftX = 70;

        // p is the progress shifted back by 0.3 and wrapped into 0..1, so this circle repeats the
        // outer pulse 0.3 of a cycle later. For example, progress 0.5 gives p 0.2, alpha round(0.4
        // x 255) = 102 and radius 90, while progress 0.1 gives p 0.8 and an invisible circle.
        float p = 0f;
        if(progress > 0.3){
            p = progress - 0.3f;
        }else{
            p = progress + 0.7f;
        }

        float alphaValue = 0.6f - p > 0 ? 0.6f-p : 0;
        paint.setAlpha(Math.round(alphaValue*255));

        float radius = defaultRadius * p + shiftX;
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    /**
     * The animation calls this on each frame with its interpolated time, 0 to 1; both the host
     * view and the drawable are invalidated so the new radii get drawn.
     */
    public void setProgress(float progress){
        this.progress = progress;
        hostView.invalidate();
        invalidateSelf();
    }

    /**
     * The anonymous Animation applies no transformation; it only uses the frame callbacks to push
     * linear time into setProgress, restarting every 1000 ms without end.
     */
    private void initAnimation(){
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                setProgress(interpolatedTime);
            }
        };

        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setDuration(1000);
        animation.setInterpolator(linearInterpolator);
    }
}
