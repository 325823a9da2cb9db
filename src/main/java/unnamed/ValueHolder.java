/*
 * Mutable holder wrapping one public string value; it implements no event interface.
 */
package unnamed;

public class ValueHolder {

    public String value;

    public ValueHolder(String value) {
        this.value = value;
    }
}
