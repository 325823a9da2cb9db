/*
 * Draws a short falling-petal animation over the screen, using the images listed in an ad card.
 * setBlossomConfig turns the card's JSON array of image URLs into drawables loaded from the local
 * blossom cache folder, and turns the view off when none load. Once the view is attached,
 * frameTicker runs every frameDelay ms: spawnPetals adds a wave of petals at most every 300 ms,
 * updatePetals moves and spins them, and onDraw paints them. The listener's onTick is called after
 * 5000 ms of counted frames, and on every frame while the view is off. A tap that the ad click
 * handler accepts calls onTouch.
 */
package com.wellatro.ad.ui.blossoms;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AdCard;
import unnamed.AdClickHandler;
import unnamed.ImageCache;
import unnamed.ScreenUtil;

@NBSInstrumented
public class FlowerView extends View {

    static long frameDelay = 20; /* 动画切换时间 */
    static int spinSpeed = 3; /* 花瓣转动速度 */
    static float fadeStep = 0.003f; /* 花瓣消失速度 */

    /**
     * 动画回调
     */
    public interface BlossomListener {
        /**
         * Called after an ACTION_DOWN that the ad click handler has accepted.
         */
        void onTouch();

        /**
         * Called by frameTicker once counted time reaches 5000 ms, and on every frame while the
         * view is disabled.
         */
        void onTick();
    }

    BlossomListener listener;
    /**
     * Kept so dispatchTouchEvent can pass the same card to the ad click handler.
     */
    private AdCard blossomConfig;
    /**
     * Read from the card's rotation flag; a nonzero value makes petals spin and draws them at
     * their scaled size around their centre.
     */
    int rotateMode = 0; /* 花瓣旋转模式 */

    /**
     * 花瓣的基本属性
     */
    class Petal {
        int posX = 0;
        int posY = 0;
        int startY = 0;
        int speed = 0; /* 加速下落时的加速度 */
        float angle = 0.0f; /* 旋转角度 */
        float spinSpeed = 0.0f; /* 花瓣转动速度 */
        int spinDir = 1; /* 花瓣旋转方向 */
        int swayDir = 1; /* 花瓣水平移动方向 */
        long startTime = 0; /* 动画开始时间 */
        int drawableIndex = 0; /* 花瓣图片索引 */
        boolean flipping = false; /* 花瓣是否需要翻转 */
        /**
         * Used only when drawing in rotate mode; flipping petals grow from this by fadeStep on
         * each frame.
         */
        float scale = 0.8f; /* 缩放比例 */
    }

    ;

    boolean accelerateFall = false; /* 是否加速下降 */

    /**
     * Set from the card's enlarge flag; a nonzero value picks the 90 px petal size and lets about
     * one petal in five grow.
     */
    int variant = 0; /* 花瓣形态 */
    int spawnCount = 4; /* 每次生成花数 */
    List<Drawable> drawables = null; /* 花瓣图片列表 */
    /**
     * Upper bound for picking a random drawable; it is replaced by the number of loaded drawables
     * when any load.
     */
    int drawableCount = 4;
    /**
     * Recomputed in init as the usable screen height divided by spawnCount.
     */
    int baseSpeed = 300; /* 匀速的基准速度 */
    /**
     * Recomputed in init as a third of the usable height less another 25 dp, so a petal falls that
     * distance in three seconds.
     */
    int fallSpeed = 400; /* 螺旋下降时的匀速移动速度 pix/s */
    DisplayMetrics metrics = null;

    /**
     * Cleared when the card yields no usable image; onDraw then paints nothing and frameTicker
     * calls onTick on every frame.
     */
    boolean enabled = true;
    ArrayList<Petal> petals = new ArrayList<Petal>(); /* 花瓣 */
    /**
     * Grows by frameDelay per frame rather than by measured wall time, and is never reset, so a
     * later attach runs a single frame and calls onTick again.
     */
    long elapsed = 0; /* 动画时间 */
    /**
     * Checked before it is decremented, so waves run while it goes from 10 down to 0: eleven waves
     * in all.
     */
    int remainingWaves = 10; /* 花瓣数 * 10 才是一共会出现花的次数 */
    /**
     * Wall-clock time of the last wave; because it starts at 0, the first call spawns at once.
     */
    long lastSpawnTime = 0; /* 花瓣的生成时间 */
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Set to 120 or 90 by setBlossomConfig, and only when at least one drawable loads.
     */
    int petalSize = 0; /* 花瓣宽度 */
    int fallbackSize = 0; /* 暂未使用 */
    /**
     * Bound to the looper of the thread that builds the view; frameTicker reposts itself here.
     */
    Handler handler = new Handler(); /* 切换花瓣用的Handler */

    public FlowerView(Context context, AdCard config, BlossomListener listener) {
        super(context);
        init(config, listener);
    }

    /**
     * 在view 中都进行初始化
     */
    private void init(AdCard config, BlossomListener listener) {
        metrics = getResources().getDisplayMetrics();
        screenWidth = ScreenUtil.getScreenWidth();
        // Leaves 25 dp off the screen height; for example, 1920 px at density 3 gives 1845.
        screenHeight = (int) (ScreenUtil.getScreenHeight() - 25 * ScreenUtil.getDensity());
        // With spawnCount 4 and a height of 1845 px, this gives 461.
        baseSpeed = screenHeight / spawnCount;
        // In the same example, (1845 - 75) / 3 gives 590 px per second.
        fallSpeed = (int) (screenHeight - 25 * ScreenUtil.getDensity()) / 3;
        this.listener = listener;
        setBlossomConfig(config);
    }

    /**
     * 设置动画用图片
     */
    public void setBlossomConfig(AdCard config) {
        blossomConfig = config;
        if (blossomConfig != null) {
            enabled = true;

            // Expected to be a JSON array of image URLs; a parse failure disables the view through
            // the catch below.
            String urls = blossomConfig.getImageUrlsRaw();
            try {
                JSONArray jsonArray = NBSJSONArrayInstrumentation.init(urls);
                int len = jsonArray.length();
                if (len <= 0) {
                    enabled = false;
                } else {

                    drawables = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        String url = jsonArray.getString(i);
                        if (!TextUtils.isEmpty(url)) {

                            // Images are looked up only in the local blossom cache folder; a URL
                            // whose file is absent is skipped, not downloaded.
                            String path = ImageCache.getImageDir() + "/blossom";
                            String cacheName = ImageCache.buildFileName(url, 0);
                            if (!TextUtils.isEmpty(cacheName)) {
                                path += '/' + cacheName;
                                if (new File(path).exists()) {
                                    Drawable d = Drawable.createFromPath(path);
                                    if (null != d) {
                                        drawables.add(d);
                                    }
                                }
                            }
                        }
                    }
                    // The view stays enabled only if at least one file decoded into a drawable.
                    if (drawables.size() <= 0) {
                        enabled = false;
                    } else {
                        drawableCount = drawables.size();
                        rotateMode = blossomConfig.getIsRotation();
                        variant = blossomConfig.getIsEnlarge();
                        if (variant == 0) {
                            petalSize = 120;
                        } else {
                            petalSize = 90; /* 如果是子弹图片 花瓣变小 */
                        }
                    }
                }
            } catch (JSONException e) {
                enabled = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置点击事件的回调
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean toConsume = true;
        // ACTION_DOWN is consumed without reaching super when the click handler accepts it, or
        // when it lands in the left sixth of the screen (x below 180 on a 1080 px screen);
        // otherwise it falls through to the default branch, like ACTION_MOVE and every other
        // action.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null && AdClickHandler.forCard(blossomConfig).handleClick(getContext())) {
                    /* 点击后的回调 */
                    listener.onTouch();
                    break;
                }
                if (event.getX() < screenWidth / 6) {
                    break;
                }

            case MotionEvent.ACTION_MOVE:

            default:
                toConsume = super.dispatchTouchEvent(event);
                break;
        }

        return toConsume;
    }

    /**
     * 绘制花瓣
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (enabled) {
            // Color.green(Color.RED) evaluates to 0, so this draws a fully transparent colour.
            canvas.drawColor(Color.green(Color.RED));
            for (Petal p : petals) {
                // Petals below the view, or more than 20 px past either side, are skipped but stay
                // in the list.
                if (p.posY > getHeight() || p.posX < -20 || p.posX > screenWidth + 20) {
                    continue;
                }
                // save and restore keep each petal's translate and rotate from affecting the next
                // petal.
                canvas.save();

                if (rotateMode != 0) {
                    // With petalSize 120 and scale 0.8, the petal is 96 px square and is drawn
                    // from -48 to 48 around its centre after being rotated by its angle.
                    int derivableWidth = (int) (petalSize * p.scale);
                    int derivableHeight = (int) (petalSize * p.scale);
                    canvas.translate(p.posX + derivableWidth / 2, p.posY + derivableHeight / 2);
                    canvas.rotate(p.angle);

                    drawables.get(p.drawableIndex).setBounds(-derivableWidth / 2, -derivableHeight / 2, derivableWidth / 2, derivableHeight / 2);
                    drawables.get(p.drawableIndex).draw(canvas);
                } else {
                    // Without rotation, the petal is drawn at its full petalSize from its top-left
                    // corner, and scale is ignored.
                    drawables.get(p.drawableIndex).setBounds(p.posX, p.posY, petalSize + p.posX, petalSize + p.posY);
                    drawables.get(p.drawableIndex).draw(canvas);
                }

                canvas.restore();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        Log.e("test", String.format("screen_width:%d screen_height:%d base_accelerate:%d", screenWidth, screenHeight, baseSpeed));

        // Starts the frame loop; it stops by itself after 5000 counted ms, or when the view is
        // detached.
        handler.postDelayed(frameTicker, frameDelay);
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        // Drops any pending frame so no further ticks run while the view is detached.
        handler.removeCallbacks(frameTicker);
    }

    Runnable frameTicker = new Runnable() {
        @Override
        public void run() {

            spawnPetals();
            updatePetals();
            invalidate();

            if (!enabled && listener != null) {
                listener.onTick();
            }
            // At 20 ms per frame the loop runs 250 frames; real time is longer, because each
            // frame's work adds to the delay.
            elapsed += frameDelay;
            if (elapsed < 5000) {
                handler.postDelayed(frameTicker, frameDelay);
            } else {
                if (listener != null) {
                    listener.onTick();
                }
                removeCallbacks(frameTicker);
            }
        }
    };

    /**
     * 生成花的多少
     */
    private void spawnPetals() {

        long timeNow = System.currentTimeMillis();
        // Waves are spaced more than 300 ms apart in wall time, however many frames pass.
        if (timeNow - lastSpawnTime > 300) {

            lastSpawnTime = timeNow;
            if (remainingWaves >= 0) {
                remainingWaves--;
                // Seeded with the current millisecond, so the values depend only on the time of
                // the wave.
                Random rnd = new Random(timeNow);
                int spawnNum = spawnCount;
                // After the decrement the count runs from 9 to -1: 6 and 1 give two petals, 8
                // gives three, and the other eight waves give four, 39 petals in all. Java's %
                // keeps the sign, so -1 matches neither case.
                if (remainingWaves % 5 == 1) { /* (1, 6, 11, 16, 21, ...) 花瓣少 */
                    spawnNum = 2;
                } else if (remainingWaves % 7 == 1) { /* (1, 8, 15, 22, 29, ...) 花瓣少 */
                    spawnNum = 3;
                }
                for (int i = 0; i < spawnNum; i++) {
                    Petal p = new Petal();
                    p.startTime = timeNow;

                    Log.e("test", "screen width:" + screenWidth + "  screen height:" + screenHeight);
                    // Spreads the wave across the width in spawnNum columns with up to 30 px of
                    // jitter: for width 1080, petalSize 120, four petals and i = 1, 960 / 4 + 60
                    // gives 300, then -29 to +30 is added.
                    p.posX = (screenWidth - petalSize) * i / spawnNum + (30 - rnd.nextInt(60)) + petalSize / 2;
                    // Starts 25 dp down, with -9 to +10 px of jitter.
                    p.startY = p.posY = (10 - rnd.nextInt(20)) + (int)(25 * metrics.density);
                    // (2 - nextInt(4)) lies between -1 and 2, and integer division by 10 makes it
                    // 0, so speed is always baseSpeed.
                    p.speed = baseSpeed * (1 + (2 - rnd.nextInt(4)) / 10);
                    // A head of 0 to 7 sways left, 13 to 19 sways right, and 8 to 12 keeps the
                    // petal straight: 40%, 35% and 25% of petals.
                    int head = rnd.nextInt(20);
                    p.swayDir = 0;
                    if (head < 8) {
                        p.swayDir = -1;
                    } else if (head > 12) {
                        p.swayDir = 1;
                    }
                    if (rotateMode != 0) {
                        p.spinSpeed = spinSpeed;
                        p.spinDir = 1;
                        // Picks either spin direction with equal odds.
                        if (rnd.nextInt(10) >= 5) {
                            p.spinDir = -1;
                        }
                    }
                    p.drawableIndex = rnd.nextInt(drawableCount);
                    if (p.drawableIndex >= drawableCount) {
                        p.drawableIndex = 0;
                    }
                    if (variant != 0) {
                        // One chance in five, for the enlarge variant only.
                        if (rnd.nextInt(5) == 3) {
                            p.flipping = true;
                        }
                    }
                    petals.add(p);
                }
            }
        }
    }

    /**
     * 更新花的动画
     */
    private void updatePetals() {

        long timeNow = System.currentTimeMillis();
        Random rnd = new Random(timeNow);
        for (Petal p : petals) {

            // The vertical position is recomputed from the time since the petal's wave rather than
            // by adding a step, so slow frames do not slow the fall.
            long flyTime = (timeNow - p.startTime);
            // Horizontal drift adds 0 to 4 px per frame in the sway direction; a sway of 0 keeps x
            // fixed.
            p.posX += p.swayDir * rnd.nextInt(5);
            if (accelerateFall) {
                // Falls with the square of time and ignores startY: with speed 461, after 1000 ms
                // y is 1000 * 461000 / 100000 = 4610.
                p.posY = (int) (flyTime * (p.speed * flyTime) / 100000);
            } else {
                // Uniform fall from startY at fallSpeed px per second: at 590, after 500 ms the
                // petal has dropped 295 px.
                p.posY = p.startY + (int) (flyTime * fallSpeed / 1000);
            }

            if (rotateMode != 0) {
                // With spinSpeed 3 this turns 3 degrees per frame, or 150 degrees per second of
                // counted frames.
                p.angle += p.spinSpeed * p.spinDir;
            }

            if (p.flipping) {
                // Grows by 0.003 per frame, so over 250 frames a petal spawned at the start
                // reaches about 0.8 + 0.75 = 1.55.
                p.scale += fadeStep;
            }
        }
    }
}
