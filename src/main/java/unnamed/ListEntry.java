package unnamed;

/**
 * List row with a fixed type tag, a payload and UI state flags. Equality covers all of them.
 */
public class ListEntry<E> implements Cloneable {

    final public int type;
    public E data;

    public boolean checked = false;
    /**
     * 是否展开
     */
    public boolean expanded = false;
    /**
     * 是否隐藏
     */
    public boolean hidden = false;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return cloneDeep();
    }

    public ListEntry(int type, E data) {
        this.type = type;
        this.data = data;
    }


    @Override
    public boolean equals(Object obj) {
        // Exact class comparison, so a subclass instance never equals a plain ListEntry.
        if (obj == null || this.getClass() != obj.getClass()) return false;
        ListEntry another = (ListEntry) obj;
        return this.type == another.type
                && (data != null ? this.data.equals(another.data) : another.data == null)
                && this.checked == another.checked
                && this.hidden == another.hidden
                && this.expanded == another.expanded;
    }

    /**
     * Object.clone copies the fields shallowly. Only a StockItem payload is replaced by its own
     * copy; other payloads stay shared with the original.
     */
    protected ListEntry cloneDeep() throws CloneNotSupportedException {
        ListEntry clone = null;
        try {
            clone = (ListEntry) super.clone();
            if (clone.data instanceof StockItem) {
                clone.data = ((StockItem) data).copy();
            }
        } catch (CloneNotSupportedException e) {
            // If cloning fails, the error is printed and null is returned.
            e.printStackTrace();
        }

        return clone;
    }
}
