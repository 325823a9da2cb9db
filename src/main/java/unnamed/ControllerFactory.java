/*
 * Builds the list of overlay panels for one player by video type, sizes each panel to the given
 * picture size and connects it to the player callback. Unlisted types share the default set with
 * FLOW and VR: normal controls, a guide and a confirmation panel.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellatro.news.view.controller.AdLargeVideoControllerView;
import com.wellatro.news.view.controller.AdNormalVideoControllerView;
import com.wellatro.news.view.controller.AdVideoGuideControllerView;
import com.wellatro.news.view.controller.LargeVideoControllerView;
import com.wellatro.news.view.controller.NormalVideoControllerView;
import com.wellatro.news.view.controller.SimpleVideoControllerView;
import com.wellatro.news.view.controller.VideoConfirmControllerView;
import com.wellatro.news.view.controller.VideoContinuousControllerView;
import com.wellatro.news.view.controller.VideoGuideControllerView;
import com.wellatro.news.view.controller.VideoRecommendControllerView;
import com.wellatro.news.view.controller.VrFullVideoControllerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the sub-panels (controls, guides, the mobile-network confirmation, recommendations) that
 * a presenter lays over the picture, by video type.
 */
public class ControllerFactory {

    public static List<SubPanel> create(Activity activity, VideoInfo.VideoType type, int width, int height,
                                        PlayerCallback callback) {
        // A capacity of 4 covers the largest set, which has three panels.
        List<SubPanel> panels = new ArrayList<SubPanel>(4);
        // A null type throws NullPointerException here, as with any enum switch.
        switch (type) {
            // Only LARGE gets the recommendation panel. The ad types and VR_FULL get no
            // confirmation panel.
            case LARGE:
                panels.add(new LargeVideoControllerView(activity));
                panels.add(new VideoRecommendControllerView(activity));
                panels.add(new VideoConfirmControllerView(activity));
                break;
            case ARTICLE_STICK:
            case ARTICLE_SCROLL:
                panels.add(new VideoContinuousControllerView(activity));
                panels.add(new VideoConfirmControllerView(activity));
                break;
            case IMMERSE:
                panels.add(new SimpleVideoControllerView(activity));
                panels.add(new VideoConfirmControllerView(activity));
                break;
            case AD_FLOW:
                panels.add(new AdNormalVideoControllerView(activity));
                break;
            case AD_LARGE:
                panels.add(new AdLargeVideoControllerView(activity));
                break;
            case AD_ARTICLE:
                panels.add(new AdNormalVideoControllerView(activity));
                panels.add(new AdVideoGuideControllerView(activity));
                break;
            case VR_FULL:
                panels.add(new VrFullVideoControllerView(activity));
                break;
            case FLOW:
            case VR:
            default:
                panels.add(new NormalVideoControllerView(activity));
                panels.add(new VideoGuideControllerView(activity));
                panels.add(new VideoConfirmControllerView(activity));
                break;
        }
        // Every panel is cast to View, so a SubPanel that is not a View fails here with
        // ClassCastException.
        for (SubPanel panel : panels) {
            // Panels sit in the float view's FrameLayout, over the picture and of its size.
            ((View) panel).setLayoutParams(new FrameLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
            // All panels in one list share the same callback object.
            panel.setPresenter(callback);
        }
        // Each call returns newly made panels; nothing is cached between calls.
        return panels;
    }
}
