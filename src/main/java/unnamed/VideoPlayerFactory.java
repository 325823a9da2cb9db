/*
 * Builds the picture panel for a presenter: always a CommonVideoPlayerView, sized and wired to the
 * given callback.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellatro.news.view.CommonVideoPlayerView;

/**
 * Makes the main panel (the picture) of a presenter for a video type.
 */
public class VideoPlayerFactory {

    /**
     * A width or height of 0 or less becomes MATCH_PARENT, so (0, 360) fills the parent's width at
     * 360 pixels tall. The params are FrameLayout.LayoutParams, meant for a FrameLayout parent.
     */
    public static VideoControllerView createPlayerView(Activity activity, VideoInfo.VideoType type, int width, int height,
                                                       PlayerCallback callback) {
        CommonVideoPlayerView view = new CommonVideoPlayerView(activity);
        view.setLayoutParams(new FrameLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
        view.setPresenter(callback);
        return view;
    }
}
