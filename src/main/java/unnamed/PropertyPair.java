package unnamed;

import java.util.List;

/**
 * One "in" condition: a DAO property and the values it may take.
 */
public class PropertyPair {
    public PropertyPair(bqn property, List<Object> values) {
        this.property = property;
        this.values = values;
    }

    bqn property;
    List<Object> values;

    @Override
    public String toString() {
        return "PropertyPair : [ " + property.e + ", " + values + " ]";
    }
}
