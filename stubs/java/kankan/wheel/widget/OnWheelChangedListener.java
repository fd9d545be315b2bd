// Replacement for the kankan wheel's OnWheelChangedListener (not served by any registry): written from this app's callers.
package kankan.wheel.widget;

/**
 * Told when a WheelView's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
