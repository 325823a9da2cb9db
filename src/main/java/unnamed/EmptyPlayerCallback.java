/*
 * Implements every PlayerCallback method with an empty body, so a caller can hold this object
 * instead of null and call the fragment and activity attach, detach, release and view-attach
 * methods without checks. Only isShowing has a result, and it always returns true.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.wellatro.video.view.FloatView;

/**
 * A presenter that does nothing: VideoPlayerManager uses it where no presenter is registered, so
 * calls land nowhere.
 */
public class EmptyPlayerCallback implements PlayerCallback {

    @Override
    public void attachToFragment(Fragment fragment) {
    }

    @Override
    public void detachFromFragment(Fragment fragment) {
    }

    @Override
    public void releaseFragment(Fragment fragment) {
    }

    /**
     * The view and the varargs holders are ignored, so no controller is bound.
     */
    @Override
    public void attachViewToFragment(Fragment fragment, FloatView view, VideoControllerFactory.ControllerHolder... holders) {
    }

    @Override
    public void attachToActivity(Activity parent) {
    }

    @Override
    public void detachFromActivity(Activity parent) {
    }

    @Override
    public void releaseActivity(Activity parent) {
    }

    @Override
    public void attachViewToActivity(Activity parent, FloatView view, VideoControllerFactory.ControllerHolder... holders) {
    }

    @Override
    public boolean isShowing() {
        // Empty: VideoPlayerManager attaches and starts only presenters that are not empty.
        return true;
    }
}
