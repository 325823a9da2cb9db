/*
 * Callback interface that hands implementations the Volley request together with the network
 * response it received.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

/**
 * Told of every image download that got a response from the server.
 */
public interface ImageDownloadListener {
    void onDownloadFinished(Request request, NetworkResponse response);
}
