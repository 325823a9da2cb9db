/*
 * Shows a single title line in the address bar, replacing the container's content with the web
 * layout. updateView acts only on TitleData and hides the line for an empty title, while other
 * items leave it unchanged. Loading and show or hide calls do nothing, so the bar stays in place
 * while the recommended view is shown.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellatro.news.R;

public class WebToolbarView implements AddressBarContract {
    private ToolbarDataProvider controller;
    private TextView titleText;

    public WebToolbarView(Activity activity, ToolbarDataProvider controller) {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
        FrameLayout addressBarContainer = (FrameLayout) activity.findViewById(R.id.addressBar_container);
        addressBarContainer.removeAllViews();
        LayoutInflater.from(activity).inflate(R.layout.toolbar_content_view_web, addressBarContainer, true);
        this.controller = controller;
        titleText = (TextView) activity.findViewById(R.id.txtTitle);
    }

    @Override
    public void updateView(ContentItem item) {
        // A LabelEvent with a non-empty label reaches here as a TitleData through setViewType(5)
        // and bind.
        TitleData titleData = controller.asTitle(item);
        if (titleData != null) {
            if (TextUtils.isEmpty(titleData.title)) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setText(titleData.title);
                titleText.setVisibility(View.VISIBLE);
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

    }

    @Override
    public void hide() {

    }

}
