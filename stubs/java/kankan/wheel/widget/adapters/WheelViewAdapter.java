/*
 * Stand-in for android-wheel (kankan.wheel), which no registry serves: own code written from the
 * app's callers, with only the members they use.
 */
package kankan.wheel.widget.adapters;

/**
 * The items a wheel shows, as text.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getLabel(int index);
}
