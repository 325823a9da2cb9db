package unnamed;

public class AudioTitleItem {
    public String label;
    public int count;

    public AudioTitleItem(String label, int count) {
        this.label = label;
        this.count = count;
    }

    /**
     * Equal when count and label match. Two null labels count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioTitleItem that = (AudioTitleItem) o;

        return count == that.count && !(label != null ? !label.equals(that.label) : that.label != null);

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal items hash alike.
        int result = label != null ? label.hashCode() : 0;
        result = 31 * result + count;
        return result;
    }
}
