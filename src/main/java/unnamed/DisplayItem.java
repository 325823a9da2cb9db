/*
 * Wraps one list entry: a view type, its data, a selection flag, an optional AdType owner and a
 * position, with every public constructor chaining to the private one. Position defaults to -1 and
 * selected to false. Equality and hashing cover all five fields, with owner compared by reference,
 * so data, selected or position should not be changed while the item sits in a hash-based
 * collection.
 */
package unnamed;

public class DisplayItem<E> {
    public final int type;
    public E data;
    public boolean selected;
    /**
     * Null except for items made by the owner constructor.
     */
    public final AdType owner;
    public int position;

    public DisplayItem(int type, E data, int position) {
        this(type, data, position, false, null);
    }

    public DisplayItem(int type, E data) {
        this(type, data, -1, false, null);
    }

    // items created with an owner always get type 1024
    public DisplayItem(AdType owner, E data, int position) {
        this(1024, data, position, false, owner);
    }

    private DisplayItem(int type, E data, int position, boolean selected, AdType owner) {
        this.type = type;
        this.data = data;
        this.selected = selected;
        this.owner = owner;
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "CommentViewItem{" +
                "type=" + type +
                ", data=" + data +
                ", position=" + position +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DisplayItem that = (DisplayItem) o;

        return type == that.type
                && selected == that.selected
                && !(data != null ? !data.equals(that.data) : that.data != null)
                && position == that.position
                && owner == that.owner;

    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (selected ? 1 : 0);
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        // Adds position + 1, so the default position -1 contributes 0.
        result = 31 * result + position + 1;
        return result;
    }
}
