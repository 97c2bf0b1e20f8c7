/*
 * Stand-in for android-wheel (kankan.wheel), which no registry serves: own code written from the
 * app's callers, with only the members they use.
 */
package kankan.wheel.widget;

/**
 * Told each time the wheel's current item changes, during a scroll too.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
