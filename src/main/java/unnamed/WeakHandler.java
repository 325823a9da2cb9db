/*
 * Handler base class that gives each message and its weakly held target to onMessage, and drops
 * messages once the target is collected.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
  private final WeakReference<T> ref;

  public WeakHandler(T t) {
    ref = new WeakReference<T>(t);
  }

  @Override
  public final void handleMessage(Message msg) {
    T t = ref.get();
    if (t != null) {
      onMessage(msg, t);
    }
  }

  protected abstract void onMessage(Message msg, T refObject);
}
