/*
 * Keeps the user's channel groups in the shared GlobalDataCache user data in step with the server,
 * and tells registered listeners when they change. fetchUserChannels sends a UserInfoRequest
 * through the shared requestCallback. That callback either applies the returned groups or retries,
 * limited by the loading flag and the retryCount budget; ensureChannelsLoaded and resetRetryCount
 * decide when such a fetch starts. Each edit method (modifyChannels, subscribeChannels,
 * removeChannelFromGroup, editChannels, fetchChannelsByIds, updateGroups) builds a request with
 * its own callback. That callback patches the cached ChannelGroup in place and passes the outcome
 * to the caller's listener and to the update or group listener queues. Read helpers build display
 * lists from the cached groups, adding synthetic entries for some group kinds.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

// user channel management.
@NBSInstrumented
public class ChannelManager {
    /**
     * Log tag for the error logged when subscribeChannels finds no bookable group.
     */
    private static final String TAG = ChannelManager.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance hands a fully constructed
     * instance to other threads.
     */
    private static volatile ChannelManager instance;

    /**
     * Fetch budget. fetchUserChannels sends while this is 0 or more and decrements it on each
     * send, so starting from 4 up to five requests go out (at 4, 3, 2, 1 and 0). It then reaches
     * -1 and the default groups are used instead.
     */
    private int retryCount = 4;
    /**
     * True while a UserInfoRequest is in flight. It blocks a second fetch, and requestCallback
     * clears it on a response of that type or on cancel.
     */
    private boolean loading = false;

    /**
     * Private so getInstance is the way to obtain the shared manager.
     */
    private ChannelManager() {

    }

    /**
     * Lazily creates the singleton. The second null check inside the lock stops two threads that
     * both saw null from creating two instances.
     */
    public static ChannelManager getInstance() {
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager();
                }
            }
        }

        return instance;
    }

    // listen to channel updates.
    public interface UpdateListener {
        /**
         * Called with no arguments from notifyUpdateListeners after the cached groups change or a
         * fetch ends.
         */
        void onUpdated();
    }

    /**
     * Registration queue for update listeners. Its iterator is weakly consistent, so a listener
     * may remove itself during notifyUpdateListeners without a ConcurrentModificationException.
     */
    private LinkedBlockingQueue<UpdateListener> updateListeners = new LinkedBlockingQueue<UpdateListener>();
    /**
     * Skips a listener that is already queued, so adding it twice still gives one callback per
     * notification.
     */
    public void addUpdateListener(UpdateListener listener) {
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }
    public void removeUpdateListener(UpdateListener listener) {
        updateListeners.remove(listener);
    }

    /**
     * Calls each registered listener directly on the calling thread, in the order they were added.
     */
    public void notifyUpdateListeners() {
        for (UpdateListener listener : updateListeners) {
            listener.onUpdated();
        }
    }

    // reset retry-count so that fetchUserChannels could be triggered after retried "retryCount" times previously.
    public void resetRetryCount() {
        // During a request the count is raised by one only when it is below 1. For example, -1
        // (set by the last allowed send) becomes 0, so if the current request fails, one more
        // request goes out before the fallback to the default groups.
        if (!loading) {
            retryCount = 4; // reset to 4 times.
        } else if (retryCount < 1) {
            retryCount++;
        }
    }

    // fetch user's channels.
    public void fetchUserChannels() {
        // When a request is already loading and the budget is not spent, neither branch runs and
        // the call is dropped. loading is set right after execute, and the response comes back
        // through requestCallback.
        if (retryCount >= 0 && !loading) { // avoid multiple requests.
            retryCount--;
            new UserInfoRequest(requestCallback).execute();
            loading = true;
        } else if (retryCount < 0) {
            createDefaultGroups();
            notifyUpdateListeners();
        }
    }

    // callback to deal with the server result.
    RequestCallback requestCallback = new RequestCallback() {

        @Override
        public void onResponse(RequestResult result) {
            // Responses of other request types are ignored. loading is cleared first so that the
            // retry call below can send again. On success the refresh time is recorded, the cache
            // is marked not loaded and the budget is restored before the groups are applied. On a
            // failed status or an invalid response, fetchUserChannels either retries or, once the
            // budget is spent, falls back to the default groups.
            if (result instanceof UserInfoRequest) {
                loading = false;
                UserInfoRequest request = (UserInfoRequest) result;
                if (request.getStatus().isSuccess() && request.getResponse().isValid()) {
                    RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.CHN_LIST_UPDATE);

                    GlobalDataCache.getInstance().isLoaded = false;

                    // refresh the retry count
                    retryCount = 4; // reset to 4 times.
                    applyChannelResponse(request);
                } else { // try to fetch again.
                    fetchUserChannels();
                }
            }
        }

        @Override
        public void onCancel() {
            // A cancelled fetch only clears the flag; no retry and no listener notification
            // follow.
            loading = false;
        }
    };

    /**
     * Replaces the cached groups with the server's list and deletes the per-channel caches of
     * slots that changed. The old group is the cached one whose id equals the push token, and its
     * match in the new list is found by groupId, ignoring case. Entries are compared slot by slot
     * on id and name, ignoring case, only when both lists have the same size. For example, old
     * [a,b,c] against new [a,c,b] deletes the caches of b and c, while a length change deletes
     * nothing. Update listeners are notified even when the server list is empty.
     */
    private void applyChannelResponse(UserInfoRequest request) {
        LinkedList<ChannelGroup> groups = request.getUserChannels();
        if (groups != null && groups.size() > 0) {
            boolean notifyGroup = false;
            List<ChannelInfo2> delInfo = new ArrayList<>();
            ChannelGroup oldGroup = GlobalDataCache.getInstance().getUserData().getGroup(CommonBusinessModule.getInstance().pushToken);
            if (oldGroup != null) {
                ChannelGroup newGroup = null;
                for (ChannelGroup item : groups) {
                    if (oldGroup.groupId.equalsIgnoreCase(item.groupId)) {
                        newGroup = item;
                        break;
                    }
                }
                if (newGroup != null) {
                    try {
                        if (newGroup.channels != null && oldGroup.channels != null && newGroup.channels.size() == oldGroup.channels.size()) {
                            for (int k = 0; k < oldGroup.channels.size(); k++) {
                                ChannelInfo2 oldInfo = oldGroup.channels.get(k);
                                ChannelInfo2 newInfo = newGroup.channels.get(k);
                                if (!newInfo.channelId.equalsIgnoreCase(oldInfo.channelId) || !newInfo.name.equalsIgnoreCase(oldInfo.name)) {
                                    delInfo.add(oldInfo);
                                }
                            }
                        }
                        if (delInfo.size() > 0) {
                            notifyGroup = true;
                        }
                        if (notifyGroup) {
                            for (ChannelInfo2 info : delInfo) {
                                ChannelCacheUtils.deleteChannelList(info.channelId);
                            }
                        }
                    } catch (NullPointerException e) {
                        // ignore incomplete channel data.
                    }
                }
            }
            // The new list is stored whether or not a matching old group was found.
            GlobalDataCache.getInstance().getUserData().setGroups(groups);
            if (notifyGroup) {
                // Group listeners receive the old cached group object, not its replacement from
                // the new list.
                notifyGroupListeners(0, oldGroup);
            }

            // The raw channel JSON is kept beside the parsed groups. ChannelSaveTask is then
            // started as an AsyncTask with this manager.
            GlobalDataCache.getInstance().getUserData().setUserChannelsJson(request.getUserChannelsJson());
            HipuApplication.getInstance().mbUserChannelFetched = true;
            AsyncTask task = new ChannelSaveTask(this);
            NBSAsyncTaskInstrumentation.execute(task, new Void[0]);
        }

        notifyUpdateListeners();
    }

    /**
     * Get the channel group with the given id.
     *
     * @param groupId the group id.
     * @return The channel group with the given id.
     */
    public ChannelGroup getChannelGroup(String groupId) {
        DataManager dm = GlobalDataCache.getInstance().getUserData();
        return dm.getGroup(groupId);
    }

    // listen to the result of a group edit.
    public interface GroupResultListener {
        /**
         * errorCode is 0 with the created group on success. Otherwise it is the server error code
         * or -1, and the group is null.
         */
        void onGroupChanged(int errorCode, ChannelGroup group);
    }

    /**
     * Shorthand that sends no delete list and notifies update listeners on success.
     */
    public void modifyChannels(String groupId, String newGroupId, List<ChannelInfo2> chnList, GroupResultListener listener) {
        modifyChannels(groupId, newGroupId, chnList, null, listener, true);
    }

    /**
     * Edit channels in the specified group.
     *
     * @param groupId     the group to apply edits.
     * @param newGroupId  the new group id for this group.
     * @param chnList     the target channel list.
     * @param delChannels the delete channels' list
     * @param listener    the listener for result notifications.
     */
    public void modifyChannels(String groupId, String newGroupId, List<ChannelInfo2> chnList, List<String> delChannels, GroupResultListener listener) {
        modifyChannels(groupId, newGroupId, chnList, delChannels, listener, true);
    }

    /**
     * Sends a CreateGroupRequest; nothing is sent when both group ids are empty. Channels with an
     * id go out as existing ids, and those without go out as names to create. Each kind is packed
     * from the front of an array sized to the whole list, so unused slots stay null: [c1, X with
     * no id, c2] gives old [c1, c2, null] and new [X, null, null]. Empty delete entries are
     * skipped the same way. A null chnList sends null for all three lists.
     */
    public void modifyChannels(String groupId, String newGroupId, List<ChannelInfo2> chnList, List<String> delChannels, GroupResultListener listener, boolean needNotify) {

        if (TextUtils.isEmpty(groupId) && TextUtils.isEmpty(newGroupId)) {
            return;
        }

        int oldChnID = 0;
        int newChnID = 0;
        CreateGroupRequest request = new CreateGroupRequest(createModifyCallback(listener, needNotify));
        if (chnList != null) {
            String[] oldChannels = new String[chnList.size()];
            String[] newChannels = new String[chnList.size()];
            String[] deletes = null;

            if (delChannels != null && delChannels.size() > 0) {
                deletes = new String[delChannels.size()];
                oldChnID = 0;
                for (String item : delChannels) {
                    if (TextUtils.isEmpty(item))
                        continue;
                    // oldChnID serves as the write index here and is reset to 0 before the channel
                    // split below.
                    deletes[oldChnID++] = item;
                }
            }

            oldChnID = newChnID = 0;
            for (ChannelInfo2 item : chnList) {
                if (TextUtils.isEmpty(item.channelId)) // channel id could be null.
                {
                    newChannels[newChnID++] = item.name;
                } else {
                    oldChannels[oldChnID++] = item.channelId;
                }
            }

            request.setGroupParams(groupId, newGroupId, oldChannels, newChannels, deletes);
        } else {
            request.setGroupParams(groupId, newGroupId, null, null, null);
        }

        request.execute();
    }

    /**
     * Builds the response handler for modifyChannels. The listener is held through a
     * WeakReference, so the callback does not keep it reachable, and it is skipped once it has
     * been collected. On success with a created group, the group is inserted into the cache at
     * position -1, a full channel fetch starts, update listeners are notified if needNotify is
     * set, and the listener gets 0. A valid response without a group reports the server code. A
     * failed status reports -1, because the response code is read only when the status succeeded.
     */
    private RequestCallback createModifyCallback(final GroupResultListener listener, final boolean needNotify) {
        final WeakReference<GroupResultListener> listenerWeakReference = new WeakReference<GroupResultListener>(
                listener);
        RequestCallback callback = new RequestCallback() {

            @Override
            public void onResponse(RequestResult result) {
                CreateGroupRequest request = (CreateGroupRequest) result;
                GroupResultListener listener = null;
                if (listenerWeakReference != null) {
                    listener = listenerWeakReference.get();
                }

                if (result.getStatus().isSuccess() && request.getResponse().isValid()) {
                    ChannelGroup chnGroup = request.getCreatedGroup();
                    if (chnGroup != null) {
                        GlobalDataCache.getInstance().getUserData().insertGroup(chnGroup, -1);
                        fetchUserChannels();
                        if (needNotify) {
                            notifyUpdateListeners();
                        }

                        if (listener != null) {
                            listener.onGroupChanged(0, chnGroup);
                        }
                    } else {
                        if (listener != null) {
                            listener.onGroupChanged(request.getResponse().getErrorCode(), null);
                        }
                    }
                } else {
                    int errorCode = -1;
                    if (result.getStatus().isSuccess()) {
                        errorCode = request.getResponse().getErrorCode();
                    }
                    if (listener != null) {
                        listener.onGroupChanged(errorCode, null);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        };

        return callback;
    }


    // listen to group changed.
    public interface GroupListener {
        /**
         * Receives a status or error code with the affected group; fetchChannelsByIds can pass a
         * null group here.
         */
        void onGroupResult(int errorCode, ChannelGroup group);
    }

    /**
     * Registration queue for group listeners; duplicates are skipped on add, as with the update
     * listeners.
     */
    private LinkedBlockingQueue<GroupListener> groupListeners = new LinkedBlockingQueue<GroupListener>();

    public void addGroupListener(GroupListener listener) {
        if (!groupListeners.contains(listener)) {
            groupListeners.add(listener);
        }
    }

    public void removeGroupListener(GroupListener listener) {
        groupListeners.remove(listener);
    }

    /**
     * Gives the same list as getGroupChannels, including its synthetic leading entries.
     */
    public List<ChannelInfo2> getAllChannels(String groupId) {
        return getGroupChannels(groupId);
    }

    /**
     * Returns a new list of the group's bookable channels in stored order. When the group or its
     * channel list is missing it returns an empty list, not null.
     */
    public List<ChannelInfo2> getBookableChannels(String groupId) {
        ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup(groupId);
        List<ChannelInfo2> bookables = new ArrayList<>();
        if (group != null && group.channels != null) {
            for (ChannelInfo2 item : group.channels) {
                if (ChannelInfo2.isBookable(item)) {
                    bookables.add(item);
                }
            }
        }

        return bookables;
    }

    /**
     * Works like getBookableChannels but keeps the subscribable channels.
     */
    public List<ChannelInfo2> getSubscribedChannels(String groupId) {
        ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup(groupId);
        List<ChannelInfo2> subscribedChannels = new ArrayList<>();
        if (group != null && group.channels != null) {
            for (ChannelInfo2 item : group.channels) {
                if (ChannelInfo2.isSubscribable(item)) {
                    subscribedChannels.add(item);
                }
            }
        }

        return subscribedChannels;
    }

    /**
     * Returns null when the group is missing. Otherwise it returns a new list built from
     * getAllChannels, whose synthetic leading entries go through the same removal tests as real
     * channels.
     */
    public List<ChannelInfo2> getFilteredChannels(String groupId) {
        List<ChannelInfo2> filtered = null;
        List<ChannelInfo2> allChannels = null;
        ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup(groupId);
        if (group != null) {
            filtered = new ArrayList<ChannelInfo2>();
            allChannels = getAllChannels(groupId);
            filtered.addAll(allChannels);
            for (Iterator<ChannelInfo2> it = filtered.listIterator(); it.hasNext();) {
                ChannelInfo2 item = it.next();
                // Channels with status -1 and subscribable channels are dropped. A null item skips
                // the first test, and its fromId access below then throws.
                if (item != null && (item.status == -1 || ChannelInfo2.isSubscribable(item)))
                    it.remove();
                else if ("u32578".equals(item.fromId)
                         && "电视直播".equals(item.name)) {
                    // Also drops the channel that matches this fixed pair of from id and name.
                    it.remove();
                }
            }
        }
        return filtered;
    }

    /**
     * Builds a group's display list, or returns null when the group is not cached. For type
     * group_fake it is a plain copy. For groupext4 it is the first channel alone, or a synthetic
     * -999 category channel when the group has none. For any other type, lead entries come before
     * all the group's channels. For the two fixed group names these are -999 and then -998, titled
     * from the hot_news_channel resource. Otherwise there is one entry with the group's id and
     * from id, typed picture_beauty (for that fake type or from id g225) or else groupext.
     */
    public ArrayList<ChannelInfo2> getGroupChannels(String groupId) {
        ArrayList<ChannelInfo2> channels = null;

        ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup(groupId);
        if (group != null) {
            channels = new ArrayList<ChannelInfo2>();
            if ("group_fake".equalsIgnoreCase(group.groupType)) {
                channels.addAll(group.channels);
            } else if ("groupext4".equalsIgnoreCase(group.groupType)) {
                channels = new ArrayList<ChannelInfo2>();
                if (group.channels != null && group.channels.size() != 0) {
                    channels.add(group.channels.get(0));
                } else {
                    ChannelInfo2 categoryChannel = new ChannelInfo2("-999", "推荐", "category", "");
                    channels.add(categoryChannel);
                }
            } else {
                if (TextUtils.equals(group.name, "一点资讯") || TextUtils.equals(group.name, "新闻资讯")) {
                    ChannelInfo2 categoryChannel = new ChannelInfo2("-999", "推荐", "category", "");
                    channels.add(categoryChannel);

                    String hotnews = HipuApplication.getInstanceApplication().getApplicationContext().getString(R.string.hot_news_channel);
                    ChannelInfo2 categoryChannel2 = new ChannelInfo2("-998", hotnews, "category", "");
                    channels.add(categoryChannel2);
                } else {
                    ChannelInfo2 groupext = null;
                    if ("picture_beauty".equalsIgnoreCase(group.fakeChannelType)
                            || (!TextUtils.isEmpty(group.fromId) && group.fromId.equals("g225"))) {
                        groupext = new ChannelInfo2(group.groupId, "推荐", "picture_beauty", "");
                    } else {
                        groupext = new ChannelInfo2(group.groupId, "推荐", "groupext", "");
                    }
                    groupext.fromId = group.fromId;
                    channels.add(groupext);
                }
                channels.addAll(group.channels);
            }
        }
        return channels;
    }

    /**
     * Alias of getGroupChannels.
     */
    public List<ChannelInfo2> getChannels(String groupId) {
        return getGroupChannels(groupId);
    }

    /**
     * Calls each group listener directly on the calling thread with the given code and group.
     */
    public void notifyGroupListeners(int err, ChannelGroup group) {
        for (GroupListener listener : groupListeners) {
            listener.onGroupResult(err, group);
        }
    }

    // listen to channel changed.
    public interface ChannelResultListener {
        void onChannelResult(int errorCode, ChannelInfo2 chn);
    }

    /**
     * Subscribes into group g90 with the largest possible accurate increment.
     */
    public void addChannel(ChannelInfo2 channel, String actionSrc, ChannelResultListener listener) {
        addChannelToGroup("g90", channel, actionSrc, Integer.MAX_VALUE, listener);
    }

    /**
     * Sends one channel through subscribeChannels with create status 0. Bookable channels get book
     * position -1 and all others get 1.
     */
    public void addChannelToGroup(String groupId, ChannelInfo2 channel, String actionSrc, int accurate_incr,
                                  ChannelResultListener listener) {
        subscribeChannels(groupId, actionSrc, accurate_incr, listener, ChannelInfo2.isBookable(channel) ? -1 : 1, 0,
                channel);
    }


    public interface ErrorListener {
        void onError(int errCode);
    }

    /**
     * Asks the server to delete one channel. The local copy is removed only when the response
     * succeeded, is valid and lists at least one deleted id. Then the group's first cached channel
     * with an equal id is removed, and group listeners get the status code. Whenever the result is
     * a DeleteChannelApi, onError is called with the response code, success included, so the
     * listener must not be null. If the group's channel list is null, onError is called there once
     * and the method returns.
     */
    public ApiRequest removeChannelFromGroup(final String groupId, final ChannelInfo2 channel, final ErrorListener listener) {
        DeleteChannelApi request = new DeleteChannelApi(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                boolean removed = false;
                DeleteChannelApi request = null;
                if (result instanceof DeleteChannelApi) {
                    request = (DeleteChannelApi) result;
                    if (request.getStatus().isSuccess() && request.getResponse().isValid()) {
                        String[] channels = request.getDeletedChannelIds();
                        if (channels != null && channels.length > 0) {
                            removed = true;
                        }
                    }
                }

                if (removed) {
                    ChannelGroup group = getChannelGroup(groupId);
                    if (group != null) {
                        List<ChannelInfo2> chnList = group.channels;
                        if (chnList == null) {
                            if (request != null) {
                                int errCode = request.getResponse().getErrorCode();
                                listener.onError(errCode);
                            }
                            return;
                        }
                        for (Iterator<ChannelInfo2> it = chnList.iterator(); it.hasNext(); ) {
                            ChannelInfo2 chnl = it.next();
                            if (chnl != null && chnl.channelId != null
                                    && chnl.channelId.equals(channel.channelId)) {
                                it.remove();
                                // Ending the loop right after the removal means only the first
                                // channel with that id is removed.
                                break;
                            }
                        }

                        notifyGroupListeners(result.getStatus().getCode(), group);
                    }
                }

                if (request != null) {
                    int errCode = request.getResponse().getErrorCode();
                    listener.onError(errCode);
                }

            }

            @Override
            public void onCancel() {

            }
        });
        request.addDeletedChannel(channel.channelId);
        request.execute();
        return request;
    }

    public interface ChannelsResultListener {
        void onChannelsResult(List<ChannelInfo2> addeds, List<String> removeds, int errcode);
    }

    /**
     * Submits a batch channel edit for a group. On a successful, valid response, each deleted id
     * removes the first cached channel with that id and clears its new-channel mark. The inner
     * loop stops right after the removal, so it never continues over the changed list. The
     * listener gets the created channels, deleted ids and error code after every response, except
     * when the group is not cached: then the callback returns early without calling it.
     */
    public ApiRequest editChannels(List<ChannelInfo2> newChnList, final List<ChannelInfo2> diff, String actionSrc,
            final String groupId, final ChannelsResultListener listener) {
        BatchModifyChannelsApi request = new BatchModifyChannelsApi(new RequestCallback() {

            @Override
            public void onResponse(RequestResult result) {
                BatchModifyChannelsApi request = (BatchModifyChannelsApi) result;
                if (request.getStatus().isSuccess() && request.getResponse().isValid()) {

                    ChannelGroup group = getChannelGroup(groupId);
                    if (group == null) {
                        return;
                    }

                    List<String> delIdList = request.getDeletedChannelIds();
                    List<ChannelInfo2> orgList = group.channels;
                    if (delIdList != null && orgList != null) {
                        for (String rms : delIdList) {
                            for (ChannelInfo2 chn : orgList) {
                                if (TextUtils.equals(chn.channelId, rms)) {
                                    orgList.remove(chn);
                                    HipuApplication.getInstance().removeNewChannel(chn.channelId);
                                    break;
                                }
                            }
                        }
                    }

                    List<ChannelInfo2> newChnList = request.getCreatedChannels();
                    orgList = group.channels;
                    if (newChnList != null && orgList != null) {
                        for (ChannelInfo2 chns : newChnList) {
                            for (ChannelInfo2 chnA : orgList) {
                                // A created channel is matched to a local placeholder by name, or
                                // by from id against from id or id. The first match takes the new
                                // channelId, and the "new channel" marker moves from the old id to
                                // the new one.
                                if (TextUtils.equals(chns.name, chnA.name)
                                        || TextUtils.equals(chns.fromId, chnA.fromId)
                                        || TextUtils.equals(chns.fromId, chnA.channelId)) {
                                    HipuApplication.getInstance().removeNewChannel(chnA.channelId);
                                    HipuApplication.getInstance().addNewChannel(chns.channelId);
                                    chnA.channelId = chns.channelId;
                                    break;
                                }
                            }
                        }
                    }

                    // diff is the caller's change list, so a non-empty diff notifies group
                    // listeners even when the server created nothing.
                    if ((newChnList != null && newChnList.size() != 0) || (diff != null && diff.size() != 0)) {
                        notifyGroupListeners(result.getStatus().getCode(), group);
                    }
                }


                listener.onChannelsResult(request.getCreatedChannels(), request.getDeletedChannelIds(), request
                        .getResponse().getErrorCode());
            }

            @Override
            public void onCancel() {

            }
        });
        request.submitChannelChanges(newChnList, diff, actionSrc, groupId);
        request.execute();
        return request;
    }

    /**
     * Subscribes the given channels in a group. An empty channel list gives the listener code 1. A
     * missing or non-doc-bookable group is logged, shown as a toast and answered with code 5. Each
     * channel contributes its id, else its from id, else nothing: [id c1], [from f2], [name only]
     * sends c1 and f2. The group id sent is the cached group's id when non-empty, else the
     * caller's. With no ids, the first channel's name is sent as a word. If that name is empty
     * too, nothing is sent and the listener is never called.
     */
    public void subscribeChannels(String groupId, String actionSrc, int accurate_increment,
                                  ChannelResultListener listener, int bookPosition, int status, ChannelInfo2... chns) {

        if (chns == null || chns.length == 0) {
            if (listener != null) {
                listener.onChannelResult(1, new ChannelInfo2()); //invalid channel found.
            }
            return;
        }

        ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup(groupId);
        if (group != null && group.docBookable) { // Make sure the group is bookable.
            if (GlobalDataCache.getInstance().getUserData() == null) {
                UserInfo user = GlobalDataCache.getInstance().getAccount();
                if (user != null && user.userId > 0) { // create user data from the account
                    DataManager dm = new DataManager();
                    dm.userId = user.userId;
                    GlobalDataCache.getInstance().setUserData(dm);
                } else {
                    if (listener != null) {
                        listener.onChannelResult(1, new ChannelInfo2()); //invalid channel found.
                    }
                    return;
                }
            }

            List<String> subscribedItems = new ArrayList<String>();
            for (ChannelInfo2 item : chns) {
                if (!TextUtils.isEmpty(item.channelId)) {
                    subscribedItems.add(item.channelId);
                } else if (!TextUtils.isEmpty(item.fromId)) {
                    subscribedItems.add(item.fromId); // create channel by its from id.
                }
            }

            if (subscribedItems.size() > 0) {
                CreateChannelApi request = new CreateChannelApi(createSubscribeCallback(listener));

                String[] subscribeIds = new String[subscribedItems.size()];
                subscribedItems.toArray(subscribeIds);
                String realGroupId = "";
                if (!TextUtils.isEmpty(group.groupId)) {
                    realGroupId = group.groupId;
                } else {
                    realGroupId = groupId;
                }
                request.setChannels(subscribeIds, actionSrc, realGroupId, accurate_increment);
                request.setBookPosition(bookPosition);
                request.setCreateStatus(status);
                request.execute();
            } else if (!TextUtils.isEmpty(chns[0].name)) {
                CreateChannelApi request = new CreateChannelApi(createSubscribeCallback(listener));
                // The word request uses the caller's group id as given and sets no create status.
                request.setWord(chns[0].name, "", actionSrc, groupId, accurate_increment);
                request.setBookPosition(bookPosition);
                request.execute();
            }

        } else {
            String detail = group == null ? "group == null" : "group is not bookable : " + groupId;
            Logger2.error(TAG, detail);
            String msg = "看起来,订阅频道在这里好像不工作~";
            ToastUtils.showToast(msg, false);
            if (listener != null) {
                listener.onChannelResult(5, new ChannelInfo2()); //invalid channel found.
            }
        }
    }

    /**
     * Handles CreateChannelApi responses, holding the listener weakly as createModifyCallback
     * does. Whether the push token is g90 and which cached channel has id g90 are read before any
     * created channel is merged, so both reflect the state before this response. Error code 0 with
     * no created channels shows a failure toast and reports -1 with a null channel. A non-zero
     * code is passed to the listener with a null channel.
     */
    private RequestCallback createSubscribeCallback(ChannelResultListener listener) {


        final WeakReference<ChannelResultListener> listenerWeakReference = new WeakReference<ChannelResultListener>(
                listener);
        RequestCallback subcribeCallback = new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                if (result instanceof CreateChannelApi) {
                    CreateChannelApi request = (CreateChannelApi) result;
                    int errCode = request.getResponse().getErrorCode();
                    ChannelResultListener listener = null;
                    if (listenerWeakReference != null) {
                        listener = listenerWeakReference.get();
                    }

                    final boolean isRequestG90 = "g90".equalsIgnoreCase(CommonBusinessModule.getInstance()
                            .pushToken);
                    boolean isGroupDirty = false;
                    boolean isRealChannelUpdate = false;

                    final String groupId = request.getGroupId();
                    final ChannelInfo2 g90Channel = GlobalDataCache.getInstance().getUserData()
                            .getChannelById("g90");
                    if (errCode == 0) {
                        final LinkedList<ChannelInfo2> chns = request.getCreatedChannels();
                        if (chns == null || chns.isEmpty()) {
                            ToastUtils.showToastRes(R.string.create_channel_failed, false);
                            if (listener != null) {
                                listener.onChannelResult(-1, null);
                            }
                            return;
                        }

                        ChannelGroup grp = GlobalDataCache.getInstance().getUserData().getGroup(groupId);
                        if (grp != null) {
                            // Each created channel is marked new. The two flags are never reset
                            // inside the loop, so after the first subscribable item every later
                            // item, bookable or not, is appended. For example, items [bookable at
                            // 2, subscribable, bookable at 0] insert the first at index 2 and
                            // append the other two.
                            for (int k = 0; k < chns.size(); k++) {
                                ChannelInfo2 item = chns.get(k);
                                if (item != null) {
                                    HipuApplication.getInstance().addNewChannel(item.channelId);

                                    if (ChannelInfo2.isSubscribable(item)) {
                                        isRealChannelUpdate = true;
                                    } else {
                                        isGroupDirty = true;
                                    }

                                    boolean contains = false;
                                    // A duplicate is detected by equal id or equal from id.
                                    for (ChannelInfo2 chn : grp.channels) {
                                        if (TextUtils.equals(chn.channelId, item.channelId)
                                                || TextUtils.equals(chn.fromId, item.fromId)) {
                                            contains = true;
                                            break;
                                        }
                                    }

                                    if (!contains) {
                                        if (!isRealChannelUpdate) {
                                            // For a group of 5 channels, position -1 or 5 appends
                                            // at the end, while 2 inserts at index 2 and shifts
                                            // the rest.
                                            if (item.position < 0 || // default position
                                                    item.position >= grp.channels.size()) { // invalid position, append it.
                                                grp.channels.add(item);
                                            } else { // add channel items to the suggest position.
                                                grp.channels.add(item.position, item);
                                            }
                                        } else {
                                            grp.channels.add(item);
                                        }
                                    }
                                }
                            }

                            // A refetch follows when non-subscribable items changed the group, or
                            // when subscribable ones arrived while no g90 channel was cached.
                            if (isGroupDirty || (isRealChannelUpdate && g90Channel == null)) {
                                fetchUserChannels();
                            }
                        }

                        // Only the first created channel is reported to the listener.
                        if (listener != null) {
                            listener.onChannelResult(errCode, chns.get(0));
                        }

                        if (isRealChannelUpdate) {
                            if (!HipuApplication.getInstance().isInYidianhaoChannel) {
                                String text = "关注成功\n在［关注］中可以找到Ta哦！";
                                ToastUtils.showToast(text, true);
                            }

                            // If a g90 channel exists, it is marked new. Otherwise, when a g90
                            // group is cached, a fixed channel id is subscribed into the
                            // response's group with increment -1. On success that channel is
                            // marked new and group listeners get the g90 group.
                            if (g90Channel != null) {
                                HipuApplication.getInstance().addNewChannel(g90Channel.channelId);
                            } else {
                                final ChannelGroup g90Group = GlobalDataCache.getInstance().getUserData()
                                        .getGroup("g90");
                                if (g90Group != null && !TextUtils.isEmpty(g90Group.groupId)) {
                                    ChannelInfo2 channel = new ChannelInfo2();
                                    channel.channelId = "u25582";
                                    ChannelManager.getInstance().addChannelToGroup(grp.groupId, channel,
                                            "unknown", -1, new ChannelResultListener() {
                                                @Override
                                                public void onChannelResult(int errorCode, ChannelInfo2 chn) {
                                                    if (errorCode == 0 && chn != null) {
                                                        HipuApplication.getInstance().addNewChannel(chn.channelId);
                                                        notifyGroupListeners(errorCode, g90Group);
                                                    }
                                                }
                                            });
                                }
                            }
                        }

                        // Group listeners get the response's group when it was made dirty, or when
                        // the push token is g90 and subscribable items arrived. They are skipped
                        // while isInYidianhaoChannel is set.
                        if (isGroupDirty || (isRequestG90 && isRealChannelUpdate)) {
                            if (!HipuApplication.getInstance().isInYidianhaoChannel) {
                                notifyGroupListeners(errCode, grp);
                            }
                        }

                    } else {
                        if (listener != null) {
                            listener.onChannelResult(errCode, null);
                        }
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        };

        return subcribeCallback;
    }

    /**
     * True for any non-null channel except those named with one of three fixed names. A channel
     * with an empty or null name counts as regular.
     */
    public static boolean isRegularChannel(ChannelInfo2 item) {
        boolean valid = false;
        if (item != null) {
            valid = true;
            if (!TextUtils.isEmpty(item.name)) {
                if (item.name.equals("一点号")
                        || TextUtils.equals(item.name, "推荐")
                        || TextUtils.equals(item.name, "要闻")) {
                    valid = false;
                }
            }
        }

        return valid;
    }

    /** Channels whose news opens in ContentListActivity (all but the we-media ones). */
    public static boolean isContentListChannel(ChannelInfo2 item) {
        return item != null && !ChannelInfo2.isMediaChannel(item);
    }

    public interface ChannelListListener {
        void onResult(int errorCode, List<ChannelInfo2> chnList);
    }

    /**
     * Sends the group's new channel order as an id array; createFetchCallback handles the result.
     */
    public void fetchChannelsByIds(String groupId, String[] ids, ChannelListListener listener) {
        GroupOrderRequest request = new GroupOrderRequest(createFetchCallback(groupId, listener));
        request.setOrder(groupId, ids);
        request.execute();
    }

    /**
     * On a successful, valid response, each cached channel's subItems are first copied onto the
     * returned channel with the same from id, so sub-items survive the reorder. The returned
     * channels then replace the group's cached list. After that a full channel fetch starts, the
     * listener gets 0 and the list, and group listeners (with the group, null if not cached) and
     * update listeners are notified. On failure only the listener is told, with the server code.
     */
    private RequestCallback createFetchCallback(final String groupId, final ChannelListListener listener) {

        final WeakReference<ChannelListListener> listenerWeakReference = new WeakReference<ChannelListListener>(
                listener);

        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                GroupOrderRequest request = (GroupOrderRequest) result;
                ChannelListListener listener = null;
                if (listenerWeakReference != null) {
                    listener = listenerWeakReference.get();
                }

                if (result.getStatus().isSuccess() && request.getResponse().isValid()) {
                    List<ChannelInfo2> chns = request.getChannels();

                    ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup(groupId);
                    if (group != null) {
                        if (chns != null && group.channels != null) {
                            for (ChannelInfo2 item : group.channels) {
                                for (ChannelInfo2 info : chns) {
                                    if (TextUtils.equals(info.fromId, item.fromId)) {
                                        info.subItems.clear();
                                        info.subItems.addAll(item.subItems);
                                        break;
                                    }
                                }
                            }
                        }
                        // clear followed by addAll keeps the same list object, so code holding
                        // group.channels sees the new order.
                        group.channels.clear();
                        if (chns != null) {
                            group.channels.addAll(chns);
                        }
                    }

                    fetchUserChannels();
                    if (listener != null) {
                        listener.onResult(0, chns);
                    }

                    notifyGroupListeners(0, group);
                    notifyUpdateListeners();
                } else {
                    if (listener != null) {
                        int errCode = request.getResponse().getErrorCode();
                        listener.onResult(errCode, null);
                    }
                }
            }

            @Override
            public void onCancel() {
            }

        };

        return callback;
    }

    /**
     * Number of channels in group g90, or 0 when the group or its list is missing.
     */
    public int getDefaultChannelCount() {
        ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup("g90");
        int count = 0;
        if (group != null) {
            if (group.channels != null) {
                count = group.channels.size();
            }
        }

        return count;
    }

    public interface GroupEditListener {
        void onSuccess(ChannelGroup result);

        void onFailure(int statusCode);
    }

    /**
     * Sends group edits through GroupApi. A null or empty list returns at once without calling the
     * listener. A transport failure reaches onFailure. A non-zero method code, or a response that
     * parses to no groups, shows a failure toast and calls neither listener method. Otherwise the
     * listener gets the first parsed group, and group listeners get each parsed group with code 0.
     */
    public void updateGroups(final List<ChannelGroup> groups, final GroupEditListener listener) {
        if (groups == null || groups.size() == 0) {
            return;
        }

        GroupApi.DnsCallback callback = new GroupApi.DnsCallback() {
            @Override
            public void onFailure(int statusCode) {
                if (listener != null) {
                    listener.onFailure(statusCode);
                }
            }

            @Override
            public void onResponse(int method, JSONObject json) {
                if (method != 0) {
                    String err = "分组修改失败";
                    ToastUtils.showToast(err, false);
                    return;
                }

                ArrayList<ChannelGroup> list = ChannelGroupParser.parseGroups(json, false);
                if (list == null || list.size() == 0) {
                    String err = "分组修改失败";
                    ToastUtils.showToast(err, false);
                    return;
                }

                if (listener != null) {
                    listener.onSuccess(list.get(0));
                }
                for (ChannelGroup item : list) {
                    notifyGroupListeners(0, item);
                }
            }
        };

        GroupApi.modifyGroups(groups, callback);
    }

    /**
     * Seeds two fixed groups, g90 and g184, with home and video tab icons. It does so only when
     * the cached group list exists and is empty, so a call after groups are loaded adds nothing.
     * The icon fields hold drawable resource ids written as decimal strings.
     */
    public void createDefaultGroups() {
        // app default groups.
        CopyOnWriteArrayList<ChannelGroup> groups = GlobalDataCache.getInstance().getUserData().getGroups();
        if (groups != null && groups.size() == 0) {
            // no groups acquired from the server yet.
            ChannelGroup InfoGrp = new ChannelGroup();
            InfoGrp.groupId = "g90";
            InfoGrp.fromId = "g90";
            InfoGrp.name = "创意设计"; // default group string.
            InfoGrp.icon = String.valueOf(R.drawable.tab_home);
            InfoGrp.iconHighlight = String.valueOf(R.drawable.tab_home_h);
            GlobalDataCache.getInstance().getUserData().addGroup(InfoGrp);

            ChannelGroup videoGroup = new ChannelGroup();
            videoGroup.groupId = "g184";
            videoGroup.fromId = "g184";
            videoGroup.name = "视频"; // default group string.
            videoGroup.icon = String.valueOf(R.drawable.tab_video);
            videoGroup.iconHighlight = String.valueOf(R.drawable.tab_video_h);
            GlobalDataCache.getInstance().getUserData().addGroup(videoGroup);
        }
    }

    // ensure channels have been loaded when starting up the client.
    // returns whether a channel fetch was started.
    /**
     * Set when the account changed: the next ensureChannelsLoaded fetches the user's channels even
     * when channels are already there.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Read by ensureChannelsLoaded, which clears it when it starts a fetch.
     */
    private boolean dirty = false;

    /**
     * Decides at startup whether to fetch the user's channels and returns that decision. With no
     * cached user data nothing happens and it returns false. isFetched or dirty forces a fetch.
     * Otherwise, with no groups, the defaults are seeded, listeners are notified and a fetch still
     * follows. If the g90 group holds at least one channel, it returns false without fetching. If
     * groups exist but g90 is missing or empty, the defaults are requested, listeners are notified
     * and a fetch follows.
     */
    public boolean ensureChannelsLoaded(boolean isFetched) {
        boolean needFetch = true;
        if (GlobalDataCache.getInstance().getUserData() == null) { // not loaded before.
            needFetch = false;
        } else {
            if (!isFetched && !dirty) {
                if (GlobalDataCache.getInstance().getUserData().groupCount() < 1) { // no channels were loaded before.
                    ChannelManager.getInstance().createDefaultGroups();
                    ChannelManager.getInstance().notifyUpdateListeners();
                } else {
                    ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup("g90");
                    if (group != null && group.channels != null && group.channels.size() >= 1) {
                        needFetch = false;
                    } else {
                        ChannelManager.getInstance().createDefaultGroups();
                        ChannelManager.getInstance().notifyUpdateListeners();
                    }
                }
            }

            if (needFetch) {
                dirty = false;
                // Resetting first lets a fetch start even after an earlier budget ran out. While a
                // request is loading, fetchUserChannels still drops this call.
                ChannelManager.getInstance().resetRetryCount();
                ChannelManager.getInstance().fetchUserChannels();
            }
        }

        return needFetch;
    }

    /**
     * Returns the device token, or g90 when the token is empty.
     */
    public String getCurrentChannelId() {
        CommonBusinessModule commonBusinessModule = CommonBusinessModule.getInstance();
        String deviceToken = TextUtils.isEmpty(commonBusinessModule.deviceToken) ? "g90"
                : commonBusinessModule.deviceToken;
        return deviceToken;
    }

    /**
     * Returns true for the three fixed names without any lookup. Bookable and subscribable
     * channels are looked up in group g90. Any other channel is looked up in the group named by
     * the device token, or g90 when the token is empty, as getCurrentChannelId chooses.
     */
    public boolean isChannelFollowed(ChannelInfo2 item) {
        boolean res = false;
        if (item == null) {
            return res;
        } else {
            if (!TextUtils.isEmpty(item.name)) {
                if (TextUtils.equals(item.name, "一点号")
                        || TextUtils.equals(item.name, "推荐")
                        || TextUtils.equals(item.name, "要闻")) {
                    res = true;
                    return res;
                }
            }
        }
        if (ChannelInfo2.isBookable(item)) {
            res = GlobalDataCache.getInstance().getUserData()
                    .containsBookableChannel(item, "g90");
        } else if (ChannelInfo2.isSubscribable(item)) {
            res = GlobalDataCache.getInstance().getUserData()
                    .containsSubscribableChannel(item, "g90");
        } else {
            CommonBusinessModule commonBusinessModule = CommonBusinessModule.getInstance();
            String deviceToken = TextUtils.isEmpty(commonBusinessModule.deviceToken) ? "g90"
                    : commonBusinessModule.deviceToken;
            res = GlobalDataCache.getInstance().getUserData().containsChannel(item, deviceToken);
        }
        return res;
    }

    /**
     * Lists the display names of the cached groups in stored order. Groups whose from id equals
     * ChannelGroup.groupKeyW are skipped. A group is included when its from id is g90, or its type
     * is groupext or group, ignoring case; all others are left out.
     */
    public LinkedList<String> getGroupNames() {
        LinkedList<String> names = new LinkedList<String>();
        for (ChannelGroup item : GlobalDataCache.getInstance().getUserData().getGroups()) {
            if (ChannelGroup.groupKeyW.equalsIgnoreCase(item.fromId)) {
                continue;
            } else {
                if ("g90".equalsIgnoreCase(item.fromId)) {
                    names.add(item.name);
                } else if ("groupext".equalsIgnoreCase(item.groupType)
                        || "group".equalsIgnoreCase(item.groupType)) {
                    names.add(item.name);
                }
            }
        }

        return names;
    }
}
