package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.wellatro.news.HipuApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A utility class that helps load and submit Wellatro Hao categories
 */
@NBSInstrumented
public class CategorySubmitter {

    /**
     * Used to notify category loading and submission result
     */
    public interface ChooseListener {
        /**
         * Notify category load complete
         * @param jsonData json array containing category list
         */
        void onCategoriesLoaded(String jsonData);

        /**
         * Notify that categories submission is successful and valid packages list is received.
         * This happens after calling {@link CategorySubmitter#submitCategories(List)}.
         * @param jsonData json array containing package list
         */
        void onCategoriesSubmitted(String jsonData);

        /**
         * Notify the result of a category submission that delivered no package list
         * @param count 0 if the request failed or was cancelled, 1 if no package was found
         */
        void onValidated(int count);

        /**
         * Notify that Wellatro Hao packages has been posted to server successfully
         */
        void onSubmitSucceeded();

        /**
         * Notify that Wellatro Hao packages has not been posted to server successfully
         */
        void onSubmitFailed();
    }

    /**
     * Null after detach(); every callback checks for null before using it.
     */
    private ChooseListener listener;
    private ChannelManager.ChannelResultListener submitListener; // ChannelManager holds it weakly: kept till the answer comes

    /**
     * Only one request runs at a time. It is cleared at the end of every callback, so start
     * methods return false while it is non-null.
     */
    private WemediaCategoryRequest currentTask;

    public CategorySubmitter(ChooseListener listener) {
        this.listener = listener;
    }

    /**
     * Stop submitting and make already-done request a no-op
     */
    public void detach() {
        // Clearing the listener first makes any callback that arrives late do nothing.
        listener = null;
        if (currentTask != null) {
            currentTask.cancel();
        }
    }

    /**
     * Returns null if the asset cannot be opened or read; the stream is always closed.
     */
    public String readAsset(String assetPath) {
        InputStream is = null;
        String result = null;
        try {
            is = HipuApplication.getInstanceApplication().getAssets().open(assetPath);
            result = WebAppFileUtil.readStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Start loading categories, either from server or a local bundled one.
     * The result is passed to {@link ChooseListener#onCategoriesLoaded(String)}.
     * @return true if a new request was started, otherwise false
     */
    public boolean startCategoryLoad() {
        boolean loaded = false;
        // A cached category list is given back straight away with no request, and the method
        // returns false in that case.
        if (!TextUtils.isEmpty(selectedCategories) && listener != null) {
            listener.onCategoriesLoaded(selectedCategories);
        } else if (currentTask == null) {
            currentTask = new WemediaCategoryRequest(categoryCallback);
            currentTask.execute();
            loaded = true;
        }
        return loaded;
    }

    private RequestCallback categoryCallback = new RequestCallback() {
        @Override
        public void onResponse(RequestResult result) {
            boolean loaded = false;
            if (result instanceof WemediaCategoryRequest) {
                WemediaCategoryRequest request = (WemediaCategoryRequest) result;
                if (request.getResponseStatus().isSuccess()
                        && request.getTaskStatus().isSuccess()) {
                    selectedCategories = request.getCategoryData();
                    // A successful response with empty data still counts as not loaded, so the
                    // code falls back to the bundled asset.
                    loaded = !TextUtils.isEmpty(selectedCategories);
                }
            }

            if (!loaded) {
                // No usable server data, fall back to the bundled asset
                selectedCategories = readAsset("wellatro_hao_category");
            }

            if (listener != null) {
                listener.onCategoriesLoaded(selectedCategories);
            }

            currentTask = null;
        }

        @Override
        public void onCancel() {
            // A cancel also falls back to the bundled asset, so the listener always gets some
            // category data unless the asset read fails.
            selectedCategories = readAsset("wellatro_hao_category");
            if (listener != null) {
                listener.onCategoriesLoaded(selectedCategories);
            }
            currentTask = null;
        }
    };

    private String selectedCategories;

    /**
     * Submit current selected categories to server
     *
     * @param categoryList selected categories list
     * @return true if a request was started, otherwise false
     */
    public boolean submitCategories(List<Category> categoryList) {
        boolean loaded = false;
        if (currentTask == null) {
            currentTask = new WemediaCategoryRequest(packageCallback);
            currentTask.setCategoryIds(categoryList);
            currentTask.execute();
            loaded = true;
        }
        return loaded;
    }

    private RequestCallback packageCallback = new RequestCallback() {
        @Override
        public void onResponse(RequestResult result) {
            // 0 - request failed
            // 1 - no package found
            // -1 - packages found and delivered
            int state = 0;

            if (result instanceof WemediaCategoryRequest) {
                WemediaCategoryRequest request = (WemediaCategoryRequest) result;
                if (request.getResponseStatus().isSuccess()
                        && request.getTaskStatus().isSuccess()) {
                    String selectedPackages = request.getSelectedData();
                    if (!TextUtils.isEmpty(selectedPackages)) {
                        try {
                            JSONArray jsonArray = NBSJSONArrayInstrumentation.init(selectedPackages);
                            // A parseable but empty array means no package was found (1). Bad JSON
                            // leaves the state at 0, the same as a failed request.
                            if (jsonArray == null || jsonArray.length() < 1) {
                                state = 1;
                            } else {
                                state = -1;
                                if (listener != null) {
                                    listener.onCategoriesSubmitted(selectedPackages);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // onValidated is called only when onCategoriesSubmitted was not; a non-empty package
            // list leads to exactly one of the two.
            if (state != -1 && listener != null) {
                listener.onValidated(state);
            }
            currentTask = null;
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onValidated(0);
            }
            currentTask = null;
        }
    };

    /**
     * Submit user selected Wellatro Hao package list to server
     * If succeeded, {@link ChooseListener#onSubmitSucceeded()} will be called.
     *
     * @param packageSet selected packages
     * @return true if the submission was started, otherwise false
     */
    public boolean submitPackages(List<ChannelInfo2> packageSet) {
        boolean submitted = false;
        if (currentTask == null) {
            // Throws on a null list. Unlike submitPackagesJson, this method does not check for an
            // empty one.
            final int size = packageSet.size();
            ChannelInfo2[] channelInfoArray = new ChannelInfo2[size];
            packageSet.toArray(channelInfoArray);

            HipuApplication.getInstance().weMediaUpdated = true;
            final List<ChannelInfo2> list = ChannelManager.getInstance().getAllChannels("g90");
            int position = 0;
            // New subscriptions go after the existing "g90" channels; position is 0 when that list
            // is null.
            if (list != null) {
                position = list.size();
            }
            ChannelManager.getInstance().subscribeChannels("g90", null, position,
                    submitListener = new ChannelManager.ChannelResultListener() {
                        @Override
                        public void onChannelResult(int errorCode, ChannelInfo2 channel) {
                            if (errorCode == 0) {
                                if (listener != null) {
                                    listener.onSubmitSucceeded();
                                }
                            } else {
                                if (listener != null) {
                                    listener.onSubmitFailed();
                                }
                            }
                        }
                    }, 0, 10, channelInfoArray);

            submitted = true;
        }
        return submitted;
    }

    /**
     * Submit user selected Wellatro Hao package list to server
     * If succeeded, {@link ChooseListener#onSubmitSucceeded()} will be called.
     *
     * @param jsonObjects selected packages
     * @return true if the submission was started, otherwise false
     */
    public boolean submitPackagesJson(String jsonObjects) {
        boolean submitted = false;
        if (currentTask == null) {
            ChannelInfo2[] channelInfos = parsePackages(jsonObjects);
            // A null or empty parse result starts nothing and returns false.
            if (channelInfos != null && channelInfos.length >= 1) {
                HipuApplication.getInstance().weMediaUpdated = true;
                ChannelManager.getInstance().subscribeChannels("g90", null, 0,
                        submitListener = new ChannelManager.ChannelResultListener() {
                            @Override
                            public void onChannelResult(int errorCode, ChannelInfo2 channel) {
                                if (errorCode == 0) {
                                    if (listener != null) {
                                        listener.onSubmitSucceeded();
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onSubmitFailed();
                                    }
                                }
                            }
                        }, 0, 10, channelInfos);

                submitted = true;
            }
        }
        return submitted;
    }

    /**
     * Returns null for an empty array or bad JSON, never an empty array.
     */
    private ChannelInfo2[] parsePackages(String jsonObjects) {
        ChannelInfo2[] channelInfoArray = null;
        try {
            JSONArray jsonArray = NBSJSONArrayInstrumentation.init(jsonObjects);
            int length;
            List<ChannelInfo2> packageList;
            if (jsonArray.length() != 0) {
                length = jsonArray.length();
                packageList = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    ChannelInfo2 packageInfo =
                            ChannelInfo2.fromJson(jsonArray.getJSONObject(i));
                    packageList.add(packageInfo);
                }
                channelInfoArray = new ChannelInfo2[packageList.size()];
                packageList.toArray(channelInfoArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelInfoArray;
    }
}
