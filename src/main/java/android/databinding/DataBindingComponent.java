package android.databinding;

/**
 * The binding component that data binding generates for the app. The app's layouts use no
 * instance binding adapters, so it has nothing to supply.
 */
public interface DataBindingComponent {
}
