package unnamed;

import android.content.Context;

/**
 * Global loader settings. The tag defaults to "" and the interceptor to null; the setters chain.
 */
public class LoaderConfig {
    private Context context;
    private String tag = "";
    private ResponseInterceptor responseInterceptor;

    LoaderConfig(Context ctx) {
        context = ctx;
    }

    Context getContext() {
        return context;
    }

    public LoaderConfig setResponseInterceptor(ResponseInterceptor interceptor) {
        responseInterceptor = interceptor;
        return this;
    }

    ResponseInterceptor getResponseInterceptor() {
        return responseInterceptor;
    }

    /**
     * Set a tag for loader
     *
     * @param tag : tag
     * @return LoaderConfig
     */
    public LoaderConfig setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getTag() {
        return this.tag;
    }
}
