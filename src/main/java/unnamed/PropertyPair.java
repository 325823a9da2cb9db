/*
 * Holds a column and the values it may take, which applyConditions turns into one in condition;
 * null or empty values add no condition.
 */
package unnamed;

import java.util.List;

public class PropertyPair {
    public PropertyPair(Property property, List<Object> values) {
        this.property = property;
        this.values = values;
    }

    Property property;
    List<Object> values;

    @Override
    public String toString() {
        return "PropertyPair : [ " + property.columnName + ", " + values + " ]";
    }
}
