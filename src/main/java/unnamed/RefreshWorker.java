package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of one Listenable; a listener added or removed while notifying takes effect from
 * the next notification.
 */
public class RefreshWorker {
    private final List<Listenable.Listener> listeners = new ArrayList<>();

    public synchronized void addListener(Listenable.Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Listenable.Listener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(Listenable sender, int type, Object arg) {
        List<Listenable.Listener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (Listenable.Listener listener : copy) {
            listener.onChanged(sender, type);
        }
    }
}
