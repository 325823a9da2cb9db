/*
 * Static helpers that post runnables either to the main looper or to one background HandlerThread.
 * Each handler is created lazily under its own lock on first use and reused afterward. The boolean
 * results come straight from Handler.post and postDelayed.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadUtil {


	private static Handler mainHandler = null;
	private static final Object mainLock = new Object();

	private static Handler getMainHandler(){

		synchronized (mainLock) {
			if(mainHandler == null){
				mainHandler = new Handler(Looper.getMainLooper());
			}
			return mainHandler;
		}
	}

	public static boolean postToMain(Runnable r){
		return getMainHandler().post(r);
	}

	public static boolean postToMainDelayed(Runnable r , long delay){
		return  getMainHandler().postDelayed(r, delay);
	}


	private static Handler daemonHandler = null;
	private static final Object daemonLock = new Object();
	private static final String DAEMON_THREAD_NAME = "daemon-handler-thread";

	private static Handler getDaemonHandler(){
		synchronized (daemonLock) {
			if(daemonHandler == null){
				// The thread is started once and never quit here, so all posts to it run one after
				// another on that single thread.
				HandlerThread thread = new HandlerThread(DAEMON_THREAD_NAME);
				thread.start();
				daemonHandler = new Handler(thread.getLooper());
			}
			return daemonHandler;
		}

	}

	public static boolean postToDaemon(Runnable r){
		return getDaemonHandler().post(r);
	}
}
