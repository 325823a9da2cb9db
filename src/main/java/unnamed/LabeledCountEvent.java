/*
 * Key-value event that uses only the key, leaving value null, and adds a label and an integer
 * count, both read-only after construction.
 */
package unnamed;

public class LabeledCountEvent extends KeyValueEvent {
    private String label = null;
    private int count = 0;

    public LabeledCountEvent(String key, String label, int count) {
        super(key);
        this.label = label;
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }
}
