/*
 * Mutable holder for one boolean, set at construction and changeable later.
 */
package unnamed;

public class BooleanFlag
{
    public BooleanFlag(boolean flag) {
        this.enabled = flag;
    }

    public boolean enabled;
}
