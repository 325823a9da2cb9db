/*
 * Key-value event with an extra boolean flag; the false initializer is always overwritten by the
 * constructor.
 */
package unnamed;

public class FlaggedKeyValueEvent extends KeyValueEvent {
    private boolean flag = false;

    public FlaggedKeyValueEvent(String key, String value, boolean flag) {
        super(key, value);
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
