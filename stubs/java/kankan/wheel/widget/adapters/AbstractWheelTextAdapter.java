/*
 * Stand-in for android-wheel (kankan.wheel), which no registry serves: own code written from the
 * app's callers, with only the members they use.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Base for adapters that give each item's text. The wheel draws the text itself, so the context
 * is not kept.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected AbstractWheelTextAdapter(Context context) {
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public CharSequence getLabel(int index) {
        return index >= 0 && index < getItemsCount() ? getItemText(index) : null;
    }
}
