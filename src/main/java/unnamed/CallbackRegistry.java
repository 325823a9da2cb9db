package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A CallbackRegistry is a way to keep track of callbacks and notify
 * those callbacks of changes. It has a basic concept of "notification"
 * as a callback type for notification-based callbacks and adds the ability
 * for further types of callbacks. All registered callbacks will receive
 * notifications of all types. If a callback is in progress at the time
 * another callback is added or removed, the add/removal will not take place
 * until all callbacks are notified for a given notification.
 *
 */
public class CallbackRegistry<C, T, A> implements Cloneable {
    /**
     * A notification will cause this method to be invoked on each callback
     */
    public static abstract class Callback<C, T, A> {
        /**
         * Called on each callback of a registry when a notification occures.
         *
         * @param callback     The callback to notify.
         * @param sender       the sender of the notification
         * @param arg          An implementation-dependent argument to the notification. For instance,
         *                     an observable array may take an integer argument indicating the first element
         *                     that has changed in the observable array.
         * @param typedNotification A notification id implemented by the CallbackRegistry. The default
         *                          value is 0 if a more specific notification is not implemented. Subclasses that
         *                          implement notification modes define their own notification Id.
         */
        public abstract void invoke(C callback, T sender, int typedNotification, A arg);
    }

    /**
     * The list of callbacks waiting to be notified
     */
    private List<C> callbacks = new ArrayList<>();

    /**
     * As the callbacks are notified, indices are removed.
     * To remove a callback, do not actually remove it
     * from the callbacks ArrayList since that is O(n).
     * Instead, set a bit in removed.
     * When the callbacks are all notified, then these
     * callbacks will really be removed.
     */
    private long firstBits = 0; // bits 0-63
    /**
     * extraBits[k] covers callback indices (k + 1) * 64 up to (k + 1) * 64 + 63.
     */
    private long[] extraBits; // null unless more than 64 callbacks

    private final Callback<C, T, A> notifier;

    /**
     * Depth of nested dispatch calls. While above 0, removals are only marked and applied when the
     * outermost dispatch ends.
     */
    private int dispatchDepth;

    /**
     * Creates a CallbackRegstry that will notify callbacks using notifier
     */
    public CallbackRegistry(Callback<C, T, A> notifier) {
        this.notifier = notifier;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Notify all callbacks.
     *
     * @param sender Implementation-dependent sender data propagated to the callbacks.
     * @param arg    Implementation-dependent arguments to the callback.
     * @see Callback#invoke(Object, Object, int, Object)
     */
    public synchronized void dispatch(T sender, int typedNotification, A arg) {
        // Cleanup runs only at depth 0. Blocks go from the highest index range down to firstBits,
        // so removing later indices never shifts indices still to be removed.
        dispatchDepth++;
        dispatchRest(sender, typedNotification, arg);
        dispatchDepth--;
        if (dispatchDepth == 0) {
            if (extraBits != null) {
                for (int i = extraBits.length - 1; i >= 0; i--) {
                    final long removedBits = extraBits[i];
                    if (removedBits != 0) {
                        // Block i starts at index (i + 1) * 64; for i = 0 that is 64..127.
                        removeRemovedCallbacks((i + 1) * Long.SIZE, removedBits);
                        extraBits[i] = 0;
                    }
                }
            }
            if (firstBits != 0) {
                removeRemovedCallbacks(0, firstBits);
                firstBits = 0;
            }
        }
    }

    /**
     * Dispatch to the first 64 callbacks.
     */
    private void dispatchLeading(T sender, int typedNotification, A arg) {
        final int firstCallbacks = 64;
        dispatchRange(sender, typedNotification, arg, 0, Math.min(firstCallbacks, callbacks.size()), firstBits);
    }

    /**
     * Dispatch to all callbacks: those covered by removal bits first, then the rest.
     */
    private void dispatchRest(T sender, int typedNotification, A arg) {
        final int numLongs = callbacks.size();
        final int lastArrayBits = extraBits == null ? -1 : extraBits.length - 1;
        dispatchRecursive(sender, typedNotification, arg, lastArrayBits);
        // Callbacks beyond the last bit block have no removal bits. With no extraBits this starts
        // at 64; with one block, at 128.
        final int noExtraBit = (lastArrayBits + 2) * Long.SIZE;
        dispatchRange(sender, typedNotification, arg, noExtraBit, numLongs, 0);
    }

    /**
     * Recursion runs before this block's range, so blocks are notified in ascending index order,
     * and frondIndex -1 handles the first 64.
     */
    private void dispatchRecursive(T sender, int typedNotification, A arg, int frondIndex) {
        if (frondIndex < 0) {
            dispatchLeading(sender, typedNotification, arg);
        } else {
            long frond = extraBits[frondIndex];
            int startIndex = (frondIndex + 1) * Long.SIZE;
            int endIndex = Math.min(callbacks.size(), startIndex + Long.SIZE);
            dispatchRecursive(sender, typedNotification, arg, frondIndex - 1);
            dispatchRange(sender, typedNotification, arg, startIndex, endIndex, frond);
        }
    }

    /**
     * Notify within a range from startIndex to endIndex
     *
     * @param sender    Implementation-dependent sender data propagated to the callbacks.
     * @param arg       Implementation-dependent arguments to the callback.
     * @param startIndex The first bit to check in removed
     * @param endIndex The last bit + 1 to check in removed.
     *                  Assumed to be up to 64 positions away from startIndex
     * @param removed   The bits representing callbacks previously removed during this notification.
     */
    private void dispatchRange(T sender, int typedNotification, A arg, int startIndex, int endIndex, long removed) {
        // Bit k of removed matches index startIndex + k, so a range may span at most 64 callbacks.
        long bitMask = 1;
        for (int i = startIndex; i < endIndex; i++) {
            if ((removed & bitMask) == 0) {
                notifier.invoke(callbacks.get(i), sender, typedNotification, arg);
            }
            bitMask <<= 1;
        }
    }

    /**
     * Add a callback to be notified. Threads executing {@link #dispatch(Object, int, Object)}
     * will not get the callback until the current {@link #dispatch(Object, int, Object)} call completes.
     *
     * @param callback The callback to add.
     * @synchronized
     */
    public synchronized void add(C callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null");
        }

        // A callback already present is not added again unless its last occurrence is marked
        // removed, in which case it is appended anew.
        int index = callbacks.lastIndexOf(callback);
        if (index < 0 || isRemoved(index)) {
            callbacks.add(callback);
        }
    }

    /**
     * Returns true if the callback at index has been marked removed.
     */
    private boolean isRemoved(int index) {
        if (index < Long.SIZE) {
            // The bit is 1 in firstBits
            return (firstBits & (1L << index)) != 0;
        } else if (extraBits == null) {
            return false; // the bit wasn't set if it doesn't exist.
        } else {
            // Example: index 70 maps to extraBits[0], bit 6.
            int extraIndex = (index / Long.SIZE) - 1;
            if (extraIndex >= this.extraBits.length) {
                return false; // index exceeds the size...bit isn't set
            }
            return (this.extraBits[extraIndex] & (1L << (index % Long.SIZE))) != 0;
        }
    }

    /**
     * Remove callback bits from startIndex to startIndex + Long.SIZE.
     * When a bit is set, the callback at that bit index is removed.
     *
     * @param startIndex  The index of the first callback covered by bits.
     * @param bits        The bits representing callbacks that have been removed.
     */
    private void removeRemovedCallbacks(int startIndex, long bits) {
        // Walks from the top bit down so each remove(int) leaves the lower indices still to check
        // in place; for startIndex 64 it checks 127 down to 64.
        int bitIndex = startIndex + Long.SIZE - 1;
        long bitMask = 1L << (Long.SIZE - 1);
        while (bitIndex >= startIndex) {
            if ((bits & bitMask) != 0) {
                callbacks.remove(bitIndex); // this could be slow
            }
            bitMask >>>= 1;
            bitIndex--;
        }
    }

    /**
     * Removes callback from the list of callbacks. If the notification
     * is in progress, {@link #dispatch(Object, int, Object)}, the removal
     * will be postponed until the notification is complete.
     *
     * @param callback The callback to remove from the notification list.
     * @synchronized
     */
    public synchronized void remove(C callback) {
        // Outside dispatch the first occurrence is removed at once; during dispatch the last
        // occurrence is only marked.
        if (dispatchDepth == 0) {
            callbacks.remove(callback);
        } else {
            int index = callbacks.lastIndexOf(callback);
            if (index >= 0) {
                markRemoved(index);
            }
        }
    }

    /**
     * Set the bit representing the callback at index to be removed from callbacks when all
     * notifications are complete.
     *
     * @param index The index of the callback to remove.
     */
    private void markRemoved(int index) {
        if (index < Long.SIZE) {
            firstBits |= 1L << index;
            return;
        }

        int extraIndex = (index / Long.SIZE) - 1;
        if (this.extraBits == null) {
            // Sized callbacks.size() / 64. Since index < size, the length always exceeds
            // extraIndex; for example, 130 callbacks give 2 longs, and index 130 uses
            // extraBits[1].
            this.extraBits = new long[callbacks.size() / Long.SIZE];
        } else if (this.extraBits.length <= extraIndex) {
            // need to enlarge the extraBits
            long[] longs = new long[callbacks.size() / Long.SIZE];
            System.arraycopy(this.extraBits, 0, longs, 0, this.extraBits.length);
            this.extraBits = longs;
        }
        this.extraBits[extraIndex] |= (1L << (index % Long.SIZE));
    }

    /**
     * Removes all callbacks from the notification list. If {@link #dispatch(Object, int, Object)}
     * is in progress, the clear will occur at the end of the notification cycle.
     */
    public synchronized void clear() {
        if (dispatchDepth == 0) {
            this.callbacks.clear();
        } else if (!callbacks.isEmpty()) {
            // During dispatch every callback is marked, so all are removed when the outermost
            // dispatch ends.
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                markRemoved(i);
            }
        }
    }

    /**
     * Creates a copy of the registry.
     *
     * @return The clone of this object.
     */
    @SuppressWarnings("unchecked")
    public synchronized CallbackRegistry<C, T, A> copy() {
        CallbackRegistry<C, T, A> newRegistry;
        try {
            // The copy starts with no pending removals and depth 0, holds only callbacks not
            // marked removed, and shares the same notifier.
            newRegistry = (CallbackRegistry<C, T, A>) super.clone();
            newRegistry.firstBits = 0;
            newRegistry.extraBits = null;
            newRegistry.dispatchDepth = 0;
            newRegistry.callbacks = new ArrayList();
            int numListeners = callbacks.size();
            for (int i = 0; i < numListeners; i++) {
                if (!isRemoved(i)) {
                    newRegistry.callbacks.add(callbacks.get(i));
                }
            }
            return newRegistry;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
