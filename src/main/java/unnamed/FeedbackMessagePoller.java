/*
 * Polls the server for new feedback messages on a self-rescheduling timer on the main thread.
 * startPolling registers an internal listener and fetches once. Each response saves any new
 * messages, sets the unread badge, and notifies all listeners. The internal listener then
 * schedules the next fetch with a delay that depends on what was received and on the newest stored
 * message. stopPolling removes that listener, so no further fetch is scheduled.
 */
package unnamed;

import android.text.TextUtils;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class FeedbackMessagePoller {

    private static volatile FeedbackMessagePoller instance = null;

    /**
     * The normal delay between polls in milliseconds, 60 s unless setPollInterval changes it.
     */
    private long pollInterval = 60000;

    private Handler handler;
    private boolean hasNewMessages;

    public static FeedbackMessagePoller getInstance() {
        if (instance == null) {
            synchronized (FeedbackMessagePoller.class) {
                if (instance == null) {
                    instance = new FeedbackMessagePoller();
                }
            }
        }
        return instance;
    }

    private FeedbackMessagePoller() {
        // Delayed fetches are posted to the main looper, so listener callbacks and the scheduling
        // run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public boolean hasUnread() {
        // Unread state is held only as the badge count; allowNotifications sets it to 1 and
        // suppressNotifications clears it to 0.
        return BadgeState.getInstance().getNewFeedbackCount() > 0;
    }

    public void suppressNotifications() {
        BadgeState.getInstance().setNewFeedbackCount(0);
    }

    public void allowNotifications() {
        BadgeState.getInstance().setNewFeedbackCount(1);
    }

    public static interface PollListener {
        void onDataChanged();
    }

    /**
     * A concurrent queue lets listeners be added or removed while notifyListeners iterates.
     * addListener ignores duplicates.
     */
    private LinkedBlockingQueue<PollListener> listeners = new LinkedBlockingQueue<PollListener>();

    public void addListener(PollListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PollListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (PollListener listener : listeners) {
            listener.onDataChanged();
        }
    }

    public void fetchMessages() {
        FeedbackListRequest request = new FeedbackListRequest(new RequestCallback() {

            public void onResponse(RequestResult result) {
                FeedbackListRequest feedbackRequest = (FeedbackListRequest) result;
                List<FeedbackMessage> feedbacks = feedbackRequest.getFeedbacks();

                // An empty page clears hasNewMessages, which lets the next poll wait longer. A
                // non-empty page is saved and raises the unread badge.
                if (feedbacks == null || feedbacks.isEmpty()) {
                    hasNewMessages = false;
                } else {
                    allowNotifications();
                    hasNewMessages = true;
                    FeedbackMessageDao.saveAll(feedbacks);
                }
                // Notifying listeners is also what drives the polling chain, through pollListener.
                notifyListeners();
            }

            // A cancelled request notifies nobody, so no next poll is scheduled and polling stops
            // until startPolling is called again.
            public void onCancel() {
            }

        });

        FeedbackMessage lastMessage = FeedbackMessageDao.queryLastSent();
        String lastId = null;
        if (lastMessage != null) {
            lastId = lastMessage.msgId;
        }

        // Pages forward from the newest stored server id, past a pending message that has none;
        // none stored fetches from the start. The page size is 20.
        request.setPaging(lastId, null, 20);
        request.send();
    }

    public void setPollInterval(long interval) {
        pollInterval = interval;
    }

    private Runnable pollingTask = new Runnable() {

        public void run() {
            fetchMessages();
        }
    };

    private PollListener pollListener = new PollListener() {

        public void onDataChanged() {
            // 有新消息或本地无消息时1秒后再请求, 发送中的消息10秒, 否则按轮询间隔
            long delay = 1000;
            if (!hasNewMessages) {

                FeedbackMessage lastMessage = FeedbackMessageDao.queryLast();
                if (lastMessage != null) {
                    delay = TextUtils.isEmpty(lastMessage.msgId) ? 10000 : pollInterval;
                }
            }
            // Only pollingTask is scheduled, and it is not cancelled elsewhere, so a fetch already
            // posted still runs once after stopPolling.
            handler.postDelayed(pollingTask, delay);
        }
    };

    public void startPolling() {
        addListener(pollListener);
        fetchMessages();
    }

    public void stopPolling() {
        removeListener(pollListener);
    }
}
