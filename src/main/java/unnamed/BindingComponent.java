package unnamed;

/**
 * The component type some bindings are made with; any of them is a DataBindingComponent.
 */
public interface BindingComponent extends DataBindingComponent {
}
