/*
 * Base class for a request that runs off the main thread. dispatch hands it to the TaskDispatcher,
 * which takes its runnable through collectRunnables. The runnable runs executeSync on a pool
 * thread, and setException records a failure in status. deliverResult then posts onFinish to the
 * dispatcher's handler, which calls onResponse or onCancel. After a run, reset clears the status
 * and both flags so the same object can be dispatched again.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

/**
 * A request run by TaskDispatcher: executeSync runs on a pool thread, then onFinish tells the
 * callback on the main thread. The status says whether the run itself succeeded.
 */
public abstract class RequestResult {

    protected Context context;
    protected RequestCallback callback;
    protected RequestStatus status = new RequestStatus();
    /**
     * Volatile because cancel may be called from any thread while onFinish reads the flag on the
     * main thread.
     */
    private volatile boolean canceled = false;
    /**
     * Guarded by this object's lock; true once the runnable has been handed out, until reset.
     */
    private boolean collected = false;

    public RequestResult(Context context, RequestCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Runs the request on the calling (pool) thread; TaskRunnable calls it.
     */
    public abstract void executeSync() throws ExecutionLimitException, NetworkException;

    /**
     * Queues the request; it runs when the dispatcher has a free slot.
     */
    public void dispatch() {
        TaskDispatcher.getInstance(context).addTask(this);
    }

    // The callers name dispatching several ways.
    public void execute() {
        dispatch();
    }

    public void send() {
        dispatch();
    }

    public void start() {
        dispatch();
    }

    /**
     * Hands out this request's runnable once; later calls add nothing.
     */
    synchronized void collectRunnables(List<TaskRunnable> runnables, int limit) {
        // A limit of zero or less adds nothing and leaves collected false, so a later call with
        // room can still take the request.
        if (!collected && limit > 0) {
            collected = true;
            runnables.add(new TaskRunnable(this));
        }
    }

    /**
     * Makes a finished request ready to be queued again.
     */
    public synchronized void reset() {
        // A fresh status is made rather than clearing the old one, so a caller still holding the
        // previous result keeps seeing its outcome.
        status = new RequestStatus();
        canceled = false;
        collected = false;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setException(Exception e) {
        status.setException(e);
    }

    /**
     * Posts onFinish to the main thread.
     */
    public void deliverResult() {
        // onFinish runs later on the handler's thread; a cancel made before then still turns the
        // delivery into onCancel, even if executeSync succeeded.
        TaskDispatcher.getInstance(context).getHandler().post(new Runnable() {
            @Override
            public void run() {
                onFinish();
            }
        });
    }

    public void onFinish() {
        // Without a callback the result is dropped silently, canceled or not.
        if (callback == null) {
            return;
        }
        if (canceled) {
            callback.onCancel();
        } else {
            callback.onResponse(this);
        }
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public JSONObject getJson() {
        // Subclasses that produce JSON override this; the base class has none.
        return null;
    }

    public RequestStatus getStatus() {
        return status;
    }

    // The callers name the status several ways.
    public RequestStatus getRequestStatus() {
        return status;
    }

    public RequestStatus getTaskStatus() {
        return status;
    }

    public RequestStatus getNetworkResult() {
        return status;
    }

    public RequestStatus getHttpResult() {
        return status;
    }

    public RequestStatus getBaseResult() {
        return status;
    }

    public RequestStatus getHttpStatus() {
        return status;
    }

    public RequestStatus getNetworkStatus() {
        return status;
    }

    /**
     * The server's answer; only requests that parse one (ApiRequest) have it.
     */
    public ApiResponse getResponse() {
        return null;
    }

    public ApiResponse getApiResult() {
        return getResponse();
    }

    public ApiResponse getResponseStatus() {
        return getResponse();
    }

    public ApiResponse getApiStatus() {
        return getResponse();
    }

    public ApiResponse getAPIResult() {
        return getResponse();
    }

    public ApiResponse getResult() {
        return getResponse();
    }

    public ApiResponse getInfo() {
        return getResponse();
    }
}
