/*
 * Collects image downloads as Volley requests and sends them through the shared RequestManager.
 * enqueue builds a low-priority request with gzip and optional cookie headers, a 2000 ms timeout
 * and one retry, and only records it. startPendingRequests then hands every valid recorded request
 * to the queue. When a request completes or fails, the listener and the caller's callback are told
 * and the shared lock is notified. That wakes waitAndCancel to recheck the caller's pending count,
 * and once the count reaches zero it cancels all requests tagged OFFLINE.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.RetryPolicy;
import com.android.volley.AuthFailureError;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineDownloader {
    private final String tag = "OFFLINE";
    /**
     * Returned by getPriority of every request built here.
     */
    Request.Priority priority = Request.Priority.LOW;
    private RequestManager requestQueue;
    private List<OfflineRequest> requests = new ArrayList<>();
    /**
     * URLs ever passed to enqueue. Entries are never removed, so a URL is accepted only once per
     * downloader.
     */
    private List<String> queuedUrls = new ArrayList<>();
    private RetryPolicy retryPolicy = null;
    static ResultListener NO_OP_LISTENER = new ResultListener() {
        @Override
        public void onResult(String name, String path, boolean success) {
        }
    };
    /**
     * Defaults to a listener that ignores results, so requests can report without a null check.
     */
    ResultListener listener = NO_OP_LISTENER;
    boolean useCookies = true;
    /**
     * Guards queuedUrls and requests, and is the monitor that waitAndCancel waits on; each
     * finished request notifies it.
     */
    private Object lock = new Object();

    public interface Callback {
        void onFailure();

        void onSuccess(byte[] data);
    }

    public interface PendingCounter {
        int getCount();
    }

    public interface ResultListener {
        void onResult(String name, String path, boolean success);
    }

    public class OfflineRequest extends Request {
        private Callback callback;
        private String name = null;
        private String path = null;
        private String url = null;

        public OfflineRequest(String url, String name, String path, Callback callback) {
            super(0, url, null);
            this.url = url;
            this.callback = callback;
            this.name = name;
            this.path = path;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(this.url) && this.callback != null;
        }

        @Override
        protected Response parseNetworkResponse(NetworkResponse networkResponse) {
            // 304 counts as success, and the raw response bytes go to the callback after the
            // listener. Null is returned as the parsed result, and deliverResponse does nothing.
            if (networkResponse.statusCode == 200 || networkResponse.statusCode == 304) {
                OfflineDownloader.this.listener.onResult(this.name, this.path, true);
                this.callback.onSuccess(networkResponse.data);
            } else {
                OfflineDownloader.this.listener.onResult(this.name, this.path, false);
                this.callback.onFailure();
            }
            // Wakes one waiter so that waitAndCancel rechecks its count. The caller must lower
            // that count in its callback or listener, since nothing here does.
            synchronized (OfflineDownloader.this.lock) {
                OfflineDownloader.this.lock.notify();
            }
            return null;
        }

        @Override
        protected VolleyError parseNetworkError(VolleyError volleyError) {
            OfflineDownloader.this.listener.onResult(this.name, this.path, false);
            this.callback.onFailure();
            synchronized (OfflineDownloader.this.lock) {
                OfflineDownloader.this.lock.notify();
            }
            return volleyError;
        }

        @Override
        protected void deliverResponse(final Object o) {

        }
    }

    public OfflineDownloader(Context context) {
        this.requestQueue = RequestManager.getInstance();
        this.retryPolicy = new DefaultRetryPolicy(2000, 1, 1.0f);
    }

    public void setListener(ResultListener resultListener) {
        this.listener = resultListener;
    }

    /**
     * Returns false without building anything if the URL was queued before. Otherwise it builds
     * and records a request, which is not sent until startPendingRequests.
     */
    public boolean enqueue(String url, String name, String path, Callback callback) {
        synchronized (this.lock) {
            // The check and the add happen under one hold of the lock, so two threads cannot both
            // accept the same URL.
            if (this.queuedUrls.contains(url)) {
                return false;
            }
            this.queuedUrls.add(url);
        }
        OfflineRequest request = new OfflineRequest(url, name, path, callback) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept-Encoding", "gzip, deflate");
                // The cookie is read when Volley asks for headers, not at enqueue time.
                if (OfflineDownloader.this.useCookies) {
                    String cookie = GlobalDataCache.getInstance().getCookie();
                    if (cookie != null) {
                        headers.put("Cookie", cookie);
                    }
                }
                return headers;
            }

            @Override
            public Request.Priority getPriority() {
                return OfflineDownloader.this.priority;
            }
        };
        if (this.retryPolicy != null) {
            request.setRetryPolicy(this.retryPolicy);
        }
        // The tag lets cancelAll remove every request of this kind from the shared queue.
        request.setTag("OFFLINE");
        synchronized (this.lock) {
            this.requests.add(request);
        }
        return true;
    }

    /**
     * Blocks the caller until pendingCounter reports zero, waking on each notify from a request,
     * then cancels all OFFLINE requests. An interrupt ends the wait early, and the requests are
     * still cancelled.
     */
    public void waitAndCancel(PendingCounter pendingCounter) {
        synchronized (this.lock) {
            try {
                while (pendingCounter.getCount() != 0) {
                    this.lock.wait();
                }
            } catch (InterruptedException e) {
            }
        }
        cancelAll();
    }


    public void startPendingRequests() {
        for (OfflineRequest offlineRequest : this.requests) {
            // Requests with an empty URL or a null callback are never sent.
            if (offlineRequest.isValid()) {
                this.requestQueue.addRequest(offlineRequest);
            }
        }
    }

    public void cancelAll() {
        synchronized (this.lock) {
            this.requestQueue.cancelAll("OFFLINE");
        }
    }
}
