/*
 * Contract for a view that shows an ad card and can toggle its divider.
 */
package unnamed;

public interface AdCardBinder {
    void setDividerVisible(boolean visible);

    void bind(AdView card, String cardPosition);
}
