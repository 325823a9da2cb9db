/*
 * Wraps a typed list value together with three change flags. equals compares type, data and all
 * three flags. copy makes a shallow clone but gives a StockItem payload its own copy, so edits to
 * the clone's stock leave the original untouched.
 */
package unnamed;

public class ListEntry<E> implements Cloneable {

    /**
     * Final, so an entry's type never changes after construction; only data and the flags can be
     * reassigned.
     */
    final public int type;
    public E data;

    public boolean editChanged = false;
    public boolean displayChanged = false;
    public boolean sortChanged = false;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public ListEntry(int type, E data) {
        this.type = type;
        this.data = data;
    }


    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class, so a subclass instance never equals a plain ListEntry.
        if (obj == null || this.getClass() != obj.getClass()) return false;
        ListEntry another = (ListEntry) obj;
        return this.type == another.type
                && (data != null ? this.data.equals(another.data) : another.data == null)
                && this.editChanged == another.editChanged
                && this.displayChanged == another.displayChanged
                && this.sortChanged == another.sortChanged;
    }

    /**
     * Returns null if cloning fails, after printing the stack trace. Data that is not a StockItem
     * is shared with the original.
     */
    public ListEntry copy() throws CloneNotSupportedException {
        ListEntry clone = null;
        try {
            clone = (ListEntry) super.clone();
            if (clone.data instanceof StockItem) {
                clone.data = ((StockItem) data).copy();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clone;
    }
}
