package androidx.databinding;

/**
 * The component data binding passes to bindings. The app declares no binding adapters that need
 * an instance, so it has no getters.
 */
public interface DataBindingComponent {
}
