/*
 * Identified event carrying an integer index, stored as given without range checks.
 */
package unnamed;

public class IndexedEvent extends IdentifiedEvent {
    int index = 0;

    public IndexedEvent(String identifier, int index) {
        super(identifier);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
