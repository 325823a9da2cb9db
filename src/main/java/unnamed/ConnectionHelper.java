/*
 * A static notifier that forwards connection events to the single listener that
 * CommonBusinessModule holds.
 */
package unnamed;

/**
 * Holds the listener type that CommonBusinessModule keeps for account connection changes.
 */
public class ConnectionHelper {

    /**
     * Told when the account (re)connects, e.g. after a login or an account switch.
     */
    public interface ConnectionListener {
        void onConnected();
    }

    /**
     * Tells the listener registered with CommonBusinessModule, if any.
     */
    public static void notifyConnected() {
        // The listener is looked up on each call, so one registered or replaced later is still
        // reached. When none is registered, the notice is dropped.
        ConnectionListener listener = CommonBusinessModule.getInstance().getConnectionListener();
        if (listener != null) {
            listener.onConnected();
        }
    }

    public static void init() {
        // Nothing is cached here: the listener lives in CommonBusinessModule.
    }
}
