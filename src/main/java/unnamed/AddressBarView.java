/*
 * Builds a toolbar inside the activity's address-bar container and restyles it for each content
 * item. The constructor replaces the container's children with a freshly inflated layout and looks
 * up the bar, back button, title and logo views. updateView asks the data provider for
 * ToolbarInfo, then sets the title, the background and the ad logo in that order. Images come from
 * a disk cache path given by ImageCache. A file already on disk is applied at once; otherwise an
 * ImageWriteRequest is built for the URL and that path, and its listener checks the file before
 * applying it.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdRelativeLayout;

import java.io.File;

public class AddressBarView implements AddressBarContract {

    public static final String TAG = AddressBarView.class.getSimpleName();

    private ToolbarDataProvider dataProvider;
    private YdRelativeLayout addressBar;
    private ImageView backButton;
    private TextView titleText;
    private ImageView adLogo;

    public AddressBarView(Activity activity, ToolbarDataProvider dataProvider) {
        // Fails before any view lookup, so a null activity never reaches findViewById.
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }

        FrameLayout container = (FrameLayout) activity.findViewById(R.id.addressBar_container);
        // Clearing first means building the view again replaces the earlier layout instead of
        // stacking a second copy in the container.
        container.removeAllViews();
        // Attaching to the container is what lets the activity-level findViewById calls below find
        // the new views.
        LayoutInflater.from(activity).inflate(R.layout.toolbar_content_view_web, container, true);

        this.dataProvider = dataProvider;
        this.addressBar = (YdRelativeLayout) activity.findViewById(com.wellatro.ad.R.id.addressBar);
        this.backButton = (ImageView) activity.findViewById(R.id.btnBack);
        this.titleText = (TextView) activity.findViewById(R.id.txtTitle);
        this.adLogo = (ImageView) activity.findViewById(R.id.adLogo);
    }

    @Override
    public void updateView(ContentItem contentItem) {
        // A null ToolbarInfo leaves every view exactly as it was.
        ToolbarInfo info = dataProvider.asToolbarInfo(contentItem);
        if (info != null) {
            if (!TextUtils.isEmpty(info.title)) {
                titleText.setText(info.title);
                titleText.setVisibility(View.VISIBLE);
                // This color holds only when a background URL follows; otherwise applyThemeColors
                // below overwrites the title color with the theme color.
                titleText.setTextColor(titleText.getResources().getColor(R.color.panel_bg));
            } else {
                titleText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.backgroundUrl)) {
                // mutate() gives this button its own drawable state, so the tint does not spread
                // to other users of the same drawable.
                Drawable drawable = backButton.getDrawable().mutate();
                int colorId = R.color.panel_bg;
                ColorStateList colorStateList = backButton.getResources().getColorStateList(colorId);
                drawable = ColorUtils.tintDrawable(drawable, colorStateList);
                backButton.setImageDrawable(drawable);
                loadBarBackground(info.backgroundUrl);
            } else {
                // This also hides the logo, so the logo step must run after it to show the logo
                // again when a logo URL is present.
                applyThemeColors();
            }

            if (!TextUtils.isEmpty(info.logoUrl)) {
                adLogo.setVisibility(View.VISIBLE);
                loadAdLogo(info.logoUrl);
            } else {
                // Clearing the image keeps a previous item's logo from reappearing when the view
                // is shown again.
                adLogo.setImageDrawable(null);
                adLogo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void show() {
        // show() fades the bar in and hide() fades it out, keeping its space, both over 300 ms.
        ViewAnimHelper.fadeIn(addressBar, 300, null);
    }

    @Override
    public void hide() {
        // The bar turns invisible rather than gone, so the layout keeps its space.
        ViewAnimHelper.fadeOutInvisible(addressBar, 300, null);
    }

    /**
     * Cache key is the URL with variant 0, the same scheme loadBarBackground uses. When the
     * download finishes without producing the file, the logo is hidden. On a request error the
     * logo's visibility is left unchanged.
     */
    private void loadAdLogo(final String url) {
        final String path = ImageCache.getImagePath(url, 0);
        final File file = new File(path);
        if (file.exists()) {
            applyAdLogo(path);
        } else {
            new ImageWriteRequest(url, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    // The listener is untyped, so the response object is cast to Void; only the
                    // file on disk is used.
                    onDownloaded((Void) o);
                }

                public void onDownloaded(Void p0) {
                    if (file.exists()) {
                        applyAdLogo(path);
                    } else {
                        adLogo.setVisibility(View.GONE);
                        LogUtils.e2(TAG, "Download file error." + url);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogUtils.e2(TAG, "Download file error." + url);
                }
            }, path);
        }
    }

    /**
     * When the download finishes but the file is missing, the bar falls back to theme colors. A
     * request error only logs.
     */
    private void loadBarBackground(final String url) {
        final String path = ImageCache.getImagePath(url, 0);
        final File file = new File(path);
        if (file.exists()) {
            applyBarBackground(path);
        } else {
            new ImageWriteRequest(url, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    onDownloaded((Void) o);
                }

                public void onDownloaded(Void ret) {
                    if (file.exists()) {
                        applyBarBackground(path);
                    } else {
                        LogUtils.v(TAG, "Download file error." + url);
                        applyThemeColors();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.v(TAG, "Download file error." + url);
                }
            }, path);
        }
    }

    /**
     * Size is intrinsic × (density/3) × density, i.e. intrinsic × density²/3. At density 3 a 40 px
     * tall image stays 40 × 1 × 3 = 120; at density 2 it becomes (int)(40 × 0.667 × 2) = 53. An
     * empty path sets no image. If decoding returns null, the size step throws, and the catch logs
     * without changing the image.
     */
    private void applyAdLogo(String path) {
        if (adLogo != null) {
            Drawable drawable = null;

            try {
                if (!TextUtils.isEmpty(path)) {
                    drawable = Drawable.createFromPath(path);
                    float ratio = ScreenUtil.getDensity();
                    float scale = ratio / 3.0f;
                    ViewGroup.LayoutParams params = adLogo.getLayoutParams();
                    params.height = (int) (drawable.getIntrinsicHeight() * scale * ratio);
                    params.width = (int) (ratio * (scale * drawable.getIntrinsicWidth()));
                    adLogo.setLayoutParams(params);
                }
                adLogo.setImageDrawable(drawable);
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtils.e2(TAG, "Serious error occurred.");
            }
        }
    }

    private void applyBarBackground(String path) {
        if (addressBar != null) {
            try {
                Drawable drawable = null;
                if (!TextUtils.isEmpty(path)) {
                    drawable = Drawable.createFromPath(path);
                }
                // View.setBackground exists from API 16; older releases use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    addressBar.setBackground(drawable);
                } else {
                    addressBar.setBackgroundDrawable(drawable);
                }
                addressBar.markStable(1L);
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtils.e2(TAG, "Serious error occurred.");
            }
        }
    }

    /**
     * Restores the plain look when there is no background image: a solid bar color and title color
     * chosen by night mode, a hidden logo, and the untinted back-button selector that replaces any
     * tint applied in updateView.
     */
    private void applyThemeColors() {
        Resources res = addressBar.getResources();
        int backgroundColor;
        int titleTextColor;
        if (ThemeManager.getInstance().isNightMode()) {
            backgroundColor = res.getColor(com.wellatro.ad.R.color.navi_bar_bg_nt);
            titleTextColor = res.getColor(com.wellatro.ad.R.color.title_text_nt);
        } else {
            backgroundColor = res.getColor(com.wellatro.ad.R.color.navi_bar_bg);
            titleTextColor = res.getColor(com.wellatro.ad.R.color.title_text);
        }
        addressBar.setBackgroundColor(backgroundColor);
        titleText.setTextColor(titleTextColor);
        adLogo.setVisibility(View.GONE);
        backButton.setImageResource(com.wellatro.ad.R.drawable.selector_big_back_black_button);
    }
}
