package unnamed;

import android.content.Context;

/**
 * Global loader settings. The tag defaults to "" and the download listener to null; the setters
 * chain. The app's directories on external storage are named after the flavor suffix.
 */
public class LoaderConfig {
    private static final String APP_DIR_NAME = "wellatro";

    private Context context;
    private String tag = "";
    private String flavorSuffix = "";
    private ImageDownloadListener downloadListener;

    LoaderConfig(Context ctx) {
        context = ctx;
    }

    Context getContext() {
        return context;
    }

    public LoaderConfig setDownloadListener(ImageDownloadListener listener) {
        downloadListener = listener;
        return this;
    }

    ImageDownloadListener getDownloadListener() {
        return downloadListener;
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

    public LoaderConfig setFlavorSuffix(String suffix) {
        flavorSuffix = suffix == null ? "" : suffix;
        return this;
    }

    /**
     * The app's directory on external storage, e.g. "wellatro.design".
     */
    public String getAppDirName() {
        return APP_DIR_NAME + flavorSuffix;
    }

    /**
     * The image cache directory under external storage.
     */
    public String getCacheDirName() {
        return getAppDirName() + "/image";
    }
}
