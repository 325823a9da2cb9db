package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Keeps the current and pending callbacks and schedules their timeouts.
 */
class SnackbarManager {
    private static SnackbarManager instance;

    /**
     * Created lazily on the first call.
     */
    static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    interface SnackbarCallback {
        void onShown();

        void onDismissed(int event);
    }

    private final Object lock;

    private final Handler handler;

    private SnackbarRecord current;
    private SnackbarRecord pending;

    private SnackbarManager() {
        lock = new Object();
        // Timeouts run on the main thread. Message what 0 carries the record as obj, which lets
        // removeCallbacksAndMessages(record) drop that record's timeout.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        handleTimeout((SnackbarRecord) message.obj);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Only notifies onDismissed. current and pending stay set until dismiss is called with the
     * same callback.
     */
    public void cancel(SnackbarCallback callback, int event) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                cancelSnackbarWithoutNotifyingLocked(current, event);
            } else if (isPending(callback)) {
                cancelSnackbarWithoutNotifyingLocked(pending, event);
            }
        }
    }

    /**
     * Acts only when the callback is current; after clearing it, any pending record is promoted.
     */
    public void dismiss(SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                current = null;
                if (pending != null) {
                    // Queue up the next snackbar if we have one
                    showNext();
                }
            }
        }
    }

    /**
     * Resumes any timeout associated with {@code callback}.
     *
     * @param callback A non-null SnackbarCallback that should be resumed
     */
    public void resume(SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(current);
            }
        }
    }

    /**
     * Pauses any timeout associated with {@code callback}.
     *
     * @param callback A non-null SnackbarCallback that should be paused
     */
    public void pause(SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // Drops the queued timeout. resume then schedules the full duration again, not the
                // remaining time.
                handler.removeCallbacksAndMessages(current);
            }
        }
    }

    public void restart(SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(current);
            }
        }
    }

    public boolean isCurrentOrPending(SnackbarCallback callback) {
        synchronized (lock) {
            return isCurrent(callback) || isPending(callback);
        }
    }

    /**
     * Caller holds lock. Promoting does not start a timeout; that waits for restart or resume.
     */
    private void showNext() {
        if (pending != null) {
            current = pending;
            pending = null;

            final SnackbarCallback callback = current.callbackRef.get();

            if (callback != null) {
                callback.onShown();
            } else {
                // The callback doesn't exist any more, so clear out the snackbar
                current = null;
            }
        }
    }

    private boolean cancelSnackbarWithoutNotifyingLocked(SnackbarRecord record, int event) {
        final SnackbarCallback callback = record.callbackRef.get();
        if (callback != null) {
            // Make sure we don't receive a callback for that Snackbar
            handler.removeCallbacksAndMessages(record);
            callback.onDismissed(event);
            return true;
        }
        return false;
    }

    private boolean isCurrent(SnackbarCallback callback) {
        return current != null && current.matches(callback);
    }

    private boolean isPending(SnackbarCallback callback) {
        return pending != null && pending.matches(callback);
    }

    private void scheduleTimeout(SnackbarRecord r) {
        if (r.duration == -2) {
            // If we're set to indefinite, we don't want to set a timeout
            return;
        }

        // Positive durations are used as is, -1 is short, anything else is long
        int durationMs = 2750;
        // For example, a duration of 0 or -3 gets 2750 ms.
        if (r.duration > 0) {
            durationMs = r.duration;
        } else if (r.duration == -1) {
            durationMs = 1500;
        }
        // Removing first keeps at most one timeout queued per record.
        handler.removeCallbacksAndMessages(r);
        handler.sendMessageDelayed(Message.obtain(handler, 0, r), durationMs);
    }

    void handleTimeout(SnackbarRecord record) {
        synchronized (lock) {
            // A timeout for a record that is no longer current or pending is ignored. Otherwise
            // event 2 goes to onDismissed.
            if (current == record || pending == record) {
                cancelSnackbarWithoutNotifyingLocked(record, 2);
            }
        }
    }

    static class SnackbarRecord {
        WeakReference<SnackbarCallback> callbackRef;
        int duration;

        /**
         * Compares by identity. A null argument or a collected callback never matches.
         */
        boolean matches(SnackbarCallback callback) {
            return callback != null && callbackRef.get() == callback;
        }
    }
}
