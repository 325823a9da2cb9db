/*
 * Static helpers for status bar layout and icon colour across platform levels and device brands.
 * The status bar height is resolved once, by reflection on the platform's internal dimension
 * resources, and cached with a density-based fallback. Icon colour is switched through one of
 * three mechanisms chosen by brand and API level, two of them reflective vendor extensions. Where
 * dark icons are not supported, a fake status bar view covers the area instead. setUiOptions and
 * restoreUiOptions work as a pair: the first saves the current system UI flags in a static field
 * and applies fullscreen flags, and the second writes the saved flags back.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.wellatro.common.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StatusBarUtil {
    public static final String TAG = StatusBarUtil.class.getSimpleName();
    /**
     * -1 marks the height as unresolved; after the first getStatusBarHeight call it holds the
     * resolved or fallback value and is reused from then on.
     */
    private static int statusBarHeight = -1;
    /**
     * Written by setUiOptions and read by restoreUiOptions; because it is static, it holds
     * whatever the most recent save recorded.
     */
    private static int preUiOptions;

    public static int getStatusBarHeight() {
        if (statusBarHeight == -1) {
            try {
                // The internal dimension class is created reflectively and its status_bar_height
                // field is read as a resource id, which the application's resources turn into
                // pixels; any failure sets the height to 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object dimens = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(dimens).toString());
                statusBarHeight = CommonBusinessModule.getInstance().getApplication().getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
                statusBarHeight = 0;
            } finally {
                try {
                    // A height of 0, from a failure or a zero-sized resource, falls back to 25
                    // times the scaled density, e.g. 75 px at a scaled density of 3.0; if that
                    // also fails, the cached height stays 0.
                    if (statusBarHeight == 0) {
                        statusBarHeight = (int) (25 * CommonBusinessModule.getInstance().getApplication().getResources().getDisplayMetrics().scaledDensity);
                    }
                } catch (Exception e) {
                }
            }
        }
        return statusBarHeight;
    }

    /**
     * 是否能设置黑色statusBar icon，这个跟支持statusBar透明不一样了
     */
    public static boolean supportsDarkStatusBar() {
        // Four brand checks come first, one answering true and three false. Any other brand gets
        // true from API 23 (M) up or below API 19 (KitKat), and false for API 19 through 22.
        if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
            return true;
        }else if(Build.BRAND.equalsIgnoreCase("meizu")){
            return false;
        }else if(Build.BRAND.equalsIgnoreCase("oppo")){
            return false;
        }else if(Build.BRAND.equalsIgnoreCase("LeEco")){
            return false;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * Adds the cover only on API 19 and up and only when the container holds exactly one child, so
     * repeated calls add at most one. Its height is the cached status bar height and its colour
     * the fake_status_bar_cover resource.
     */
    public static void addFakeStatusBar(ViewGroup container) {
        if (container == null) {
            return;
        }
        if (isTranslucentSupported()) {
            Context context = container.getContext();
            if(container.getChildCount() == 1 ) {
                View fakeStatusBar = new View(context);
                fakeStatusBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight()));
                fakeStatusBar.setBackgroundColor(context.getResources().getColor(R.color.fake_status_bar_cover));
                container.addView(fakeStatusBar);
            }
        }
    }

    /**
     * Dark mode here means dark icons: with true, each of the three paths in setStatusBarMode sets
     * its dark-icon flag.
     */
    public static void setStatusBarDarkMode(Activity activity) {
        if (activity != null) {
            setStatusBarMode(activity, true);
        }
    }

    public static void setStatusBarLightMode(Activity activity) {
        if (activity != null) {
            setStatusBarMode(activity, false);
        }
    }

    /**
     * Brand takes precedence over API level: the two vendor brands use their own reflective flags
     * even on API 23 and up. Any other brand uses the platform flag from API 23 on, and below that
     * nothing changes.
     */
    private static void setStatusBarMode(Activity activity, boolean darkmode) {
        if (isTranslucentSupported() && activity != null) {
            if (Build.BRAND.equalsIgnoreCase("meizu")) {
                setMeizuStatusBarMode(activity, darkmode);
            } else if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                setMiuiStatusBarMode(activity, darkmode);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setMarshmallowStatusBarMode(activity, darkmode);
            }
        }
    }

    /**
     * The window content is first padded down by the status bar height. Where dark icons are
     * supported, night mode then gets light icons and day mode dark icons; otherwise the inner
     * content gets a fake status bar.
     */
    public static void adjustStatusBar(Activity activity, FrameLayout winContent, FrameLayout content) {
        if (activity == null || winContent == null || content == null) {
            return;
        }
        winContent.setPadding(0, getStatusBarHeight(), 0, 0);
        if (supportsDarkStatusBar()) {
            if (ThemeManager.getInstance().isNightMode()) {
                setStatusBarLightMode(activity);
            } else {
                setStatusBarDarkMode(activity);
            }
        } else {
            addFakeStatusBar(content);
        }
    }

    /**
     * 设置MIUI状态栏字体颜色
     *
     * @param darkMode 状态栏字体是否为黑色
     */
    private static void setMiuiStatusBarMode(Activity activity, boolean darkMode) {
        // The extra-flags method and the flag constant are looked up reflectively. If the class or
        // method is missing, the call does nothing; any other reflection error is only printed.
        Window window = activity.getWindow();
        Class windowClass = window.getClass();
        try {
            Class mLayoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = mLayoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            Method setExtraFlags = windowClass.getMethod("setExtraFlags", int.class, int.class);
            int darkModeFlag = 0;
            // Dark mode passes the flag as both value and mask, which sets it. Otherwise the flag
            // is first cleared with value 0 under its mask, and the later call then passes 0 for
            // both.
            if (darkMode) {
                darkModeFlag = field.getInt(mLayoutParams);
            } else {
                setExtraFlags.invoke(window, 0, field.getInt(mLayoutParams));
            }
            setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
        } catch (NoSuchMethodException e) {
        } catch (ClassNotFoundException e) {

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the static icon flag and the per-window flag field from the window attributes, sets or
     * clears that bit, and writes the attributes back. A missing field only prints a stack trace
     * and leaves the window as it was.
     */
    private static void setMeizuStatusBarMode(Activity activity, boolean isDark) {
        Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wmLayoutParams = window.getAttributes();
            try {
                Field field = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field field2 = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                field.setAccessible(true);
                field2.setAccessible(true);
                int simulateStatusBarFgFlag = field.getInt(null);
                int originFlags = field2.getInt(wmLayoutParams);
                if (isDark) {
                    originFlags = originFlags | simulateStatusBarFgFlag;
                } else {
                    originFlags = originFlags & (~simulateStatusBarFgFlag);
                }
                field2.setInt(wmLayoutParams, originFlags);
                window.setAttributes(wmLayoutParams);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void setMarshmallowStatusBarMode(Activity activity, boolean darkMode) {
        Window window = activity.getWindow();
        // 在6.0上用这个方式
        // 添加Flag把状态栏设为可绘制模式
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 设置状态栏字体颜色
        View decor = window.getDecorView();
        // Only the light-status-bar bit is toggled, so the decor view keeps its other visibility
        // flags; dark mode sets the bit, which gives dark icons.
        int oldVis = decor.getSystemUiVisibility();
        int newVis = oldVis;

        if (darkMode) {
            newVis = oldVis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            newVis = oldVis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(newVis);
    }

    /**
     * True on API 19 (KitKat) and above; it also gates every icon-mode change and the fake status
     * bar.
     */
    public static boolean isTranslucentSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Saves the decor view's current flags before replacing them so restoreUiOptions can bring
     * them back. A second call before restoring overwrites the saved value with the
     * already-changed flags. Below API 11, or with a null activity, nothing happens.
     */
    public static boolean setUiOptions(Activity activity, boolean immersive) {
        // save pre options
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return false;
        }
        preUiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
        if(LogUtils.getLevel() <= Log.VERBOSE)
            Log.d(TAG,"setUiOptions: preUiOption"+preUiOptions);
        applyUiOptions(activity, immersive);
        return false;
    }

    /**
     * Starts from 0 rather than the current flags, so every earlier flag is dropped. From API 16
     * the status bar is hidden. From API 19 the XORs add four layout and immersive bits, each
     * distinct from the others, so each XOR sets its bit; immersive mode also hides the navigation
     * bar.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void applyUiOptions(Activity activity, boolean immersive) {
        int uiOptions = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = uiOptions ^ (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    ^ (View.SYSTEM_UI_FLAG_LAYOUT_STABLE) ^
                    View.SYSTEM_UI_FLAG_LOW_PROFILE ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            if (immersive) {
                uiOptions = uiOptions ^ (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        if(LogUtils.getLevel() <= Log.VERBOSE)
            Log.d(TAG,"setUiOptions: uiOptions"+uiOptions);
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Nothing is restored below API 11 or without an activity. On API 21 and 22, a fullscreen bit
     * in the saved flags is cleared before they are written back; otherwise they are written
     * unchanged. The decor view's visibility-change listener is removed in every case.
     */
    public static boolean restoreUiOptions(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return false;
        }
        if(LogUtils.getLevel() <= Log.VERBOSE)
        Log.d(TAG,"setUiOptions: preUiOption"+preUiOptions);
        if((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
            && (preUiOptions & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN){
            activity.getWindow().getDecorView().setSystemUiVisibility(preUiOptions ^ View.SYSTEM_UI_FLAG_FULLSCREEN);
        }else {
            activity.getWindow().getDecorView().setSystemUiVisibility(preUiOptions);
        }

        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        return false;
    }
}
