package unnamed;

import java.io.Serializable;

public class CityItem implements Serializable {

    public String value;
    public String label;
    public String defaultValue;
    /** A city row of CityDatabase: its name, id and sort sequence. */
    public String name;
    public String id;
    public String seq;

    /**
     * A null value is never the default, even when defaultValue is null too.
     */
    public boolean isDefault() {
        if (value == null) {
            return false;
        }

        return value.equals(defaultValue);
    }
}
