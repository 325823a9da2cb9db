/*
 * Clears the address-bar container and leaves it empty apart from a background color and a light
 * status bar. Every contract method is a no-op, so updates, loading and show or hide calls from
 * ToolbarDataProvider have no visible effect while this view is installed.
 */
package unnamed;

import android.app.Activity;

import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdFrameLayout;

public class EmptyToolbarView implements AddressBarContract {

    public EmptyToolbarView(Activity activity, ToolbarDataProvider callback) {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
        this.controller = callback;
        YdFrameLayout viewGroup = (YdFrameLayout) activity.findViewById(R.id.addressBar_container);
        viewGroup.removeAllViews();
        viewGroup.setBackgroundColor(activity.getResources().getColor(com.wellatro.ad.R.color.picture_gallery_background));
        viewGroup.setAttrFlags(1L);
        StatusBarUtil.setStatusBarLightMode(activity);
    }

    @Override
    public void updateView(ContentItem item) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    private ToolbarDataProvider controller;
}
