/*
 * A Volley request that fetches a url by GET and hands the body bytes to the listener without
 * parsing them.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * GET of a web-app archive: hands the raw bytes of the answer to the listener.
 */
public class WebAppDownloadRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;

    public WebAppDownloadRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        // Turned off so Volley neither serves this download from its cache nor stores it there.
        setShouldCache(false);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The cache headers are still parsed into an entry, but with caching off it is not
        // written.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
