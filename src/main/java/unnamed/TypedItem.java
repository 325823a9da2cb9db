/*
 * Wraps a ChannelGroup with an item kind and a count, and compares instances by all three fields.
 */
package unnamed;

public class TypedItem {
    public enum ItemType {
        NORMAL,
        ADDITION
    }

    public ItemType type;
    public int count = 0;

    public ChannelGroup item;

    public TypedItem(ChannelGroup item, ItemType type) {
        this.item = item;
        this.type = type;
    }

    public TypedItem(ChannelGroup item, ItemType type, int count) {
        this.item = item;
        this.type = type;
        this.count = count;
    }

    /**
     * This sets count to 1, while the two-argument constructor leaves it at 0, so the two forms
     * for the same group and type are not equal.
     */
    public static TypedItem createNormal(ChannelGroup item) {
        return new TypedItem(item, ItemType.NORMAL, 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TypedItem that = (TypedItem) o;

        if (count != that.count) return false;
        if (item != null ? !item.equals(that.item) : that.item != null) return false;
        return type == that.type;

    }

    /**
     * Combines the same three fields as equals with the usual 31 multiplier, so equal items always
     * hash alike.
     */
    @Override
    public int hashCode() {
        int result = item != null ? item.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + count;
        return result;
    }
}
