/*
 * Binds CallbackRegistry to Listenable listeners. notifyListeners dispatches through NOTIFIER,
 * which calls onChanged(sender, type) on each registered listener.
 */
package unnamed;

/**
 * The listeners of one Listenable, kept in a CallbackRegistry; a listener added or removed while
 * notifying takes effect from the next notification.
 */
public class RefreshWorker extends CallbackRegistry<Listenable.Listener, Listenable, Object> {
    /**
     * A single shared, stateless notifier; it passes on the sender and type and drops the arg.
     */
    private static final Callback<Listenable.Listener, Listenable, Object> NOTIFIER =
            new Callback<Listenable.Listener, Listenable, Object>() {
                @Override
                public void invoke(Listenable.Listener listener, Listenable sender, int type, Object arg) {
                    listener.onChanged(sender, type);
                }
            };

    public RefreshWorker() {
        super(NOTIFIER);
    }

    public void addListener(Listenable.Listener listener) {
        add(listener);
    }

    public void removeListener(Listenable.Listener listener) {
        remove(listener);
    }

    public void notifyListeners(Listenable sender, int type, Object arg) {
        dispatch(sender, type, arg);
    }
}
