/*
 * Identified event with one boolean, passed in as flag and read back through isEnabled.
 */
package unnamed;

public class IdentifiedFlagEvent extends IdentifiedEvent {

    private boolean enabled = false;

    public IdentifiedFlagEvent(String identifier, boolean flag) {
        super(identifier);
        this.enabled = flag;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
