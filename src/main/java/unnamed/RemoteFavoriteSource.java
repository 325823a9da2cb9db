/*
 * Talks to the favorites server through AccountApi and turns its JSON replies into FavoriteItem
 * and TagItem objects. tagUids decides how loadFavorites queries: empty means fetch everything and
 * collect the user's tag list into newTags, otherwise fetch by those tags and parse full items.
 * Tag changes, deletions and syncs each send one AccountApi request and report through the given
 * callback. setTagUids must run before loadFavorites to affect it.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountApi.DnsCallback;

public class RemoteFavoriteSource implements FavoriteService {

    private static RemoteFavoriteSource instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static RemoteFavoriteSource getInstance() {
        if (instance == null) {
            instance = new RemoteFavoriteSource();
        }
        return instance;
    }

    private List<String> tagUids = new ArrayList<String>();

    /**
     * Copies the given list rather than keeping it; null or empty both leave tagUids empty, which
     * makes the next load fetch all favorites.
     */
    public void setTagUids(List<String> tags) {
        tagUids.clear();
        if (tags != null) {
            tagUids.addAll(tags);
        }
    }

    public void loadFavorites(final ItemsCallback callback) {
        // Captured once per call, so the reply is parsed according to the filter in place when the
        // request was sent, even if setTagUids runs meanwhile.
        final boolean hasAllTag = tagUids.size() == 0;
        if (hasAllTag)
            this.newTags.clear();
        DnsCallback dnsCallback = new DnsCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                List<FavoriteItem> items = new ArrayList<FavoriteItem>();
                // Read when the reply arrives; it fills timestamp for any item the server left at
                // 0.
                long userIdFromAccount = GlobalDataCache.getInstance().getAccount().userId;
                if (result != null) {
                    try {
                        // getJSONArray throws when the key is missing, which lands in the catch
                        // below with no items and ends in onFailure.
                        JSONArray itemsJsonArray = result.getJSONArray("result");
                        // An empty result array fails at once and skips the usertags parsing
                        // below.
                        if (itemsJsonArray == null || itemsJsonArray.length() == 0) {
                            callback.onFailure();
                            return;
                        }
                        for (int i = 0; i < itemsJsonArray.length(); ++i) {
                            JSONObject item = itemsJsonArray.getJSONObject(i);
                            if (item != null) {
                                FavoriteItem newItem = null;

                                // Fetch-all replies are read only for uid and a time, while
                                // tag-filtered replies are parsed in full, with type "text" giving
                                // a TextFavoriteItem.
                                if (hasAllTag) {
                                    newItem = new FavoriteItem();
                                    newItem.favoriteId = item.getString("uid");
                                    newItem.updateTime = JsonHelper.getJsonString(item, "updateTime");
                                    if (TextUtils.isEmpty(newItem.updateTime)) {
                                        newItem.updateTime = JsonHelper.getJsonString(item, "createTime");
                                        // 没有 updateTime，用createTime代替
                                    }
                                } else {
                                    String type = JsonHelper.getJsonString(item, "type");
                                    if ("text".equalsIgnoreCase(type)) {
                                        newItem = TextFavoriteItem.fromJson(item);
                                    } else {
                                        newItem = FavoriteItem.fromJson(item);
                                    }
                                }

                                if (newItem != null) {
                                    if (newItem.timestamp == 0) {
                                        newItem.timestamp = userIdFromAccount;
                                    }

                                    // Items without a favoriteId are dropped, so onSuccess can
                                    // receive fewer items than the array holds.
                                    if (!TextUtils.isEmpty(newItem.favoriteId)) {
                                        items.add(newItem);
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                    }

                    // Only fetch-all replies carry the tag list; a parse error stops collecting
                    // tags but keeps those already added.
                    if (hasAllTag) {
                        try {
                            JSONArray tags = result.getJSONArray("usertags");
                            if (tags != null && tags.length() != 0) {
                                for (int i = 0; i < tags.length(); ++i) {
                                    JSONObject tagJsonObj = tags.getJSONObject(i);
                                    String tagName = JsonHelper.getJsonString(tagJsonObj, "tagname");
                                    TagItem tag = new TagItem(tagName);
                                    tag.uid = JsonHelper.getJsonString(tagJsonObj, "uid");
                                    // Tags with empty names are skipped.
                                    if (!TextUtils.isEmpty(tag.text) && !TextUtils.isEmpty(tagName)) {
                                        newTags.add(tag);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }

                // A JSON error part way keeps the items parsed before it; only a completely empty
                // list reports onFailure.
                if (items.size() != 0) {
                    callback.onSuccess(items);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onError(int statusCode) {
                callback.onFailure();
            }
        };

        if (hasAllTag) {
            AccountApi.fetchAll(dnsCallback);
        } else {
            AccountApi.fetchByTags(tagUids, dnsCallback);
        }
    }

    /**
     * Sends the items' ids and the new tag names to the server, then reports the tags the server
     * marks as newly created. Those carry isNew, uid and the user id from the first result entry,
     * which LocalFavoriteSource.updateTags needs to store them.
     */
    public void fetchNewTags(List<FavoriteItem> items, List<TagItem> newTags, final TagCallback callback) {
        List<String> itemUids = new ArrayList<>();
        for (FavoriteItem item : items) {
            itemUids.add(item.favoriteId);
        }

        List<String> tags = new ArrayList<>();
        for (TagItem newtag : newTags) {
            tags.add(newtag.text);
        }

        AccountApi.updateTags(itemUids, tags, null, new DnsCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                // This list shadows the newTags parameter and field; it is what the callback
                // receives, possibly empty.
                List<TagItem> newTags = new ArrayList<TagItem>();
                try {
                    JSONArray tagsJsonArray = result.getJSONArray("usertags");

                    if (tagsJsonArray == null || tagsJsonArray.length() == 0) {
                        return;
                    }

                    JSONArray results = result.getJSONArray("result");
                    JSONObject resultObj = results.getJSONObject(0);
                    long userId = resultObj.getLong("userid");

                    for (int i = 0; i < tagsJsonArray.length(); ++i) {
                        JSONObject tag = tagsJsonArray.getJSONObject(i);
                        if (tag != null) {
                            String isnew = JsonHelper.getJsonString(tag, "isnew");
                            // Only tags whose isnew is "true" in any case are returned; existing
                            // tags are left out.
                            if ("true".equalsIgnoreCase(isnew)) {
                                TagItem model = new TagItem(tag.getString("tagname"));
                                model.userId = userId;
                                model.uid = tag.getString("uid");
                                model.isNew = true;
                                newTags.add(model);
                            }
                        }
                    }

                } catch (JSONException e) {
                }

                // Reached after a parse error too, with whatever tags were collected; a transport
                // error gives -1 and null.
                callback.onResult(0, newTags);
            }

            @Override
            public void onError(int statusCode) {
                callback.onResult(-1, null);
            }
        });
    }

    public void removeTagFromFavorites(List<FavoriteItem> items, TagItem tag, final TagCallback callback) {
        // With no items nothing is sent and the callback gets 0 at once; otherwise the tag's name
        // goes in the removal slot with no add list.
        List<String> itemUids = new ArrayList<>();

        if (items == null || items.size() == 0) {
            if (callback != null) {
                callback.onResult(0, null);
            }
            return;
        }

        for (FavoriteItem item : items) {
            itemUids.add(item.favoriteId);
        }

        List<String> tagUids = null;
        List<String> tagNames = new ArrayList<>();
        tagNames.add(tag.text);

        AccountApi.updateTags(itemUids, tagUids, tagNames, new DnsCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                // Success is reported only for status code 0.
                if (statusCode == 0) { // 0 is success
                    if (callback != null) {
                        callback.onResult(0, null);
                    }
                }
            }

            @Override
            public void onError(int statusCode) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
            }
        });
    }

    /**
     * Sends all ids in one request; success passes items as the second argument with code 0,
     * failure as the third with code 1.
     */
    public void deleteFavorites(final List<FavoriteItem> items, final SaveCallback callback) {
        List<String> ids = new ArrayList<>();
        for (FavoriteItem item : items) {
            ids.add(item.favoriteId);
        }
        AccountApi.deleteFavorites(ids, new DnsCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                callback.onResult(0, items, null);
            }

            @Override
            public void onError(int statusCode) {
                callback.onResult(1, null, items);
            }
        });
    }

    /**
     * sync to sever
     */
    public void syncTags(FavoriteItem item, List<TagItem> addedTags, List<TagItem> removedTags, final TagCallback callback) {
        // Both lists hold tag text: added and removed names alike are read from TagItem.text.
        List<String> tagNamesToAdd = new ArrayList<>();
        List<String> tuidsToRemove = new ArrayList<>();

        for (TagItem tag : addedTags) {
            tagNamesToAdd.add(tag.text);
        }
        for (TagItem tag : removedTags) {
            tuidsToRemove.add(tag.text);
        }

        List<String> itemUids = new ArrayList<>();
        itemUids.add(item.favoriteId);

        // The reply is parsed only when a callback exists; new tags are collected as in
        // fetchNewTags and reported with the server's status code.
        AccountApi.updateTags(itemUids, tagNamesToAdd, tuidsToRemove, new DnsCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                if (callback != null) {
                    List<TagItem> newTags = new ArrayList<>();
                    try {
                        JSONArray tagsJsonArray = result.getJSONArray("usertags");

                        // No usertags means nothing new, reported as code 0 with a null list.
                        if (tagsJsonArray == null || tagsJsonArray.length() == 0) {
                            callback.onResult(0, null);
                            return;
                        }

                        JSONArray results = result.getJSONArray("result");
                        JSONObject resultObj = results.getJSONObject(0);
                        long userId = resultObj.getLong("userid");

                        for (int i = 0; i < tagsJsonArray.length(); ++i) {
                            JSONObject tag = tagsJsonArray.getJSONObject(i);
                            if (tag != null) {
                                String isnew = JsonHelper.getJsonString(tag, "isnew");
                                if ("true".equalsIgnoreCase(isnew)) {
                                    TagItem model = new TagItem(tag.getString("tagname"));
                                    model.userId = userId;
                                    model.uid = tag.getString("uid");
                                    model.isNew = true;
                                    newTags.add(model);
                                }
                            }
                        }

                    } catch (JSONException e) {
                    }

                    if (callback != null) {
                        callback.onResult(statusCode, newTags);
                    }
                }
            }

            // Errors pass the transport status code through with a null list.
            @Override
            public void onError(int statusCode) {
                if (callback != null) {
                    callback.onResult(statusCode, null);
                }
            }
        });
    }

    /**
     * Filled only by fetch-all loads and cleared when the next one starts; callers read it
     * directly.
     */
    public List<TagItem> newTags = new ArrayList<TagItem>();
    private static long lastSyncTime = 0;
}
