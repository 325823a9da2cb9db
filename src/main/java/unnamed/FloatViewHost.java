/*
 * Declares how a floating view is attached to, detached from and released with either a Fragment
 * or an Activity, with optional controller holders passed as varargs; isShowing is inherited from
 * FloatViewStatus.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.wellatro.video.view.FloatView;

public interface FloatViewHost extends FloatViewStatus {

  void attachToFragment(Fragment fragment);

  void detachFromFragment(Fragment fragment);

  void releaseFragment(Fragment fragment);

  void attachViewToFragment(Fragment fragment, FloatView view, VideoControllerFactory.ControllerHolder... holders);

  void attachToActivity(Activity parent);

  void detachFromActivity(Activity parent);

  void releaseActivity(Activity parent);

  void attachViewToActivity(Activity parent, FloatView view, VideoControllerFactory.ControllerHolder... holders);
}
