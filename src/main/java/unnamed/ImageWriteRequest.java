/*
 * Downloads an image with Volley and writes the body to a file, one response at a time across all
 * instances. Building a request with a non-empty url and file path queues it at once. Parsing on
 * the network thread writes the file, tells the configured download listener, and yields either
 * success or a ParseError, which Volley routes to the listener or the error listener.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;

import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.VolleyLog;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageWriteRequest extends  Request<Void> {
    /** Lock serializing response handling so that only one image is written at a time */
    private static final Object LOCK = new Object();

    private final Response.Listener<Void> listener;

    private final String filePath;

    @Override
    protected void deliverResponse(Void response) {
        deliverToListener(response);
    }

    public ImageWriteRequest(String requestUrl,
                             Response.Listener<Void> listener, Response.ErrorListener errorListener, String fileName) {
        // Method 0 is Volley's GET. The retry policy allows two retries with a 2.0 backoff, so
        // timeouts grow 1000 ms, 3000 ms, 9000 ms.
        super(0, requestUrl, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2.0F));
        this.listener = listener;
        this.filePath = fileName;
        // The response is not put in Volley's cache; the file is where the bytes end up.
        setShouldCache(false);

        // Queueing happens only when both the path and the url are non-empty; otherwise the
        // request is built but never sent.
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(requestUrl)) {
            ImageDownloadManager.getInstance().add(this);
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // Serialize all writes on a global lock to reduce concurrent heap usage.
        synchronized (LOCK) {
            try {
                return writeToFile(response);
            } catch (OutOfMemoryError e) {
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                return Response.error(new ParseError(e));
            }
        }
    }

    private Response<Void> writeToFile(NetworkResponse response) {
        byte[] data = response.data;

        // An empty or missing body counts as failure and leaves any existing file untouched.
        boolean success = data != null && data.length != 0;
        if (success) {
            // clear old file
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }

            // write file
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(data);
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // A write error turns the result into a ParseError, but the download listener
                // below is still called.
                success = false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The download listener sees every response, successful or not.
        ImageDownloadListener downloadListener = ImageLoader.getConfig().getDownloadListener();
        if (downloadListener != null) {
            downloadListener.onDownloadFinished(this, response);
        }
        return success ? Response.success(null, HttpHeaderParser.parseCacheHeaders(response))
                : Response.error(new ParseError(response));
    }

    protected void deliverToListener(Void response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
