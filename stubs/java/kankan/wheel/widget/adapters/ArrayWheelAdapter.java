/*
 * Stand-in for android-wheel (kankan.wheel), which no registry serves: own code written from the
 * app's callers, with only the members they use.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * A wheel over the items of an array, shown by their text.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        T item = items[index];
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }
}
