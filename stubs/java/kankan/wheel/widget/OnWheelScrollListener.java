/*
 * Stand-in for android-wheel (kankan.wheel), which no registry serves: own code written from the
 * app's callers, with only the members they use.
 */
package kankan.wheel.widget;

/**
 * Told when the user starts turning the wheel and when it comes to rest on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
