/*
 * Observer contract: implementers keep listeners and call onChanged with the source and a change
 * type.
 */
package unnamed;

/**
 * An object whose changes can be listened to; type 0 means the whole object changed, another
 * type names the property that changed.
 */
public interface Listenable {

    void addListener(Listener listener);

    void removeListener(Listener listener);

    abstract class Listener {
        public abstract void onChanged(Listenable listenable, int type);
    }
}
