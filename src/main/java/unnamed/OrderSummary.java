/*
 * Adds nothing to Order, and PayOrder builds on this type.
 */
package unnamed;

public class OrderSummary extends Order {
}
