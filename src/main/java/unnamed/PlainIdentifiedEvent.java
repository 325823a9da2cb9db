package unnamed;

/**
 * Concrete identified event with no data beyond its identifier.
 */
public class PlainIdentifiedEvent extends IdentifiedEvent {
    public PlainIdentifiedEvent(String identifier) {
        super(identifier);
    }
}
