/*
 * Base for hooks: install() applies a hook, and delegate holds an object a subclass sets.
 */
package unnamed;

public abstract class HookBase {
    protected Object delegate;

    protected void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    public abstract void install();
}
