/*
 * An immutable event that carries whether the payment succeeded.
 */
package unnamed;

/**
 * Posted when a payment has finished.
 */
public class PayResultEvent {
    public final boolean success;

    public PayResultEvent(boolean success) {
        this.success = success;
    }
}
