package unnamed;

/**
 * Handed to every binding as it is made; the bindings here use no binding-adapter instances.
 */
public interface DataBindingComponent {
}
