/*
 * Queues navigation calls made before the router framework is initialized and replays them once it
 * is. init runs AppInitializer.init on a daemon thread, then sets ready and dispatches every
 * queued call on the main thread. Until ready, each DeferredCall records how it was invoked
 * (plain, with a context, or for a result) and enqueues itself. After ready, calls go straight to
 * the router. Because pending calls are keyed by path, a second call to the same path before
 * initialization replaces the first.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DeferredCallManager
{
  private static volatile DeferredCallManager instance = null;
  // Calls made before initialization finished, keyed by path
  private final Map<String, DeferredCall> pending = new HashMap<>();
  /**
   * It is set only inside the main-thread runnable posted by init and is volatile, so the daemon
   * thread's recheck and callers on other threads see the change.
   */
  private volatile boolean ready = false;
  
  /**
   * Rebuilds the router through AppInitializer from the recorded path and copies the extras
   * across, because a Router created before ready was not built by it. Mode 1 navigates without a
   * context and mode 2 navigates with the saved context. Mode 3 navigates for a result when the
   * context is a live Activity and otherwise does a plain navigate. Mode 0 does nothing, and
   * exceptions are printed, so one bad call does not stop the flush.
   */
  private void dispatch(DeferredCall deferredCall)
  {
    if ((deferredCall == null) || (deferredCall.call == null)) {
      return;
    }
    try
    {
      Router router = AppInitializer.getInstance().build(deferredCall.call.getPath());
      router.setExtras(deferredCall.call.getExtras());
      switch (deferredCall.mode)
      {
      case 1:
        router.navigate();
        break;
      case 2:
        if (deferredCall.contextRef != null) {
          router.navigate(deferredCall.contextRef.get());
        }
        break;
      case 3:
        if (deferredCall.contextRef != null)
        {
          Context context = deferredCall.contextRef.get();
          if ((context instanceof Activity) && (!((Activity)context).isFinishing()))
          {
            router.navigate((Activity)context, deferredCall.requestCode);
            break;
          }
          router.navigate();
        }
        break;
      default:
        break;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  private void enqueue(DeferredCall deferredCall)
  {
    if ((deferredCall == null) || (deferredCall.call == null)) {
      return;
    }
    // A later call to the same path overwrites the earlier one, and only the latest one is
    // dispatched.
    this.pending.put(deferredCall.call.getPath(), deferredCall);
  }
  
  private void flushPending()
  {
    if (!this.pending.isEmpty())
    {
      for (DeferredCall deferredCall : this.pending.values()) {
        dispatch(deferredCall);
      }
      // The map is cleared after the loop rather than during it, because removing entries while
      // iterating values() would throw ConcurrentModificationException.
      this.pending.clear();
    }
  }
  
  public static DeferredCallManager getInstance()
  {
    // Double-checked locking; the volatile field prevents another thread from seeing a partly
    // constructed instance.
    if (instance == null) {
      synchronized (DeferredCallManager.class)
      {
        if (instance == null) {
          instance = new DeferredCallManager();
        }
      }
    }
    return instance;
  }
  
  public void clear()
  {
    this.pending.clear();
  }
  
  /**
   * Before ready, the Router is constructed directly with a null second argument, and dispatch
   * later rebuilds it through AppInitializer.
   */
  public DeferredCall create(String path)
  {
    Router router;
    if (this.ready) {
      router = AppInitializer.getInstance().build(path);
    } else {
      router = new Router(path, null);
    }
    return new DeferredCall(this, router);
  }
  
  public void init(final Application application)
  {
    // Returns at once after initialization. The same check is repeated on the daemon thread
    // because ready may have changed between posting and running.
    if (this.ready) {
      return;
    }
    ThreadUtil.postToDaemon(new Runnable()
    {
      @Override
      public void run()
      {
        if (DeferredCallManager.this.ready) {
          return;
        }
        // If AppInitializer.init throws, the exception is swallowed and ready stays false. Queued
        // calls then stay pending, and a later init call posts the work again.
        try
        {
          AppInitializer.init(application);
          // Setting ready and flushing in one main-thread runnable means a call made on the main
          // thread either lands in the queue before the flush or finds ready set.
          ThreadUtil.postToMain(new Runnable()
          {
            @Override
            public void run()
            {
              DeferredCallManager.this.ready = true;
              DeferredCallManager.this.flushPending();
            }
          });
        }
        catch (Exception e) {}
      }
    });
  }
  
  public boolean isReady()
  {
    return this.ready;
  }
  
  /**
   * Builder and handle for one navigation. The put methods add extras to the wrapped Router and
   * return this for chaining. get, start and startForResult either navigate immediately or record
   * the mode and enqueue the call.
   */
  public static class DeferredCall
  {
    private WeakReference<Context> contextRef;
    private Router call;
    private DeferredCallManager manager;
    private int mode;
    private int requestCode;
    
    public DeferredCall(DeferredCallManager manager, Router call)
    {
      this.manager = manager;
      this.call = call;
    }
    
    /**
     * Returns the navigation result when ready. Otherwise it returns null, and the result of the
     * later dispatch is not passed back.
     */
    public Object get()
    {
      if (this.manager.isReady()) {
        return this.call.navigate();
      }
      this.mode = 1;
      this.manager.enqueue(this);
      return null;
    }
    
    public Router getCall()
    {
      return this.call;
    }
    
    public int getMode()
    {
      return this.mode;
    }
    
    public DeferredCall put(String key, Bundle value)
    {
      this.call.withBundle(key, value);
      return this;
    }
    
    public DeferredCall put(String key, String value)
    {
      this.call.withString(key, value);
      return this;
    }
    
    public DeferredCall put(String key, boolean value)
    {
      this.call.withBoolean(key, value);
      return this;
    }
    
    public DeferredCall put(String key, int value)
    {
      this.call.withInt(key, value);
      return this;
    }
    
    public DeferredCall put(String key, long value)
    {
      this.call.withLong(key, value);
      return this;
    }
    
    public DeferredCall put(String key, Serializable value)
    {
      this.call.withSerializable(key, value);
      return this;
    }
    
    public Object start(Context context)
    {
      if (this.manager.isReady()) {
        return this.call.navigate(context);
      }
      this.mode = 2;
      // The context is held weakly so a queued call does not keep it alive; if it is collected
      // before dispatch, navigate is called with null.
      this.contextRef = new WeakReference<>(context);
      this.manager.enqueue(this);
      return null;
    }
    
    public void startForResult(Activity activity, int requestCode)
    {
      if (this.manager.isReady())
      {
        this.call.navigate(activity, requestCode);
        return;
      }
      this.mode = 3;
      // If the activity has been collected or is finishing by dispatch time, the call falls back
      // to a navigation without a result.
      this.contextRef = new WeakReference<>(activity);
      this.requestCode = requestCode;
      this.manager.enqueue(this);
    }
  }
}
