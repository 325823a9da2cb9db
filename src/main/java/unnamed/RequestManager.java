/*
 * Keeps a single Volley queue, built lazily by getInstance.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue for plain downloads (web app archives), made on first use.
 */
public class RequestManager {
    private static RequestManager instance;
    private final RequestQueue queue;

    private RequestManager() {
        queue = Volley.newRequestQueue(AppContext.getContext());
    }

    /**
     * Synchronized, so two threads calling this first still create only one queue.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public <T> Request<T> addRequest(Request<T> request) {
        return queue.add(request);
    }

    /**
     * Volley cancels the requests in the queue that carry this tag; other requests are left alone.
     */
    public void cancelAll(Object tag) {
        queue.cancelAll(tag);
    }
}
