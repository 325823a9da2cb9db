/*
 * Caches one create() result behind a synchronized get(); the created flag caches even a null, so
 * create() runs once.
 */
package unnamed;

/**
 * Makes its value on the first get() and hands out that same value afterwards.
 */
public abstract class LazyHolder<T> {
    private T value;
    private boolean created;

    protected abstract T create();

    public synchronized T get() {
        if (!created) {
            value = create();
            created = true;
        }
        return value;
    }
}
