/*
 * Pairs a value with an integer index; both fields are public and mutable.
 */
package unnamed;

public class IndexedItem<T> {
    public int index = -1;
    public T item;

    public IndexedItem(int index, T item) {
        this.index = index;
        this.item = item;
    }
}
